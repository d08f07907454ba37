/*
 * Builds an editor for FD objects with a nested list of the F objects that belong to the selected
 * FD. The inherited view supplies the FD list and detail pane. initialize adds three text fields
 * bound both ways to the selected FD, then embeds an F view whose catalog follows that same
 * selection and filters F objects by the parent-FD relation. A new F gets the FD selected at that
 * moment as its parent. The new-FD dialog asks for the same three fields the details pane shows.
 */
package valmero.nplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.SpecF;
import queries.spec.SpecFD;

import util.DataUtils;

public class FDView extends GeneralVPlanObjectView {
    public static class FDCatalog extends VPlanObjectCatalog {
        public FDCatalog() {
            super(ObjectClass.FD);
        }
    }

    /**
     * Catalog of F objects scoped to one FD. Its parent reference is bound to parentF, and its
     * context clause is recomputed each time that reference changes. A null parentF fails at once
     * with a NullPointerException.
     */
    public static class FCatalog extends ChildVPlanObjectCatalog {
        public FCatalog(VPlanObjectProperty parentF) {
            super(ObjectClass.F);
            parentRefProperty().bind(Objects.requireNonNull(parentF));
            contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
                // With no parent TID the clause is null, so no related-to criterion is built from
                // a missing FD.
                if(getParentTID() == null) return null;
                ContextCriterion relatedToFD = ContextCriterion.builder(SpecF.REL_PARENT_FD.grvSelf())
                        .relatedTo(getParentTID()).build();
                ContextClause ctx = ContextClause.builder().add(relatedToFD).build();
                return ctx;
            }, parentRefProperty()));
            addTrackedRelations(SpecF.REL_PARENT_FD.grvSelf());
        }
    }

    public FDView() {
        super(new FDCatalog(), ObjectClass.FD, "Neue " + ObjectClass.FD.getDisplayName(),
                ObjectClass.FD.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();

        // This one property is shared by the three field bindings below, by the F catalog and by
        // the new-F dialog, so all of them follow the FD selection.
        VPlanObjectProperty selectedFD = getViewModelCatalog().selectedItemProperty();

        //Set up FD-Detail-Pane
        DetailsGridPane fdDetails = getVbxObjectDetails().getDetailsGrid();
        TextField txfManufacturer = new TextField();
        fdDetails.addRow(new Label(SpecFD.MANUFACTURER.getDisplayTitle()), txfManufacturer);
        // Two-way binding: text typed here is written into the MANUFACTURER property taken from
        // selectedFD, and changes to that property appear in the field. The next two fields work
        // the same way.
        txfManufacturer.textProperty().bindBidirectional(selectedFD.getProperty(SpecFD.MANUFACTURER));

        TextField txfVersionNumbers = new TextField();
        fdDetails.addRow(new Label(SpecFD.VERSION_NUMBERS.getDisplayTitle()), txfVersionNumbers);
        txfVersionNumbers.textProperty().bindBidirectional(selectedFD.getProperty(SpecFD.VERSION_NUMBERS));

        TextField txfSourceReferences = new TextField();
        fdDetails.addRow(new Label(SpecFD.SOURCE_REFERENCES.getDisplayTitle()), txfSourceReferences);
        txfSourceReferences.textProperty().bindBidirectional(selectedFD.getProperty(SpecFD.SOURCE_REFERENCES));

        //Configure F-View
        FCatalog fCatalog = new FCatalog(selectedFD);
        // Anonymous F view that does its own initialize: vertical layout, a table between 150 and
        // 250 pixels high, no context box, two detail fields and the new-F dialog.
        VPlanObjectView fView = new VPlanObjectView(fCatalog, ObjectClass.F,
                "Neues " + ObjectClass.F.getDisplayName(),
                ObjectClass.F.getDisplayName() + " löschen") {
            @Override
            protected void initialize() {
                // Copies every change of the nested view's locked flag into the outer FDView's
                // flag. Only this direction is wired.
                locked.addListener((obs, o, n) -> FDView.this.locked.set(n));
                VPlanObjectProperty selectedF = getViewModelCatalog().selectedItemProperty();

                setOrientation(Orientation.VERTICAL);
                getVPOList().getObjectTable().setMinHeight(150);
                getVPOList().getObjectTable().setPrefHeight(250);
                // The F list's context already comes from the selected FD through FCatalog's
                // clause, so the context box is taken out of the list.
                getVPOList().getChildren().remove(getVPOList().getContextBox());

                //Set up F-Details-Pane
                DetailsGridPane fDetails = getVbxObjectDetails().getDetailsGrid();
                TextField txfXSDFileName = new TextField();
                fDetails.addRow(new Label(SpecF.XSD_FILE_NAME.getDisplayTitle()), txfXSDFileName);
                txfXSDFileName.textProperty().bindBidirectional(selectedF.getProperty(SpecF.XSD_FILE_NAME));

                TextField txfElementName = new TextField();
                fDetails.addRow(new Label(SpecF.ELEMENT_NAME.getDisplayTitle()), txfElementName);
                txfElementName.textProperty().bindBidirectional(selectedF.getProperty(SpecF.ELEMENT_NAME));

                getVPOList().setNewVPODialogInitializer(dialog -> {
                    // The incoming dialog is replaced by a freshly built regular F dialog rather
                    // than extended.
                    dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(ObjectClass.F);
                    dialog.addField(SpecF.XSD_FILE_NAME.getDisplayTitle(), SpecF.XSD_FILE_NAME, true);
                    dialog.addField(SpecF.ELEMENT_NAME.getDisplayTitle(), SpecF.ELEMENT_NAME, true);
                    dialog.addResultModifier(vpop -> {
                        // selectedFD is read when the result is produced, so the new F is attached
                        // to whichever FD is selected at that moment.
                        vpop.setField(SpecF.REL_PARENT_FD, selectedFD.get());
                    });
                    return dialog;
                });
            }
        };
        // Places the nested F view in the details area under the plural display name of F.
        addDetailsBox(DataUtils.getObjectClassPlural(ObjectClass.F), fView, true);

        //Configure FD-Table
        getVPOList().setNewVPODialogInitializer(dialog -> {
            // Here the passed dialog is extended in place. The chained addField calls add the same
            // three fields the details pane shows, each with the flag true.
            return dialog
                    .addField(SpecFD.MANUFACTURER.getDisplayTitle(), SpecFD.MANUFACTURER, true)
                    .addField(SpecFD.VERSION_NUMBERS.getDisplayTitle(), SpecFD.VERSION_NUMBERS, true)
                    .addField(SpecFD.SOURCE_REFERENCES.getDisplayTitle(), SpecFD.SOURCE_REFERENCES, true);
        });
    }
}
