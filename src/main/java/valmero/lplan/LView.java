/*
 * Defines the detail view for ObjectClass.L. The constructor hands the base view an LCatalog and
 * two captions. initialize() turns on the rights context, registers the class and four relations,
 * then appends the relation tables one section at a time. A section that shows a parent column
 * follows a fixed order: build a catalog for the relation, add the table, have the catalog also
 * load the parent relation, add the column in front, then put context buttons on the last
 * accordion pane.
 */
package valmero.lplan;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;
import catalog.filter.MetaDataFieldFilter;

import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectTreeTableView;

import lpt.GeneralVPlanObjectView;

import model.catalog.UsedObjectsCatalog;

import queries.data.ObjectClass;
import queries.spec.SpecL;
import queries.spec.SpecLRE;
import queries.spec.SpecLRIE;
import queries.spec.SpecP;
import queries.spec.SpecVRE;
import queries.spec.SpecVRIE;

import util.DataUtils;

public class LView extends GeneralVPlanObjectView {

    public LView() {
        // The two captions are built from the class's display name, so a renamed class keeps
        // matching labels.
        super(new LCatalog(), ObjectClass.L, "Neue " + ObjectClass.L.getDisplayName(),
                ObjectClass.L.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        // The base setup runs first; everything after it only adds to what the base built,
        // including rightsContext and the accordion panes.
        super.initialize();
        // Only the class and the four relations that get assignment tables below are registered.
        // The tables added with addVPOTable (LRIE, VRIE and the P relation) are not.
        rightsContext.setDisabled(false);
        rightsContext.register(ObjectClass.L);
        rightsContext.register(SpecL.REL_ASSIGNED_LRE.grvSelf());
        rightsContext.register(SpecL.REL_ASSIGNED_VRE.grvSelf());
        rightsContext.register(SpecL.REL_ASSIGNED_PF.grvSelf());
        rightsContext.register(SpecL.REL_ASSIGNED_LA.grvSelf());

        // -------------------------------------------------------------------------------------------------------------
        // Assigned LRE Relationstabelle
        UsedObjectsCatalog assignedLRECat = new UsedObjectsCatalog(SpecL.REL_ASSIGNED_LRE.grvSelf());
        // The catalog is created before the table so that the table and its selection dialog share
        // the same catalog.
        VPlanObjectAssignmentTreeTable assignedLRETable = addVPOAssignmentTable(assignedLRECat);
        // The parent relation has to be loaded with the list, or the column added next would have
        // nothing to show.
        assignedLRECat.addAllAdditionalListRelations(SpecLRE.REL_PARENT_LR.grvSelf());
        // The column goes in at index 0 of both the table and its selection dialog's table, so
        // both show the parent first.
        assignedLRETable.getVpoTable().addColumn(0, SpecLRE.REL_PARENT_LR.grvSelf(), "Leistungsregister");
        assignedLRETable.getDialog().getObjectTable().addColumn(0, SpecLRE.REL_PARENT_LR.grvSelf(), "Leistungsregister");
        // The search bar is taken out of this embedded table's children; the other assignment
        // tables here do the same.
        assignedLRETable.getChildren().remove(assignedLRETable.getSearchBar());
        // getLastItem takes whatever pane is last in the accordion at this moment. The buttons
        // land on the pane of the table just added only as long as nothing adds a pane between
        // these lines.
        DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(getContextButtons(SpecLRE.REL_PARENT_LR));
        // The filter is built on NO_ASSIGNMENT_TO_L with a supplier that always yields true, and
        // it is inverted before being added as an assignable filter.
        assignedLRECat.addAssignableFilter(new MetaDataFieldFilter<>(SpecLRE.NO_ASSIGNMENT_TO_L, () -> true).invert());
        // Loads NO_ASSIGNMENT_TO_L with the assignable list, so the filter above has the field
        // value to test.
        assignedLRECat.addAdditionalAssignableListFields(SpecLRE.NO_ASSIGNMENT_TO_L);

        // -------------------------------------------------------------------------------------------------------------
        // Assigned LRIE Relationstabelle
        ReferentialVPlanObjectCatalog assignedLRIECat = new ReferentialVPlanObjectCatalog(
                SpecLRIE.REL_ASSIGNED_L.grvOther());
        // A plain table on the other side of REL_ASSIGNED_L, with no assignment dialog, so only
        // one column is added.
        VPlanObjectTreeTableView assignedLRIETable = addVPOTable(assignedLRIECat);
        assignedLRIECat.addAllAdditionalListRelations(SpecLRIE.REL_PARENT_LRI.grvSelf());
        assignedLRIETable.addColumn(0, SpecLRIE.REL_PARENT_LRI.grvSelf(), "Leistungsregister (Nicht-Muster)");
        DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(getContextButtons(SpecLRIE.REL_PARENT_LRI));

        // -------------------------------------------------------------------------------------------------------------
        // Assigned VRE Relationstabelle
        UsedObjectsCatalog assignedVRECat = new UsedObjectsCatalog(SpecL.REL_ASSIGNED_VRE.grvSelf());
        // Same steps as the LRE section, but with no assignable filter.
        VPlanObjectAssignmentTreeTable assignedVRETable = addVPOAssignmentTable(assignedVRECat);
        assignedVRECat.addAllAdditionalListRelations(SpecVRE.REL_PARENT_VR.grvSelf());
        assignedVRETable.getVpoTable().addColumn(0, SpecVRE.REL_PARENT_VR.grvSelf(), "Vorschriftenregister");
        assignedVRETable.getDialog().getObjectTable().addColumn(0, SpecVRE.REL_PARENT_VR.grvSelf(), "Vorschriftenregister");
        assignedVRETable.getChildren().remove(assignedVRETable.getSearchBar());
        DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(getContextButtons(SpecVRE.REL_PARENT_VR));

        // -------------------------------------------------------------------------------------------------------------
        // Assigned VRIE Relationstabelle
        ReferentialVPlanObjectCatalog assignedVRIECat = new ReferentialVPlanObjectCatalog(
                SpecVRIE.REL_ASSIGNED_L.grvOther());
        // Mirrors the LRIE section for the VRIE relation.
        VPlanObjectTreeTableView assignedVRIETable = addVPOTable(assignedVRIECat);
        assignedVRIECat.addAllAdditionalListRelations(SpecVRIE.REL_PARENT_VRI.grvSelf());
        assignedVRIETable.addColumn(0, SpecVRIE.REL_PARENT_VRI.grvSelf(), "Vorschriftenregister (Nicht-Muster)");
        DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(getContextButtons(SpecVRIE.REL_PARENT_VRI));

        // -------------------------------------------------------------------------------------------------------------
        // Assigned PF Relationstabelle
        VPlanObjectAssignmentTreeTable assignedPFTable = addVPOAssignmentTable(SpecL.REL_ASSIGNED_PF.grvSelf());
        // The PF and LA tables take the relation directly. They get no parent column and no
        // context buttons.
        assignedPFTable.getChildren().remove(assignedPFTable.getSearchBar());

        // -------------------------------------------------------------------------------------------------------------
        // Assigned LA Relationstabelle
        VPlanObjectAssignmentTreeTable assignedLATable = addVPOAssignmentTable(SpecL.REL_ASSIGNED_LA.grvSelf());
        assignedLATable.getChildren().remove(assignedLATable.getSearchBar());

        // -------------------------------------------------------------------------------------------------------------
        // Assigned P Relationstabelle
        addVPOTable(SpecP.REL_HANDLED_L.grvOther());
    }

    /**
     * The main catalog of this view, limited to ObjectClass.L.
     */
    public static class LCatalog extends VPlanObjectCatalog {
        public LCatalog() {
            super(ObjectClass.L);
        }
    }
}
