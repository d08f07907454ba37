/*
 * JavaFX event that carries a typed payload. It defines event types for switching the view by
 * object class, changing the context, and setting the unsaved-changes lock, and each event type
 * fixes the payload type. JavaFX copies events while dispatching them along a route, and copyFor
 * and clone both keep the payload in the copy.
 */
package util;

import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;

import queries.data.ObjectClass;

public class ControlEvent<T> extends Event {
	
	/**
	 * Parent of the three types below, so a handler for ANY receives all of them.
	 */
	public static final EventType<ControlEvent<?>> ANY = new EventType<>(Event.ANY);
	
	public static final EventType<ControlEvent<ObjectClass>> CHANGE_VIEW_BY_OBJECTCLASS = new EventType<>(ANY, "CHANGE_VIEW_BY_OBJECTCLASS");
	public static final EventType<ControlEvent<Context>>     CHANGE_CONTEXT            = new EventType<>(ANY, "CHANGE_CONTEXT");  
	public static final EventType<ControlEvent<Boolean>>     SET_UNSAVED_CHANGES_LOCK  = new EventType<>(ANY, "SET_UNSAVED_CHANGES_LOCK");
	
	private T userData;

	/**
	 * The type parameter ties the payload to the event type; for example, CHANGE_CONTEXT requires
	 * a Context.
	 */
	public ControlEvent(T userData, EventType<ControlEvent<T>> eventType) {
		super(eventType);
		this.userData = userData;
	}
	
	public ControlEvent(Object source, EventTarget target, T userData, EventType<ControlEvent<T>> eventType) {
		super(source, target, eventType);
		this.userData = userData;
	}
	
	public T getUserData() {
		return userData;
	}
	
	@Override
	public ControlEvent<T> copyFor(Object newSource, EventTarget newTarget) {
		ControlEvent<T> event = (ControlEvent<T>) super.copyFor(newSource, newTarget);
		event.userData = this.userData;
		return event;
	}

	@Override
	public EventType<? extends ControlEvent<T>> getEventType() {
		// The cast holds because the constructors accept only EventType<ControlEvent<T>>.
		return (EventType<? extends ControlEvent<T>>) super.getEventType();
	}

	@Override
	public Object clone() {
		ControlEvent<T> event = (ControlEvent<T>) super.clone();
		event.userData = this.userData;
		return event;
	}
}
