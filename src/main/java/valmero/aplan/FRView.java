/*
 * Shows ObjectClass.FR objects for reading only: after the base setup it removes the new/delete
 * controls and locks the details box. It then adds a table of objects reached from the other side
 * of SpecAS.REL_INVOLVED_FR, with their REL_PARENT_AM relation shown as the first column.
 */
package valmero.aplan;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.vplanobject.VPlanObjectTreeTableView;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecAS;

public class FRView extends GeneralVPlanObjectView {

    public FRView() {
        super(new FRCatalog(), ObjectClass.FR, null, null);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // Removing this box takes away the list's only controls for creating or deleting FR
        // objects.
        getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
        getVbxObjectDetails().setImmutable();

        ReferentialVPlanObjectCatalog involvedInASCat = new ReferentialVPlanObjectCatalog(SpecAS.REL_INVOLVED_FR.grvOther());
        VPlanObjectTreeTableView involvedInASTable = addVPOTable(involvedInASCat);
        involvedInASCat.addAllAdditionalListRelations(SpecAS.REL_PARENT_AM.grvSelf());

        // Inserts the REL_PARENT_AM relation, registered on the catalog above, as column 0 titled
        // Kommunikationsmodell.
        involvedInASTable.addColumn(0, SpecAS.REL_PARENT_AM.grvSelf(), "Kommunikationsmodell");
    }

    public static class FRCatalog extends VPlanObjectCatalog {

        public FRCatalog() {
            super(ObjectClass.FR);
        }
    }
}
