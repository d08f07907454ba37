/*
 * Lets users create and delete ObjectClass.DA objects, with button labels built from the class
 * display name, and lists the objects linked through SpecDT.REL_ASSIGNED_DA from the other side.
 */
package valmero.dplan;

import catalog.VPlanObjectCatalog;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecDT;

public class DAView extends GeneralVPlanObjectView{

    public DAView() {
        // For a display name X the buttons read "Neue X" and "X löschen".
        super(new DACatalog(), ObjectClass.DA, "Neue " + ObjectClass.DA.getDisplayName(),
                ObjectClass.DA.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();

        //Datentypen anzeigen, denen die DA zugewiesen ist.
        addVPOTable(SpecDT.REL_ASSIGNED_DA.grvOther());
    }

    public static class DACatalog extends VPlanObjectCatalog {

        public DACatalog() {
            super(ObjectClass.DA);
        }
    }
}
