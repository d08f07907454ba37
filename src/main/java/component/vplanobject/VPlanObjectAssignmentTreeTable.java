/*
 * Edits the assignments held in an AssignmentCatalog as a panel with a search bar, a table of the
 * assigned objects, and add and delete buttons. Two adapters wrap the same catalog. One feeds the
 * assigned table through the view model. The other feeds the selection dialog with the objects
 * that can still be assigned. Automatic updates are switched off on the catalog, so the handlers
 * refresh things themselves. Add fires ON_REFRESH_CONTENT, and delete calls update on the view
 * model. The editable property turns both buttons on or off together.
 */
package component.vplanobject;

import adapter.VPlanObjectProperty;

import catalog.AssignableObjectListCatalogAdapter;
import catalog.AssignedObjectListCatalogAdapter;
import catalog.AssignmentCatalog;
import catalog.ModelCatalog;
import catalog.viewmodel.ViewModelTreeTableView;

import component.MetaDataFieldSearchBar;

import dialog.DialogHelper;
import dialog.VPlanObjectSelectionDialog;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.Event;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import queries.data.VPlanObject;
import queries.spec.SpecVPlanObject;

import util.ComponentUtils;
import util.ControlUtils;
import util.DataUtils;

public class VPlanObjectAssignmentTreeTable extends VBox {

	private MetaDataFieldSearchBar searchBar;
	private VPlanObjectTreeTableView vpoTable;
	private Button btnAdd, btnDelete;
	private VPlanObjectSelectionDialog dialog;
	private boolean confirmDeletions;
	/**
	 * Default true; it controls the disabled state of the button box, not of the table.
	 */
	private BooleanProperty editable;
	
	private AssignmentCatalog<VPlanObject, VPlanObjectProperty, ?> catalog;
	private ModelCatalog<VPlanObject, VPlanObjectProperty> assignedListCatalog, assignableDialogCatalog;
	private ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> viewModel;
	
	public VPlanObjectAssignmentTreeTable(AssignmentCatalog<VPlanObject, VPlanObjectProperty, ?> catalog) {
		setSpacing(5);
		confirmDeletions = true;
		editable = new SimpleBooleanProperty(true);
		
		this.catalog = Objects.requireNonNull(catalog);
		// Stops the catalog from updating itself after add and remove, so the button handlers must
		// trigger each refresh.
		catalog.setAutoUpdateOnOperations(false);
		assignedListCatalog = new AssignedObjectListCatalogAdapter<>(catalog);
		assignableDialogCatalog = new AssignableObjectListCatalogAdapter<>(catalog);
		
		dialog = new VPlanObjectSelectionDialog(assignableDialogCatalog, "Verfügbare Objekte");
		// The dialog table and the main table get the same field columns from the catalog, so both
		// show the same fields.
		VPlanObjectTreeTableView.setUpDefaultAndAdditionalVPlanObjectFields(dialog.getObjectTable(), catalog);
		// Multiple selection makes the add handler take the MULTIPLE branch and add every selected
		// row.
		dialog.getObjectTable().getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		
		vpoTable = new VPlanObjectTreeTableView();
		VBox.setVgrow(vpoTable, Priority.ALWAYS);
		VPlanObjectTreeTableView.setUpDefaultAndAdditionalVPlanObjectFields(vpoTable, catalog);
		vpoTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		
		// Links assignedListCatalog to vpoTable. The search bar filters through this view model,
		// and the delete handler refreshes it.
		viewModel = new ViewModelTreeTableView<>(assignedListCatalog, vpoTable, new VPlanObjectProperty(),
				VPlanObjectProperty.VPLANOBJECT_COMPARATOR);
		
		searchBar = new MetaDataFieldSearchBar();
		searchBar.setResetText("Zurücksetzen");
		MetaDataFieldSearchBar.setUpMetaDataFields(viewModel, searchBar,
				DataUtils.DISPLAY_TITLE,
				SpecVPlanObject.VPLAN_ID,
				SpecVPlanObject.USERDEF_ID);
		
		btnAdd = new Button("Hinzufügen");
		btnAdd.setOnAction(event -> {
			// Refilled on each click, so the dialog lists only objects that are assignable at that
			// moment.
			assignableDialogCatalog.fillList();
			Optional<VPlanObjectProperty> dialogResult = DialogHelper.customDialog(dialog, "Objekt hinzufügen", getScene().getWindow());
			
			if (dialogResult.isPresent()) {
				// Auswahlmodus des Dialogs bestimmt die Rückgabe
				SelectionMode dialogSelectionMode = dialog.getObjectTable().getSelectionModel().getSelectionMode();
				
				// In MULTIPLE mode the dialog's single result only signals confirmation. The
				// objects themselves are read from the table's selection.
				switch (dialogSelectionMode) {
				case MULTIPLE:
					// Rückgabe ist Liste an gewählten Datensätzen
					ControlUtils.getSelectedItemValues(dialog.getObjectTable())
						.forEach(this.catalog::add);
					break;
				/*
				 * Hier nur dann der Fall eintreten, wenn der Dialog doch nicht Multiple gesetzt ist.
				 */
				default:
					this.catalog.add(dialogResult.get());
					break;
				}
				
				// Because auto-update is off, this event is how listeners learn that the
				// assignments changed.
				fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
			}
		});
		
		btnDelete = new Button("Löschen");
		// Delete stays disabled until at least one row is selected.
		btnDelete.disableProperty().bind(vpoTable.getSelectionModel().selectedItemProperty().isNull());
		btnDelete.setOnAction(event -> {
			if (confirmDeletions) {
				Optional<ButtonType> deleteConfirmation = DialogHelper.dialog(
						Alert.AlertType.CONFIRMATION,
						"Zuordnung(en) löschen",
						"Soll(en) die Zuordnung(en) wirklich gelöscht werden?",
						getScene().getWindow()
						);
				// Any answer other than OK cancels the deletion, and so does closing the dialog,
				// which gives an empty Optional.
				if (!deleteConfirmation
						.filter(Predicate.isEqual(ButtonType.OK)).isPresent()) {
					return;
				}
			}
			
			ControlUtils.getSelectedItemValues(vpoTable)
				.forEach(this.catalog::remove);
			// Needed because auto-update is off; without it the removed rows would stay visible.
			getViewModelCatalog().update();
		});
		
		HBox hbxAddDelete = new HBox(5,
				btnAdd, btnDelete);
		hbxAddDelete.setAlignment(Pos.BASELINE_RIGHT);
		// When not editable, both buttons are disabled, while searching and selecting still work.
		hbxAddDelete.disableProperty().bind(editable.not());
		
		getChildren().addAll(
				searchBar,
				vpoTable,
				hbxAddDelete
		);
	}
	
	public MetaDataFieldSearchBar getSearchBar() { return searchBar; }
	public VPlanObjectTreeTableView getVpoTable() { return vpoTable; }
	public Button getBtnAdd() { return btnAdd; }
	public Button getBtnDelete() { return btnDelete; }
	public VPlanObjectSelectionDialog getDialog() { return dialog; }
	public ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> getViewModelCatalog() { return viewModel; }
	
	public boolean isConfirmDeletions() { return confirmDeletions; }
	public void setConfirmDeletions(boolean value) { confirmDeletions = value; }
	
	public void setEditable(boolean value) { editable.set(value); }
	public BooleanProperty editableProperty() { return editable; }
	
}
