/*
 * Shows a modal dialog that lists AM objects with a check box each and, on OK, sends the checked
 * ones to the server as the new AM rights context. When the dialog is showing, the view model
 * updates, which fetches the catalog again. The catalog asks the server for the possible AMs and
 * for the current AMs, and checks each possible AM that is current. The check column is bound to
 * the same selection field that editAMContext filters on. Callers must use editAMContext, since a
 * plain showAndWait applies nothing.
 */
package dialog;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;
import catalog.viewmodel.ViewModelTreeTableView;

import component.vplanobject.VPlanObjectTreeTableView;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.cell.CheckBoxTreeTableCell;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

import model.data.ClientMetaDataField;

import queries.base.ListObjectResult;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.system.UserQuery;

import sender.QuerySender;
import sender.QuerySenderException;

import util.QueryUtils;
import util.TreeItemIterator;

public class AMRightsContextDialog extends Dialog<ButtonType> {

	// Catalog
	private VPlanObjectCatalog amContextCat;

	/** Konstruiert einen neuen Dialog zur Bestimmung des AM-Rechte-Kontexts. */
	public AMRightsContextDialog() {
		// Create catalog
		this.amContextCat = new AMContextCatalog();

		// Initialize components
		final VPlanObjectTreeTableView amContextTable = new VPlanObjectTreeTableView();
		// The table must be editable, or the check box cells cannot be toggled.
		amContextTable.setEditable(true);
		VPlanObjectTreeTableView.setUpDefaultAndAdditionalVPlanObjectFields(amContextTable, amContextCat);
		final TreeTableColumn<VPlanObjectProperty, Boolean> tclSelected = new TreeTableColumn<>();
		// Each check box cell turns its row index into the row's VPlanObjectProperty, searching
		// from the root, and wraps that object's SELECTION_STATE property as a BooleanProperty, so
		// the box and the field read in editAMContext stay linked.
		tclSelected.setCellFactory(CheckBoxTreeTableCell.forTreeTableColumn(idx -> {
			final VPlanObjectProperty val =
					TreeItemIterator.<VPlanObjectProperty>getValue(amContextTable.getRoot(), idx, true);
			return BooleanProperty.booleanProperty(val.getProperty(AMContextCatalog.SELECTION_STATE));
		}));
		// Index 0 makes the check column the first column, ahead of the default and additional
		// fields.
		amContextTable.getColumns().add(0, tclSelected);
		amContextTable.setMinHeight(500);
		amContextTable.setMinWidth(400);
		VBox.setVgrow(amContextTable, Priority.ALWAYS);
		// Create view model
		final ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> amContextViewModel =
				new ViewModelTreeTableView<>(amContextCat, amContextTable, new VPlanObjectProperty(),
						VPlanObjectProperty.VPLANOBJECT_COMPARATOR);

		// Arrange content
		final VBox vbxAMContext = new VBox(10, new Label("Verfügbare AM:"), amContextTable);

		// Initialize dialog
		this.initModality(Modality.APPLICATION_MODAL);
		this.setResizable(true);
		this.getDialogPane().setContent(vbxAMContext);
		this.getDialogPane().getButtonTypes().setAll(ButtonType.CANCEL, ButtonType.OK);
		this.setTitle("Auswahl AM-Rechte-Kontext");
		// The update runs on every showing, so reopening the dialog refetches both AM lists and
		// resets the check marks to the server's current context.
		this.setOnShowing((final DialogEvent e) -> {
			amContextViewModel.update();
		});
	}

	/** Zeigt den AM-Rechte-Kontext-Dialog an und aktualisiert den Kontext. */
	public void editAMContext() {
		final Optional<ButtonType> result = this.showAndWait();
		// Only OK sends a query; Cancel or closing the window leaves the server context unchanged.
		if (result.filter(Predicate.isEqual(ButtonType.OK)).isPresent()) {
			try {
				// Sends the TIDs of every checked row; with nothing checked, an empty list is
				// sent.
				QuerySender.getInstance().sendQuery(new UserQuery.SetAmContext(this.amContextCat.getData().stream()
						.filter(v -> v.<Boolean>getField(AMContextCatalog.SELECTION_STATE))
						.map(VPlanObjectProperty::getTID).collect(Collectors.toList())));
			} catch (final QuerySenderException e) {
				// A failed send only shows an error alert over the owner window; the checked state
				// is kept.
				DialogHelper.dialog(Alert.AlertType.ERROR, "Fehler",
						"Fehler beim Aktualisieren des AM-Rechte-Kontexts!", this.getOwner());
			}
		}
	}

	/** Katalog einer VPlanObject-Tabelle für den AM-Context */
	private static class AMContextCatalog extends VPlanObjectCatalog {

		/** Schlüssel der {@link ClientMetaDataField}, welche den Status der Auswahl beinhaltet */
		public static final ClientMetaDataField<Boolean> SELECTION_STATE = () -> Boolean.class;

		/** Konstruiert einen neuen {@link AMContextCatalog}. */
		public AMContextCatalog() {
			super(ObjectClass.AM);
		}

		@Override
		protected List<VPlanObjectProperty> fetchObjects() throws QuerySenderException {
			final List<VPlanObjectProperty> possibleAMs = QueryUtils.convertToVPlanObjectPropertyList(
					QuerySender.getInstance().sendQuery(new UserQuery.GetPossibleAmContext())
							.getObjects());
			final List<VPlanObjectProperty> currentAMs = QueryUtils.convertToVPlanObjectPropertyList(
					QuerySender.getInstance().sendQuery(new UserQuery.GetAmContext()).getObjects());
			// Collectors.toMap throws IllegalStateException if the current context returns the
			// same TID twice.
			final Map<Integer, VPlanObjectProperty> currentByVPID =
					currentAMs.stream().collect(Collectors.toMap(VPlanObjectProperty::getTID, Function.identity()));

			// Example: possible TIDs 1, 2, 3 and current TIDs 2, 9 give 2 checked and 1, 3
			// unchecked; 9 is not listed because only possible AMs are returned.
			for (final VPlanObjectProperty am : possibleAMs) {
				if (currentByVPID.containsKey(am.getTID())) {
					am.setField(AMContextCatalog.SELECTION_STATE, true);
				} else {
					am.setField(AMContextCatalog.SELECTION_STATE, false);
				}
			}

			return possibleAMs;
		}

	}

}
