package util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.util.StringConverter;
import javafx.util.converter.IntegerStringConverter;

/**
 * Class for custom bidirectional bindings.
 * 
 *
 */
public class CustomBindings {

	/**
	 * Unboxes, so a null input throws NullPointerException.
	 */
	public static final Predicate<Integer> IS_NONNEGATIVE_INTEGER = (i -> i >= 0);
	private static final StringConverter<Integer> INTEGER_STRING_CONVERTER = new IntegerStringConverter();
	
	/**
	 * Binds bidirectional two {@link ObservableValue}s. Overloaded logic with list.
	 *
	 * @param value1
	 *          - the first value
	 * @param value2
	 *          - the second value
	 * @param listener1
	 *          - the listener reacting to changes of the second value
	 * @param listener2
	 *          - the listener reacting to changes of the first value
	 * @param <T>
	 *          - the type of the first value
	 * @param <S>
	 *          - the type of the second value
	 */
	public static <T, S> void bindBidirectional(ObservableValue<T> value1, ObservableValue<S> value2,
			ChangeListener<S> listener1, ChangeListener<T> listener2) {
		addNonCascadingChangeListener(value1, listener2);
		addNonCascadingChangeListener(value2, listener1);
	}

	/**
	 * Binds bidirectional two {@link ObservableList}s. Overloaded logic with
	 * value.
	 *
	 * @param value1
	 *          - the first value
	 * @param value2
	 *          - the second value
	 * @param listener1
	 *          - the listener reacting to changes of the second value
	 * @param listener2
	 *          - the listener reacting to changes of the first value
	 * @param <T>
	 *          - the type of the first value
	 * @param <S>
	 *          - the type of the second value
	 */
	public static <T, S> void bindBidirectional(ObservableList<T> value1, ObservableList<S> value2,
			ListChangeListener<S> listener1, ListChangeListener<T> listener2) {
		addNonCascadingChangeListener(value1, listener2);
		addNonCascadingChangeListener(value2, listener1);
	}

	/**
	 * Binds bidirectional two {@link ObservableValue} via mutual exclusion by
	 * wrapping listeners with {@link BooleanProperty}. Overloaded logic with list.
	 *
	 * @param value1
	 *          - the first value
	 * @param value2
	 *          - the second value
	 * @param listener1
	 *          - the listener reacting to changes of the second value
	 * @param listener2
	 *          - the listener reacting to changes of the first value
	 * @param <T>
	 *          - the type of the first value
	 * @param <S>
	 *          - the type of the second value
	 */
	public static <T, S> void bindBidirectionalMutex(ObservableValue<T> value1, ObservableValue<S> value2,
			ChangeListener<S> listener1, ChangeListener<T> listener2) {
		// One flag shared by both directions: while either listener runs, the other side ignores
		// the echo at once instead of after a round trip.
		BooleanProperty locked = new SimpleBooleanProperty(false);
		addMutexChangeListener(value1, listener2, locked);
		addMutexChangeListener(value2, listener1, locked);
	}

	/**
	 * Binds bidirectional two{@link ObservableList} via mutual exclusion by
	 * wrapping listeners with {@link BooleanProperty}. Overloaded logic with value.
	 *
	 * @param value1
	 *          - the first value
	 * @param value2
	 *          - the second value
	 * @param listener1
	 *          - the listener reacting to changes of the second value
	 * @param listener2
	 *          - the listener reacting to changes of the first value
	 * @param <T>
	 *          - the type of the first value
	 * @param <S>
	 *          - the type of the second value
	 */
	public static <T, S> void bindBidirectionalMutex(ObservableList<T> value1, ObservableList<S> value2,
			ListChangeListener<S> listener1, ListChangeListener<T> listener2) {
		BooleanProperty locked = new SimpleBooleanProperty(false);
		addMutexChangeListener(value1, listener2, locked);
		addMutexChangeListener(value2, listener1, locked);
	}

