/*
 * Editing view for DOA objects, each with a parent DO and a reference to either a DO or a WB. The
 * catalog tracks these three relations. Whenever it loads details, it also queries the SK of the
 * parent DO and stores that SK's tid under SK_TID. initialize stores candidate catalogs for each
 * relation and adds reference boxes for the parent, the WB and the DO. It links the last two boxes
 * so that filling one clears the other.
 */
package valmero.iplan;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;

import javafx.scene.control.Label;

import lpt.GeneralVPlanObjectView;

import model.data.ClientMetaDataField;

import queries.data.ObjectClass;
import queries.spec.MetaRelation;
import queries.spec.SpecDO;
import queries.spec.SpecDOA;
import queries.system.RelationQuery;

import sender.QuerySenderException;

import util.DataUtils;
import util.MultiLineLabel;

public class DOAView extends GeneralVPlanObjectView
{
    public static class DOACatalog extends VPlanObjectCatalog
    {
        public DOACatalog()
        {
            super(ObjectClass.DOA);
            addTrackedRelations(SpecDOA.REL_PARENT_DO.grvSelf(), SpecDOA.REL_REFERENCED_DO.grvSelf(), SpecDOA.REL_REFERENCED_WB.grvSelf());
        }

        @Override
        public VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException
        {
            // The superclass must fill the details first, because the parent DO's tid read below
            // comes from them. As a result, every details load sends one extra relation query.
            VPlanObjectProperty details = super.sendFillDetailsQuery(element);

            // resolve the software component of the parent data object
            details.setField(SK_TID, 
                    sender.sendQuery(new RelationQuery.Get(SpecDO.REL_PARENT_SK, MetaRelation.Position.Self, details.getField(SpecDOA.REL_PARENT_DO).getTid()))
                    .getObject().get().getTid());

            return details;
        }
    }

    /**
     * A field key local to this view, typed Integer by the lambda, under which the parent DO's SK
     * tid is stored in each details property.
     */
    private final static ClientMetaDataField<Integer> SK_TID = () -> Integer.class;

    public DOAView()
    {
        super(new DOACatalog(), ObjectClass.DOA, "Neues " + ObjectClass.DOA.getDisplayName(), ObjectClass.DOA.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        VPlanObjectProperty selectedDOA = getViewModelCatalog().selectedItemProperty();

        // The details box and the new-object dialog each get their own parent DO catalog, and both
        // load each DO's parent SK along with the list.
        relationFieldCatalogs.put(SpecDOA.REL_PARENT_DO.grvSelf(),
                new VPlanObjectCatalog(ObjectClass.DO).addAllAdditionalListRelations(SpecDO.REL_PARENT_SK.grvSelf()));
        newObjectRelationFieldCatalogs.put(SpecDOA.REL_PARENT_DO.grvSelf(),
                new VPlanObjectCatalog(ObjectClass.DO).addAllAdditionalListRelations(SpecDO.REL_PARENT_SK.grvSelf()));
        relationFieldCatalogs.put(SpecDOA.REL_REFERENCED_DO.grvSelf(), new VPlanObjectCatalog(ObjectClass.DO));
        relationFieldCatalogs.put(SpecDOA.REL_REFERENCED_WB.grvSelf(), new VPlanObjectCatalog(ObjectClass.WB));

        DetailsGridPane doaDetails = getVbxObjectDetails().getDetailsGrid();
        doaDetails.addRow(
                new Label(SpecDOA.REL_PARENT_DO.getDisplayTitleSelf()),
                RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecDOA.REL_PARENT_DO.grvSelf()),
                        selectedDOA, SpecDOA.REL_PARENT_DO, ObjectClass.DO.getDisplayName() + " wählen",
                        "Datenobjekte", this)
        );

        // Both boxes are kept in locals so that each listener below can reach the other box.
        RefObjectBox wbRefBox;
        doaDetails.addRow(
                new MultiLineLabel(SpecDOA.REL_REFERENCED_WB.getDisplayTitleSelf()),
                wbRefBox = RefObjectBox.createRefObjBox(getRelationFieldCatalog(SpecDOA.REL_REFERENCED_WB.grvSelf()),
                        selectedDOA, SpecDOA.REL_REFERENCED_WB, ObjectClass.WB.getDisplayName() + " wählen",
                        DataUtils.getObjectClassPlural(ObjectClass.WB), this)
        );
        // This row sits between the WB and DO rows to mark them as alternatives.
        doaDetails.addRow(new Label("ODER"));

        RefObjectBox doRefBox;
        doaDetails.addRow(
                new Label("Verweis auf Datenobjekt"),
                doRefBox = RefObjectBox.createRefObjBox(getRelationFieldCatalog(SpecDOA.REL_REFERENCED_DO.grvSelf()),
                        selectedDOA, SpecDOA.REL_REFERENCED_DO, ObjectClass.DO.getDisplayName() + " wählen",
                        DataUtils.getObjectClassPlural(ObjectClass.DO), this)
        );

        // a reference to a data object and one to a WB exclude each other
        doRefBox.refObjectProperty().addListener( o -> {
            // Setting the WB box to null fires its own listener. That listener does nothing,
            // because the box now contains null, so the two listeners never trigger each other in
            // a loop.
            if (!doRefBox.refObjectProperty().containsNullProperty().get())
                wbRefBox.refObjectProperty().set(null);
        });
        wbRefBox.refObjectProperty().addListener( o -> {
            if (!wbRefBox.refObjectProperty().containsNullProperty().get())
                doRefBox.refObjectProperty().set(null);
        });

        // The new-object dialog asks only for the parent DO, drawn from the dialog's own catalog;
        // the WB or DO reference is set later in the details.
        getVPOList().setNewVPODialogInitializer(dialog -> dialog.addVPlanObjectChoice(SpecDOA.REL_PARENT_DO.getDisplayTitleSelf(),
                SpecDOA.REL_PARENT_DO, newObjectRelationFieldCatalogs.get(SpecDOA.REL_PARENT_DO.grvSelf())));
    }
}
