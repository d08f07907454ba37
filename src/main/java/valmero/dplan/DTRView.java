/*
 * Shows ObjectClass.DTR objects and embeds a list view of the DTRE entries whose REL_PARENT_DTR
 * reference matches the selected DTR's TABLE_ID. The embedded view passes its locked flag on to
 * the outer view and gives each new entry the current DTR as parent. Each entry shows a plain
 * table of objects linked through SpecDT.REL_ASSIGNED_DTRE from the other side, not an assignment
 * table.
 */
package valmero.dplan;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Arrays;

import javafx.geometry.Orientation;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.GeneralRelationView;
import queries.spec.SpecDT;
import queries.spec.SpecDTRE;
import queries.spec.SpecVPlanObject;

import util.ContextInfo;
import util.DataUtils;

public class DTRView extends GeneralVPlanObjectView {

    public DTRView() {
        super(new DTRCatalog(), ObjectClass.DTR, "Neues " + ObjectClass.DTR.getDisplayName(),
                ObjectClass.DTR.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();

        // The embedded catalog and the new-entry dialog both read this property, so both track the
        // current DTR selection.
        VPlanObjectProperty selectedDTR = getViewModelCatalog().selectedItemProperty();

        VPlanObjectCatalog assignedDTRECat = new DTRECatalog(selectedDTR);
        VPlanObjectView assignedDTREView = new VPlanObjectView(assignedDTRECat, ObjectClass.DTRE,
                "Neuer " + ObjectClass.DTRE.getDisplayName(), ObjectClass.DTRE.getDisplayName() + " Löschen") {
            @Override
            protected void initialize() {

                // The outer view's lock follows the embedded one; the link runs in one direction
                // only.
                locked.addListener((obs, oldValue, newValue) -> DTRView.this.locked.set(newValue));
                setOrientation(Orientation.VERTICAL);
                // Keeps the embedded list at least 150 high, preferring 250, inside the details
                // box.
                getVPOList().getObjectTable().setMinHeight(150);
                getVPOList().getObjectTable().setPrefHeight(250);
                getVPOList().getChildren().remove(getVPOList().getContextBox());
                setVPOListMinimizeEnabled(true);


                //Zugewiesene Datentypen anzeigen
                addVPOTable(SpecDT.REL_ASSIGNED_DTRE.grvOther());

                // The context key is the other-side view of REL_ASSIGNED_DTRE, the same relation
                // as the table above.
                addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(new GeneralRelationView[]{SpecDT.REL_ASSIGNED_DTRE.grvOther()})));

                // The dialog argument is replaced; selectedDTR.get() runs when a result is
                // modified, so the new DTRE gets the DTR selected at that time.
                getVPOList().setNewVPODialogInitializer(dialog -> {
                    dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(getObjectClass());

                    dialog.addResultModifier(vpop -> vpop.setField(SpecDTRE.REL_PARENT_DTR, selectedDTR.get()));

                    return dialog;
                });
            }
        };


        // DetailsBox for DTRE hinzufügen
        addDetailsBox(DataUtils.getObjectClassPlural(SpecDTRE.REL_PARENT_DTR.getSelf()),
                getContextButtons(SpecDTRE.REL_PARENT_DTR), assignedDTREView, true);
    }

    public static class DTRCatalog extends VPlanObjectCatalog {

        public DTRCatalog() {
            super(ObjectClass.DTR);
        }
    }

    /**
     * Lists objects from the other side of REL_PARENT_DTR, filtered by the parent reference bound
     * below.
     */
    public static class DTRECatalog extends ReferentialVPlanObjectCatalog {
        public DTRECatalog(VPlanObjectProperty parentDTR) {
            super(SpecDTRE.REL_PARENT_DTR.grvOther());
            addTrackedRelations(SpecDTRE.REL_PARENT_DTR.grvSelf());

            // Binding to the given property's TABLE_ID makes the catalog's contents follow
            // whichever DTR that property holds.
            parentRefProperty().bind(parentDTR.getProperty(SpecVPlanObject.TABLE_ID));
        }
    }

}
