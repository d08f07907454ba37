/*
 * Defines the JavaFX event types used to change a VPlanObject view, the data object those events
 * carry, and a separate event class for showing and hiding VPlanObject details. The view-change
 * types form a small hierarchy under ControlEvent.ANY, so a single handler can catch the whole
 * group. The details event keeps its payload across the copies JavaFX makes during dispatch.
 */
package util;

import component.vplanobject.VPlanObjectDetails;
import component.vplanobject.VPlanObjectView;

import java.util.Objects;

import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;

import queries.data.ObjectClass;
import queries.data.Plan;

/**
 * Class for constant fields and methods that are used for event handling.
 *
 */
public class EventUtils {
	
	/**
	 * Base event type for changing a VPlanObject view.
	 */
	public static final EventType<ControlEvent<ChangeVPlanObjectViewData>>
		CHANGE_VPLANOBJECT_VIEW = new EventType<>(ControlEvent.ANY, "CHANGE_VPLANOBJECT_VIEW");
	
	/**
	 * This type, CHANGE_CONTEXT and CHANGE_SEARCH all have CHANGE_VPLANOBJECT_VIEW as their
	 * supertype, so a handler registered for that base type receives all three.
	 */
	public static final EventType<ControlEvent<ChangeVPlanObjectViewData>>
		SWITCH_TO_VPLANOBJECT_VIEW = new EventType<>(CHANGE_VPLANOBJECT_VIEW, "SWITCH_TO_VPLANOBJECT_VIEW");
	
	public static final EventType<ControlEvent<ChangeVPlanObjectViewData>>
		CHANGE_CONTEXT = new EventType<>(CHANGE_VPLANOBJECT_VIEW, "CHANGE_CONTEXT");
	
	public static final EventType<ControlEvent<ChangeVPlanObjectViewData>>
		CHANGE_SEARCH = new EventType<>(CHANGE_VPLANOBJECT_VIEW, "CHANGE_SEARCH");
	
	/**
	 * The fields are set only in the constructor and have no setters. None of them is checked for
	 * null.
	 */
	public static class ChangeVPlanObjectViewData {
		private VPlanObjectView sourceView;
		private Plan targetPlan;
		private ObjectClass targetObjectClass;
		
		public ChangeVPlanObjectViewData(VPlanObjectView sourceView, Plan targetPlan, ObjectClass targetObjectClass) {
			this.sourceView = sourceView;
			this.targetPlan = targetPlan;
			this.targetObjectClass = targetObjectClass;
		}
		
		public VPlanObjectView getSourceView() {
			return sourceView;
		}

		public Plan getTargetPlan() {
			return targetPlan;
		}
		
		public ObjectClass getTargetObjectClass() {
			return targetObjectClass;
		}
	}
	
	@SuppressWarnings("serial")
	public static final class VPlanObjectDetailsEvent extends Event {
		/**
		 * SHOW and HIDE are children of this ANY, so a handler registered for ANY receives both.
		 */
		public static final EventType<VPlanObjectDetailsEvent> ANY = new EventType<>(Event.ANY, "ANY");

		public static final EventType<VPlanObjectDetailsEvent> SHOW = new EventType<>(ANY, "VPLAN_OBJECT_DETAILS_SHOW");

		public static final EventType<VPlanObjectDetailsEvent> HIDE = new EventType<>(ANY, "VPLAN_OBJECT_DETAILS_HIDE");

		private VPlanObjectDetails vpoDetails;

		public VPlanObjectDetailsEvent(EventType<? extends Event> eventType, VPlanObjectDetails vpoDetails) {
			super(eventType);
			initFields(vpoDetails);
		}

		public VPlanObjectDetailsEvent(Object source, EventTarget target, EventType<? extends Event> eventType, VPlanObjectDetails vpoDetails) {
			super(source, target, eventType);
			initFields(vpoDetails);
		}

		/**
		 * eventType is already set by the super constructor at this point. Only SHOW requires
		 * non-null details, so a HIDE event may carry null.
		 */
		private void initFields(VPlanObjectDetails vpoDetails) {
			if (eventType == SHOW)
				Objects.requireNonNull(vpoDetails);

			this.vpoDetails = vpoDetails;
		}

		@Override
		public VPlanObjectDetailsEvent copyFor(Object newSource, EventTarget newTarget) {
			// The copy made for each dispatch step gets the same details object assigned
			// explicitly, so handlers further along the chain still see it.
			VPlanObjectDetailsEvent copy = (VPlanObjectDetailsEvent) super.copyFor(newSource, newTarget);
			copy.vpoDetails = vpoDetails;
			return copy;
		}

		public VPlanObjectDetails getVPODetails() {
			return vpoDetails;
		}

		@SuppressWarnings("unchecked")
		@Override
		public EventType<? extends VPlanObjectDetailsEvent> getEventType() {
			return (EventType<? extends VPlanObjectDetailsEvent>) super.getEventType();
		}
	}
}
