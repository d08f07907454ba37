package component.vplanobject;

import adapter.VPlanObjectProperty;

import catalog.AssignedObjectListCatalogAdapter;
import catalog.AssignmentCatalog;
import catalog.ModelCatalog;
import catalog.VPlanObjectCatalog;
import catalog.viewmodel.ViewModelTreeTableView;

import component.MetaDataFieldSearchBar;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.cell.CheckBoxTreeTableCell;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

import model.catalog.UsedObjectsCatalog;
import model.data.ClientMetaDataField;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.SpecVN;
import queries.spec.SpecVPlanObject;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.DataUtils;
import util.TreeItemIterator;

/**
 * Component representing a table of assigned VPlanObjects, providing a searchbar and a button for entering the editing process with an according dialog
 * extending a VBox
 * the dialog uses a catalog, that adds all assignable data of the assignment catalog as selectable {@link VPlanObjectProperty VPlanObjectProperties},
 * as well as all current data of the catalog
 * 
 * {@link #getSearchBar()} returns the used searchbar
 * {@link #getVpoTable()} returns the table of assigned VPlanObjects
 * {@link #getBtnEdit()} returns the "Bearbeiten"-Button
 * {@link #getDialog()} returns the dialog, which opens on pressing the the edit button
 * {@link #getDialogTable()} returns the table in the dialog with all assignable VPlanObjects
 * {@link #getViewModelCatalog()} returns the catalog for the viewmodel with all important gui-data
 * {@link #isConfirmDeletions()} returns {@literal true} if a confirmation should be shown on reducing the amount of assigned VPlanObjects, {@literal false} otherwise
 * {@link #setConfirmDeletions(boolean)} sets the value of the property confirmDeletions
 * {@link #setEditable(boolean)} sets the value of the property editable, which represents whether it is possible to press the "Bearbeiten"-Button
 * {@link #editableProperty()} returns the property editable
 */
public class VPlanObjectCheckBoxAssignmentTable extends VBox
{
    private MetaDataFieldSearchBar searchBar;
    private VPlanObjectTreeTableView vpoTable;
    private Button btnEdit;
    private Dialog<ButtonType> dialog;
    private VPlanObjectTreeTableView dialogObjectsTable;
    private boolean confirmDeletions;
    private BooleanProperty editable;
    private AssignmentCatalog<VPlanObject, VPlanObjectProperty, ?> catalog;
    private ModelCatalog<VPlanObject, VPlanObjectProperty> assignedListCatalog;
    private VPlanObjectCatalog dialogCatalog;
    private ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> viewModel;

    /**
     *
     * @param catalog the catalog
     */
    public VPlanObjectCheckBoxAssignmentTable(UsedObjectsCatalog catalog)
    {
        this(catalog, catalog.getUsingRelation().getMetaRelation().getDisplayTitle(catalog.getUsingRelation().getPosition()),
                        catalog.getUsingRelation().getPartnerObjectClass());
        // Runs after the delegating constructor, because dialogObjectsTable only exists once that
        // constructor has run. Only this constructor adds the additional list relations.
        dialogObjectsTable.addColumns(Collections.emptySet(), catalog.getAdditionalListRelations());
    }

