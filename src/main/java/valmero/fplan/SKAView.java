/*
 * Editing view for SKA objects. Beyond the superclass layout it adds one table of objects on the
 * other side of SpecSKT's assigned-SKA relation, which is the side that is not the SKA itself.
 */
package valmero.fplan;

import catalog.VPlanObjectCatalog;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecSKT;

public class SKAView extends GeneralVPlanObjectView
{
    public static class SKACatalog extends VPlanObjectCatalog
    {
        public SKACatalog()
        {
            super(ObjectClass.SKA);
        }
    }

    public SKAView()
    {
        super(new SKACatalog(), ObjectClass.SKA, "Neue " + ObjectClass.SKA.getDisplayName(), ObjectClass.SKA.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        addVPOTable(SpecSKT.REL_ASSIGNED_SKA.grvOther());
    }
}
