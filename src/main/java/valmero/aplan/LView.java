/*
 * Shows ObjectClass.L objects for reading only, plus one table of objects linked through
 * SpecAS.REL_SUPPORTED_L from the other side.
 */
package valmero.aplan;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecAS;

public class LView extends GeneralVPlanObjectView {

    public LView() {
        super(new LCatalog(), ObjectClass.L, null, null);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // Without the new/delete box and with immutable details, the view only browses L objects.
        getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
        getVbxObjectDetails().setImmutable();

        // The catalog also lists REL_PARENT_AM for each related object shown in the table.
        addVPOTable(new ReferentialVPlanObjectCatalog(SpecAS.REL_SUPPORTED_L.grvOther())
                .addAllAdditionalListRelations(SpecAS.REL_PARENT_AM.grvSelf()));
    }

    public static class LCatalog extends VPlanObjectCatalog {

        public LCatalog() {
            super(ObjectClass.L);
        }
    }

}
