/*
 * Builds the LRI screen: a list of LRIs whose details area holds a nested view of the LRIEs
 * belonging to the selected LRI, plus a CSV import for LRIEs. The outer list's selected-item
 * property is the shared state: LRIECatalog follows its table id, both SuperordinateLRIECatalog
 * instances use it as their parent reference, and the new-object dialog writes it into each new
 * LRIE. The nested view shows LRIEs as a tree along the superordinate relation and offers a
 * superordinate picker limited to hierarchy candidates. It also keeps a "no assignment to L" flag
 * and the L assignment table mutually exclusive.
 */
package valmero.lplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.imexport.LPlanCSVImport;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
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

import model.catalog.UsedObjectsCatalog;

import queries.data.ObjectClass;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.SpecLRIE;
import queries.spec.SpecVPlanObject;
import queries.system.ImportQuery;

import sender.QuerySenderException;

import util.ConfigFile;
import util.ContextInfo;
import util.DataUtils;
import util.QueryUtils;

/**
 * View holding all LRI objects.
 * Contains a view for the LRIEs of the selected LRI and a CSV import.
 */
public class LRIView extends GeneralVPlanObjectView {
    /**
     * Set by the constructor and read only in initialize, where it is handed to the LRIE CSV
     * import.
     */
    private ConfigFile config;

    /**
     * Catalog for LRI
     */
    public static class LRICatalog extends VPlanObjectCatalog {

        /**
         * no-args constructor
         */
        public LRICatalog() {
            // Lists objects of class LRI and backs the outer list of this view.
            super(ObjectClass.LRI);
        }
    }

    /**
     * Catalog for the LRIEs of a LRI
     *
     * @see ReferentialVPlanObjectCatalog
     */
    public static class LRIECatalog extends ReferentialVPlanObjectCatalog {
        /**
         * Lists the LRIEs on the other side of the parent-LRI relation, that is, those pointing at
         * the given LRI.
         */
        public LRIECatalog(VPlanObjectProperty parentLRI) {
            super(SpecLRIE.REL_PARENT_LRI.grvOther());

            // Both the parent and the superordinate relations are tracked, since the nested view
            // groups LRIEs along the superordinate relation.
            addTrackedRelations(SpecLRIE.REL_PARENT_LRI.grvSelf(), SpecLRIE.REL_SUPERORDINATE_LRIE.grvSelf());
            // Binding to the table id makes the catalog follow the LRI selection; a null parentLRI
            // fails here with a NullPointerException.
            parentRefProperty().bind(parentLRI.getProperty(SpecVPlanObject.TABLE_ID));
        }
    }

    /**
     * Catalog for the superordinate LRIE of a LRIE
     */
    public static class SuperordinateLRIECatalog extends ChildVPlanObjectCatalog {

        /**
         * maps a list of LRIEs to a tree along the superordinate relation
         */
        private static final Function<List<VPlanObjectProperty>, List<TreeItem<VPlanObjectProperty>>> SUPERORDINATE_TREE_MAPPING = DataUtils.createHierarchyMapping(SpecLRIE.REL_SUPERORDINATE_LRIE);

        /**
         * the currently selected lrie
         */
        private VPlanObjectProperty selectedLRIE;

        /**
         * @param selectedLRI the selected LRI
         * @param selectedLRIE the selected LRIE
         */
        public SuperordinateLRIECatalog(VPlanObjectProperty selectedLRI, VPlanObjectProperty selectedLRIE) {
            super(ObjectClass.LRIE);
            // Unlike LRIECatalog, the parent reference is bound to the whole selected LRI property
            // rather than its table id; null arguments are rejected at once.
            parentRefProperty().bind(Objects.requireNonNull(selectedLRI));
            this.selectedLRIE = Objects.requireNonNull(selectedLRIE);
            // The clause restricts loaded LRIEs to those whose parent-LRI relation points at the
            // current parent. It is rebuilt on every parentRefProperty change and is null while no
            // parent table id is known, for example before any LRI is selected.
            contextClauseProperty().bind(Bindings.createObjectBinding(
                    () -> {
                        if (getParentTID() == null)
                            return null;
                        ContextCriterion relatedToParentLRI = ContextCriterion
                                .builder(SpecLRIE.REL_PARENT_LRI.grvSelf())
                                .relatedTo(getParentTID())
                                .build();
                        ContextClause ctx = ContextClause
                                .builder()
                                .add(relatedToParentLRI)
                                .build();
                        return ctx;
                    }
                    , parentRefProperty()));

            // Loads the superordinate relation with each listed LRIE so the hierarchy mapping used
            // in sendFillListQuery can see every element's parent.
            addAllAdditionalListRelations(SpecLRIE.REL_SUPERORDINATE_LRIE.grvSelf());
        }

        /**
         * reduces the loaded LRIEs to the allowed hierarchy candidates for the selected element
         *
         * @return list of allowed hierarchy candidates
         * @throws QuerySenderException if the query fails
         */
        @Override
        protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
            // Loads every LRIE that passes the parent-LRI context clause set up in the
            // constructor.
            List<VPlanObjectProperty> allLRIEs = super.sendFillListQuery();

