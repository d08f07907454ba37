/*
 * Shows ObjectClass.TLT objects with an assignment table for TLA. It also shows a table of TL
 * objects on the far side of REL_OF_TLT, with a front column for their REL_PARENT_L relation and
 * context buttons on that table's pane.
 */
package valmero.lplan;

import catalog.VPlanObjectCatalog;

import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectTreeTableView;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecTL;
import queries.spec.SpecTLT;

import util.DataUtils;

public class TLTView extends GeneralVPlanObjectView {

    public TLTView() {
        super(new TLTCatalog(), ObjectClass.TLT, "Neuer " + ObjectClass.TLT.getDisplayName(),
                ObjectClass.TLT.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();
        VPlanObjectAssignmentTreeTable assignedTLATable = addVPOAssignmentTable(SpecTLT.REL_ASSIGNED_TLA.grvSelf());
        // The embedded table loses its search bar.
        assignedTLATable.getChildren().remove(assignedTLATable.getSearchBar());

        VPlanObjectTreeTableView tlTable = addVPOTable(SpecTL.REL_OF_TLT.grvOther());
        // The catalog created by addVPOTable is fetched back so it also loads REL_PARENT_L for the
        // column added next.
        getReverseMetaRelationCatalog(SpecTL.REL_OF_TLT.grvOther())
                .addAllAdditionalListRelations(SpecTL.REL_PARENT_L.grvSelf());
        tlTable.addColumn(0, SpecTL.REL_PARENT_L.grvSelf(), "Leistung");
        // The last accordion pane is the one addVPOTable just added, as long as nothing is added
        // in between.
        DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(getContextButtons(SpecTL.REL_PARENT_L));
    }

    public static class TLTCatalog extends VPlanObjectCatalog {
        public TLTCatalog() {
            super(ObjectClass.TLT);
        }
    }
}
