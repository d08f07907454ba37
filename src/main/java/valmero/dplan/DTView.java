/*
 * Builds the screen for DT objects on top of GeneralVPlanObjectView. `initialize` runs the base
 * setup first and reads the selected DT from the view-model catalog. It then appends four panels:
 * an assignment table for REL_ASSIGNED_DA, and a read-only nested view of DP5 objects linked to
 * that DT through REL_USED_DT. The last two are an assignment table for REL_ASSIGNED_DTRE and a
 * table of DTRIE objects reached from the other side of REL_ASSIGNED_DT. The nested DP5 list
 * follows the DT selection because UsingLCatalog's parent reference is bound to the same
 * selected-item property.
 */
package valmero.dplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.VPlanObjectDisplay;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.geometry.Orientation;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import lpt.GeneralVPlanObjectView;

import model.catalog.UsedObjectsCatalog;

import queries.data.ObjectClass;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.SpecDP5;
import queries.spec.SpecDT;
import queries.spec.SpecDTRE;
import queries.spec.SpecDTRIE;
import queries.spec.SpecVPlanObject;

import util.DataUtils;

public class DTView extends GeneralVPlanObjectView {

    /**
     * Catalog over every DT object; it feeds the main list of this view.
     */
    public static class DTCatalog extends VPlanObjectCatalog {
        public DTCatalog() {
            super(ObjectClass.DT);
        }
    }