	/**
	 * Adds non cascading {@link ChangeListener}. The new listener intercepts events
	 * of the source value. Updates are locked before continuing and then unlocked.
	 *
	 * @param value
	 *          - the value to add the change listener to
	 * @param listener
	 *          - the listener to add to the value
	 * @param <T>
	 *          - the type of the value
	 */
	public static <T> void addNonCascadingChangeListener(ObservableValue<T> value, ChangeListener<T> listener) {
		// Each wrapper has its own flag, so a change the listener makes to this same value while
		// it runs is dropped rather than re-entering it. In a two-way pair, a change to value1
		// updates value2 and comes back to value1, where it is then dropped; the echo stops after
		// one round trip.
		value.addListener(new ChangeListener<T>() {
			private boolean update = true;

			@Override
			public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
				if (update) {
					try {
						update = false;
						listener.changed(observable, oldValue, newValue);
					} finally {
						// Reset in finally so a listener that throws does not leave this wrapper
						// muted for good.
						update = true;
					}
				}
			}
		});
	}

	/**
	 * Adds non cascading {@link ListChangeListener}. The new listener intercepts
	 * events of the source value. Updates are locked before continuing and then
	 * unlocked.
	 *
	 * @param value
	 *          - the value to add the change listener to
	 * @param listener
	 *          - the listener to add to the value
	 * @param <T>
	 *          - the type of the value
	 * @return the created  {@link ListChangeListener}
	 */
	public static <T> ListChangeListener<T> addNonCascadingChangeListener(ObservableList<T> value, ListChangeListener<T> listener) {
		ListChangeListener<T> actualListener = new ListChangeListener<T>() {
			private boolean update = true;

			@Override
			public void onChanged(ListChangeListener.Change<? extends T> c) {
				if (update) {
					try {
						update = false;
						listener.onChanged(c);
					} finally {
						update = true;
					}
				}
			}
		};
		// The wrapper, not the given listener, is what gets registered, so callers must keep the
		// returned one to remove it later.
		value.addListener(actualListener);
		return actualListener;
	}

	/**
	 * Adds mutually exclusive {@link ChangeListener} to a {@link ObservableValue}
	 * via wrapping it with {@link BooleanProperty}.
	 *
	 * @param value
	 *          - the source value
	 * @param listener
	 *          - the listener to add
	 * @param locked
	 *          - this {@link BooleanProperty} parameter is passed in order to
	 *          realize mutual exclusion
	 * @param <T>
	 *          - the type of the value
	 */
	private static <T> void addMutexChangeListener(ObservableValue<T> value, ChangeListener<T> listener,
			BooleanProperty locked) {
		value.addListener((obs, o, n) -> {
			if (!locked.get()) {
				try {
					locked.set(true);
					listener.changed(obs, o, n);
				} finally {
					locked.set(false);
				}
			}
		});
	}

	/**
	 * Adds mutually exclusive {@link ListChangeListener} to a
	 * {@link ObservableList} via wrapping
	 * it with {@link BooleanProperty}.
	 *
	 * @param value
	 *          - the source value
	 * @param listener
	 *          - the listener to add
	 * @param locked
	 *          - this {@link BooleanProperty} parameter is passed in order to
	 *          realize mutual exclusion
	 * @param <T>
	 *          - the type of the value
	 * @return the created  {@link ListChangeListener}
	 */
	private static <T> ListChangeListener<T> addMutexChangeListener(ObservableList<T> value, ListChangeListener<T> listener,
			BooleanProperty locked) {
		ListChangeListener<T> actualListener = c -> {
			if (!locked.get()) {
				try {
					locked.set(true);
					listener.onChanged(c);
				} finally {
					locked.set(false);
				}
			}
		};
		value.addListener(actualListener);
		return actualListener;
	}

	/**
	 * Binds bidirectional two {@link Property}s.
	 *
	 * @param value1
	 *          - the first property
	 * @param value2
	 *          - the second property
	 * @param <T>
	 *          - the type of the property
	 */
	public static <T> void bindBidirectional(Property<T> value1, Property<T> value2) {
		// Value is passed on unchanged, so both properties must hold the same type.
		addNonCascadingChangeListener(value1, (obs, oldValue, newValue) -> {
			value2.setValue(newValue);
		});		
		addNonCascadingChangeListener(value2, (obs, oldValue, newValue) -> {
			value1.setValue(newValue);
		});		
	}
	
	/**
	 * Binds {@link Property} as {@link String} to {@link Property} as {@link Integer} bidirectional via {@link IntegerStringConverter}.
	 * @param stringProperty the string property
	 * @param integerProperty the integer property
	 */
	public static <T> void bindBidirectionalStringInteger(Property<String> stringProperty, Property<Integer> integerProperty) {
		// Neither direction is guarded. The loop ends only because JavaFX change listeners fire
		// just for unequal values. Typing "007" sets the integer to 7, which writes "7" back into
		// the string.
		integerProperty.addListener((obs, o, n) -> {
			stringProperty.setValue(INTEGER_STRING_CONVERTER.toString(n));
		});
		stringProperty.addListener((obs, o, n) -> {
			integerProperty.setValue(INTEGER_STRING_CONVERTER.fromString(n));
		});
	}
	
	public static void bindLocalDateToDateBidirectional(Property<LocalDate> localDate, Property<Date> date) {
		// Both directions use the system default zone. A LocalDate becomes midnight of that day.
		localDate.addListener((obs, o, n) -> {
			date.setValue(n == null ? null : Date.from(Instant.from(n.atStartOfDay(ZoneId.systemDefault()))));
		});
		// Setting a Date with a time of day maps to its LocalDate, which writes back a Date at
		// midnight, so the time is lost.
		date.addListener((obs, o, n) -> {
			localDate.setValue(n == null ? null : n.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
		});
	}
	
	public static <T> ListChangeListener<T> bindContent(ObservableList<T> obs, TreeTableView<T> table) {
		return bindContent(obs, table, null);
	}
	
	public static <T> ListChangeListener<T> bindContent(ObservableList<T> obs, TreeTableView<T> table, Function<List<T>, List<TreeItem<T>>> mapping) {
		// Any change rebuilds the whole tree under a new root, so expanded or selected items are
		// not kept.
		Runnable updateTreeTableView = () -> {
			TreeItem<T> rootCurrent = new TreeItem<>();
			rootCurrent.getChildren().addAll(mapping != null ? mapping.apply(obs) : DataUtils.identityTreeItemMapping(obs));
			// Copied, not referenced: the live sort-order list is the one reset by setRoot and
			// then refilled.
			List<TreeTableColumn<T,?>> sortOrder = new ArrayList<>(table.getSortOrder());
			table.setRoot(rootCurrent);
			// restore the sort order saved before the root was replaced
			table.getSortOrder().setAll(sortOrder);
		};
		// Run once so the table shows the list before its first change.
		updateTreeTableView.run();
		// Remove this returned wrapper from obs to detach the table.
		ListChangeListener<T> listener = addNonCascadingChangeListener(obs, c -> updateTreeTableView.run());
		return listener;		
	}
	
}
