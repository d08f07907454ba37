/*
 * Shows FR objects and, in an extra table, the objects that are based on an FR, with their L
 * relation and jurisdiction type. The reverse catalog for that relation is given those extra
 * relations and fields. The table's pane then gets the L context buttons.
 */
package valmero.zplan;

import catalog.VPlanObjectCatalog;

import component.vplanobject.VPlanObjectTreeTableView;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecZP1;

import util.DataUtils;

public class FRView extends GeneralVPlanObjectView {
    public static class FRCatalog extends VPlanObjectCatalog {
        public FRCatalog() {
            super(ObjectClass.FR);
        }
    }

    public FRView() {
        super(new FRCatalog(), ObjectClass.FR, "Neue " + ObjectClass.FR.getDisplayName(),
                ObjectClass.FR.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();

        //Configure usage in L-Table
        VPlanObjectTreeTableView usageInLTable = addVPOTable(SpecZP1.REL_BASED_ON_FR.grvOther());
        //TODO: Better way than invoking under casted method?
        reverseMetaRelationCats.get(SpecZP1.REL_BASED_ON_FR.grvOther())
                .addAllAdditionalListRelations(SpecZP1.REL_TO_L.grvSelf())
                .addAdditionalListFields(SpecZP1.JURISDICTION_TYPE);
        // After clearing, two columns remain: the L relation and the jurisdiction type. These
        // match what was registered on the reverse catalog just above.
        usageInLTable.getColumns().clear();
        usageInLTable.addColumn(SpecZP1.REL_TO_L.grvSelf());
        usageInLTable.addColumn(SpecZP1.JURISDICTION_TYPE);

        // Relies on the usage table's pane being the last accordion pane at this point.
        DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(getContextButtons(SpecZP1.REL_TO_L));
    }
}
