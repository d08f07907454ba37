/*
 * Shows FB objects and, in an extra table, the objects that point to an FB through the possible-FB
 * relation. This is where the FB may be used for L. That table reads the L relation, the FR
 * relation and the jurisdiction type of each entry. Its accordion pane gets the context buttons
 * for the L relation.
 */
package valmero.zplan;

import catalog.VPlanObjectCatalog;

import component.vplanobject.VPlanObjectTreeTableView;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecZP1;

import util.DataUtils;

public class FBView extends GeneralVPlanObjectView {
    public static class FBCatalog extends VPlanObjectCatalog {
        public FBCatalog() {
            super(ObjectClass.FB);
        }
    }

    public FBView() {
        super(new FBCatalog(), ObjectClass.FB, "Neue " + ObjectClass.FB.getDisplayName(),
                ObjectClass.FB.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();

        //Configure possible Usage in L-Table
        VPlanObjectTreeTableView possibleUsageInLTable = addVPOTable(SpecZP1.REL_POSSIBLE_FB.grvOther(),
                "Mögliche Verwendung in Zuständigkeiten Leistungen");
        //TODO: Better way than invoking under casted methods?
        reverseMetaRelationCats.get(SpecZP1.REL_POSSIBLE_FB.grvOther())
                .addAllAdditionalListRelations(SpecZP1.REL_TO_L.grvSelf(), SpecZP1.REL_BASED_ON_FR.grvSelf())
                .addAdditionalListFields(SpecZP1.JURISDICTION_TYPE);
        // The default columns are cleared, so the table shows exactly these three: the L relation,
        // the FR relation titled "Fachliche Rolle", and the jurisdiction type. The relations and
        // the field behind them are registered on the reverse catalog just above.
        possibleUsageInLTable.getColumns().clear();
        possibleUsageInLTable.addColumn(SpecZP1.REL_TO_L.grvSelf());
        possibleUsageInLTable.addColumn(SpecZP1.REL_BASED_ON_FR.grvSelf(), "Fachliche Rolle");
        possibleUsageInLTable.addColumn(SpecZP1.JURISDICTION_TYPE);

        // Takes the last pane of the accordion as the one addVPOTable just added and sets its
        // graphic to the context buttons for the L relation. This only holds while nothing adds a
        // pane in between.
        DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(getContextButtons(SpecZP1.REL_TO_L));
    }
}
