/*
 * Shows ObjectClass.OT objects for reading only, plus a table of the objects linked through
 * SpecAM.REL_USED_OT from the other side.
 */
package valmero.aplan;

import catalog.VPlanObjectCatalog;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecAM;

public class OTView extends GeneralVPlanObjectView {

    public OTView() {
        super(new OTCatalog(), ObjectClass.OT, null, null);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // Dropping this box removes creating and deleting from the list, and the details box
        // cannot be edited.
        getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
        getVbxObjectDetails().setImmutable();

        addVPOTable(SpecAM.REL_USED_OT.grvOther());

    }

    public static class OTCatalog extends VPlanObjectCatalog {

        public OTCatalog() {
            super(ObjectClass.OT);
        }
    }
}
