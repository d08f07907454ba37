/*
 * Shows ObjectClass.DTRI objects and embeds a second list view of the DTRIE entries whose
 * REL_PARENT_DTRI points at the selected DTRI. The embedded catalog follows the selection by
 * binding its parent reference to the selected object's TABLE_ID. The embedded view passes its
 * locked state on to the outer view, and new entries get the selected DTRI as parent. Each entry
 * shows an assignment table for REL_ASSIGNED_DT.
 */
package valmero.dplan;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Arrays;
import java.util.Objects;

import javafx.geometry.Orientation;

import lpt.GeneralVPlanObjectView;

import model.catalog.UsedObjectsCatalog;

import queries.data.ObjectClass;
import queries.spec.GeneralRelationView;
import queries.spec.SpecDTRIE;
import queries.spec.SpecVPlanObject;

import util.ContextInfo;
import util.DataUtils;

public class DTRIView extends GeneralVPlanObjectView {


    public DTRIView() {
        super(new DTRICatalog(), ObjectClass.DTRI, "Neues " + ObjectClass.DTRI.getDisplayName(),
                ObjectClass.DTRI.getDisplayName() + " löschen");
    }


    @Override
    protected void initialize() {
        super.initialize();

        // The embedded catalog and the new-entry dialog both read this one property, so both
        // follow the current DTRI selection.
        VPlanObjectProperty selectedDTRI = getViewModelCatalog().selectedItemProperty();

        VPlanObjectCatalog assignedDTRIECat = new DTRIECatalog(selectedDTRI);
        VPlanObjectView assignedDTRIEView = new VPlanObjectView(assignedDTRIECat, ObjectClass.DTRIE,
                "Neuer " + ObjectClass.DTRIE.getDisplayName(), ObjectClass.DTRIE.getDisplayName() + " Löschen") {
            @Override
            protected void initialize() {

                // Copies each change of the embedded view's locked flag onto the outer view's
                // flag; changes to the outer flag are not passed back.
                locked.addListener((obs, oldValue, newValue) -> DTRIView.this.locked.set(newValue));
                setOrientation(Orientation.VERTICAL);
                // Keeps the embedded list at least 150 high, preferring 250, inside the details
                // box.
                getVPOList().getObjectTable().setMinHeight(150);
                getVPOList().getObjectTable().setPrefHeight(250);
                // The embedded list shows no context box of its own.
                getVPOList().getChildren().remove(getVPOList().getContextBox());
                setVPOListMinimizeEnabled(true);


                //Zugewiesene Datentypen anzeigen
                VPlanObjectAssignmentTreeTable assignedDTTable = addVPOAssignmentTable(SpecDTRIE.REL_ASSIGNED_DT.grvSelf());
                // The assigned-DT table is shown without its own search bar.
                assignedDTTable.getChildren().remove(assignedDTTable.getSearchBar());

                // The lookup key is a one-element list holding the REL_ASSIGNED_DT self view.
                addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(new GeneralRelationView[]{SpecDTRIE.REL_ASSIGNED_DT.grvSelf()})));

                // The incoming dialog is replaced by a fresh regular DTRIE dialog;
                // selectedDTRI.get() runs when the result is modified, so the parent is the DTRI
                // selected at that moment, not when the view was built.
                getVPOList().setNewVPODialogInitializer(dialog -> {
                    dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(getObjectClass());

                    dialog.addResultModifier(vpop -> vpop.setField(SpecDTRIE.REL_PARENT_DTRI, selectedDTRI.get()));

                    return dialog;
                });
            }
        };

        // DetailsBox for DTRIE hinzufügen.
        addDetailsBox(DataUtils.getObjectClassPlural(SpecDTRIE.REL_PARENT_DTRI.getSelf()),
                getContextButtons(SpecDTRIE.REL_PARENT_DTRI), assignedDTRIEView, true);

    }

    public static class DTRICatalog extends VPlanObjectCatalog {

        public DTRICatalog() {
            super(ObjectClass.DTRI);
        }
    }

    /**
     * Lists objects from the other side of REL_PARENT_DTRI; binding the parent reference to the
     * given property's TABLE_ID makes the contents change with that property.
     */
    public static class DTRIECatalog extends ReferentialVPlanObjectCatalog {
        public DTRIECatalog(VPlanObjectProperty parentDTRI) {
            super(SpecDTRIE.REL_PARENT_DTRI.grvOther());
            addTrackedRelations(SpecDTRIE.REL_PARENT_DTRI.grvSelf());

            parentRefProperty().bind(parentDTRI.getProperty(SpecVPlanObject.TABLE_ID));
        }
    }

    /**
     * Catalog of REL_ASSIGNED_DT objects for one DTRIE; requireNonNull makes a null parent throw
     * NullPointerException during construction.
     */
    public static class AssignedDTCatalog extends UsedObjectsCatalog {
        public AssignedDTCatalog(VPlanObjectProperty parentDTRIE) {
            super(SpecDTRIE.REL_ASSIGNED_DT.grvSelf());

            parentRefProperty().bind(Objects.requireNonNull(parentDTRIE).getProperty(SpecVPlanObject.TABLE_ID));
        }
    }

}
