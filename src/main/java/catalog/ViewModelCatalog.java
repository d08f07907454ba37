package catalog;

import java.util.Objects;

import javafx.scene.control.Control;

import model.data.NonNullBackedUpProperty;

/**
 * Adaptern-Klasse für {@link ModelCatalog}, um diese grafisch mit entsprechenden Tabellenkontrollelementen zu verbinden.
 * 
 * @param <R> der verwendete Kontrollelemente-Typ.
 * @param <S> Datentyp innerhalb des Hintergrundmodells.
 * @param <T> der verwendte {@link NonNullBackedUpProperty}-Typ.
 */
public abstract class ViewModelCatalog<R extends Control, S, T extends NonNullBackedUpProperty<S>> {

	/* Model Catalog. */
	protected ModelCatalog<S, T> model;

	/* Control, which represents the model. */
	protected R control;

	/* The currently selected item. */
	private T selectedItem;

	/**
	 * Creates an instance of this class.
	 * 
	 * @param control
	 *            non-null, unbound JavaFX control, which will represent the model.
	 * @param model
	 *            non-null, unbound model catalog.
	 * @param property
	 *            non-null {@link NonNullBackedUpProperty}, will represent the currently selected control item.
	 */
	public ViewModelCatalog(R control, ModelCatalog<S, T> model, T property) throws IllegalArgumentException {
		Objects.requireNonNull(control);
		Objects.requireNonNull(model);
		Objects.requireNonNull(property);

		this.model = model;
		this.control = control;
		this.selectedItem = property;

		// Clears any value the passed property already held before the listeners are attached.
		setSelectedItemValue(null);

		// Called last and from the constructor, so subclass fields are not yet assigned when an
		// override runs.
		addListeners();
	}

	/**
	 * Binds the {@link #selectedItemProperty()}<code>.get()</code> property to a given external property.
	 * 
	 * @param externProperty
	 *            The property to bind to.
	 */
	public abstract void bindBidirectionalDetailsProperty(T externProperty);

	/**
	 * Adds the appropriate listeners to the table view.
	 */
	protected abstract void addListeners();

	/**
	 * Returns the model associated with this view model.
	 * 
	 * @return See description.
	 */
	public ModelCatalog<S, T> getModel() {
		return model;
	}

	/**
	 * Returns the control associated with this view model.
	 * 
	 * @return See description.
	 */
	public R getControl() {
		return control;
	}

	/**
	 * Adds a new item to the data.
	 * 
	 * @param item
	 *            The item to add.
	 */
	public void add(T item) {
		model.add(item);
	}

	/**
	 * Passes {@link #selectedItem} to commit the changes to the userdata source.
	 */
	public void commitChanges() {
		// A false result makes update() reload the list from the source, which discards unsaved
		// local edits.
		if (!model.commitChanges(this.selectedItem)) {
			/* Model is gonna be updated with the corresponding userdata. */
			update();
		}
	}

	/**
	 * Removes the selected item from the data.
	 */
	public void removeSelectedItem() {
		// Passes the property object itself, not its current value.
		model.remove(this.selectedItem);
	}

	/**
	 * Removes the given item from the data.
	 * 
	 * @param item
	 *            The item to remove.
	 */
	public void remove(T item) {
		model.remove(item);
	}

	/**
	 * Returns the value of the backing object of the selected item.
	 * 
	 * @return See method description.
	 */
	public S getSelectedItemValue() {
		return this.selectedItem.get();
	}

	/**
	 * Sets the value of the backing object of the selected item.
	 * 
	 * @param value
	 *            The new value.
	 */
	public void setSelectedItemValue(S value) {
		this.selectedItem.set(value);
	}

	/**
	 * Returns the backing property of the selected item.
	 * 
	 * @return See method description.
	 */
	public T selectedItemProperty() {
		return this.selectedItem;
	}

	/**
	 * Updates this view model and its control and model.
	 */
	public void update() {
		// Only the model is refilled; the control follows it through its content binding.
		model.fillList();
	}
}
