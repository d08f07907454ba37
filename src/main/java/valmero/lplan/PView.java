/*
 * Defines the view for ObjectClass.P. The main list is shown as a tree built from the
 * superordinate relation. Two SuperordinatePCatalog instances feed the superordinate pickers: one
 * tied to the selected object for the details pane, one tied to a fresh property for the
 * new-object dialog. PCatalog adds an extra search after loading details and records the result in
 * the client-side HAS_ASSIGNMENTS field. Together with the NO_ASSIGNMENTS_TO_PROJECT checkbox,
 * that field decides which of the checkbox and the handled-L table stays editable.
 */
package valmero.lplan;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.vplanobject.VPlanObjectAssignmentTreeTable;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;

import lpt.GeneralVPlanObjectView;

import model.data.ClientMetaDataField;

import queries.base.ListObjectResult;
import queries.data.ObjectClass;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.SpecP;
import queries.spec.SpecVPlanObject;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.DataUtils;
import util.QueryUtils;

public class PView extends GeneralVPlanObjectView {

    public PView() {
        super(new PCatalog(), ObjectClass.P, "Neues " + ObjectClass.P.getDisplayName(),
                ObjectClass.P.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();
        // The hierarchy mapping is used only while the search term is empty and no context clause
        // is set. Typing a search or choosing a context switches the mapping the conditional one
        // uses otherwise.
        getViewModelCatalog().setElementMapping(DataUtils.createConditionalMapping(
                DataUtils.createHierarchyMapping(SpecP.REL_SUPERORDINATE_P),
                getVPOList().getSearchBar().searchTermProperty().isEmpty().and(
                getVPOList().getContextBox().contextClauseProperty().isNull()))
        );
        // The tree already shows this relation, so the column is dropped.
        getVPOList().getObjectTable().removeColumn(SpecP.REL_SUPERORDINATE_P);

        VPlanObjectProperty selectedP = getViewModelCatalog().selectedItemProperty();

        DetailsGridPane pDetails = getVbxObjectDetails().getDetailsGrid();
        // The details picker works against the selected object. The new-object picker gets an
        // empty property, because a new object has no selection of its own.
        relationFieldCatalogs.put(SpecP.REL_SUPERORDINATE_P.grvSelf(), new SuperordinatePCatalog(selectedP));
        newObjectRelationFieldCatalogs.put(SpecP.REL_SUPERORDINATE_P.grvSelf(),
                new SuperordinatePCatalog(new VPlanObjectProperty()));

        CheckBox cbxNoAssignmentsToProject = new CheckBox();
        // Bidirectional binding, so toggling the box writes straight into the selected object's
        // field.
        cbxNoAssignmentsToProject.selectedProperty().bindBidirectional(
                selectedP.getProperty(SpecP.NO_ASSIGNMENTS_TO_PROJECT));
        pDetails.addRow(new Label(SpecP.NO_ASSIGNMENTS_TO_PROJECT.getDisplayTitle()), cbxNoAssignmentsToProject);

        RefObjectBox superordinateP = RefObjectBox.createRefObjBox(
                relationFieldCatalogs.get(SpecP.REL_SUPERORDINATE_P.grvSelf()), selectedP,
                SpecP.REL_SUPERORDINATE_P, ObjectClass.P.getDisplayName() + " wählen",
                DataUtils.getObjectClassPlural(ObjectClass.P), this);
        // The picker dialog shows candidates as a tree too, so the relation column is dropped
        // there as well.
        superordinateP.getDialog().getObjectTable().removeColumn(SpecP.REL_SUPERORDINATE_P);
        superordinateP.getDialog().getViewModelCatalog()
                .setElementMapping(SuperordinatePCatalog.SUPERORDINATE_TREE_MAPPING);
        pDetails.addRow(new Label(SpecP.REL_SUPERORDINATE_P.getDisplayTitleSelf()), superordinateP);

        ChoiceBox<SpecP.ProjectStatus> chbProjectStatus = new ChoiceBox<>(
                FXCollections.observableArrayList(SpecP.ProjectStatus.values()));
        chbProjectStatus.valueProperty().bindBidirectional(selectedP.getProperty(SpecP.PROJECT_STATUS));
        pDetails.addRow(new Label(SpecP.PROJECT_STATUS.getDisplayTitle()), chbProjectStatus);

        VPlanObjectAssignmentTreeTable handledLTable = addVPOAssignmentTable(SpecP.REL_HANDLED_L.grvSelf());
        handledLTable.getChildren().remove(handledLTable.getSearchBar());
        // The handled-L table is disabled while NO_ASSIGNMENTS_TO_PROJECT is set. The checkbox is
        // disabled while HAS_ASSIGNMENTS is true, so each blocks the other.
        handledLTable.disableProperty().bind(selectedP.getProperty(SpecP.NO_ASSIGNMENTS_TO_PROJECT));
        cbxNoAssignmentsToProject.disableProperty().bind(selectedP.getProperty(PCatalog.HAS_ASSIGNMENTS));

        // Separate picker for the new-object dialog, bound to its own catalog and a fresh property
        // so choices there do not touch the selected object.
        RefObjectBox superordinatePNewBox = RefObjectBox.createRefObjBox(
                newObjectRelationFieldCatalogs.get(SpecP.REL_SUPERORDINATE_P.grvSelf()), new VPlanObjectProperty(),
                SpecP.REL_SUPERORDINATE_P, ObjectClass.P.getDisplayName() + " wählen",
                DataUtils.getObjectClassPlural(ObjectClass.P), this);
        superordinatePNewBox.getDialog().getObjectTable().removeColumn(SpecP.REL_SUPERORDINATE_P);
        superordinatePNewBox.getDialog().getViewModelCatalog()
                .setElementMapping(SuperordinatePCatalog.SUPERORDINATE_TREE_MAPPING);
        // Assumes the first child of the new/delete box is the new button. Reordering that box
        // makes this cast fail.
        Button btnNewObject = (Button) getVPOList().getNewDeleteBox().getChildren().get(0);
        EventHandler<ActionEvent> oldNewObjectAction = btnNewObject.getOnAction();
        // Wraps the existing handler. For example, with P "A" selected, the new dialog opens with
        // A already set as superordinate, and only then does the original action run.
        btnNewObject.setOnAction(e -> {
            superordinatePNewBox.refObjectProperty().set(selectedP.get());
            oldNewObjectAction.handle(e);
        });
        // Dialog rows appear in the order of these calls. Cancelling clears the picker so a stale
        // choice does not carry over to the next dialog. The result modifier copies the picker's
        // value into the new object's superordinate field.
        getVPOList().setNewVPODialogInitializer(dialog -> {
            dialog.addField(SpecP.NO_ASSIGNMENTS_TO_PROJECT);
            dialog.addInputNode(SpecP.REL_SUPERORDINATE_P.getDisplayTitleSelf(), superordinatePNewBox);
            dialog.addCancelEventHandler(a -> superordinatePNewBox.refObjectProperty().set(null));
            dialog.addResultModifier(vpop -> vpop.setField(SpecP.REL_SUPERORDINATE_P,
                    superordinatePNewBox.refObjectProperty().get()));
            dialog.addField(SpecP.PROJECT_STATUS);
            return dialog;
        });
    }

    public static class PCatalog extends VPlanObjectCatalog {
        /**
         * Client-side field declared by a lambda that returns only its value type, Boolean.
         */
        private static final ClientMetaDataField<Boolean> HAS_ASSIGNMENTS = () -> {
            return Boolean.class;
        };

        public PCatalog() {
            super(ObjectClass.P);
            // The superordinate relation is tracked and loaded with the list, which the tree
            // mapping needs to build the hierarchy.
            addTrackedRelations(SpecP.REL_SUPERORDINATE_P.grvSelf());
            addAllAdditionalListRelations(SpecP.REL_SUPERORDINATE_P.grvSelf());
        }

        @Override
        protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
            // After the base details load, a search runs for P objects whose TABLE_ID equals this
            // one's and that match both context criteria in ctx.
            VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
            ContextCriterion hasHandledL = ContextCriterion.builder(SpecP.REL_HANDLED_L.grvOther())
                    .modifier(1).build();
            ContextCriterion hasHandledAM = ContextCriterion.builder(SpecP.REL_HANDLED_AM.grvOther())
                    .modifier(1).build();
            ContextCriterion hasInvolvedO = ContextCriterion.builder(SpecP.REL_INVOLVED_O.grvOther())
                    .modifier(1).build();
            ContextClause ctx = ContextClause.builder().add(hasHandledL).add(hasHandledAM).build();
            FieldCriterion isSelected = FieldCriterion.builder().equals(SpecVPlanObject.TABLE_ID,
                    detailedVPOP.getTID()).build();
            FieldClause fld = FieldClause.builder().add(isSelected).build();
            VPlanObjectQuery.Search query = new VPlanObjectQuery.Search(ObjectClass.P)
                    .filterByRelatedObjets(ctx)
                    .filterByFields(fld);
            ListObjectResult result = sender.sendQuery(query);

            // When that search finds no object, HAS_ASSIGNMENTS is set to true. Otherwise the
            // field is left as loaded.
            if (result.getObjects().isEmpty()) {
                detailedVPOP.setField(HAS_ASSIGNMENTS, true);
            }
            return detailedVPOP;
        }
    }

    public static class SuperordinatePCatalog extends VPlanObjectCatalog {
        private static final Function<List<VPlanObjectProperty>, List<TreeItem<VPlanObjectProperty>>>
                SUPERORDINATE_TREE_MAPPING = DataUtils.createHierarchyMapping(SpecP.REL_SUPERORDINATE_P);
        private VPlanObjectProperty selectedP;

        public SuperordinatePCatalog(VPlanObjectProperty selectedP) {
            super(ObjectClass.P);
            // Fails at construction when no property is given, rather than later during a list
            // query.
            this.selectedP = Objects.requireNonNull(selectedP);
            addAllAdditionalListRelations(SpecP.REL_SUPERORDINATE_P.grvSelf());
        }

        @Override
        protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
            // Loads the full list, then hands it with the current selection and the tree mapping
            // to serializeHierarchyCandidates, which produces the list the picker shows.
            List<VPlanObjectProperty> allLREs = super.sendFillListQuery();
            return QueryUtils.serializeHierarchyCandidates(allLREs, selectedP, SUPERORDINATE_TREE_MAPPING);
        }
    }
}
