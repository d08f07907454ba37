/*
 * Builds the detail view and the new-object dialog for N objects, tying each relation field to a
 * reference box backed by a catalog. Before the message-main-DO or file-main-DO picker opens, the
 * user chooses an SK in a shared selection dialog. That SK goes into one shared property, which
 * both MainDOCatalog instances bind to, and it narrows the DO list the default change action then
 * shows. For the file relation, a toggle group shows either the OT box or the DO box and clears
 * the other side on every switch. MainDOSKCatalog first queries matching DOs, then limits the SK
 * list to their parents before delegating to the base fetch.
 */
package valmero.nplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;

import dialog.DialogHelper;
import dialog.VPlanObjectSelectionDialog;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.data.search.Combinator;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.SpecDO;
import queries.spec.SpecDOA;
import queries.spec.SpecN;
import queries.spec.SpecSK;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

public class NView extends GeneralVPlanObjectView {

    /**
     * Hands the base view its catalog, its object class, and the two action labels built from the
     * class display name.
     */
    public NView() {
        super(new NCatalog(), ObjectClass.N, "Neue " + ObjectClass.N.getDisplayName(),
                ObjectClass.N.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        // The base setup runs first, because the rows below go into the details grid and relation
        // maps that the base view exposes.
        super.initialize();

        // fields for customized property binding
        VPlanObjectProperty mainDOSelectedSK = new VPlanObjectProperty();

        // setup MainDO replacements
        MainDOSKCatalog mainDOSKCat = new MainDOSKCatalog();
        // One dialog instance serves all four change actions below, and each of them calls
        // mainDOSKCat.fillList() right before showing it.
        VPlanObjectSelectionDialog mainDOSKDialog = new VPlanObjectSelectionDialog(
                mainDOSKCat, "Softwarekomponenten");
        // The details pane and the new-object dialog get separate catalog instances, but both are
        // bound to mainDOSelectedSK. An SK picked in either place changes the DO list of both.
        MainDOCatalog mainDOCat = new MainDOCatalog(mainDOSelectedSK);
        MainDOCatalog newObjectMainDOCat = new MainDOCatalog(mainDOSelectedSK);
        // The same mainDOCat serves the message-main-DO and file-main-DO relations, so both lists
        // follow the last SK chosen by either picker.
        relationFieldCatalogs.put(SpecN.REL_MESSAGE_MAIN_DO.grvSelf(), mainDOCat);
        newObjectRelationFieldCatalogs.put(SpecN.REL_MESSAGE_MAIN_DO.grvSelf(), newObjectMainDOCat);
        relationFieldCatalogs.put(SpecN.REL_FILE_MAIN_OT.grvSelf(), new VPlanObjectCatalog(ObjectClass.OT));
        newObjectRelationFieldCatalogs.put(SpecN.REL_FILE_MAIN_OT.grvSelf(), new VPlanObjectCatalog(ObjectClass.OT));
        relationFieldCatalogs.put(SpecN.REL_FILE_MAIN_DO.grvSelf(), mainDOCat);
        newObjectRelationFieldCatalogs.put(SpecN.REL_FILE_MAIN_DO.grvSelf(), newObjectMainDOCat);
        // DT gets a catalog only for the details pane; the new-object dialog adds DT through
        // addVPlanObjectChoice instead.
        relationFieldCatalogs.put(SpecN.REL_DT.grvSelf(), new VPlanObjectCatalog(ObjectClass.DT));

        // setup details
        DetailsGridPane nDetails = getVbxObjectDetails().getDetailsGrid();
        VPlanObjectProperty selectedN = getViewModelCatalog().selectedItemProperty();
        RefObjectBox messageMainDOBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecN.REL_MESSAGE_MAIN_DO.grvSelf()),
                selectedN, SpecN.REL_MESSAGE_MAIN_DO.grvSelf(), this);
        // The default action is captured before it is replaced, so the wrapper can still delegate
        // to it once an SK is known.
        EventHandler<ActionEvent> messageMainDODefaultChangeRefAction = messageMainDOBox.getChangeRefObjAction();
        messageMainDOBox.setChangeRefObjAction(event -> {
            mainDOSKCat.fillList();
            Optional<VPlanObjectProperty> dialogResult = DialogHelper.customDialog(mainDOSKDialog,
                    "Softwarekomponente wählen", getVbxObjectDetails().getScene().getWindow());
            // If the SK dialog is cancelled, the default action never runs. The reference and
            // mainDOSelectedSK then keep their previous values.
            if (dialogResult.isPresent()) {
                mainDOSelectedSK.set(dialogResult.get().get());
                messageMainDODefaultChangeRefAction.handle(event);
            }
        });
        nDetails.addRow(new Label(SpecN.REL_MESSAGE_MAIN_DO.getDisplayTitleSelf()), messageMainDOBox);
        TextField txfMessageMainDOXMLElementName = new TextField();
        nDetails.addRow(new Label(SpecN.MESSAGE_MAIN_DO_XML_ELEMENT_NAME.getDisplayTitle()), txfMessageMainDOXMLElementName);
        // This binding is bidirectional, so typing writes straight into the selected N. Switching
        // the selection rebinds nothing, because selectedN itself is the property that changes.
        txfMessageMainDOXMLElementName.textProperty().bindBidirectional(
                selectedN.getProperty(SpecN.MESSAGE_MAIN_DO_XML_ELEMENT_NAME));
        TextField txfMessageMainDOXSDFileName = new TextField();
        nDetails.addRow(new Label(SpecN.MESSAGE_MAIN_DO_XSD_FILE_NAME.getDisplayTitle()), txfMessageMainDOXSDFileName);
        txfMessageMainDOXSDFileName.textProperty().bindBidirectional(
                selectedN.getProperty(SpecN.MESSAGE_MAIN_DO_XSD_FILE_NAME));
        RadioButton rbtFileMainOT = new RadioButton(SpecN.REL_FILE_MAIN_OT.getDisplayTitleSelf());
        RadioButton rbtFileMainDO = new RadioButton(SpecN.REL_FILE_MAIN_DO.getDisplayTitleSelf());
        ToggleGroup tgrFile = new ToggleGroup();
        tgrFile.getToggles().addAll(rbtFileMainOT, rbtFileMainDO);
        // OT is the initial side. When a newly selected N has neither file relation set, the
        // toggle keeps whatever side it already showed.
        tgrFile.selectToggle(rbtFileMainOT);
        VBox vbxFileToggle = new VBox(5, rbtFileMainOT, rbtFileMainDO);
        // Keeps the toggle in step with the newly selected N. Selecting a toggle fires the
        // listener below, so choosing OT here also nulls the DO reference and its two name fields
        // on that N.
        selectedN.addListener((obs, o, n) -> {
            boolean fileMainOTIsNotNull = !selectedN.getProperty(SpecN.REL_FILE_MAIN_OT).containsNullProperty().get();
            boolean fileMainDOIsNotNull = !selectedN.getProperty(SpecN.REL_FILE_MAIN_DO).containsNullProperty().get();
            // Both file relations being set breaks the rule that only one may be set at a time,
            // and this is reported as an unchecked exception.
            if (fileMainOTIsNotNull && fileMainDOIsNotNull) {
                throw new RuntimeException("Sowohl Akte-Haupt-OT, als auch Akte-Haupt-DO sind gesetzt, obwohl nur eines von beiden gleichzeitig gesetzt sein darf!");
            } else if (fileMainOTIsNotNull) {
                tgrFile.selectToggle(rbtFileMainOT);
            }
            // This is a separate if rather than an else-if, which is harmless: the case with both
            // set has already thrown, so at most one selectToggle call runs.
            if (fileMainDOIsNotNull) {
                tgrFile.selectToggle(rbtFileMainDO);
            }
        });
        // Clears the side that becomes hidden. For example, switching from DO to OT nulls
        // REL_FILE_MAIN_DO, FILE_MAIN_DO_XML_ELEMENT_NAME and FILE_MAIN_DO_XSD_FILE_NAME on the
        // selected N. Switching to DO nulls only REL_FILE_MAIN_OT.
        tgrFile.selectedToggleProperty().addListener((obs, o, n) -> {
            if (n == rbtFileMainOT) {
                selectedN.setField(SpecN.REL_FILE_MAIN_DO, null);
                selectedN.setField(SpecN.FILE_MAIN_DO_XML_ELEMENT_NAME, null);
                selectedN.setField(SpecN.FILE_MAIN_DO_XSD_FILE_NAME, null);
            }
            if (n == rbtFileMainDO) {
                selectedN.setField(SpecN.REL_FILE_MAIN_OT, null);
            }
        });
        RefObjectBox fileMainOT = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecN.REL_FILE_MAIN_OT.grvSelf()),
                selectedN, SpecN.REL_FILE_MAIN_OT.grvSelf(), this);
        // Both boxes share one StackPane cell, and these bindings leave exactly one visible,
        // matching the selected toggle.
        fileMainOT.visibleProperty().bind(tgrFile.selectedToggleProperty().isEqualTo(rbtFileMainOT));
        // With the reset button gone, this view clears a file reference only by switching the
        // toggle to the other side.
        fileMainOT.getChildren().remove(fileMainOT.getBtnResetRefObject());
        RefObjectBox fileMainDO = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecN.REL_FILE_MAIN_DO.grvSelf()),
                selectedN, SpecN.REL_FILE_MAIN_DO.grvSelf(), this);
        fileMainDO.visibleProperty().bind(tgrFile.selectedToggleProperty().isEqualTo(rbtFileMainDO));
        fileMainDO.getChildren().remove(fileMainDO.getBtnResetRefObject());
        EventHandler<ActionEvent> fileMainDODefaultChangeRefAction = fileMainDO.getChangeRefObjAction();
        // Works the same way as the message-main-DO wrapper: pick an SK first, then run the
        // default change action against the DO list narrowed to that SK.
        fileMainDO.setChangeRefObjAction(event -> {
            mainDOSKCat.fillList();
            Optional<VPlanObjectProperty> dialogResult = DialogHelper.customDialog(mainDOSKDialog,
                    "Softwarekomponente wählen", getVbxObjectDetails().getScene().getWindow());
            if (dialogResult.isPresent()) {
                mainDOSelectedSK.set(dialogResult.get().get());
                fileMainDODefaultChangeRefAction.handle(event);
            }
        });
        StackPane stpFile = new StackPane(fileMainOT, fileMainDO);
        nDetails.addRow(vbxFileToggle, stpFile);
        TextField txfFileMainDOXMLElementName = new TextField();
        txfFileMainDOXMLElementName.textProperty().bindBidirectional(
                selectedN.getProperty(SpecN.FILE_MAIN_DO_XML_ELEMENT_NAME));
        // The XML element name and XSD file name belong only to the DO side, so their rows follow
        // the DO box's visibility.
        txfFileMainDOXMLElementName.visibleProperty().bind(fileMainDO.visibleProperty());
        Label lblFileMainDOXMLElementName = new Label(SpecN.FILE_MAIN_DO_XML_ELEMENT_NAME.getDisplayTitle());
        lblFileMainDOXMLElementName.visibleProperty().bind(fileMainDO.visibleProperty());
        nDetails.addRow(lblFileMainDOXMLElementName, txfFileMainDOXMLElementName);
        TextField txfFileMainDOXSDFileName = new TextField();
        txfFileMainDOXSDFileName.textProperty().bindBidirectional(
                selectedN.getProperty(SpecN.FILE_MAIN_DO_XSD_FILE_NAME));
        txfFileMainDOXSDFileName.visibleProperty().bind(fileMainDO.visibleProperty());
        Label lblFileMainDOXSDFileName = new Label(SpecN.FILE_MAIN_DO_XSD_FILE_NAME.getDisplayTitle());
        lblFileMainDOXSDFileName.visibleProperty().bind(fileMainDO.visibleProperty());
        nDetails.addRow(lblFileMainDOXSDFileName, txfFileMainDOXSDFileName);
        // DT uses a plain reference box with no SK step.
        nDetails.addRow(new Label(SpecN.REL_DT.getDisplayTitleSelf()),
                RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecN.REL_DT.grvSelf()), selectedN,
                        SpecN.REL_DT.grvSelf(), this));

        // setup relations for new N dialog
        getVPOList().setNewVPODialogInitializer(dialog -> {
            // Boxes in the dialog are bound to fresh, detached properties rather than to
            // selectedN. Their values reach the new object only through the result modifiers.
            RefObjectBox newMessgeMainDOBox = RefObjectBox.createRefObjBox(
                    newObjectRelationFieldCatalogs.get(SpecN.REL_MESSAGE_MAIN_DO.grvSelf()), new VPlanObjectProperty(),
                    SpecN.REL_MESSAGE_MAIN_DO.grvSelf(), this);
            EventHandler<ActionEvent> newMessageMainDODefaultChangeRefAction = newMessgeMainDOBox.getChangeRefObjAction();
            newMessgeMainDOBox.setChangeRefObjAction(event -> {
                mainDOSKCat.fillList();
                Optional<VPlanObjectProperty> dialogResult = DialogHelper.customDialog(mainDOSKDialog,
                        "Softwarekomponente wählen", getScene().getWindow());
                if (dialogResult.isPresent()) {
                    mainDOSelectedSK.set(dialogResult.get().get());
                    newMessageMainDODefaultChangeRefAction.handle(event);
                }
            });
            dialog.addInputNode(SpecN.REL_MESSAGE_MAIN_DO.getDisplayTitleSelf(), newMessgeMainDOBox);
            // Cancel resets the reference so the next dialog does not start with a stale choice.
            // This assumes the box is kept between dialog openings, which the shared catalogs
            // suggest.
            dialog.addCancelEventHandler(event -> newMessgeMainDOBox.refObjectProperty().set(null));
            // Copies the chosen reference into the new object, or null if none was picked.
            dialog.addResultModifier(v -> v.setField(SpecN.REL_MESSAGE_MAIN_DO, newMessgeMainDOBox.refObjectProperty().get()));

            RadioButton newRbtFileMainOT = new RadioButton(SpecN.REL_FILE_MAIN_OT.getDisplayTitleSelf());
            RadioButton newRbtFileMainDO = new RadioButton(SpecN.REL_FILE_MAIN_DO.getDisplayTitleSelf());
            ToggleGroup newTgrFile = new ToggleGroup();
            newTgrFile.getToggles().addAll(newRbtFileMainOT, newRbtFileMainDO);
            // The dialog also starts on OT, independent of the details pane toggle.
            newTgrFile.selectToggle(newRbtFileMainOT);
            VBox newVbxFileToggle = new VBox(5, newRbtFileMainOT, newRbtFileMainDO);
            RefObjectBox newFileMainOT = RefObjectBox.createRefObjBox(
                    newObjectRelationFieldCatalogs.get(SpecN.REL_FILE_MAIN_OT.grvSelf()), new VPlanObjectProperty(),
                    SpecN.REL_FILE_MAIN_OT.grvSelf(), this);
            newFileMainOT.visibleProperty().bind(newTgrFile.selectedToggleProperty().isEqualTo(newRbtFileMainOT));
            newFileMainOT.getChildren().remove(newFileMainOT.getBtnResetRefObject());
            RefObjectBox newFileMainDO = RefObjectBox.createRefObjBox(
                    newObjectRelationFieldCatalogs.get(SpecN.REL_FILE_MAIN_DO.grvSelf()), new VPlanObjectProperty(),
                    SpecN.REL_FILE_MAIN_DO.grvSelf(), this);
            newFileMainDO.visibleProperty().bind(newTgrFile.selectedToggleProperty().isEqualTo(newRbtFileMainDO));
            newFileMainDO.getChildren().remove(newFileMainDO.getBtnResetRefObject());
            EventHandler<ActionEvent> newFileMainDODefaultChangeRefAction = newFileMainDO.getChangeRefObjAction();
            newFileMainDO.setChangeRefObjAction(event -> {
                mainDOSKCat.fillList();
                Optional<VPlanObjectProperty> dialogResult = DialogHelper.customDialog(mainDOSKDialog,
                        "Softwarekomponente wählen", getScene().getWindow());
                if (dialogResult.isPresent()) {
                    mainDOSelectedSK.set(dialogResult.get().get());
                    newFileMainDODefaultChangeRefAction.handle(event);
                }
            });
            StackPane newStpFile = new StackPane(newFileMainOT, newFileMainDO);
            dialog.addInputNode(newVbxFileToggle, newStpFile);
            TextField newTxfFileMainDOXMLElementName = new TextField();
            newTxfFileMainDOXMLElementName.visibleProperty().bind(newFileMainDO.visibleProperty());
            Label newLblFileMainDOXMLElementName = new Label(SpecN.FILE_MAIN_DO_XML_ELEMENT_NAME.getDisplayTitle());
            newLblFileMainDOXMLElementName.visibleProperty().bind(newFileMainDO.visibleProperty());
            dialog.addInputNode(newLblFileMainDOXMLElementName, newTxfFileMainDOXMLElementName);
            TextField newTxfFileMainDOXSDFileName = new TextField();
            newTxfFileMainDOXSDFileName.visibleProperty().bind(newFileMainDO.visibleProperty());
            Label newLblFileMainDOXSDFileName = new Label(SpecN.FILE_MAIN_DO_XSD_FILE_NAME.getDisplayTitle());
            newLblFileMainDOXSDFileName.visibleProperty().bind(newFileMainDO.visibleProperty());
            dialog.addInputNode(newLblFileMainDOXSDFileName, newTxfFileMainDOXSDFileName);
            // Mirrors the details pane listener but acts on the dialog controls. Switching to OT
            // empties the DO box and both text fields; switching to DO empties the OT box.
            newTgrFile.selectedToggleProperty().addListener((obs, o, n) -> {
                if (n == newRbtFileMainOT) {
                    newFileMainDO.refObjectProperty().set(null);
                    newTxfFileMainDOXMLElementName.clear();
                    newTxfFileMainDOXSDFileName.clear();
                }
                if (n == newRbtFileMainDO) {
                    newFileMainOT.refObjectProperty().set(null);
                }
            });
            // OK is disabled when no DO is chosen but either name field has text. For example, DO
            // side, no DO, XML name "a" gives null-and-true, so OK stays disabled. On the OT side
            // the fields were cleared by the toggle listener, so they never block OK there.
            dialog.addOKDisableCondition(
                    newFileMainDO.refObjectProperty().containsNullProperty().and(
                            Bindings.or(
                                    newTxfFileMainDOXMLElementName.textProperty().isNotEmpty(),
                                    newTxfFileMainDOXSDFileName.textProperty().isNotEmpty())));
            // Cancel clears all four inputs but leaves the toggle where it was.
            dialog.addCancelEventHandler(event -> {
                newFileMainOT.refObjectProperty().set(null);
                newFileMainDO.refObjectProperty().set(null);
                newTxfFileMainDOXMLElementName.clear();
                newTxfFileMainDOXSDFileName.clear();
            });
            // All four fields are always written. The hidden side is null because of the toggle
            // listener, and the text fields give an empty string, not null, when left blank.
            dialog.addResultModifier(v -> {
                v.setField(SpecN.REL_FILE_MAIN_OT, newFileMainOT.refObjectProperty().get());
                v.setField(SpecN.REL_FILE_MAIN_DO, newFileMainDO.refObjectProperty().get());
                v.setField(SpecN.FILE_MAIN_DO_XML_ELEMENT_NAME, newTxfFileMainDOXMLElementName.getText());
                v.setField(SpecN.FILE_MAIN_DO_XSD_FILE_NAME, newTxfFileMainDOXSDFileName.getText());
            });

            dialog.addVPlanObjectChoice(SpecN.REL_DT);
            return dialog;
        });
    }

    /**
     * Catalog for the N list itself; the four tracked relations are the ones this view edits.
     */
    public static class NCatalog extends VPlanObjectCatalog {

        public NCatalog() {
            super(ObjectClass.N);
            addTrackedRelations(
                    SpecN.REL_MESSAGE_MAIN_DO.grvSelf(),
                    SpecN.REL_FILE_MAIN_OT.grvSelf(),
                    SpecN.REL_FILE_MAIN_DO.grvSelf(),
                    SpecN.REL_DT.grvSelf());
        }

    }

    /**
     * Lists SKs for the SK selection dialog. The field clause set here keeps only SKs whose
     * WITH_DATA_OBJECTS field equals true.
     */
    public static class MainDOSKCatalog extends VPlanObjectCatalog {

        public MainDOSKCatalog() {
            super(ObjectClass.SK);
            FieldCriterion withDO = FieldCriterion.builder().equals(SpecSK.WITH_DATA_OBJECTS, true).build();
            FieldClause fld = FieldClause.builder().add(withDO).build();
            fieldClauseProperty().set(fld);
        }

        @Override
        protected List<VPlanObjectProperty> fetchObjects() throws QuerySenderException {
            ContextCriterion notReferencedByDOA = ContextCriterion.builder(SpecDOA.REL_REFERENCED_DO.grvOther()).build();
            ContextClause doCtx = ContextClause.builder().add(notReferencedByDOA).modifier(1).build();
            VPlanObjectQuery.Search doQuery = new VPlanObjectQuery.Search(ObjectClass.DO).filterByRelatedObjets(doCtx);
            // Only TIDs are kept, since the second criterion needs nothing more from the DOs.
            List<Integer> doTIDs = sender.sendQuery(doQuery).getObjects()
                    .stream().map(vpo -> vpo.getTid()).collect(Collectors.toList());
            ContextCriterion relatedToDO = ContextCriterion.builder(SpecDO.REL_PARENT_SK.grvOther())
                    .relatedTo(doTIDs).combinator(Combinator.Or).build();
            ContextClause ctx = ContextClause.builder().add(relatedToDO).build();
            // The clause is replaced before delegating, so the base query uses the DO set from
            // this fetch and not an earlier one.
            contextClauseProperty().set(ctx);
            return super.fetchObjects();
        }

    }

    /**
     * Lists DOs for one parent SK. The parent comes from an outside property, so several catalogs
     * can share the same selection.
     */
    public static class MainDOCatalog extends ChildVPlanObjectCatalog {

        public MainDOCatalog(VPlanObjectProperty parentSK) {
            super(ObjectClass.DO);
            // A null parent property fails here at construction, not later during binding.
            parentRefProperty().bind(Objects.requireNonNull(parentSK));
            // The binding recomputes the context clause whenever the parent reference changes.
            // With no parent TID it yields null, so no context clause applies until an SK has been
            // picked.
            contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
                if (getParentTID() == null) {
                    return null;
                }
                ContextCriterion relatedToSK = ContextCriterion.builder(SpecDO.REL_PARENT_SK.grvSelf())
                        .relatedTo(getParentTID()).build();
                ContextCriterion notReferencedByDOA = ContextCriterion.builder(SpecDOA.REL_REFERENCED_DO.grvOther())
                        .modifier(1).build();
                // Both criteria go into one clause: the DO must belong to the chosen SK and must
                // match the DOA referenced-DO criterion with modifier 1, the same filter
                // MainDOSKCatalog uses when it picks SKs.
                ContextClause ctx = ContextClause.builder().add(relatedToSK).add(notReferencedByDOA).build();
                return ctx;
            }, parentRefProperty()));
        }

    }

}
