/*
 * Builds a three-level master-detail editor: a read-only list of DT objects, a nested view of the
 * MP2 objects related to the selected DT, and inside that a view of the MP2W objects whose parent
 * is the selected MP2. Each child catalog binds its parent reference to the selection one level up
 * and rebuilds its context clause from it, so a new selection reloads the list below. Lock changes
 * are forwarded upward from the MP2W view to the MP2 view and then to this view. MP2 details edit
 * a directory OT reference, an OTI access path and a context path with a free-text value, all
 * through one shared path dialog. The OTIW choices offered for MP2W objects come from a catalog
 * that first looks up the OTI named by the selected MP2's access path.
 */
package valmero.mplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import com.google.common.base.Strings;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.VPlanObjectView;

import dialog.DialogHelper;
import dialog.NewVPlanObjectDialog;
import dialog.OTIAccessPathDialog;
import dialog.VPlanObjectSelectionDialog;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import lpt.GeneralVPlanObjectView;

import queries.data.AccessPath;
import queries.data.ContextPath;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.SpecMP2;
import queries.spec.SpecMP2W;
import queries.spec.SpecOTIW;
import queries.spec.SpecVPlanObject;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.CustomBindings;
import util.DataUtils;

/**
 * Outer view over DT objects; all MP2 and MP2W editing is assembled in initialize and attached as
 * detail boxes.
 */
public class DTView extends GeneralVPlanObjectView {

    /**
     * Top-level catalog of DT objects with no parent or context filter; its selection property
     * drives the MP2 catalog.
     */
    public static class DTCatalog extends VPlanObjectCatalog {
        public DTCatalog() {
            super(ObjectClass.DT);
        }
    }

