/*
 * Shows the objects of one object class in a tree table, with a search bar, a context box and
 * buttons to create and delete objects. The constructor loads the layout, links the catalog's
 * context clause to the context box, makes refresh events update the view model and builds the
 * columns. The new button reuses one lazily built dialog and adds the created object to the view
 * model. The delete button first queries incoming relations, then asks for either a plain or a
 * recursive confirmation, and removes the selected item only after the user agrees.
 */
package component.vplanobject;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;
import catalog.viewmodel.ViewModelDetailedTreeTableView;
import catalog.viewmodel.ViewModelTreeTableView;

import component.ContextBox;
import component.CustomComponent;
import component.MetaDataFieldSearchBar;

import dialog.DialogHelper;
import dialog.NewObjectDialogStrings;
import dialog.NewVPlanObjectDialog;
import dialog.ObjectUsageDialog;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.SpecVN;
import queries.spec.SpecVPlanObject;
import queries.system.RelationQuery;
import queries.system.RelationResult;

import sender.QuerySender;
import sender.QuerySenderException;

import util.ComponentUtils;

/**
 * TODO: Probably add VPlanObjectProperty generic type parameter!
 * VBox with a list of VorPlanObjects.
 *
 */
public class VPlanObjectList extends VBox implements CustomComponent {

    public static final String DEFAULT_NEW_OBJECT_TEXT = "Neu";
    public static final String DEFAULT_DELETE_OBJECT_TEXT = "Löschen";

    @FXML
    private MetaDataFieldSearchBar srbSearch;
    @FXML
    private ContextBox hbxContext;
    @FXML
    private VPlanObjectTreeTableView tblObjects;
    @FXML
    private HBox hbxNewDelete;
    @FXML
    private Button btnNewObject;
    @FXML
    private Button btnDeleteObject;

    private ObjectClass objectClass;
    private ViewModelDetailedTreeTableView<VPlanObject, VPlanObjectProperty> vPlanObjects;
    private Function<NewVPlanObjectDialog, NewVPlanObjectDialog> newVPODialogInitializer;
    private NewVPlanObjectDialog newVPODialog;

    public VPlanObjectList(VPlanObjectCatalog catalog, ObjectClass objectClass, String newObjectText, String deleteObjectText) {
        Objects.requireNonNull(catalog);
        this.objectClass = Objects.requireNonNull(objectClass);
        // hbxContext, tblObjects and both buttons are used right after this call, so it has to run
        // before anything else touches them.
        loadComponent(VPlanObjectList.class);

        // Only the first component to reach an unbound catalog drives its context clause; later
        // ones sharing that catalog leave the existing binding in place.
        if (!catalog.contextClauseProperty().isBound()) {
            catalog.contextClauseProperty().bind(hbxContext.contextClauseProperty());
        }
        // The lambda reads vPlanObjects when the event fires, not now, so assigning the field a
        // few lines below is enough.
        hbxContext.addEventHandler(ComponentUtils.ON_REFRESH_CONTENT, (e) -> vPlanObjects.update());

        this.vPlanObjects = new ViewModelDetailedTreeTableView<>(catalog, tblObjects, new VPlanObjectProperty(),
                VPlanObjectProperty.VPLANOBJECT_COMPARATOR);

        /* Setting up fields to display. */
        VPlanObjectTreeTableView.setUpDefaultAndAdditionalVPlanObjectFields(tblObjects, catalog);

        /* Setting texts if given. */
        setNewObjectText(Optional.ofNullable(newObjectText).orElse(DEFAULT_NEW_OBJECT_TEXT));
        // A null text falls back to the default, e.g. a null delete text gives the button
        // "Löschen".
        setDeleteObjectText(Optional.ofNullable(deleteObjectText).orElse(DEFAULT_DELETE_OBJECT_TEXT));

        /* Bindings. */
        btnDeleteObject.disableProperty().bind(tblObjects.getSelectionModel().selectedItemProperty().isNull());
    }

    /* ======== BUTTONS & THEIR TEXTS ======== */

    public String getNewObjectText() {
        return btnNewObject.getText();
    }

    public void setNewObjectText(String value) {
        btnNewObject.setText(value);
        // The minimum width is the measured text width plus the width of an empty button, so the
        // label keeps room when the surrounding box shrinks.
        btnNewObject.setMinWidth(ComponentUtils.getStringSize(value) + ComponentUtils.EMPTY_BUTTON_WIDTH);
    }

    public String getDeleteObjectText() {
        return btnDeleteObject.getText();
    }

    public void setDeleteObjectText(String value) {
        btnDeleteObject.setText(value);
        btnDeleteObject.setMinWidth(ComponentUtils.getStringSize(value) + ComponentUtils.EMPTY_BUTTON_WIDTH);
    }

