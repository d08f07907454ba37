/*
 * Builds the LR screen: a list of LRs whose details area holds a nested view of the LREs belonging
 * to the selected LR, plus a CSV import for LREs. The selected LR property is shared by LRECatalog
 * (through its table id), both SuperordinateLRECatalog instances and the new-object dialog, which
 * writes it as the new LRE's parent. The nested view shows LREs as a superordinate tree and offers
 * a picker limited to hierarchy candidates. Assigned L objects are shown through the reverse of
 * L's assigned-LRE relation, kept exclusive with the "no assignment to L" flag.
 */
package valmero.lplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.imexport.LPlanCSVImport;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.SpecL;
import queries.spec.SpecLRE;
import queries.spec.SpecVPlanObject;
import queries.system.ImportQuery;

import sender.QuerySenderException;

import util.ConfigFile;
import util.ContextInfo;
import util.DataUtils;
import util.QueryUtils;

/**
 * View holding all LR objects.
 * Contains a view for the LREs of the selected LR and a CSV import.
 */
public class LRView extends GeneralVPlanObjectView {
    /**
     * Set by the constructor and used only in initialize to create the LRE CSV import.
     */
    private ConfigFile config;

    /**
     * Catalog for LR
     */
    public static class LRCatalog extends VPlanObjectCatalog {

        /**
         * no-args constructor
         */
        public LRCatalog() {
            // Lists objects of class LR and backs the outer list.
            super(ObjectClass.LR);
        }
    }

    /**
     * Catalog for the LREs of a LR
     *
     * @see ReferentialVPlanObjectCatalog
     */
    public static class LRECatalog extends ReferentialVPlanObjectCatalog {
        /**
         * Lists the LREs on the other side of the parent-LR relation, those pointing at the given
         * LR.
         */
        public LRECatalog(VPlanObjectProperty parentLR) {
            super(SpecLRE.REL_PARENT_LR.grvOther());

            // Tracks the parent and superordinate relations; the nested view's tree is built along
            // the latter.
            addTrackedRelations(SpecLRE.REL_PARENT_LR.grvSelf(), SpecLRE.REL_SUPERORDINATE_LRE.grvSelf());
            // Following the LR's table id keeps this catalog in step with the LR selection.
            parentRefProperty().bind(parentLR.getProperty(SpecVPlanObject.TABLE_ID));
        }
    }

    /**
     * Catalog for the superordinate LRE of a LRE
     */
    public static class SuperordinateLRECatalog extends ChildVPlanObjectCatalog {

        /**
         * maps a list of LREs to a tree along the superordinate relation
         */
        private static final Function<List<VPlanObjectProperty>, List<TreeItem<VPlanObjectProperty>>> SUPERORDINATE_TREE_MAPPING = DataUtils.createHierarchyMapping(SpecLRE.REL_SUPERORDINATE_LRE);

        /**
         * the currently selected lre
         */
        private VPlanObjectProperty selectedLRE;

        /**
         * @param selectedLR the selected LR
         * @param selectedLRE the selected LRE
         */
        public SuperordinateLRECatalog(VPlanObjectProperty selectedLR, VPlanObjectProperty selectedLRE) {
            super(ObjectClass.LRE);
            // The parent reference tracks the whole selected LR property; null arguments throw
            // immediately.
            parentRefProperty().bind(Objects.requireNonNull(selectedLR));
            this.selectedLRE = Objects.requireNonNull(selectedLRE);
            // Filters LREs to those whose parent-LR relation points at the parent. The filter is
            // rebuilt when parentRefProperty changes and is null while no parent table id exists.
            contextClauseProperty().bind(Bindings.createObjectBinding(
                    () -> {
                        if (getParentTID() == null)
                            return null;
                        ContextCriterion relatedToParentLR = ContextCriterion
                                .builder(SpecLRE.REL_PARENT_LR.grvSelf())
                                .relatedTo(getParentTID())
                                .build();
                        ContextClause ctx = ContextClause
                                .builder()
                                .add(relatedToParentLR)
                                .build();
                        return ctx;
                    }
                    , parentRefProperty()));

            // Fetches the superordinate relation with the list so candidate filtering can walk the
            // hierarchy.
            addAllAdditionalListRelations(SpecLRE.REL_SUPERORDINATE_LRE.grvSelf());
        }