    /**
     * MP2 objects of one DT: the parent reference follows the given DT selection, and the context
     * clause is recomputed from it each time that reference changes.
     */
    public static class MP2Catalog extends ChildVPlanObjectCatalog {
        public MP2Catalog(VPlanObjectProperty selectedDT) {
            super(ObjectClass.MP2);
            parentRefProperty().bind(selectedDT);
            contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
                // With no DT selected the binding yields null instead of a criterion built on a
                // missing TID.
                if(getParentTID() == null) return null;
                ContextCriterion relatedToDT = ContextCriterion.builder(SpecMP2.REL_BELONGS_TO_DT.grvSelf()).relatedTo(getParentTID()).build();
                ContextClause ctx = ContextClause.builder().add(relatedToDT).build();
                return ctx;
            }, parentRefProperty()));
            addTrackedRelations(SpecMP2.REL_BELONGS_TO_DT.grvSelf(), SpecMP2.REL_DIRECTORY_OT.grvSelf());
        }
    }

    /**
     * MP2W objects of one MP2, filtered through the parent-MP2 relation in the same way as the MP2
     * catalog; the OTIW relation is also loaded for each listed object.
     */
    public static class MP2WCatalog extends ChildVPlanObjectCatalog {
        public MP2WCatalog(VPlanObjectProperty selectedMP2) {
            super(ObjectClass.MP2W);
            parentRefProperty().bind(selectedMP2);
            contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
                if(getParentTID() == null) return null;
                ContextCriterion relatedToMP2 = ContextCriterion.builder(SpecMP2W.REL_PARENT_MP2.grvSelf()).relatedTo(getParentTID()).build();
                ContextClause ctx = ContextClause.builder().add(relatedToMP2).build();
                return ctx;
            }, parentRefProperty()));
            addAllAdditionalListRelations(SpecMP2W.REL_OTIW.grvSelf());
            addTrackedRelations(SpecMP2W.REL_PARENT_MP2.grvSelf(), SpecMP2W.REL_OTIW.grvSelf());
        }
    }

    /**
     * Offers OTIW objects over the OTIW parent-OTI relation, with the parent OTI worked out at
     * fill time from the access path of the selected MP2.
     */
    public static class MP2WOTIWCatalog extends ReferentialVPlanObjectCatalog {
        /**
         * Read during each fillList rather than at construction, so the lookup always uses the MP2
         * selected at that moment.
         */
        private VPlanObjectProperty parentMP2;

        public MP2WOTIWCatalog(VPlanObjectProperty parentMP2) {
            super(SpecOTIW.REL_PARENT_OTI.grvOther());
            this.parentMP2 = Objects.requireNonNull(parentMP2);
        }

        /**
         * Resolves the parent OTI before loading: the first path object of the MP2's access path
         * is used as a VPlan ID, an OTI search by that ID is sent, and the first hit's TID becomes
         * the parent reference before the inherited fill runs. For example, a path whose objects
         * start with "A" makes a search for the OTI with VPlan ID "A", and that OTI's OTIW are
         * then listed.
         */
        @Override
        public boolean fillList() {
            // suche zur fim id des parentMP2 die oti
            AccessPath parentAccessPath = parentMP2.getField(SpecMP2.ACCESS_PATH_OTI);
            // A missing or empty access path empties the list and reports success without sending
            // any query.
            if(parentAccessPath == null || parentAccessPath.getPathObjects().isEmpty()) {
                getData().clear();
                return true;
            }
            // Only the first path object takes part; later objects of the path are ignored here.
            String parentOTIVPID = parentAccessPath.getPathObjects().get(0);
            FieldCriterion vpidCrit = FieldCriterion.builder().equals(SpecVPlanObject.VPLAN_ID, parentOTIVPID).build();
            VPlanObjectQuery.Search parentOTIQuery = new VPlanObjectQuery.Search(ObjectClass.OTI).filterByFields(FieldClause.builder().add(vpidCrit).build());
            try {
                List<VPlanObject> parentOTIResultList = sender.sendQuery(parentOTIQuery).getObjects();
                // A search with no hit stops the fill with an IllegalArgumentException that
                // fillList does not catch, so the inherited fill does not run.
                if(parentOTIResultList == null || parentOTIResultList.isEmpty()) {
                    throw new IllegalArgumentException(String.format("OTI mit der FIM+ ID %s dessen OTIW zur Auswahl stehen sollen, konnte" +
                            "nicht gefunden werden!", parentOTIVPID));
                }
                else {
                    // If several OTI share the VPlan ID, only the first one returned is used.
                    setParentRef(parentOTIResultList.get(0).getTid());
                }
            } catch (QuerySenderException e) {
                // A failed query is reported as an IllegalArgumentException as well, so callers
                // see one exception type for both lookup failures.
                throw new IllegalArgumentException(String.format("OTI mit der FIM+ ID %s dessen OTIW zur Auswahl stehen sollen, konnte nicht abgerufen werden!", parentOTIVPID));
            }


            // wenn die erfolgreich ist, dann führe fillList wie sie von Vorgänger klasse als methode implementiert ist ausführen
            return super.fillList();
        }
    }

    /**
     * The DT catalog supplies the list; the other two constructor arguments are passed as null.
     */
    public DTView() {
        super(new DTCatalog(), ObjectClass.DT, null, null);
    }

    @Override
    protected void initialize() {
        // The superclass setup runs first; the lines below change the list and details box it
        // provides.
        super.initialize();
        // hide buttons of data tables object list
        getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
        // Together with the removed new/delete box, this leaves DT objects view-only in this
        // screen.
        getVbxObjectDetails().setImmutable();
        VPlanObjectProperty selectedDT = getViewModelCatalog().selectedItemProperty();
        MP2Catalog mp2Cat = new MP2Catalog(selectedDT);
        // The MP2 view's initialize is overridden to build its list columns, detail rows and
        // new-object dialog.
        VPlanObjectView mp2View = new VPlanObjectView(mp2Cat,
                ObjectClass.MP2, "Neues " + ObjectClass.MP2.getDisplayName(), ObjectClass.MP2.getDisplayName() + " löschen") {
            @Override
            protected void initialize() {

                // Any lock change in the MP2 view is copied onto the outer view's lock.
                locked.addListener((obs, oldValue, newValue) -> {
                      DTView.this.locked.set(newValue);
                });

                // Kept in a local so the nested MP2W view, whose own lock field is also named
                // locked, can still reach the MP2 view's lock.
                BooleanProperty mp2Locked = locked;

                setOrientation(Orientation.VERTICAL);

                getVPOList().getObjectTable().setMinHeight(150);
                getVPOList().getObjectTable().setPrefHeight(250);
                // The context box is removed because the context is fixed by the selected DT.
                getVPOList().getChildren().remove(getVPOList().getContextBox());
                setVPOListMinimizeEnabled(true);

                // The directory OT relation is loaded with each listed MP2 so the column inserted
                // at index 0 can show it as the first column.
                mp2Cat.addAllAdditionalListRelations(SpecMP2.REL_DIRECTORY_OT.grvSelf());
                getVPOList().getObjectTable().getColumns().add(0, new MetaDataFieldColumn(DataUtils.DISPLAY_TITLE, SpecMP2.REL_DIRECTORY_OT.getDisplayTitleSelf(), SpecMP2.REL_DIRECTORY_OT));

                mp2Cat.addAdditionalListFields(SpecMP2.STANDARD);
                getVPOList().getObjectTable().addColumn(SpecMP2.STANDARD, "Standard");

                // Separate OT catalogs for editing existing MP2 objects and for the new-object
                // dialog, which uses the second through directoryOTDialog.
                relationFieldCatalogs.put(SpecMP2.REL_DIRECTORY_OT.grvSelf(), new VPlanObjectCatalog(ObjectClass.OT));
                newObjectRelationFieldCatalogs.put(SpecMP2.REL_DIRECTORY_OT.grvSelf(), new VPlanObjectCatalog(ObjectClass.OT));

                VPlanObjectProperty selectedMP2 = getViewModelCatalog().selectedItemProperty();

                DetailsGridPane mp2Details = getVbxObjectDetails().getDetailsGrid();

                // One dialog instance serves all four path buttons; every use sets the owner and
                // initial path again before showing it.
                OTIAccessPathDialog accessPathDialog = new OTIAccessPathDialog();

                RefObjectBox directoryOTBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecMP2.REL_DIRECTORY_OT.grvSelf()), selectedMP2, SpecMP2.REL_DIRECTORY_OT.grvSelf());
                mp2Details.addRow(new Label(SpecMP2.REL_DIRECTORY_OT.getDisplayTitleSelf()), directoryOTBox);

                EventHandler<ActionEvent> directoryOTChangeRefObjAction = directoryOTBox.getChangeRefObjAction();
                // The default change action runs first; if the directory OT now differs from the
                // backed-up value, both paths are cleared, since they were built from the previous
                // OT.
                directoryOTBox.setChangeRefObjAction(event -> {
                    directoryOTChangeRefObjAction.handle(event);
                    if(VPlanObjectProperty.VPLANOBJECT_COMPARATOR.compare(selectedMP2.getField(SpecMP2.REL_DIRECTORY_OT), selectedMP2.backupPropertyAsVPOP().getField(SpecMP2.REL_DIRECTORY_OT)) != 0) {
                        selectedMP2.setField(SpecMP2.ACCESS_PATH_OTI, null);
                        selectedMP2.setField(SpecMP2.CONTEXT_PATH_OTI, null);
                    }
                });

                TextField txfStandard = new TextField();
                txfStandard.textProperty().bindBidirectional(selectedMP2.getProperty(SpecMP2.STANDARD));
                mp2Details.addRow(new Label(SpecMP2.STANDARD.getDisplayTitle()), txfStandard);

                TextField txfAccessPath = new TextField();
                txfAccessPath.setEditable(false);

                ObjectProperty<AccessPath> selectedMP2AccessPathOTI = selectedMP2.getProperty(SpecMP2.ACCESS_PATH_OTI);
                // The read-only text is recomputed from the access path whenever that property
                // changes.
                txfAccessPath.textProperty().bind(Bindings.createStringBinding(() -> DataUtils.accessPathToString(selectedMP2AccessPathOTI.get()), selectedMP2AccessPathOTI));
                Button btnChangeAccessPath = new Button("Anzeigen / Ändern");
                btnChangeAccessPath.setOnAction(event -> {
                    ComponentUtils.initDialogOwner(accessPathDialog, this);
                    // With no access path yet, the dialog starts from a new path at the directory
                    // OT's VPlan ID with no path objects, so a directory OT must be set.
                    accessPathDialog.initAccessPath(Optional.ofNullable(selectedMP2.getField(SpecMP2.ACCESS_PATH_OTI)).orElseGet(() -> new AccessPath(selectedMP2.getField(SpecMP2.REL_DIRECTORY_OT).getVplanID(), Collections.emptyList())));
                    // Only a dialog result is written back; cancelling leaves the stored path
                    // unchanged.
                    if(accessPathDialog.showAndWait().isPresent()) {
                        selectedMP2.setField(SpecMP2.ACCESS_PATH_OTI, accessPathDialog.getResult());
                    }
                });
                HBox.setHgrow(txfAccessPath, Priority.ALWAYS);
                mp2Details.addRow(new Label(SpecMP2.ACCESS_PATH_OTI.getDisplayTitle()), new HBox(10, txfAccessPath, btnChangeAccessPath));

                TextField txfContextPath = new TextField();
                txfContextPath.setEditable(false);

                ObjectProperty<ContextPath> selectedMP2ContextPath = selectedMP2.getProperty(SpecMP2.CONTEXT_PATH_OTI);
                txfContextPath.textProperty().bind(Bindings.createStringBinding(() -> DataUtils.accessPathToString(selectedMP2ContextPath.get()), selectedMP2ContextPath));


                Button btnChangeContextPath = new Button("Anzeigen / Ändern");

                Button btnResetContextPath = new Button("Zurücksetzen");


                TextField txfContextPathValue = new TextField();
                // The value field is disabled while the MP2 has no context path.
                txfContextPathValue.disableProperty().bind(selectedMP2.getProperty(SpecMP2.CONTEXT_PATH_OTI).isNull());
                // Two listeners keep the context path and its value field in step: text edits
                // build a new ContextPath with the same start and path objects and the edited
                // value, with empty text stored as null; a changed context path puts its value
                // into the field, or null when the path is null.
                CustomBindings.bindBidirectionalMutex(
                        selectedMP2.getProperty(SpecMP2.CONTEXT_PATH_OTI),
                        txfContextPathValue.textProperty(), (obs, oldValue, newValue) -> {
                            ContextPath oldCP = selectedMP2.getField(SpecMP2.CONTEXT_PATH_OTI);
                            // A new ContextPath is set rather than changing the current one in
                            // place.
                            ContextPath cp = new ContextPath(oldCP.getStartObject(), oldCP.getPathObjects());
                            cp.setValue(Strings.emptyToNull(newValue));
                            selectedMP2.setField(SpecMP2.CONTEXT_PATH_OTI, cp);
                        }, (obs, oldValue, newValue) -> {
                            txfContextPathValue.setText(Optional.ofNullable(newValue).map(ContextPath::getValue).orElse(null));
                        }
                );
                btnChangeContextPath.setOnAction(event -> {
                    ComponentUtils.initDialogOwner(accessPathDialog, this);
                    // Same start rule as the access path button, but a ContextPath is created when
                    // none exists.
                    accessPathDialog.initAccessPath(Optional.ofNullable(selectedMP2.getField(SpecMP2.CONTEXT_PATH_OTI)).orElseGet(() -> new ContextPath(selectedMP2.getField(SpecMP2.REL_DIRECTORY_OT).getVplanID(), Collections.emptyList())));
                    if(accessPathDialog.showAndWait().isPresent()) {
                        AccessPath ap = accessPathDialog.getResult();
                        // The dialog returns an AccessPath; it is turned into a ContextPath that
                        // keeps the value currently typed in the value field.
                        ContextPath cp = new ContextPath(ap.getStartObject(), ap.getPathObjects());
                        cp.setValue(Strings.emptyToNull(txfContextPathValue.getText()));
                        selectedMP2.setField(SpecMP2.CONTEXT_PATH_OTI, cp);
                    }
                });

                // Clearing the context path also disables the value field through the binding
                // above.
                btnResetContextPath.setOnAction(event ->
                        selectedMP2.setField(SpecMP2.CONTEXT_PATH_OTI, null)
                );

                HBox.setHgrow(txfContextPath, Priority.ALWAYS);
                mp2Details.addRow(new Label(SpecMP2.CONTEXT_PATH_OTI.getDisplayTitle()), new HBox(10, txfContextPath, btnChangeContextPath, btnResetContextPath));

                mp2Details.addRow(new Label("Kontext-Wert"), txfContextPathValue);

                // MP2W list follows the selected MP2.
                MP2WCatalog mp2wCat = new MP2WCatalog(selectedMP2);

                // While the selected MP2 has any MP2W objects, changing the directory OT is
                // disabled, and the access path button follows the same state; the context path
                // buttons stay enabled.
                directoryOTBox.getBtnChangeRefObj().disableProperty().bind(mp2wCat.getData().emptyProperty().not());
                btnChangeAccessPath.disableProperty().bind(directoryOTBox.getBtnChangeRefObj().disableProperty());
                Tooltip accessPathChangeDisabledTooltip = new Tooltip("Kann nicht geändert werden, wenn zu diesem Metadatum Dokumententyp Metadatumswerte existieren");
                // The explanatory tooltip is shown only while changing is disabled; otherwise it
                // is null, and the access path field shares the same tooltip.
                directoryOTBox.getObjectDisplay().tooltipProperty().bind(new When(directoryOTBox.getBtnChangeRefObj().disableProperty()).then(accessPathChangeDisabledTooltip).otherwise((Tooltip) null));
                txfAccessPath.tooltipProperty().bind(directoryOTBox.getObjectDisplay().tooltipProperty());

                // The MP2W view's initialize is overridden in the same way to set up its list, the
                // OTIW detail row and its new-object dialog.
                VPlanObjectView mp2wView = new VPlanObjectView(mp2wCat,
                        ObjectClass.MP2W, "Neuer " + ObjectClass.MP2W.getDisplayName(), ObjectClass.MP2W.getDisplayName() + " löschen") {
                    @Override
                    protected void initialize() {

                        // Forwards lock changes to the MP2 view, which forwards them on to the
                        // outer view.
                        locked.addListener((obs, oldValue, newValue) -> {
                             mp2Locked.set(newValue);
                        });

                        setOrientation(Orientation.VERTICAL);
                        getVPOList().getChildren().remove(getVPOList().getContextBox());
                        // Both the context box and the search bar are removed from the MP2W list.
                        getVPOList().getChildren().remove(getVPOList().getSearchBar());

                        // Two separate OTIW catalogs, one for editing and one for the new-object
                        // dialog; both resolve their parent from the current MP2 selection.
                        relationFieldCatalogs.put(SpecMP2W.REL_OTIW.grvSelf(), new MP2WOTIWCatalog(selectedMP2));
                        newObjectRelationFieldCatalogs.put(SpecMP2W.REL_OTIW.grvSelf(), new MP2WOTIWCatalog(selectedMP2));

                        VPlanObjectProperty selectedMP2W = getViewModelCatalog().selectedItemProperty();

                        DetailsGridPane mp2wDetails = getVbxObjectDetails().getDetailsGrid();
                        RefObjectBox otiwBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecMP2W.REL_OTIW.grvSelf()), selectedMP2W, SpecMP2W.REL_OTIW.grvSelf());
                        mp2wDetails.addRow(new Label(SpecMP2W.REL_OTIW.getDisplayTitleSelf()), otiwBox);

                        // The dialog passed in is replaced by a freshly built MP2W dialog on each
                        // call.
                        getVPOList().setNewVPODialogInitializer(dialog -> {
                            dialog = new NewVPlanObjectDialog(ObjectClass.MP2W);
                            RefObjectBox otiwNew = dialog.addVPlanObjectChoiceFull(SpecMP2W.REL_OTIW.getDisplayTitleSelf(), SpecMP2W.REL_OTIW, newObjectRelationFieldCatalogs.get(SpecMP2W.REL_OTIW.grvSelf()));


                            dialog.addField(SpecVPlanObject.USERDEF_ID, true);
                            TextField txfTitle = dialog.addFieldStringFull("Bezeichnung\n(Pflicht)", SpecVPlanObject.TITLE, false);
                            TextField txfShortTitle = dialog.addFieldStringFull(SpecVPlanObject.SHORT_TITLE, true);

                            // Choosing an OTIW copies its title and short title into the fields,
                            // overwriting anything typed before.
                            otiwNew.refObjectProperty().addListener((obs, oldValue, newValue) -> {
                                txfTitle.setText(otiwNew.refObjectProperty().getTitle());
                                txfShortTitle.setText(otiwNew.refObjectProperty().getShortTitle());
                            });
                            // The parent MP2 is taken from the selection at the moment the result
                            // is built.
                            dialog.addResultModifier(v -> {
                                v.setField(SpecMP2W.REL_PARENT_MP2, selectedMP2.get());
                            });
                            return dialog;
                        });
                    }
                };
                // Shows the MP2W view as a details box of the MP2 view.
                addDetailsBox("Metadatumswerte", mp2wView, true);

                // Created once and reused by every new-MP2 dialog; its catalog is updated before
                // each showing.
                VPlanObjectSelectionDialog directoryOTDialog = new VPlanObjectSelectionDialog(newObjectRelationFieldCatalogs.get(SpecMP2.REL_DIRECTORY_OT.grvSelf()), "Objekttypen");
                // Each new-MP2 dialog gets its own title field and path properties, which its
                // handlers and result modifiers share.
                getVPOList().setNewVPODialogInitializer(dialog -> {
                    dialog = new NewVPlanObjectDialog(ObjectClass.MP2);

                    TextField txfTitle = new TextField();
                    ObjectProperty<AccessPath> accessPath = new SimpleObjectProperty<>();
                    ObjectProperty<ContextPath> contextPath = new SimpleObjectProperty<>();

                    RefObjectBox newDirectoryOTBox = RefObjectBox.createRefObjBox(SpecMP2.REL_DIRECTORY_OT);
                    // Choosing an OT sets the reference and restarts both paths at that OT's VPlan
                    // ID with no path objects, so any context value already typed is dropped.
                    newDirectoryOTBox.setChangeRefObjAction(event -> {
                        directoryOTDialog.getViewModelCatalog().update();
                        // An empty result, as on cancel, leaves the reference and both paths as
                        // they were.
                        Optional<VPlanObjectProperty> dialogResult = DialogHelper.customDialog(directoryOTDialog, "Objekttyp wählen", this.getScene().getWindow());
                        dialogResult.ifPresent(v -> {
                            newDirectoryOTBox.refObjectProperty().set(v.get());
                            accessPath.set(new AccessPath(v.getVPlanID(), Collections.emptyList()));
                            contextPath.set(new ContextPath(v.getVPlanID(), Collections.emptyList()));
                        });
                    });
                    dialog.addInputNode(SpecMP2.REL_DIRECTORY_OT.getDisplayTitleSelf(), newDirectoryOTBox);
                    dialog.addCancelEventHandler(event -> newDirectoryOTBox.refObjectProperty().set(null));
                    dialog.addResultModifier(v -> v.setField(SpecMP2.REL_DIRECTORY_OT, newDirectoryOTBox.refObjectProperty().get()));

                    dialog.addField(SpecMP2.STANDARD, true);

                    TextField txfAccessPathNew = new TextField();
                    txfAccessPathNew.setEditable(false);
                    Button btnChangeAccessPathNew = new Button("Anzeigen / Ändern");
                    // The access path button stays disabled until an OT has been chosen and a path
                    // exists.
                    btnChangeAccessPathNew.disableProperty().bind(accessPath.isNull());
                    btnChangeAccessPathNew.setOnAction(event -> {
                        ComponentUtils.initDialogOwner(accessPathDialog, this);
                        accessPathDialog.initAccessPath(accessPath.get());
                        if(accessPathDialog.showAndWait().isPresent()) {
                            accessPath.set(accessPathDialog.getResult());
                            // The title is prefilled from the last object of the chosen path,
                            // replacing any text already in the title field.
                            txfTitle.setText(DataUtils.getLastItem(accessPathDialog.getAccessPath()).getTitle());
                        }
                    });
                    txfAccessPathNew.textProperty().bind(Bindings.createStringBinding(() -> DataUtils.accessPathToString(accessPath.get()), accessPath));
                    HBox.setHgrow(txfAccessPathNew, Priority.ALWAYS);
                    dialog.addInputNode(SpecMP2.ACCESS_PATH_OTI.getDisplayTitle(), new HBox(10, txfAccessPathNew, btnChangeAccessPathNew));
                    // OK stays disabled until an access path exists, which in practice means until
                    // an OT has been chosen.
                    dialog.addOKDisableCondition(accessPath.isNull());
                    dialog.addCancelEventHandler(event -> accessPath.set(null));
                    dialog.addResultModifier(vpop -> vpop.setField(SpecMP2.ACCESS_PATH_OTI, accessPath.get()));


                    TextField txfContextPathNew = new TextField();
                    txfContextPathNew.setEditable(false);

                    txfContextPathNew.textProperty().bind(Bindings.createStringBinding(() -> DataUtils.accessPathToString(contextPath.get()), contextPath));


                    Button btnChangeContextPathNew = new Button("Anzeigen / Ändern");
                    // Disabled while there is no context path, for example before an OT is chosen
                    // or after a reset.
                    btnChangeContextPathNew.disableProperty().bind(contextPath.isNull());

                    btnChangeContextPathNew.setOnAction(event -> {
                        ComponentUtils.initDialogOwner(accessPathDialog, this);
                        accessPathDialog.initAccessPath(contextPath.get());


                        if(accessPathDialog.showAndWait().isPresent()) {
                            AccessPath tempNewAccessPath = accessPathDialog.getResult();
                            ContextPath newContextPath = new ContextPath(tempNewAccessPath.getStartObject(), tempNewAccessPath.getPathObjects());
                            // keep the context value already entered in this dialog
                            newContextPath.setValue(Optional.ofNullable(contextPath.get()).map(ContextPath::getValue).orElse(null));
                            contextPath.set(newContextPath);
                        }
                    });

                    Button btnResetContextPathNew = new Button("Zurücksetzen");
                    // Resetting makes the result modifier store a null context path and disables
                    // the change button and the value field.
                    btnResetContextPathNew.setOnAction(event ->
                            contextPath.set(null)
                    );

                    HBox.setHgrow(txfContextPathNew, Priority.ALWAYS);
                    dialog.addInputNode(SpecMP2.CONTEXT_PATH_OTI.getDisplayTitle(), new HBox(10, txfContextPathNew, btnChangeContextPathNew, btnResetContextPathNew));
                    dialog.addCancelEventHandler(event -> contextPath.set(null));
                    dialog.addResultModifier(vpop -> vpop.setField(SpecMP2.CONTEXT_PATH_OTI, contextPath.get()));

                    TextField txfContextPathValueNew = new TextField();
                    txfContextPathValueNew.disableProperty().bind(contextPath.isNull());
                    // Same two-listener pairing as for existing MP2 objects, here working on the
                    // dialog's local context path.
                    CustomBindings.bindBidirectionalMutex(
                            contextPath,
                            txfContextPathValueNew.textProperty(), (obs, oldValue, newValue) -> {
                                ContextPath oldCP = contextPath.get();
                                ContextPath cp = new ContextPath(oldCP.getStartObject(), oldCP.getPathObjects());
                                cp.setValue(Strings.emptyToNull(newValue));
                                contextPath.set(cp);
                            }, (obs, oldValue, newValue) -> {
                                txfContextPathValueNew.setText(Optional.ofNullable(newValue).map(ContextPath::getValue).orElse(null));
                            }
                    );
                    dialog.addInputNode("Kontext-Wert", txfContextPathValueNew);

                    dialog.addInputNode(SpecVPlanObject.TITLE.getDisplayTitle(), txfTitle);
                    // OK also requires a non-empty title.
                    dialog.addOKDisableCondition(txfTitle.textProperty().isEmpty());
                    dialog.addCancelEventHandler(event -> txfTitle.clear());
                    dialog.addResultModifier(v -> {
                        v.setTitle(txfTitle.getText());
                    });

                    // The DT reference is taken from the DT selection at the moment the result is
                    // built.
                    dialog.addResultModifier(vpop -> vpop.setField(SpecMP2.REL_BELONGS_TO_DT, selectedDT.get()));
                    return dialog;
                });

            }
        };
        // Adds the MP2 view as a details box, together with the context buttons for the directory
        // OT relation.
        addDetailsBox("Metadaten", getContextButtons(SpecMP2.REL_DIRECTORY_OT), mp2View, true);

    }
}
