/*
 * Keeps a TreeTableView in step with a catalog model: the model's data list is bound into the tree
 * through an optional mapping function, and the control's selection is mirrored into the
 * selected-item property. Update, add, commit and remove are each wrapped so that the selected
 * value is remembered, the table is re-sorted when sort columns are set, and the first tree item
 * the comparator considers equal is selected again with its ancestors expanded.
 */
package catalog.viewmodel;

import catalog.ModelCatalog;
import catalog.ViewModelCatalog;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javafx.collections.ListChangeListener;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;

import model.data.NonNullBackedUpProperty;

import util.CustomBindings;
import util.TreeItemIterator;

public class ViewModelTreeTableView<S, T extends NonNullBackedUpProperty<S>> extends ViewModelCatalog<TreeTableView<T>, S, T> {

	private Comparator<S> comparator;
	private ListChangeListener<T> contentBinding;
	private Function<List<T>, List<TreeItem<T>>> elementMapping;
	
	public ViewModelTreeTableView(ModelCatalog<S, T> model, TreeTableView<T> control, T property, Comparator<S> comp) {
		super(control, model, property);
		this.comparator = Objects.requireNonNull(comp);
		bindContent();
	}
	
	public Comparator<S> getComparator() {
		return comparator;
	}
	
	public void setComparator(Comparator<S> value) {
		this.comparator = Objects.requireNonNull(value);
	}
	
	/**
	 * Removes the earlier listener from the model's data list before binding again, so only the
	 * latest mapping feeds the control; the constructor calls this while elementMapping is still
	 * null, and setElementMapping rebinds with the new function.
	 */
	protected void bindContent() {
		if (contentBinding != null)
			model.getData().removeListener(contentBinding);
		
		contentBinding = CustomBindings.bindContent(model.getData(), control, elementMapping);
	}

	public Function<List<T>, List<TreeItem<T>>> getElementMapping() {
		return elementMapping;
	}

	public void setElementMapping(Function<List<T>, List<TreeItem<T>>> elementMapping) {
		this.elementMapping = elementMapping;
		bindContent();
	}
	
	private void resortAndReselectItem(Runnable r) {
		// Captured before r runs, since the wrapped operation may change or clear the selection.
		S selectedItem = getSelectedItemValue();
		r.run();
		if (!control.getSortOrder().isEmpty())
			control.sort();
		
		// Walks the tree from the root and stops at the first match, so if several items compare
		// equal to the old selection only the first one found is selected again.
		Iterator<TreeItem<T>> it = new TreeItemIterator<>(control.getRoot(), true);
		while(it.hasNext()) {
			TreeItem<T> item = it.next();
			if (comparator.compare(selectedItem, item.getValue().get()) == 0) {
				TreeItem<T> parent = item.getParent();
				// Expands every ancestor up to the root so the reselected item is visible.
				while (parent != null) {
					parent.setExpanded(true);
					parent = parent.getParent();
				}
				
				control.getSelectionModel().select(item);
				break;
			}	
		}
	}
	
	@Override
	public void update() {
		resortAndReselectItem(() -> super.update());
	}
	
	@Override
	public void add(T item) {
		resortAndReselectItem(() -> super.add(item));
	}
	
	@Override
	public void commitChanges() {
		resortAndReselectItem(() -> super.commitChanges());
	}
	
	@Override
	public void removeSelectedItem() {
		resortAndReselectItem(() -> super.removeSelectedItem());
	}
	
	@Override
	public void bindBidirectionalDetailsProperty(T externProperty) {
		Objects.requireNonNull(externProperty);
		// The first listener copies external changes into the selected value, the second pushes
		// view-model changes out to externProperty.
		CustomBindings.bindBidirectionalMutex(selectedItemProperty(), externProperty, (obs, oldValue, newValue) -> setSelectedItemValue(newValue), (obs, oldValue, newValue) -> externProperty.set(newValue));
	}
	
	@Override
	protected void addListeners() {
		// Publishes the wrapped value of the selected TreeItem, or null when the selection is
		// cleared; unlike the detailed variant, no details are loaded.
		control.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == null)
				setSelectedItemValue(null);
			else {
				setSelectedItemValue(newValue.getValue().get());
			}
		});

	}
			
}
