/*
 * Editing view for SMA objects. Beyond the superclass layout it adds one table of objects on the
 * other side of SpecSMT's assigned-SMA relation, which is the side that is not the SMA itself.
 */
package valmero.fplan;

import catalog.VPlanObjectCatalog;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecSMT;

public class SMAView extends GeneralVPlanObjectView
{
    public static class SMACatalog extends VPlanObjectCatalog
    {
        public SMACatalog()
        {
            super(ObjectClass.SMA);
        }
    }

    public SMAView()
    {
        super(new SMACatalog(), ObjectClass.SMA, "Neue " + ObjectClass.SMA.getDisplayName(), ObjectClass.SMA.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        addVPOTable(SpecSMT.REL_ASSIGNED_SMA.grvOther());
    }
}
