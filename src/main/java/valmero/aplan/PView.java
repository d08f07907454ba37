/*
 * Shows ObjectClass.P objects for reading only, arranged as a hierarchy along REL_SUPERORDINATE_P
 * while no search term and no context clause are active. The details grid gets rows bound to the
 * selected P: a disabled checkbox for NO_ASSIGNMENTS_TO_PROJECT, the superordinate P and the
 * project status. An assignment table for REL_HANDLED_AM follows and is disabled while that flag
 * is set. Every binding is taken from selectedItemProperty, so all rows follow the current
 * selection.
 */
package valmero.aplan;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.VPlanObjectDisplay;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectView;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import queries.data.ObjectClass;
import queries.spec.SpecP;

import util.DataUtils;

public class PView extends VPlanObjectView {

    public PView() {
        super(new PCatalog(), ObjectClass.P, null, null);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // Simpler Mapping Wechsel, wenn nicht in der Suche
        getViewModelCatalog().setElementMapping(DataUtils
                .createConditionalMapping(
                        DataUtils.createHierarchyMapping(SpecP.REL_SUPERORDINATE_P),
                        getVPOList().getSearchBar().searchTermProperty().isEmpty()
                                .and(getVPOList().getContextBox().contextClauseProperty().isNull())));
        // Drops the REL_SUPERORDINATE_P column from the list table; the relation is still used by
        // the hierarchy mapping and shown in the details grid.
        getVPOList().getObjectTable().removeColumn(SpecP.REL_SUPERORDINATE_P);


        getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
        getVbxObjectDetails().setImmutable();

        //DetailsGridPane für p hinzufügen
        VPlanObjectProperty selectedP = getViewModelCatalog().selectedItemProperty();
        // Rows are appended to this grid in call order: checkbox, superordinate P, then status.
        DetailsGridPane pDetails = getVbxObjectDetails().getDetailsGrid();

        // Katalog für die übergeordneten P
        relationFieldCatalogs.put(SpecP.REL_SUPERORDINATE_P.grvSelf(), new valmero.lplan.PView.SuperordinatePCatalog(selectedP));


        //Checkbox, ob das Projekt keine Zuordnungen hat
        CheckBox cbxNoAssignmentsToProject = new CheckBox();
        // The one-way binding plus setDisable below means the checkbox only mirrors the selected
        // P's flag and cannot change it.
        cbxNoAssignmentsToProject.selectedProperty().bind(selectedP.getProperty(SpecP.NO_ASSIGNMENTS_TO_PROJECT));
        cbxNoAssignmentsToProject.setDisable(true);

        pDetails.addRow(new Label(SpecP.NO_ASSIGNMENTS_TO_PROJECT.getDisplayTitle()), cbxNoAssignmentsToProject);


        //Anzeige des übergeordneten P
        VPlanObjectDisplay superordinatePDisplay = new VPlanObjectDisplay(selectedP.getProperty(SpecP.REL_SUPERORDINATE_P));

        pDetails.addRow(new Label(SpecP.REL_SUPERORDINATE_P.getDisplayTitleSelf()), superordinatePDisplay);


        // Anzeige des Projektstatus
        Label lblProjectStatus = new Label();
        // The label's text follows the PROJECT_STATUS of whichever P is currently selected.
        lblProjectStatus.textProperty().bind(selectedP.getProperty(SpecP.PROJECT_STATUS).asString());
        pDetails.addRow(new Label(SpecP.PROJECT_STATUS.getDisplayTitle()), lblProjectStatus);


        //VPOAssignemtTable hinzufügen
        VPlanObjectAssignmentTreeTable handledAMTable = addVPOAssignmentTable(SpecP.REL_HANDLED_AM.grvSelf());
        // While the selected P has NO_ASSIGNMENTS_TO_PROJECT set, the handled-AM table is
        // disabled, matching the checkbox above.
        handledAMTable.disableProperty().bind(selectedP.getProperty(SpecP.NO_ASSIGNMENTS_TO_PROJECT));
        // The assignment table is shown without its own search bar.
        handledAMTable.getChildren().remove(handledAMTable.getSearchBar());
    }

    public static class PCatalog extends VPlanObjectCatalog {

        public PCatalog() {
            super(ObjectClass.P);
            // REL_SUPERORDINATE_P is registered both as tracked and as an additional list
            // relation; the view's hierarchy mapping is built on this same relation.
            addTrackedRelations(SpecP.REL_SUPERORDINATE_P.grvSelf());
            addAllAdditionalListRelations(SpecP.REL_SUPERORDINATE_P.grvSelf());
        }
    }

}
