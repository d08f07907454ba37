/*
 * Builds the screen for L objects. The L list cannot create or delete entries, and L details are
 * immutable. The real editing happens in a nested DP5 view that lists the DP5 objects tied to the
 * selected L through REL_USED_IN_L. Its details grid binds both ways, so edits write into the
 * selected DP5, and it offers a DT choice backed by a catalog of all DTs. New DP5 objects are
 * linked to the current L and titled from the L and chosen DT, and the nested view's lock state is
 * copied to this view.
 */
package valmero.dplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Arrays;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.geometry.Orientation;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.SpecDP5;
import queries.spec.SpecVPlanObject;

import util.ContextInfo;
import util.DataUtils;

public class LView extends GeneralVPlanObjectView {

    /**
     * Catalog over every L object; it feeds the main list.
     */
    public static class LCatalog extends VPlanObjectCatalog {
        public LCatalog() {
            super(ObjectClass.L);
        }
    }

    /**
     * Child catalog of DP5 objects filtered by REL_USED_IN_L to the parent L. It mirrors DTView's
     * UsingLCatalog but keys on the other relation.
     */
    public static class DP5Catalog extends ChildVPlanObjectCatalog {

        public DP5Catalog(VPlanObjectProperty parentL) {
            super(ObjectClass.DP5);
            parentRefProperty().bind(Objects.requireNonNull(parentL));
            // A null parent TID yields a null clause. A parent with TID 7 yields one criterion
            // relatedTo {7} on REL_USED_IN_L.
            contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
                if (getParentTID() == null) return null;
                ContextCriterion relatedToL = ContextCriterion.builder(SpecDP5.REL_USED_IN_L.grvSelf()).relatedTo(new int[]{getParentTID()}).build();
                ContextClause ctx = ContextClause.builder().add(relatedToL).build();
                return ctx;
            }, parentRefProperty()));
            // Both relations are tracked. REL_USED_DT is also loaded with each row so the DT
            // column has data.
            addTrackedRelations(SpecDP5.REL_USED_IN_L.grvSelf(), SpecDP5.REL_USED_DT.grvSelf());
            addAdditionalListFields(SpecDP5.INCOMING_DOCUMENT, SpecDP5.OUTGOING_DOCUMENT, SpecDP5.INITIAL_DOCUMENT, SpecDP5.OUTCOME_DOCUMENT, SpecDP5.INTERNAL_DOCUMENT);
            addAllAdditionalListRelations(SpecDP5.REL_USED_DT.grvSelf());
        }
    }

    public LView() {
        // No button labels, matching the removal of the new/delete box in `initialize`.
        super(new LCatalog(), ObjectClass.L, null, null);
    }

    @Override
    protected void initialize() {
        super.initialize();

        getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
        getVbxObjectDetails().setImmutable();

        VPlanObjectProperty selectedL = getViewModelCatalog().selectedItemProperty();

        DP5Catalog dp5Cat = new DP5Catalog(selectedL);
        VPlanObjectView dp5View = new VPlanObjectView(dp5Cat, ObjectClass.DP5, "Neue "+ObjectClass.DP5.getDisplayName(), ObjectClass.DP5.getDisplayName()+" löschen") {
            @Override
            protected void initialize() {
                // Only the inner-to-outer direction is copied: when the nested view locks or
                // unlocks, LView's `locked` takes the same value.
                locked.addListener((obs, o, n) -> LView.this.locked.set(n));
                setOrientation(Orientation.VERTICAL);
                setMinHeight(500);
                getVPOList().setMinHeight(150);
                getVPOList().getChildren().remove(getVPOList().getContextBox());
                getVPOList().getChildren().remove(getVPOList().getSearchBar());
                // Columns are rebuilt so the table shows the ID, the used DT and the five flags.
                getVPOList().getObjectTable().getColumns().clear();
                getVPOList().getObjectTable().addColumn(SpecVPlanObject.USERDEF_ID);
                getVPOList().getObjectTable().addColumn(SpecDP5.REL_USED_DT.grvSelf());
                getVPOList().getObjectTable().addColumn(SpecDP5.INCOMING_DOCUMENT);
                getVPOList().getObjectTable().addColumn(SpecDP5.OUTGOING_DOCUMENT);
                getVPOList().getObjectTable().addColumn(SpecDP5.INITIAL_DOCUMENT);
                getVPOList().getObjectTable().addColumn(SpecDP5.OUTCOME_DOCUMENT);
                getVPOList().getObjectTable().addColumn(SpecDP5.INTERNAL_DOCUMENT);
                getVbxObjectDetails().setReduced();

                // The DT catalog must be registered before `createRefObjBox` reads it back from
                // `relationFieldCatalogs`; reordering would hand that call a missing entry.
                relationFieldCatalogs.put(SpecDP5.REL_USED_DT.grvSelf(), new VPlanObjectCatalog(ObjectClass.DT));

                VPlanObjectProperty selectedDP5 = getViewModelCatalog().selectedItemProperty();
                DetailsGridPane dp5Details = getVbxObjectDetails().getDetailsGrid();

                TextField txfUserdefIDDP5_1 = new TextField();
                dp5Details.addRow(new Label(SpecVPlanObject.USERDEF_ID.getDisplayTitle()+" DP5/1"), txfUserdefIDDP5_1);
                // A two-way binding: typing changes the selected DP5's user-defined ID, and a new
                // selection refills the field. The checkboxes below follow the same pattern.
                txfUserdefIDDP5_1.textProperty().bindBidirectional(selectedDP5.getProperty(SpecVPlanObject.USERDEF_ID));

                CheckBox cbxIncomingDocument = new CheckBox();
                dp5Details.addRow(new Label(SpecDP5.INCOMING_DOCUMENT.getDisplayTitle()), cbxIncomingDocument);
                cbxIncomingDocument.selectedProperty().bindBidirectional(selectedDP5.getProperty(SpecDP5.INCOMING_DOCUMENT));

                CheckBox cbxOutgoingDocument = new CheckBox();
                dp5Details.addRow(new Label(SpecDP5.OUTGOING_DOCUMENT.getDisplayTitle()), cbxOutgoingDocument);
                cbxOutgoingDocument.selectedProperty().bindBidirectional(selectedDP5.getProperty(SpecDP5.OUTGOING_DOCUMENT));

                CheckBox cbxInitialDocument = new CheckBox();
                dp5Details.addRow(new Label(SpecDP5.INITIAL_DOCUMENT.getDisplayTitle()), cbxInitialDocument);
                cbxInitialDocument.selectedProperty().bindBidirectional(selectedDP5.getProperty(SpecDP5.INITIAL_DOCUMENT));

                CheckBox cbxOutcomeDocument = new CheckBox();
                dp5Details.addRow(new Label(SpecDP5.OUTCOME_DOCUMENT.getDisplayTitle()), cbxOutcomeDocument);
                cbxOutcomeDocument.selectedProperty().bindBidirectional(selectedDP5.getProperty(SpecDP5.OUTCOME_DOCUMENT));

                CheckBox cbxInternalDocument = new CheckBox();
                dp5Details.addRow(new Label(SpecDP5.INTERNAL_DOCUMENT.getDisplayTitle()), cbxInternalDocument);
                cbxInternalDocument.selectedProperty().bindBidirectional(selectedDP5.getProperty(SpecDP5.INTERNAL_DOCUMENT));



                // Creates the chooser for the selected DP5's used DT, backed by the all-DT catalog
                // registered above, and appends its context buttons.
                RefObjectBox usedDTBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecDP5.REL_USED_DT.grvSelf()), selectedDP5, SpecDP5.REL_USED_DT.grvSelf());
                usedDTBox.getChildren().add(getContextButtons(SpecDP5.REL_USED_DT));

                dp5Details.addRow(new Label(SpecDP5.REL_USED_DT.getDisplayTitleSelf()), usedDTBox);

                // Registers with the outer LView the context keyed by the pair of the L-side of
                // REL_USED_IN_L and the DP5-side of REL_USED_DT, tied to the DT context buttons.
                LView.this.addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecDP5.REL_USED_IN_L.grvOther(), SpecDP5.REL_USED_DT.grvSelf())), getContextButtons(SpecDP5.REL_USED_DT));

                getVPOList().setNewVPODialogInitializer(dialog -> {
                    // The incoming dialog argument is replaced; every call builds and returns a
                    // new DP5 dialog with the five flags and a DT choice.
                    dialog = new NewVPlanObjectDialog(ObjectClass.DP5);
                    dialog.addField(SpecDP5.INCOMING_DOCUMENT);
                    dialog.addField(SpecDP5.OUTGOING_DOCUMENT);
                    dialog.addField(SpecDP5.INITIAL_DOCUMENT);
                    dialog.addField(SpecDP5.OUTCOME_DOCUMENT);
                    dialog.addField(SpecDP5.INTERNAL_DOCUMENT);
                    dialog.addVPlanObjectChoice(SpecDP5.REL_USED_DT);
                    // `selectedL.get()` is read when the modifier runs, not when the dialog is
                    // built, so the L selected at that time becomes the DP5's REL_USED_IN_L.
                    dialog.addResultModifier(v -> v.setField(SpecDP5.REL_USED_IN_L, selectedL.get()));
                    // The title comes from the selected L's VPlan ID and the chosen DT's VPlan ID
                    // via `DataUtils.getDP5Title`.
                    dialog.addResultModifier(vpop -> vpop.setTitle(DataUtils.getDP5Title(selectedL.getVPlanID(), vpop.getField(SpecDP5.REL_USED_DT).getVplanID())));
                    return dialog;
                });


            }
        };
        // The nested DP5 view is shown in a details box whose header carries the context buttons
        // for REL_USED_DT.
        addDetailsBox("In Leistung verwendete Dokumententypen", getContextButtons(SpecDP5.REL_USED_DT), dp5View, true);
    }
}
