/*
 * Editing view for DO objects. The details grid shows a reference box for the parent SK, bound to
 * the selected DO. Three tables list related objects: the DOAs whose parent is the selected DO,
 * the DOAs that refer to it, and the messages whose main DO it is. New DOs are created with a
 * choice of parent SK.
 */
package valmero.iplan;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;

import javafx.scene.control.Label;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecDO;
import queries.spec.SpecDOA;
import queries.spec.SpecN;

public class DOView extends GeneralVPlanObjectView
{
    public static class DOCatalog extends VPlanObjectCatalog
    {
        public DOCatalog()
        {
            super(ObjectClass.DO);
            addTrackedRelations(SpecDO.REL_PARENT_SK.grvSelf());
        }
    }

    public DOView()
    {
        super(new DOCatalog(), ObjectClass.DO, "Neues " + ObjectClass.DO.getDisplayName(), ObjectClass.DO.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        VPlanObjectProperty selectedDO = getViewModelCatalog().selectedItemProperty();

        // The catalog must be stored here, before the box below reads it back with get, or that
        // lookup would find no entry for the relation.
        relationFieldCatalogs.put(SpecDO.REL_PARENT_SK.grvSelf(), new VPlanObjectCatalog(ObjectClass.SK));

        DetailsGridPane doDetails = getVbxObjectDetails().getDetailsGrid();
        doDetails.addRow(
                new Label(SpecDO.REL_PARENT_SK.getDisplayTitleSelf()),
                RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecDO.REL_PARENT_SK.grvSelf()),
                        selectedDO, SpecDO.REL_PARENT_SK, ObjectClass.SK.getDisplayName() + " wählen", "Softwarekomponenten", this)
        );

        // The first table passes no title. The next two pass their own German captions.
        addVPOTable(SpecDOA.REL_PARENT_DO.grvOther());
        addVPOTable(SpecDOA.REL_REFERENCED_DO.grvOther(), "Verweisende Datenobjektattribute");
        addVPOTable(SpecN.REL_MESSAGE_MAIN_DO.grvOther(), "Nachrichten");

        getVPOList().setNewVPODialogInitializer(dialog -> dialog.addVPlanObjectChoice(SpecDO.REL_PARENT_SK));
    }
}
