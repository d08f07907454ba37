/*
 * Tree-table view model that, on each selection change, asks the model to fill in the selected
 * entry's details before publishing its value as the selected item, then resets the backup of the
 * selected-item property.
 */
package catalog.viewmodel;

import catalog.ModelCatalog;

import java.util.Comparator;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;

import model.data.NonNullBackedUpProperty;

public class ViewModelDetailedTreeTableView<S, T extends NonNullBackedUpProperty<S>> extends ViewModelTreeTableView<S, T> {

	public ViewModelDetailedTreeTableView(ModelCatalog<S, T> model, TreeTableView<T> control, T property, Comparator<S> comp) {
		super(model, control, property, comp);
	}

	@Override
	protected void addListeners() {
		control.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				T newItem = control.getSelectionModel().selectedItemProperty().get().getValue();
				model.fillDetails(newItem);
				setSelectedItemValue(newItem.get());
			} else {
				setSelectedItemValue(null);
			}
			// Runs in both branches, so clearing the selection also resets the backup.
			selectedItemProperty().resetBackup();
		});
	}
}