    /**
     * Child catalog of DP5 objects filtered to those whose REL_USED_DT relation points at the
     * parent DT, so the list changes whenever the parent changes.
     */
    public static class UsingLCatalog extends ChildVPlanObjectCatalog {
        public UsingLCatalog(VPlanObjectProperty parentDT) {
            super(ObjectClass.DP5);
            // A missing property fails here with a NullPointerException. Once bound, the parent
            // reference can no longer be set directly; it only follows the given property.
            parentRefProperty().bind(Objects.requireNonNull(parentDT));
            // Recomputed on every change of the parent reference. With no parent TID it yields a
            // null clause instead of a criterion holding a null id. A parent with TID 42 gives one
            // criterion relatedTo {42} on REL_USED_DT.
            contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
                if (getParentTID() == null) return null;
                ContextCriterion relatedToDT = ContextCriterion.builder(SpecDP5.REL_USED_DT.grvSelf()).relatedTo(new int[]{getParentTID()}).build();
                ContextClause ctx = ContextClause.builder().add(relatedToDT).build();
                return ctx;
            }, parentRefProperty()));
            // These flag fields are loaded with each list row, so the nested view's columns for
            // them have data.
            addAdditionalListFields(SpecDP5.INCOMING_DOCUMENT, SpecDP5.OUTGOING_DOCUMENT, SpecDP5.INITIAL_DOCUMENT, SpecDP5.OUTCOME_DOCUMENT, SpecDP5.INTERNAL_DOCUMENT);
            // The REL_USED_IN_L relation is both loaded for list rows, feeding the "Leistung"
            // column, and tracked by the catalog.
            addAllAdditionalListRelations(SpecDP5.REL_USED_IN_L.grvSelf());
            addTrackedRelations(SpecDP5.REL_USED_IN_L.grvSelf());
        }



    }

    public DTView() {
        // The two strings are labels built from the DT display name, which is prefixed in the
        // first and suffixed in the second.
        super(new DTCatalog(), ObjectClass.DT, "Neuer "+ObjectClass.DT.getDisplayName(), ObjectClass.DT.getDisplayName()+" löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();

        // This is the same property object handed to UsingLCatalog, so selecting another DT
        // re-filters the nested DP5 list.
        VPlanObjectProperty selectedDT = getViewModelCatalog().selectedItemProperty();


        VPlanObjectAssignmentTreeTable assignedDATable = addVPOAssignmentTable(SpecDT.REL_ASSIGNED_DA.grvSelf());
        // The DA assignment table is shown without its search bar.
        assignedDATable.getChildren().remove(assignedDATable.getSearchBar());

        //verwendende Leistungen
        UsingLCatalog usingLCat = new UsingLCatalog(selectedDT);
        // No labels are passed because this nested view's new/delete box is removed below; its
        // list is only for viewing.
        VPlanObjectView usingLView = new VPlanObjectView(usingLCat, ObjectClass.DP5, null, null) {
            @Override
            protected void initialize() {
                setOrientation(Orientation.VERTICAL);
                getVPOList().getObjectTable().setMinHeight(150);
                getVPOList().getObjectTable().setPrefHeight(250);
                getVPOList().getChildren().remove(getVPOList().getContextBox());
                getVPOList().getChildren().remove(getVPOList().getSearchBar());
                getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
                // Default columns are cleared so the table shows exactly the ID, the relation and
                // the five flags added next, in that order.
                getVPOList().getObjectTable().getColumns().clear();
                getVPOList().getObjectTable().addColumn(SpecVPlanObject.USERDEF_ID);
                getVPOList().getObjectTable().addColumn(SpecDP5.REL_USED_IN_L.grvSelf(), "Leistung");
                getVPOList().getObjectTable().addColumn(SpecDP5.INCOMING_DOCUMENT);
                getVPOList().getObjectTable().addColumn(SpecDP5.OUTGOING_DOCUMENT);
                getVPOList().getObjectTable().addColumn(SpecDP5.INITIAL_DOCUMENT);
                getVPOList().getObjectTable().addColumn(SpecDP5.OUTCOME_DOCUMENT);
                getVPOList().getObjectTable().addColumn(SpecDP5.INTERNAL_DOCUMENT);

                // Details are made immutable and reduced; the rows added below are display-only as
                // well.
                getVbxObjectDetails().setImmutable();
                getVbxObjectDetails().setReduced();
                setVPOListMinimizeEnabled(true);

                VPlanObjectProperty selectedDP5 = getViewModelCatalog().selectedItemProperty();
                DetailsGridPane dp5Details = getVbxObjectDetails().getDetailsGrid();

                // Shows the L that the selected DP5 is used in.
                dp5Details.addRow(new Label("Leistung"), new VPlanObjectDisplay(selectedDP5.getProperty(SpecDP5.REL_USED_IN_L)));

                Label lblUserdefIDDP5_1 = new Label();
                dp5Details.addRow(new Label(SpecVPlanObject.USERDEF_ID.getDisplayTitle()+" DP5/1"), lblUserdefIDDP5_1);
                // A one-way binding: the label mirrors the DP5's user-defined ID and cannot write
                // back.
                lblUserdefIDDP5_1.textProperty().bind(selectedDP5.getProperty(SpecVPlanObject.USERDEF_ID));

                CheckBox cbxIncomingDocument = new CheckBox();
                // The checkbox is disabled because its selected state is bound one-way and must
                // only mirror the selected DP5, never take clicks. The same pattern repeats for
                // the four flags below.
                cbxIncomingDocument.setDisable(true);
                cbxIncomingDocument.selectedProperty().bind(selectedDP5.getProperty(SpecDP5.INCOMING_DOCUMENT));
                dp5Details.addRow(new Label(SpecDP5.INCOMING_DOCUMENT.getDisplayTitle()), cbxIncomingDocument);

                CheckBox cbxOutgoingDocument = new CheckBox();
                cbxOutgoingDocument.setDisable(true);
                cbxOutgoingDocument.selectedProperty().bind(selectedDP5.getProperty(SpecDP5.OUTGOING_DOCUMENT));
                dp5Details.addRow(new Label(SpecDP5.OUTGOING_DOCUMENT.getDisplayTitle()), cbxOutgoingDocument);

                CheckBox cbxInitialDocument = new CheckBox();
                cbxInitialDocument.setDisable(true);
                cbxInitialDocument.selectedProperty().bind(selectedDP5.getProperty(SpecDP5.INITIAL_DOCUMENT));
                dp5Details.addRow(new Label(SpecDP5.INITIAL_DOCUMENT.getDisplayTitle()), cbxInitialDocument);

                CheckBox cbxOutcomeDocument = new CheckBox();
                cbxOutcomeDocument.setDisable(true);
                cbxOutcomeDocument.selectedProperty().bind(selectedDP5.getProperty(SpecDP5.OUTCOME_DOCUMENT));
                dp5Details.addRow(new Label(SpecDP5.OUTCOME_DOCUMENT.getDisplayTitle()), cbxOutcomeDocument);

                CheckBox cbxInternalDocument = new CheckBox();
                cbxInternalDocument.setDisable(true);
                cbxInternalDocument.selectedProperty().bind(selectedDP5.getProperty(SpecDP5.INTERNAL_DOCUMENT));
                dp5Details.addRow(new Label(SpecDP5.INTERNAL_DOCUMENT.getDisplayTitle()), cbxInternalDocument);

            }
        };
        // Wraps the nested DP5 view in a details box whose header carries the context buttons for
        // REL_USED_IN_L.
        addDetailsBox("Verwendende Leistungen", getContextButtons(SpecDP5.REL_USED_IN_L), usingLView, true);

        // DT Navigation
        UsedObjectsCatalog assignedDTRECat = new UsedObjectsCatalog(SpecDT.REL_ASSIGNED_DTRE.grvSelf());
        VPlanObjectAssignmentTreeTable assignedDTRETable = addVPOAssignmentTable(assignedDTRECat);
        // Loading the parent DTR relation lets column 0, added to both the table and its dialog,
        // show it.
        assignedDTRECat.addAllAdditionalListRelations(SpecDTRE.REL_PARENT_DTR.grvSelf());
        assignedDTRETable.getVpoTable().addColumn(0, SpecDTRE.REL_PARENT_DTR.grvSelf(), "Dokumententypregister");
        assignedDTRETable.getDialog().getObjectTable().addColumn(0, SpecDTRE.REL_PARENT_DTR.grvSelf(), "Dokumententypregister");
        assignedDTRETable.getChildren().remove(assignedDTRETable.getSearchBar());
        // Puts the context buttons on whichever accordion pane is last at this moment. The call
        // depends on order and must stay directly after the DTRE table is added.
        DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(getContextButtons(SpecDTRE.REL_PARENT_DTR));

        // DTRI Navigation
        ReferentialVPlanObjectCatalog assignedDTRIECat = new ReferentialVPlanObjectCatalog(SpecDTRIE.REL_ASSIGNED_DT.grvOther());
        // The catalog follows REL_ASSIGNED_DT from its other side, so the rows are DTRIE objects
        // rather than DTs.
        VPlanObjectTreeTableView assignedDTRIETable = addVPOTable(assignedDTRIECat);
        assignedDTRIECat.addAllAdditionalListRelations(SpecDTRIE.REL_PARENT_DTRI.grvSelf());
        assignedDTRIETable.addColumn(0, SpecDTRIE.REL_PARENT_DTRI.grvSelf(), "Dokumententypregister (Nicht-Muster)");
        // As with the DTRE table, this relies on the DTRIE pane being the last pane when it runs.
        DataUtils.getLastItem(getAccObject().getPanes()).setGraphic(getContextButtons(SpecDTRIE.REL_PARENT_DTRI));
    }
}
