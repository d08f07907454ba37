/*
 * Defines the view for ObjectClass.VRI that nests a full VRIE view in a details box. The nested
 * catalog's parent reference is bound to the selected VRI's TABLE_ID. New VRIE objects created
 * from the nested view get the selected VRI as their parent. The nested view has its own L
 * assignment table. Its locked state is copied into the outer view, but not the other way round.
 */
package valmero.lplan;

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
import queries.spec.SpecVPlanObject;
import queries.spec.SpecVRIE;

import util.ContextInfo;
import util.DataUtils;

public class VRIView extends GeneralVPlanObjectView {

    public VRIView() {
        super(new VRICatalog(), ObjectClass.VRI, "Neues " + ObjectClass.VRI.getDisplayName(),
                ObjectClass.VRI.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();
        VPlanObjectProperty selectedVRI = getViewModelCatalog().selectedItemProperty();
        // The catalog takes the selected-item property itself, so its parent reference follows
        // every change of selection.
        VPlanObjectCatalog assignedVRIECat = new VRIECatalog(selectedVRI);
        VPlanObjectView assignedVRIEView = new VPlanObjectView(assignedVRIECat, ObjectClass.VRIE,
                "Neuer " + ObjectClass.VRIE.getDisplayName(), ObjectClass.VRIE.getDisplayName() + " Löschen") {
            @Override
            protected void initialize() {
                // One-way forwarding: locking the nested view locks the outer one.
                locked.addListener((obs, o, n) -> VRIView.this.locked.set(n));
                setOrientation(Orientation.VERTICAL);
                getVPOList().getObjectTable().setMinHeight(150);
                getVPOList().getObjectTable().setPrefHeight(250);
                // The nested list keeps its search bar but loses the context box, and can be
                // minimized.
                getVPOList().getChildren().remove(getVPOList().getContextBox());
                setVPOListMinimizeEnabled(true);

                VPlanObjectAssignmentTreeTable assignedLTable = addVPOAssignmentTable(SpecVRIE.REL_ASSIGNED_L.grvSelf());
                assignedLTable.getChildren().remove(assignedLTable.getSearchBar());

                addContextRelationForSource(
                        ContextInfo.CONTEXTS.get(Arrays.asList(SpecVRIE.REL_ASSIGNED_L.grvSelf())));

                // The dialog passed in is discarded and replaced by a fresh regular dialog. Its
                // result modifier reads the selected VRI when the dialog finishes, not when it was
                // opened.
                getVPOList().setNewVPODialogInitializer(dialog -> {
                    dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(getObjectClass());
                    dialog.addResultModifier(vpop -> vpop.setField(SpecVRIE.REL_PARENT_VRI, selectedVRI.get()));
                    return dialog;
                });
            }
        };
        // The title is the plural of the parent relation's own class. The last argument is passed
        // as true.
        addDetailsBox(DataUtils.getObjectClassPlural(SpecVRIE.REL_PARENT_VRI.getSelf()),
                getContextButtons(SpecVRIE.REL_PARENT_VRI), assignedVRIEView, true);
    }

    public static class VRICatalog extends VPlanObjectCatalog {
        public VRICatalog() {
            super(ObjectClass.VRI);
        }
    }

    /**
     * Catalog of the objects on REL_ASSIGNED_L, with its parent reference bound to the given
     * property's TABLE_ID. A null property fails at construction.
     */
    public static class AssignedLCatalog extends UsedObjectsCatalog {
        public AssignedLCatalog(VPlanObjectProperty parentVRIE) {
            super(SpecVRIE.REL_ASSIGNED_L.grvSelf());
            parentRefProperty().bind(
                    Objects.requireNonNull(parentVRIE).getProperty(SpecVPlanObject.TABLE_ID));
        }
    }

    public static class VRIECatalog extends ReferentialVPlanObjectCatalog {
        public VRIECatalog(VPlanObjectProperty parentVRI) {
            super(SpecVRIE.REL_PARENT_VRI.grvOther());
            addTrackedRelations(SpecVRIE.REL_PARENT_VRI.grvSelf());
            // Unlike AssignedLCatalog, there is no null check here, so a null parentVRI fails at
            // getProperty.
            parentRefProperty().bind(parentVRI.getProperty(SpecVPlanObject.TABLE_ID));
        }
    }
}
