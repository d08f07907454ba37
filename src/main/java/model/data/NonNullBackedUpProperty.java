package model.data;

import adapter.BackedUpValue;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Ein Property, dessen Wert nie {@code null} ist: statt {@code null} liefert es eine Null-Kopie
 * ({@link #createNullValueCopy()}), und {@link #containsNullProperty()} zeigt an, dass kein echter Wert gesetzt ist.
 * Zusätzlich wird ein Backup des Werts gehalten.
 */
public abstract class NonNullBackedUpProperty<T> extends SimpleObjectProperty<T> implements BackedUpValue<T> {

	private T nullValue = createNullValueCopy();
	private final ReadOnlyBooleanWrapper containsNull = new ReadOnlyBooleanWrapper(true);
	private final ObjectProperty<T> backup = new SimpleObjectProperty<>(nullValue);

	/** Erstellt den Wert, der für {@code null} steht. */
	protected abstract T createNullValueCopy();

	@Override
	public T get() {
		T value = super.get();
		return value != null ? value : nullValue;
	}

	@Override
	protected void invalidated() {
		T value = super.get();
		if (value == null && !containsNull.get())
			nullValue = createNullValueCopy();
		containsNull.set(value == null || Objects.equals(value, createNullValueCopy()));
	}

	public ReadOnlyBooleanProperty containsNullProperty() {
		return containsNull.getReadOnlyProperty();
	}

	public ReadOnlyObjectProperty<T> backupProperty() {
		return backup;
	}

	@Override
	public void resetBackup() {
		backup.set(get());
	}

	@Override
	public void applyBackup() {
		set(backup.get());
	}

	/** Bindet das Backup dieses Properties an das Backup von {@code other}. */
	public void bindBackup(NonNullBackedUpProperty<T> other) {
		backup.bind(other.backupProperty());
	}

}