        /**
         * reduces the loaded LREs to the allowed hierarchy candidates for the selected element
         *
         * @return list of allowed hierarchy candidates
         * @throws QuerySenderException if the query fails
         */
        @Override
        protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
            // Fetches all LREs matching the parent-LR context clause.
            List<VPlanObjectProperty> allLREs = super.sendFillListQuery();

            // Candidates are computed against whichever LRE selectedLRE holds when the query runs.
            return QueryUtils.serializeHierarchyCandidates(allLREs, selectedLRE, SUPERORDINATE_TREE_MAPPING);

        }
    }

    /**
     * @param config configuration object
     */
    public LRView(ConfigFile config) {
        super(new LRCatalog(), ObjectClass.LR, "Neues " + ObjectClass.LR.getDisplayName(), ObjectClass.LR.getDisplayName() + " löschen");

        // Unlike LRIView, a null config is rejected here rather than later in initialize.
        this.config = Objects.requireNonNull(config);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // Enables rights checks and registers only the LR and LRE classes.
        rightsContext.setDisabled(false);
        rightsContext.register(ObjectClass.LR);
        rightsContext.register(ObjectClass.LRE);

        // Shared by the nested catalog, both superordinate catalogs and the parent-LR result
        // modifier.
        VPlanObjectProperty selectedLR = getViewModelCatalog().selectedItemProperty();

        VPlanObjectCatalog assignedLRECat = new LRECatalog(selectedLR);
        VPlanObjectView assignedLREView = new VPlanObjectView(assignedLRECat, ObjectClass.LRE, "Neuer " + ObjectClass.LRE.getDisplayName(), ObjectClass.LRE.getDisplayName() + " Löschen") {

            @Override
            protected void initialize() {
                // Every lock change in the nested view is mirrored onto this outer view.
                locked.addListener(((observable, oldValue, newValue) -> {
                    LRView.this.locked.set(newValue);
                }));

                // Without this relation loaded, the hierarchy mapping below would have no parent
                // links.
                assignedLRECat.addAllAdditionalListRelations(SpecLRE.REL_SUPERORDINATE_LRE.grvSelf());
                // The superordinate tree mapping applies only while the search term is empty.
                getViewModelCatalog().setElementMapping(
                        DataUtils.createConditionalMapping(
                                DataUtils.createHierarchyMapping(SpecLRE.REL_SUPERORDINATE_LRE),
                                getVPOList().getSearchBar().searchTermProperty().isEmpty()
                        )
                );

                setOrientation(Orientation.VERTICAL);

                getVPOList().getObjectTable().setMinHeight(150);
                getVPOList().getObjectTable().setPrefHeight(250);

                // The nested list's context box is removed; the list is already scoped to the
                // selected LR.
                getVPOList().getChildren().remove(getVPOList().getContextBox());

                setVPOListMinimizeEnabled(true);

                VPlanObjectProperty selectedLRE = getViewModelCatalog().selectedItemProperty();
                DetailsGridPane lreDetails = getVbxObjectDetails().getDetailsGrid();

                relationFieldCatalogs.put(
                        SpecLRE.REL_SUPERORDINATE_LRE.grvSelf(),
                        new SuperordinateLRECatalog(selectedLR, selectedLRE));

                newObjectRelationFieldCatalogs.put(
                        SpecLRE.REL_SUPERORDINATE_LRE.grvSelf(),
                        new SuperordinateLRECatalog(selectedLR, new VPlanObjectProperty()));

                CheckBox cbxNoAssignmentToL = new CheckBox();
                // Edits to the checkbox write back into the selected LRE's field.
                cbxNoAssignmentToL.selectedProperty().bindBidirectional(selectedLRE.getProperty(SpecLRE.NO_ASSIGNMENT_TO_L));

                lreDetails.addRow(new Label(SpecLRE.NO_ASSIGNMENT_TO_L.getDisplayTitle()), cbxNoAssignmentToL);


                RefObjectBox superordinateLRE = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecLRE.REL_SUPERORDINATE_LRE.grvSelf()),
                        selectedLRE, SpecLRE.REL_SUPERORDINATE_LRE, ObjectClass.LRE.getDisplayName() + " wählen", DataUtils.getObjectClassPlural(ObjectClass.LRE), this);
                // The picker hides the superordinate column and groups candidates along that
                // relation.
                superordinateLRE.getDialog().getObjectTable().removeColumn(SpecLRE.REL_SUPERORDINATE_LRE);
                superordinateLRE.getDialog().getViewModelCatalog().setElementMapping(SuperordinateLRECatalog.SUPERORDINATE_TREE_MAPPING);
                lreDetails.addRow(new Label(SpecLRE.REL_SUPERORDINATE_LRE.getDisplayTitleSelf()), superordinateLRE);

                // Assigned L objects are listed through the reverse side of L's assigned-LRE
                // relation rather than a relation of LRE itself.
                VPlanObjectTreeTableView assignedLTable = addVPOTable(SpecL.REL_ASSIGNED_LRE.grvOther());
                // The table is disabled while the flag is set. The checkbox is disabled while the
                // reverse catalog holds any L, so the flag and assignments never coexist through
                // this view.
                assignedLTable.disableProperty().bind(selectedLRE.getProperty(SpecLRE.NO_ASSIGNMENT_TO_L));
                cbxNoAssignmentToL.disableProperty().bind(getReverseMetaRelationCatalog(SpecL.REL_ASSIGNED_LRE.grvOther()).getData().emptyProperty().not());

                // The context is looked up by a one-element list holding the reverse assigned-LRE
                // relation.
                addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecL.REL_ASSIGNED_LRE.grvOther())));


                /* reference box for the superordinate LRE in the dialog for new objects */
                RefObjectBox superordinateLRENewBox = RefObjectBox.createRefObjBox(newObjectRelationFieldCatalogs.get(SpecLRE.REL_SUPERORDINATE_LRE.grvSelf()),
                        new VPlanObjectProperty(), SpecLRE.REL_SUPERORDINATE_LRE, ObjectClass.LRE.getDisplayName() + " wählen", DataUtils.getObjectClassPlural(ObjectClass.LRE), this);
                // Same picker setup as in the details form.
                superordinateLRENewBox.getDialog().getObjectTable().removeColumn(SpecLRE.REL_SUPERORDINATE_LRE);
                superordinateLRENewBox.getDialog().getViewModelCatalog().setElementMapping(SuperordinateLRECatalog.SUPERORDINATE_TREE_MAPPING);

                // Assumes the first child of the new/delete box is the "new" button; any other
                // node fails the cast.
                Button btnNewObject = (Button) getVPOList().getNewDeleteBox().getChildren().get(0);
                EventHandler<ActionEvent> oldNewObjectAction = btnNewObject.getOnAction();
                btnNewObject.setOnAction(event -> {
                    // Defaults a new LRE's superordinate to the current selection before the
                    // original handler runs.
                    superordinateLRENewBox.refObjectProperty().set(selectedLRE.get());
                    oldNewObjectAction.handle(event);
                });

                // The incoming dialog is ignored and a new regular dialog is built each time.
                getVPOList().setNewVPODialogInitializer( dialog -> {
                    dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(getObjectClass());
                    dialog.addField(SpecLRE.NO_ASSIGNMENT_TO_L);

                    dialog.addInputNode(SpecLRE.REL_SUPERORDINATE_LRE.getDisplayTitleSelf(), superordinateLRENewBox);
                    dialog.addCancelEventHandler(event -> {
                        // Resets the pre-filled superordinate so a cancelled dialog leaves nothing
                        // behind.
                        superordinateLRENewBox.refObjectProperty().set(null);
                    });
                    // Writes the chosen superordinate LRE and the selected LR into the new object.
                    dialog.addResultModifier(vpop -> vpop.setField(SpecLRE.REL_SUPERORDINATE_LRE,
                            superordinateLRENewBox.refObjectProperty().get()));
                    dialog.addResultModifier(vpop -> vpop.setField(SpecLRE.REL_PARENT_LR,
                            selectedLR.get()));

                    return dialog;
                    });

            }

        };
        // Places the nested LRE view in a details box with the parent relation's context buttons.
        addDetailsBox(DataUtils.getObjectClassPlural(SpecLRE.REL_PARENT_LR.getSelf()),
                getContextButtons(SpecLRE.REL_PARENT_LR),
                assignedLREView,
                true);

        // The import is built with the stored config and the LRE schema.
        LPlanCSVImport lreCSVImport = new LPlanCSVImport(config, ImportQuery.ImportCsv.Schema.LRE);
        addDetailsBox("Import", lreCSVImport, true);
    }

}
