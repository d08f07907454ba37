/*
 * Editing view for SKT objects. Below the superclass layout it adds an assignment table for the
 * SKT's assigned SKA objects, and a table of software components reached through FP2I objects.
 */
package valmero.fplan;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.vplanobject.VPlanObjectAssignmentTreeTable;

import java.util.Arrays;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecFP2I;
import queries.spec.SpecSKT;

public class SKTView extends GeneralVPlanObjectView
{
    public static class SKTCatalog extends VPlanObjectCatalog
    {
        public SKTCatalog()
        {
            super(ObjectClass.SKT);
        }
    }

    public SKTView()
    {
        super(new SKTCatalog(), ObjectClass.SKT, "Neuer " + ObjectClass.SKT.getDisplayName(), ObjectClass.SKT.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        VPlanObjectAssignmentTreeTable assignedSKATable = addVPOAssignmentTable(SpecSKT.REL_ASSIGNED_SKA.grvSelf());
        // The assignment table is shown without its own search bar, which is removed from its
        // children right after it is created.
        assignedSKATable.getChildren().remove(assignedSKATable.getSearchBar());
        // The referential catalog walks a two-step path: from the SKT to the FP2I objects it is
        // assigned to, then from each of those to the SK it belongs to.
        addVPOTable(SpecFP2I.REL_BELONGS_TO_SK.grvSelf(),
                new ReferentialVPlanObjectCatalog(Arrays.asList(SpecFP2I.REL_ASSIGNED_SKT.grvOther(), SpecFP2I.REL_BELONGS_TO_SK.grvSelf())),
                "Zugehörende Softwarekomponenten");
    }
}
