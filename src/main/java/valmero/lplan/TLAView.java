/*
 * Shows ObjectClass.TLA objects and adds one table for the objects that point to them through
 * SpecTLT.REL_ASSIGNED_TLA.
 */
package valmero.lplan;

import catalog.VPlanObjectCatalog;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecTLT;

public class TLAView extends GeneralVPlanObjectView {

    public TLAView() {
        super(new TLACatalog(), ObjectClass.TLA, "Neue " + ObjectClass.TLA.getDisplayName(),
                ObjectClass.TLA.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();
        addVPOTable(SpecTLT.REL_ASSIGNED_TLA.grvOther());
    }

    public static class TLACatalog extends VPlanObjectCatalog {
        public TLACatalog() {
            super(ObjectClass.TLA);
        }
    }
}
