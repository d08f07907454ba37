/*
 * Shows ObjectClass.PF objects with rights checks enabled and adds one table for the objects that
 * point to them through SpecL.REL_ASSIGNED_PF.
 */
package valmero.lplan;

import catalog.VPlanObjectCatalog;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecL;

public class PFView extends GeneralVPlanObjectView {

    public PFView() {
        super(new PFCatalog(), ObjectClass.PF, "Neues " + ObjectClass.PF.getDisplayName(),
                ObjectClass.PF.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();
        rightsContext.setDisabled(false);
        rightsContext.register(ObjectClass.PF);
        // grvOther lists the objects on the far side of the relation.
        addVPOTable(SpecL.REL_ASSIGNED_PF.grvOther());
    }

    public static class PFCatalog extends VPlanObjectCatalog {
        public PFCatalog() {
            super(ObjectClass.PF);
        }
    }
}