    /**
     *
     * @param assignmentCatalog the catalog representing the list and the restore list of assigned VPlanObjects inside the AssignmentCatalog
     * @param relationTitle the string containing the title of the assignable objects (displayed inside the dialog title)
     * @param partnerObjectClass the object class of the assignable objects
     */
    public VPlanObjectCheckBoxAssignmentTable(AssignmentCatalog<VPlanObject, VPlanObjectProperty, ?> assignmentCatalog,
                    String relationTitle, ObjectClass partnerObjectClass)
    {
        super();
        setSpacing(5);
        this.confirmDeletions = true;
        this.editable = new SimpleBooleanProperty(true);
        this.catalog = Objects.requireNonNull(assignmentCatalog);
        // The edit dialog applies its result through add and remove calls per changed row and then
        // fires a single ON_REFRESH_CONTENT event, so auto update on operations is switched off
        // for this catalog before it is wrapped below.
        assignmentCatalog.setAutoUpdateOnOperations(false);
        this.assignedListCatalog = new AssignedObjectListCatalogAdapter<>(assignmentCatalog);
        // The dialog lists assignable and currently assigned objects together, each carrying a
        // SELECTION_STATE flag.
        this.dialogCatalog = new MergedAssignmentCatalog(partnerObjectClass, assignmentCatalog);

        dialog = new Dialog<>();
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.setResizable(true);
        dialog.setTitle("Auswahl " + relationTitle);
        dialogObjectsTable = new VPlanObjectTreeTableView();
        VPlanObjectTreeTableView.setUpDefaultAndAdditionalVPlanObjectFields(dialogObjectsTable, assignmentCatalog);
        dialogObjectsTable.setMinHeight(500);
        dialogObjectsTable.setEditable(true);
        ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> dialogObjectsViewModel
                        = new ViewModelTreeTableView<>(dialogCatalog, dialogObjectsTable, new VPlanObjectProperty(),
                                        VPlanObjectProperty.VPLANOBJECT_COMPARATOR);

        TreeTableColumn<VPlanObjectProperty, Boolean> tclSelected = new TreeTableColumn<>();
        // BooleanProperty.booleanProperty wraps the row's SELECTION_STATE property
        // bidirectionally, so toggling a checkbox writes into the row field that the OK handler
        // reads.
        tclSelected.setCellFactory(
                        CheckBoxTreeTableCell.forTreeTableColumn(idx -> BooleanProperty.booleanProperty(TreeItemIterator
                                        .getValue(dialogObjectsTable.getRoot(), idx, true).getProperty(MergedAssignmentCatalog.SELECTION_STATE))));
        // Inserted at index 0 so the checkbox is the first column, ahead of the fields set up
        // above.
        dialogObjectsTable.addColumn(0, tclSelected);

        VBox.setVgrow(dialogObjectsTable, Priority.ALWAYS);
        MetaDataFieldSearchBar dialogSearchBar = new MetaDataFieldSearchBar();
        dialogSearchBar.setResetText("Zurücksetzen");
        dialog.getDialogPane().setContent(new VBox(5, dialogSearchBar, dialogObjectsTable));
        dialog.getDialogPane().getButtonTypes().setAll(ButtonType.CANCEL, ButtonType.OK);

        btnEdit = new Button("Bearbeiten");
        btnEdit.disableProperty().bind(editable.not());
        btnEdit.setOnAction(event ->
        {
            // Rebuilds the dialog rows before every opening, so checkboxes start from the current
            // assignment and not from choices left over from an earlier cancelled dialog.
            dialogObjectsViewModel.update();

            // The owner is set at press time, when this component sits in a window, not in the
            // constructor.
            ComponentUtils.initDialogOwner(dialog, this);
            Optional<ButtonType> dialogResult = dialog.showAndWait();
            // The filter is cleared however the dialog closed, so the next opening shows all rows.
            dialogSearchBar.reset();
            // Only OK applies changes. Cancel or closing the window leaves the assignment catalog
            // untouched.
            if (dialogResult.filter(Predicate.isEqual(ButtonType.OK)).isPresent())
            {
                boolean updateRequired = false;
                TreeItemIterator<VPlanObjectProperty> it = new TreeItemIterator<>(dialogObjectsTable.getRoot(), true);
                while (it.hasNext())
                {
                    VPlanObjectProperty vpop = it.next().getValue();
                    // The backup holds the flag from when the rows were built. For example, an
                    // assignable row (false) that was checked (true) is added, an assigned row
                    // (true) that was unchecked (false) is removed, and unchanged rows are
                    // skipped.
                    Boolean oldValue = vpop.backupPropertyAsVPOP().getField(MergedAssignmentCatalog.SELECTION_STATE);
                    Boolean newValue = vpop.getField(MergedAssignmentCatalog.SELECTION_STATE);
                    if (!oldValue && newValue)
                    {
                        assignmentCatalog.add(vpop);
                        updateRequired = true;
                    }
                    else if (oldValue && !newValue)
                    {
                        assignmentCatalog.remove(vpop);
                        updateRequired = true;
                    }
                }
                // A single refresh event is fired, and only if at least one row changed.
                if (updateRequired)
                    fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
            }
        });

        vpoTable = new VPlanObjectTreeTableView();
        VBox.setVgrow(vpoTable, Priority.ALWAYS);
        VPlanObjectTreeTableView.setUpDefaultAndAdditionalVPlanObjectFields(vpoTable, assignmentCatalog);
        viewModel = new ViewModelTreeTableView<>(assignedListCatalog, vpoTable, new VPlanObjectProperty(),
                        VPlanObjectProperty.VPLANOBJECT_COMPARATOR);
        searchBar = new MetaDataFieldSearchBar();
        searchBar.setResetText("Zurücksetzen");
        // VN objects are searched by username and VPlan id, all others by display title, VPlan id
        // and userdef id. The main table and the dialog always get the same fields.
        if (partnerObjectClass == ObjectClass.VN)
        {
            MetaDataFieldSearchBar.setUpMetaDataFields(viewModel, searchBar, SpecVN.USERNAME, SpecVPlanObject.VPLAN_ID);
            MetaDataFieldSearchBar.setUpMetaDataFields(dialogObjectsViewModel, dialogSearchBar, SpecVN.USERNAME, SpecVPlanObject.VPLAN_ID);
        }
        else
        {
            MetaDataFieldSearchBar.setUpMetaDataFields(viewModel, searchBar, DataUtils.DISPLAY_TITLE, SpecVPlanObject.VPLAN_ID,
                            SpecVPlanObject.USERDEF_ID);
            MetaDataFieldSearchBar.setUpMetaDataFields(dialogObjectsViewModel, dialogSearchBar, DataUtils.DISPLAY_TITLE, SpecVPlanObject.VPLAN_ID,
                            SpecVPlanObject.USERDEF_ID);
        }
        setAlignment(Pos.CENTER_RIGHT);
        getChildren().addAll(searchBar, vpoTable, btnEdit);
    }