            // selectedLRIE is read at query time, so the candidates always match the LRIE selected
            // at that moment; the new-object catalog passes an empty property instead.
            return QueryUtils.serializeHierarchyCandidates(allLRIEs, selectedLRIE, SUPERORDINATE_TREE_MAPPING);
        }
    }

    /**
     * Catalog for the assigned l of a lrie
     *
     * @see UsedObjectsCatalog
     */
    public static class AssignedLCatalog extends UsedObjectsCatalog {
        public AssignedLCatalog(VPlanObjectProperty parentLRIE) {
            super(SpecLRIE.REL_ASSIGNED_L.grvSelf());
            // Follows the given LRIE's table id; a null argument throws before the binding is
            // made.
            parentRefProperty().bind(Objects.requireNonNull(parentLRIE).getProperty(SpecVPlanObject.TABLE_ID));
        }
    }

    /**
     * @param config configuration object
     */
    public LRIView(ConfigFile config) {
        super(new LRICatalog(), ObjectClass.LRI, "Neues " + ObjectClass.LRI.getDisplayName(), ObjectClass.LRI.getDisplayName() + " löschen");
        // Kept for initialize, which runs later and builds the import from it.
        this.config = config;
    }

    @Override
    protected void initialize() {
        super.initialize();

        // Enables rights checks for this view and registers the LRI and LRIE classes and the
        // assigned-L relation with them.
        rightsContext.setDisabled(false);
        rightsContext.register(ObjectClass.LRI);
        rightsContext.register(ObjectClass.LRIE);
        rightsContext.register(SpecLRIE.REL_ASSIGNED_L.grvSelf());

        // This one live property drives the nested catalog, both superordinate catalogs and the
        // parent field of newly created LRIEs.
        VPlanObjectProperty selectedLRI = getViewModelCatalog().selectedItemProperty();

        VPlanObjectCatalog assignedLRIECat = new LRIECatalog(selectedLRI);
        VPlanObjectView assignedLRIEView = new VPlanObjectView(assignedLRIECat, ObjectClass.LRIE, "Neuer " + ObjectClass.LRIE.getDisplayName(), ObjectClass.LRIE.getDisplayName() + " Löschen") {

            @Override
            protected void initialize() {
                // Copies every change of the nested view's locked state onto the outer view's
                // locked property.
                locked.addListener(((observable, oldValue, newValue) -> {
                    LRIView.this.locked.set(newValue);
                }));

                // The superordinate relation must be loaded with the list, or the hierarchy
                // mapping below would have no parent links to build the tree from.
                assignedLRIECat.addAllAdditionalListRelations(SpecLRIE.REL_SUPERORDINATE_LRIE.grvSelf());
                // The superordinate tree mapping applies only while the search term is empty.
                getViewModelCatalog().setElementMapping(
                        DataUtils.createConditionalMapping(
                                DataUtils.createHierarchyMapping(SpecLRIE.REL_SUPERORDINATE_LRIE),
                                getVPOList().getSearchBar().searchTermProperty().isEmpty()
                        )
                );

                setOrientation(Orientation.VERTICAL);

                getVPOList().getObjectTable().setMinHeight(150);
                getVPOList().getObjectTable().setPrefHeight(250);

                // The nested list drops its context box; it is already scoped to the selected LRI.
                getVPOList().getChildren().remove(getVPOList().getContextBox());

                setVPOListMinimizeEnabled(true);

                VPlanObjectProperty selectedLRIE = getViewModelCatalog().selectedItemProperty();
                DetailsGridPane lreDetails = getVbxObjectDetails().getDetailsGrid();

                // The details-field catalog uses the live LRIE selection, so the candidate filter
                // works against the LRIE being edited.
                relationFieldCatalogs.put(
                        SpecLRIE.REL_SUPERORDINATE_LRIE.grvSelf(),
                        new SuperordinateLRIECatalog(selectedLRI, selectedLRIE));

                // A new LRIE has no identity yet, so its candidate catalog gets an empty property
                // as the selected element.
                newObjectRelationFieldCatalogs.put(
                        SpecLRIE.REL_SUPERORDINATE_LRIE.grvSelf(),
                        new SuperordinateLRIECatalog(selectedLRI, new VPlanObjectProperty()));

                CheckBox cbxNoAssignmentToL = new CheckBox();
                // The binding is bidirectional, so ticking the box writes straight into the
                // selected LRIE's field.
                cbxNoAssignmentToL.selectedProperty().bindBidirectional(selectedLRIE.getProperty(SpecLRIE.NO_ASSIGNMENT_TO_L));

                lreDetails.addRow(new Label(SpecLRIE.NO_ASSIGNMENT_TO_L.getDisplayTitle()), cbxNoAssignmentToL);


                RefObjectBox superordinateLRIE = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecLRIE.REL_SUPERORDINATE_LRIE.grvSelf()),
                        selectedLRIE, SpecLRIE.REL_SUPERORDINATE_LRIE, ObjectClass.LRIE.getDisplayName() + " wählen", DataUtils.getObjectClassPlural(ObjectClass.LRIE), this);
                // The picker dialog hides the superordinate column and shows candidates as a tree
                // along that same relation.
                superordinateLRIE.getDialog().getObjectTable().removeColumn(SpecLRIE.REL_SUPERORDINATE_LRIE);
                superordinateLRIE.getDialog().getViewModelCatalog().setElementMapping(SuperordinateLRIECatalog.SUPERORDINATE_TREE_MAPPING);
                lreDetails.addRow(new Label(SpecLRIE.REL_SUPERORDINATE_LRIE.getDisplayTitleSelf()), superordinateLRIE);


                VPlanObjectAssignmentTreeTable assignedLTable = addVPOAssignmentTable(SpecLRIE.REL_ASSIGNED_L.grvSelf());
                assignedLTable.disableProperty().bind(selectedLRIE.getProperty(SpecLRIE.NO_ASSIGNMENT_TO_L));
                cbxNoAssignmentToL.disableProperty().bind(assignedLTable.getViewModelCatalog().getModel().getData().emptyProperty().not());

                // The assignment table loses its search bar.
                assignedLTable.getChildren().remove(assignedLTable.getSearchBar());

                // The context is looked up by a one-element list holding the assigned-L relation.
                addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecLRIE.REL_ASSIGNED_L.grvSelf())));


                /* reference box for the superordinate LRIE in the dialog for new objects */
                RefObjectBox superordinateLRIENewBox = RefObjectBox.createRefObjBox(newObjectRelationFieldCatalogs.get(SpecLRIE.REL_SUPERORDINATE_LRIE.grvSelf()),
                        new VPlanObjectProperty(), SpecLRIE.REL_SUPERORDINATE_LRIE, ObjectClass.LRIE.getDisplayName() + " wählen", DataUtils.getObjectClassPlural(ObjectClass.LRIE), this);
                // Same setup as the details picker: hide the superordinate column and show
                // candidates as a tree.
                superordinateLRIENewBox.getDialog().getObjectTable().removeColumn(SpecLRIE.REL_SUPERORDINATE_LRIE);
                superordinateLRIENewBox.getDialog().getViewModelCatalog().setElementMapping(SuperordinateLRIECatalog.SUPERORDINATE_TREE_MAPPING);

                // Takes the first child of the new/delete box as the "new" button; any other node
                // type there fails the cast with a ClassCastException.
                Button btnNewObject = (Button) getVPOList().getNewDeleteBox().getChildren().get(0);
                // The existing handler is captured so the replacement can run it after
                // pre-filling.
                EventHandler<ActionEvent> oldNewObjectAction = btnNewObject.getOnAction();
                btnNewObject.setOnAction(event -> {
                    // Pre-fills the new-object picker with the selected LRIE, so a new LRIE
                    // defaults to being a child of the current selection. This must happen before
                    // the original handler runs.
                    superordinateLRIENewBox.refObjectProperty().set(selectedLRIE.get());
                    oldNewObjectAction.handle(event);
                });

                // The dialog passed in is ignored; a fresh regular dialog for this object class is
                // built on every call.
                getVPOList().setNewVPODialogInitializer( dialog -> {
                    dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(getObjectClass());
                    dialog.addField(SpecLRIE.NO_ASSIGNMENT_TO_L);

                    dialog.addInputNode(SpecLRIE.REL_SUPERORDINATE_LRIE.getDisplayTitleSelf(), superordinateLRIENewBox);
                    // Clearing on cancel leaves the picker empty for the next dialog.
                    dialog.addCancelEventHandler(event -> {
                        superordinateLRIENewBox.refObjectProperty().set(null);
                    });
                    // The result modifiers copy the chosen superordinate LRIE and the currently
                    // selected LRI into the new object's fields.
                    dialog.addResultModifier(vpop -> vpop.setField(SpecLRIE.REL_SUPERORDINATE_LRIE,
                            superordinateLRIENewBox.refObjectProperty().get()));
                    dialog.addResultModifier(vpop -> vpop.setField(SpecLRIE.REL_PARENT_LRI,
                            selectedLRI.get()));

                    return dialog;
                });

            }
        };
        // The nested LRIE view goes into a details box titled with the plural of the parent
        // relation's self class, with that relation's context buttons.
        addDetailsBox(DataUtils.getObjectClassPlural(SpecLRIE.REL_PARENT_LRI.getSelf()),
                getContextButtons(SpecLRIE.REL_PARENT_LRI),
                assignedLRIEView,
                true);

        // The import is built with the stored config and the LRIE schema.
        LPlanCSVImport lrieCSVImport = new LPlanCSVImport(config, ImportQuery.ImportCsv.Schema.LRIE);
        addDetailsBox("Import", lrieCSVImport, true);
    }
}