    @FXML
    private void btnNewObjectOnAction(ActionEvent event) {
        // The dialog is built on the first click only and reused afterwards; the initializer's
        // return value replaces it, so the initializer may hand back another instance.
        if (newVPODialog == null) {
            newVPODialog = NewVPlanObjectDialog.createBasicVPlanObjectDialog(objectClass);
            if (newVPODialogInitializer != null) {
                newVPODialog = newVPODialogInitializer.apply(newVPODialog);
            }
        }
        Optional<VPlanObjectProperty> newObject = DialogHelper.newObjectDialog(newVPODialog,
                NewObjectDialogStrings.fromObjectClass(objectClass), getScene().getWindow());

        // Only a present result is added to the view model; an empty Optional leaves the list
        // unchanged.
        if (newObject.isPresent()) {
            vPlanObjects.add(newObject.get());
        }
    }

    public void setNewVPODialogInitializer(Function<NewVPlanObjectDialog, NewVPlanObjectDialog> initializer) {
        Objects.requireNonNull(initializer);
        // When an initializer was already set, the dialog is rebuilt at once with the new one;
        // otherwise any existing dialog is kept and the new initializer takes effect only when the
        // dialog is next created.
        if (newVPODialogInitializer != null) {
            newVPODialog = initializer.apply(NewVPlanObjectDialog.createBasicVPlanObjectDialog(objectClass));
        }
        newVPODialogInitializer = initializer;
    }

    public Function<NewVPlanObjectDialog, NewVPlanObjectDialog> getNewVPODialogInitializer() {
        return newVPODialogInitializer;
    }

    @FXML
    private void btnDeleteObjectOnAction(ActionEvent event) {
        /* Check for referenced VPlanObjects and return if any. */
        RelationResult.ListIncomingRelations result;
        try {
            // The delete button is disabled while nothing is selected, so a selected item is
            // expected here.
            VPlanObject toDelete = vPlanObjects.getSelectedItemValue();
            Integer toDeleteTid = toDelete.getTid();
            // Asks for every relation pointing at the selected object, including the extra fields
            // that the usage dialog displays.
            result = QuerySender.getInstance().sendQuery(new RelationQuery
                    .ListIncomingRelations(toDelete.getObjectClass(), toDeleteTid, true)
                    .addAdditionalFields(SpecVPlanObject.VPLAN_ID, SpecVPlanObject.USERDEF_ID, SpecVN.USERNAME));
        } catch (QuerySenderException e) {
            // A failed query shows an error dialog and stops, so nothing is deleted.
            DialogHelper.dialog(Alert.AlertType.ERROR, "Fehler", e.getMessage(), getScene().getWindow());
            return;
        }

        if (result.isEmpty()) {
            /* There are no references ==> there might need to be a simple confirmation whether you really want to delete the object. */
            Optional<ButtonType> deleteConfirmation = DialogHelper.dialog(Alert.AlertType.CONFIRMATION, "Objekt löschen",
                    "Soll das Objekt wirklich gelöscht werden? Dadurch werden auch seine Referenzen auf andere Objekte gelöscht.",
                    getScene().getWindow());

            // Only an explicit OK continues; cancelling or closing the dialog returns without
            // deleting.
            if (!deleteConfirmation.filter(Predicate.isEqual(ButtonType.OK)).isPresent()) {
                return;
            }
        } else {
            /* There are references ==> there should be a confirmation for recursive deletion of these references. */
            ObjectUsageDialog deleteRecursiveConfirmationDialog = new ObjectUsageDialog();
            deleteRecursiveConfirmationDialog.setTitle("Objekt löschen");
            deleteRecursiveConfirmationDialog.setHeaderText("Um das Objekt löschen zu können, müssen folgende Beziehungen und " +
                    "einige Beziehungspartner (Spalte \"Pflichtbez.\") gelöscht werden:");
            ComponentUtils.initDialogOwner(deleteRecursiveConfirmationDialog, this);

            deleteRecursiveConfirmationDialog.setUsingObjects(result);

            Optional<Boolean> deleteRecursiveConfirmation = deleteRecursiveConfirmationDialog.showAndWait();
            // A dialog closed without a result counts as false and aborts the deletion.
            if (!deleteRecursiveConfirmation.orElse(false)) {
                return;
            }

            /* Marking the selected object for recursive deletion and resetting its backup. */
            vPlanObjects.selectedItemProperty().setField(VPlanObjectCatalog.DELETE_RECURSIVELY, true);
            vPlanObjects.selectedItemProperty().resetBackup();
        }

        // Both branches reach this line only after a confirmation; in the recursive branch the
        // item already carries the DELETE_RECURSIVELY flag.
        vPlanObjects.removeSelectedItem();
    }

    /* ======== GETTERS ======== */

    public ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> getViewModelCatalog() {
        // The view model is exposed through its less specific ViewModelTreeTableView type.
        return vPlanObjects;
    }

    public MetaDataFieldSearchBar getSearchBar() {
        return srbSearch;
    }

    public ContextBox getContextBox() {
        return hbxContext;
    }

    public VPlanObjectTreeTableView getObjectTable() {
        return tblObjects;
    }

    public HBox getNewDeleteBox() {
        return hbxNewDelete;
    }
}
