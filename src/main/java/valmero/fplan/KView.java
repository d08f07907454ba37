/*
 * Sets up the editing view for K objects, each of which refers to one SK and one KT. The catalog
 * tracks both relations. initialize stores a candidate catalog for each relation and adds a
 * RefObjectBox for each to the details grid, where both boxes are bound to the selected K. The
 * new-object dialog offers a choice for both relations, in the same order.
 */
package valmero.fplan;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;

import javafx.scene.control.Label;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecK;

import util.DataUtils;

public class KView extends GeneralVPlanObjectView
{
    public static class KCatalog extends VPlanObjectCatalog
    {
        public KCatalog()
        {
            super(ObjectClass.K);
            addTrackedRelations(SpecK.REL_BELONGS_TO_SK.grvSelf(), SpecK.REL_BELONGS_TO_KT.grvSelf());
        }
    }

    public KView()
    {
        super(new KCatalog(), ObjectClass.K, "Neuer " + ObjectClass.K.getDisplayName(), ObjectClass.K.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        VPlanObjectProperty selectedK = getViewModelCatalog().selectedItemProperty();

        // Each reference box picks its candidates from the catalog stored under that relation's
        // self side, so both entries must exist before getRelationFieldCatalog reads them below.
        relationFieldCatalogs.put(SpecK.REL_BELONGS_TO_SK.grvSelf(), new VPlanObjectCatalog(SpecK.REL_BELONGS_TO_SK.getOther()));
        relationFieldCatalogs.put(SpecK.REL_BELONGS_TO_KT.grvSelf(), new VPlanObjectCatalog(SpecK.REL_BELONGS_TO_KT.getOther()));

        DetailsGridPane kDetails = getVbxObjectDetails().getDetailsGrid();
        // The box arguments are: the candidate catalog, the selected K, the relation, a prompt
        // built from the other class's display name, that class's plural name, and this view.
        kDetails.addRow(
                new Label(SpecK.REL_BELONGS_TO_SK.getDisplayTitleSelf()),
                RefObjectBox.createRefObjBox(getRelationFieldCatalog(SpecK.REL_BELONGS_TO_SK.grvSelf()),
                        selectedK, SpecK.REL_BELONGS_TO_SK, SpecK.REL_BELONGS_TO_SK.getOther().getDisplayName() + " wählen",
                        DataUtils.getObjectClassPlural(SpecK.REL_BELONGS_TO_SK.getOther()), this));
        kDetails.addRow(new Label(SpecK.REL_BELONGS_TO_KT.getDisplayTitleSelf()),
                RefObjectBox.createRefObjBox(getRelationFieldCatalog(SpecK.REL_BELONGS_TO_KT.grvSelf()),
                        selectedK, SpecK.REL_BELONGS_TO_KT, SpecK.REL_BELONGS_TO_KT.getOther().getDisplayName() + " wählen",
                        DataUtils.getObjectClassPlural(SpecK.REL_BELONGS_TO_KT.getOther()), this));

        // A new K is created by choosing its SK first and then its KT.
        getVPOList().setNewVPODialogInitializer(dialog -> dialog.addVPlanObjectChoice(SpecK.REL_BELONGS_TO_SK).addVPlanObjectChoice(SpecK.REL_BELONGS_TO_KT));
    }
}
