/*
 * Shows GA objects with two extra tables. The first lists objects that name the GA as possible
 * through the possible-GA relation, with their L relation, FR relation and jurisdiction type. The
 * second lists the G objects whose parent-GA relation points to it.
 */
package valmero.zplan;

import catalog.VPlanObjectCatalog;

import component.vplanobject.VPlanObjectTreeTableView;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecG;
import queries.spec.SpecZP1;

import util.DataUtils;

public class GAView extends GeneralVPlanObjectView {
    public static class GACatalog extends VPlanObjectCatalog {
        public GACatalog() {
            super(ObjectClass.GA);
        }
    }

    public GAView() {
        super(new GACatalog(), ObjectClass.GA, "Neue " + ObjectClass.GA.getDisplayName(),
                ObjectClass.GA.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();

        //Configure possible Usage in L-Table
        VPlanObjectTreeTableView possibleUsageInLTable = addVPOTable(SpecZP1.REL_POSSIBLE_GA.grvOther());
        //TODO: Better way than invoking under casted method?
        reverseMetaRelationCats.get(SpecZP1.REL_POSSIBLE_GA.grvOther())
                .addAllAdditionalListRelations(SpecZP1.REL_TO_L.grvSelf(), SpecZP1.REL_BASED_ON_FR.grvSelf())
                .addAdditionalListFields(SpecZP1.JURISDICTION_TYPE);
        // Replaces the default columns with the L relation, the FR relation titled "Fachliche
        // Rolle", and the jurisdiction type, all registered on the reverse catalog above.
        possibleUsageInLTable.getColumns().clear();
        possibleUsageInLTable.addColumn(SpecZP1.REL_TO_L.grvSelf());
        possibleUsageInLTable.addColumn(SpecZP1.REL_BASED_ON_FR.grvSelf(), "Fachliche Rolle");
        possibleUsageInLTable.addColumn(SpecZP1.JURISDICTION_TYPE);

        // Runs before the G table is added, so the last accordion pane is still the possible-usage
        // table that receives the L context buttons.
        DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(getContextButtons(SpecZP1.REL_TO_L));

        //Configure realized G-Table
        addVPOTable(SpecG.REL_PARENT_GA.grvOther());
    }
}
