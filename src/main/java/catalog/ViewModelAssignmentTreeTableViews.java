package catalog;

import java.util.Objects;

import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeTableView;

import model.data.NonNullBackedUpProperty;

import util.ControlUtils;
import util.CustomBindings;
import util.TreeItemIterator;

/**
 * Sonderklasse für {@link AssignmentCatalog}, die mit Assignment-Kontrollelementen 
 * für viele-zu-viele-Beziehungen arbeiten, also zur Zuweisung von unten stehenden 
 * Einträgen zu einzelnen oben stehenden Stammdaten. <p>
 * Das {@link TreeTableView}, welches die Stammdatenliste aufnimmt, 
 * gibt die Implementierung per {@link ViewModelAssignmentTreeTableViews#getAssignableControl()} 
 * zurück.
 *
 * @param <S> Datentyp innerhalb des Hintergrundmodells
 * @param <T> Verwendeter {@link NonNullBackedUpProperty}-Typ
 * @param <U> Typ der entsprechenden Verbindungsklasse.
 *
 */
public class ViewModelAssignmentTreeTableViews<S, T extends NonNullBackedUpProperty<S>, U> extends ViewModelCatalog<TreeTableView<T>, S, T> {
	
	/* The TreeTableView, which contains the master data. */
	private TreeTableView<T> assignableTreeTableView;
	
	/* The selected assignable item in the assignable control. */
	private T selectedAssignableItem;
	
	/**
	 * Creates a new instance of ViewModelAssignmentTreeTableViews.
	 * @param assignableTableView non-null the TreeTableView, which contains the master data.
	 * @param assignedTableView non-null, unbound tree table view, which will contain the 
	 * assigned items. Will be bound to <CODE>modelCatalog.getData()</CODE>
	 * @param modelCatalog non-null, unbound model catalog to assign from.
	 * @param adapterProperty non-null backing property for the assigned items' tree table view.
	 * @param assignableAdapterProperty non-null backing property for the master data tree table view,
	 * must be NOT the same as adapterProperty.
	 */
	public ViewModelAssignmentTreeTableViews(TreeTableView<T> assignableTableView, TreeTableView<T> assignedTableView, 
		AssignmentCatalog<S, T, U> modelCatalog, T adapterProperty, T assignableAdapterProperty) {
		
		super(assignedTableView, modelCatalog, adapterProperty);
		Objects.requireNonNull(assignableTableView);
		Objects.requireNonNull(assignableAdapterProperty);
		// Compared by identity: one shared property would receive both the assigned and the
		// assignable selection, each overwriting the other.
		if (adapterProperty == assignableAdapterProperty) {
			throw new IllegalArgumentException();
		}
		this.assignableTreeTableView = assignableTableView;
		// The given property object itself is kept and written to, so external bindings on it
		// follow the assignable selection.
		this.selectedAssignableItem = assignableAdapterProperty;
		// Initialize properties
		this.selectedAssignableItem.set(null);
		// Add listeners
		assignableTableView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == null) {
				setSelectedAssignableItemValue(null);
			} else {
				// Stores the backing value held by the selected row, not the TreeItem.
				setSelectedAssignableItemValue(newValue.getValue().get());
			}
		});
		// Bind contents to models
		CustomBindings.bindContent(modelCatalog.getAssignableData(), assignableTableView);
		// The assigned view follows getData and the assignable view follows getAssignableData;
		// swapping them would show each list in the other view.
		CustomBindings.bindContent(modelCatalog.getData(), assignedTableView);
	}
	
	/**
	 * Throws {@link UnsupportedOperationException}.
	 */
	@Override
	public void bindBidirectionalDetailsProperty(T externProperty) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Throws {@link UnsupportedOperationException}.
	 */
	@Override
	public void add(T item) {
		// Items are only added from the assignable view through addSelectedItems or addAllItems.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Loads all selected items in the assignable control and adds them to the assignment list.
	 */
	public void addSelectedItems() {
		for (T t : ControlUtils.getSelectedItemValues(assignableTreeTableView)) {
			this.model.add(t);
		}
	}
	
	/**
	 * Loads all currently available items in the assignable control and adds them to the assignment list.
	 */
	public void addAllItems() {
		for (T t : TreeItemIterator.valuesToList(assignableTreeTableView.getRoot(), true)) {
			this.model.add(t);
		}
	}
	
	/**
	 * Throws {@link UnsupportedOperationException}.
	 */
	@Override
	public void removeSelectedItem() {
		// Use removeSelectedItems, which removes every selected row.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Removes the selected items from the assignment list.
	 */
	public void removeSelectedItems() {
		for (T t : ControlUtils.getSelectedItemValues(control)) {
			this.model.remove(t);
		}
	}
	
	/**
	 * Removes all items from the assignment list.
	 */
	public void removeAllItems() {
		for(T t : TreeItemIterator.valuesToList(control.getRoot(), true)) {
			this.model.remove(t);
		}
	}
	
	/**
	 * Sets whether multiselect should be used.
	 */
	public void setSupportsMultiselect(boolean value) {
		// Both views always get the same selection mode.
		if (value) {
			this.control.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
			this.assignableTreeTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		} else {
			this.control.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
			this.assignableTreeTableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		}
	}
	
	/**
	 * Adds a listener to the TreeTableView's selectedItemProperty.
	 */
	@Override
	protected void addListeners() {
		// Runs inside the base constructor, before assignableTreeTableView is assigned, so this
		// method may only use control and fields set by ViewModelCatalog.
		this.control.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == null) {
				setSelectedItemValue(null);
			} else {
				setSelectedItemValue(newValue.getValue().get());
			}
		});
	}
	
	/**
	 * Returns the value of the backing object of the selected assignable item.
	 * @return See method description.
	 */
	public S getSelectedAssignableItemValue() {
		return selectedAssignableItem.get();
	}
	
	/**
	 * Sets the value of the backing object of the selected assignable item.
	 * @param value The new value.
	 */
	public void setSelectedAssignableItemValue(S value) {
		selectedAssignableItem.set(value);
	}
	
	/**
	 * Returns the backing property of the selected assignable item.
	 * @return See method description.
	 */
	public T selectedAssignableItemProperty() {
		return selectedAssignableItem;
	}
	
	/**
	 * Returns the TreeTableView, which contains the master data.
	 * @return See method description.
	 */
	public TreeTableView<T> getAssignableControl() {
		return assignableTreeTableView;
	}
}