    /**
     * returns the searchBar
     *
     * @return the searchBar
     */
    public MetaDataFieldSearchBar getSearchBar()
    {
        return searchBar;
    }

    /**
     * returns the vpoTable
     *
     * @return the vpoTable
     */
    public VPlanObjectTreeTableView getVpoTable()
    {
        return vpoTable;
    }

    /**
     * returns the edit-button
     *
     * @return the edit-button
     */
    public Button getBtnEdit()
    {
        return btnEdit;
    }

    /**
     * returns the dialog
     *
     * @return the dialog
     */
    public Dialog<ButtonType> getDialog()
    {
        return dialog;
    }

    /**
     * returns the table in the dialog
     *
     * @return the table in the dialog
     */
    public VPlanObjectTreeTableView getDialogTable()
    {
        return dialogObjectsTable;
    }

    /**
     * returns the viewModelCatalog
     *
     * @return the viewModelCatalog
     */
    public ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> getViewModelCatalog()
    {
        return viewModel;
    }

    /**
     * returns whether a confirmation should be shown on reducing the amount of assigned VPlanObjects, the default value is {@literal true}
     *
     * @return whether a confirmation should be shown on reducing the amount of assigned VPlanObjects, the default value is {@literal true}
     */
    public boolean isConfirmDeletions()
    {
        return confirmDeletions;
    }

    /**
     * sets the value of confirm deletions
     *
     * @param value the new value
     */
    public void setConfirmDeletions(boolean value)
    {
        confirmDeletions = value;
    }

    /**
     * sets the value of the property editable, which represents whether it is possible to press the "Bearbeiten"-Button
     *
     * @param value the new value
     */
    public void setEditable(boolean value)
    {
        editable.set(value);
    }

    /**
     * returns the property editable
     *
     * @return the property editable
     */
    public BooleanProperty editableProperty()
    {
        return editable;
    }

    /**
     * special class merging the current assigned objects and all assignable objects into one catalog
     *
     */
    private static final class MergedAssignmentCatalog extends VPlanObjectCatalog
    {
        /**
         * client data field representing the selection state of a vplanobject in the dialog table
         */
        public static final ClientMetaDataField<Boolean> SELECTION_STATE = () -> Boolean.class;
        private AssignmentCatalog<VPlanObject, VPlanObjectProperty, ?> assignmentCatalog;

        /**
         *
         * @param objectClass the object class of the assignable vplanobjects
         * @param assignmentCatalog the catalog for the current assigned objects
         */
        public MergedAssignmentCatalog(ObjectClass objectClass, AssignmentCatalog<VPlanObject, VPlanObjectProperty, ?> assignmentCatalog)
        {
            super(objectClass);
            this.assignmentCatalog = Objects.requireNonNull(assignmentCatalog);
        }

        @Override
        protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException
        {
            // fillList runs first so that both the assignable and the assigned lists are current
            // before the rows are built. Assignable objects start unchecked and assigned objects
            // start checked.
            assignmentCatalog.fillList();
            List<VPlanObjectProperty> list = FXCollections.observableArrayList();
            VPlanObjectProperty newVPOP;
            for (VPlanObjectProperty vpop : assignmentCatalog.getAssignableData())
            {
                // Each row wraps the cloneWithRights result with its own selection flag, not the
                // property held by the assignment catalog.
                newVPOP = new VPlanObjectProperty(vpop.get().cloneWithRights().setField(SELECTION_STATE, false));
                // The backup is reset after the selection flag is set, so it records the starting
                // state of the row. The OK handler compares against this backup: without the reset
                // the old value would not be the flag the dialog opened with.
                newVPOP.resetBackup();
                list.add(newVPOP);
            }
            for (VPlanObjectProperty vpop : assignmentCatalog.getData())
            {
                newVPOP = new VPlanObjectProperty(vpop.get().cloneWithRights().setField(SELECTION_STATE, true));
                newVPOP.resetBackup();
                list.add(newVPOP);
            }
            return list;
        }
    }
}
