/*
 * Builds a read-only browser for P objects on top of the generic object view. The nested catalog
 * loads P objects and follows their superordinate-P relation, which the view's list and details
 * grid then use. Initialize runs after the base setup, reshapes the list into a hierarchy while no
 * search term or context clause is set, removes editing controls, and adds bound, non-editable
 * detail rows for the selected P.
 */
package valmero.zplan;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.VPlanObjectDisplay;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectView;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import queries.data.ObjectClass;
import queries.spec.SpecP;

import util.DataUtils;

public class PView extends VPlanObjectView {


    public static class PCatalog extends VPlanObjectCatalog {
        public PCatalog() {
            super(queries.data.ObjectClass.P);

            // Registers the self-direction superordinate relation both as tracked and as an extra
            // list relation, so each P's parent is loaded alongside it.
            addTrackedRelations(SpecP.REL_SUPERORDINATE_P.grvSelf());

            addAllAdditionalListRelations(SpecP.REL_SUPERORDINATE_P.grvSelf());
        }
    }

    public PView() {
        super(new PCatalog(), ObjectClass.P, null, null);
    }

    @Override
    protected void initialize() {
        super        .initialize();

        // Conditional mapping since we want the project list to show all P-objects when a search/project
        // selection is provided
        getViewModelCatalog().setElementMapping(DataUtils.createConditionalMapping(DataUtils.createHierarchyMapping(SpecP.REL_SUPERORDINATE_P), getVPOList().getSearchBar().searchTermProperty().isEmpty().and(getVPOList().getContextBox().contextClauseProperty().isNull())));
        // The parent link still appears as its own row in the details grid.
        getVPOList().getObjectTable().removeColumn(SpecP.REL_SUPERORDINATE_P);
        // Together with setImmutable below, this leaves no way to create, delete or edit P objects
        // here.
        getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
        getVbxObjectDetails().setImmutable();

        // Details forms
        VPlanObjectProperty selectedP = getViewModelCatalog().selectedItemProperty();
        DetailsGridPane pDetails = getVbxObjectDetails().getDetailsGrid();

        // Field catalogs
        relationFieldCatalogs.put(SpecP.REL_SUPERORDINATE_P.grvSelf(), new valmero.lplan.PView.SuperordinatePCatalog(selectedP));

        // No-assignments-to-project field
        CheckBox cbxNoAssignmentsToProject = new CheckBox();
        cbxNoAssignmentsToProject.selectedProperty().bind(selectedP.getProperty(SpecP.NO_ASSIGNMENTS_TO_PROJECT));
        // Disabled because the checked state is bound one-way to the selected P, so it only
        // mirrors the stored value.
        cbxNoAssignmentsToProject.setDisable(true);
        pDetails.addRow(new Label(SpecP.NO_ASSIGNMENTS_TO_PROJECT.getDisplayTitle()), cbxNoAssignmentsToProject);

        // Superordinate P
        VPlanObjectDisplay superordinatePDisplay = new VPlanObjectDisplay(selectedP.getProperty(SpecP.REL_SUPERORDINATE_P));
        pDetails.addRow(new Label(SpecP.REL_SUPERORDINATE_P.getDisplayTitleSelf()), superordinatePDisplay);

        // Projectstatus
        Label lblProjectStatus = new Label();
        lblProjectStatus.textProperty().bind(selectedP.getProperty(SpecP.PROJECT_STATUS).asString());
        pDetails.addRow(new Label(SpecP.PROJECT_STATUS.getDisplayTitle()), lblProjectStatus);

        // Assignment tables
        VPlanObjectAssignmentTreeTable involvedOTable = addVPOAssignmentTable(SpecP.REL_INVOLVED_O.grvSelf());
        // The involved-O assignments are shown without a search bar.
        involvedOTable.getChildren().remove(involvedOTable.getSearchBar());
    }
}
