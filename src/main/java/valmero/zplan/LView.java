/*
 * Builds a three-level master-detail screen: a read-only list of L objects, a nested ZP1 view
 * driven by the selected L, and inside that a nested ZP1O view driven by the selected ZP1. Each
 * child catalog binds its parent reference to the selected-item property of the level above and
 * derives its search context clause from it, so changing a selection re-scopes the list below. The
 * two UsedObjectsCatalog subclasses fill the assignable G and FB lists for a ZP1O. Each search
 * keeps candidates linked to the parent through its ZP1 and applies a criterion with modifier(1)
 * on the relation the ZP1O already uses. Lock state flows upward from the inner views to the
 * LView, and each creation dialog stamps the parent reference and a derived title onto the new
 * object.
 */
package valmero.zplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Orientation;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;

import lpt.GeneralVPlanObjectView;

import model.catalog.UsedObjectsCatalog;

import queries.base.ListObjectResult;
import queries.base.Query;
import queries.data.ObjectClass;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.SpecG;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecZP1;
import queries.spec.SpecZP1O;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.ContextInfo;
import util.DataUtils;
import util.QueryUtils;

/**
 * Top-level view over L objects; initialize strips the list's new/delete box and makes the details
 * immutable, so L objects are browsed and their children edited here.
 */
public class LView extends GeneralVPlanObjectView{

  /**
   * Catalog for class L with no parent binding or context clause of its own; it backs the
   * top-level list.
   */
  public static class LCatalog extends VPlanObjectCatalog{

    public LCatalog() {
      super(ObjectClass.L);
    }

  }

  /**
   * Catalog of ZP1 objects scoped to the L held by parentL; a null parentL makes requireNonNull
   * throw NullPointerException before any binding is made.
   */
  public static class ZP1Catalog extends ChildVPlanObjectCatalog{

    public ZP1Catalog(VPlanObjectProperty parentL) {
      super(ObjectClass.ZP1);
      // Binding rather than reading the value once lets the catalog follow every later selection
      // change in parentL.
      parentRefProperty().bind(Objects.requireNonNull(parentL));
      // The clause is recomputed whenever parentRefProperty changes: while the parent has no table
      // id it is null, otherwise it holds a single criterion requiring REL_TO_L to relate to that
      // parent id.
      contextClauseProperty().bind(
          Bindings.createObjectBinding(() -> {
            if (getParentTID() == null){
              return null;
            }
            ContextCriterion relatedToL = ContextCriterion.builder(SpecZP1.REL_TO_L.grvSelf())
                .relatedTo(getParentTID())
                .build();
            ContextClause ctx = ContextClause.builder().add(relatedToL).build();
            return ctx;
          }, parentRefProperty())
          );
      // The extra list field and list relation match the two columns the ZP1 table shows in
      // initialize, jurisdiction type and REL_BASED_ON_FR.
      addTrackedRelations(SpecZP1.REL_TO_L.grvSelf(), SpecZP1.REL_BASED_ON_FR.grvSelf());
      addAdditionalListFields(SpecZP1.JURISDICTION_TYPE);
      addAllAdditionalListRelations(SpecZP1.REL_BASED_ON_FR.grvSelf());
    }
  }

  /**
   * Same pattern as ZP1Catalog one level down: ZP1O objects scoped through REL_BELONGS_TO_ZP1 to
   * the ZP1 in parentZP1, with a null clause while that ZP1 has no table id.
   */
  public static class ZP1OCatalog extends ChildVPlanObjectCatalog{

    public ZP1OCatalog(VPlanObjectProperty parentZP1) {
      super(ObjectClass.ZP1O);
      parentRefProperty().bind(Objects.requireNonNull(parentZP1));
      contextClauseProperty().bind(
          Bindings.createObjectBinding(() -> {
            if (getParentTID() == null){
              return null;
            }
            ContextCriterion relatedToZP1 = ContextCriterion.builder(SpecZP1O.REL_BELONGS_TO_ZP1.grvSelf())
                .relatedTo(getParentTID())
                .build();
            ContextClause ctx = ContextClause.builder().add(relatedToZP1).build();
            return ctx;
          }, parentRefProperty())
          );
      // REL_JURISDICTION_OF_O is loaded as a list relation because it is the single column of the
      // ZP1O table in initialize.
      addAllAdditionalListRelations(SpecZP1O.REL_JURISDICTION_OF_O.grvSelf());
      addTrackedRelations(SpecZP1O.REL_BELONGS_TO_ZP1.grvSelf(), SpecZP1O.REL_JURISDICTION_OF_O.grvSelf());
    }
  }

  //TODO maybe test revoking
  //TODO highlighted: Bezirke einsenden
  public static class GOfZP1OCatalog extends UsedObjectsCatalog{ //as UsedObjectsCatalog to filter by parent ZP1O

    /**
     * The parent reference is bound to the TABLE_ID property of the selected ZP1O, not to the
     * object itself, so getParentRef in the query below yields that id.
     */
    public GOfZP1OCatalog(VPlanObjectProperty parentZP1O) {
      super(SpecZP1O.REL_G.grvSelf());
      parentRefProperty().bind(Objects.requireNonNull(parentZP1O).getProperty(SpecVPlanObject.TABLE_ID));
      // REL_PARENT_GA is fetched for each listed G, the same relation the search below starts its
      // chained criterion with.
      addAllAdditionalListRelations(SpecG.REL_PARENT_GA.grvSelf());
    }

    /**
     * Fills the picker of G objects for the parent ZP1O from two criteria: one on the other side
     * of REL_G flagged with modifier(1), and a chained one linking a G to the parent through
     * REL_PARENT_GA, REL_POSSIBLE_GA and REL_BELONGS_TO_ZP1. The result is converted, then extra
     * per-object queries load the additional list relations before the list is returned; a
     * QuerySenderException from the search propagates to the caller.
     */
    @Override
    protected List<VPlanObjectProperty> sendFillAssignableListQuery() throws QuerySenderException {
      ContextCriterion notRelatedToParent = ContextCriterion.builder(SpecZP1O.REL_G.grvOther())
          .relatedTo(getParentRef()).modifier(1).build();
      ContextCriterion relatedToParentsZP1 = ContextCriterion.builder(
          SpecG.REL_PARENT_GA.grvSelf(),
          SpecZP1.REL_POSSIBLE_GA.grvOther(),
          SpecZP1O.REL_BELONGS_TO_ZP1.grvOther()
          ).relatedTo(getParentRef()).build();
      ContextClause ctx = ContextClause.builder().add(notRelatedToParent).add(relatedToParentsZP1).build();
      Query<ListObjectResult> query = new VPlanObjectQuery.Search(ObjectClass.G).filterByRelatedObjets(ctx).addAdditionalFields(getAdditionalListFields());
      ListObjectResult result = sender.sendQuery(query);
      List<VPlanObjectProperty> objects = QueryUtils.convertToVPlanObjectPropertyList(result.getObjects());
      QueryUtils.sendAdditionalListRelationQueries(objects, getAdditionalListRelations());
      return objects;
    }
  }

  /**
   * Counterpart of GOfZP1OCatalog for FB: the same binding to the ZP1O table id, no additional
   * list relations, and a two-step chain REL_POSSIBLE_FB, REL_BELONGS_TO_ZP1 without the GA hop.
   */
  public static class FBOfZP1OCatalog extends UsedObjectsCatalog{ //as UsedObjectsCatalog to filter by parent ZP1O

    public FBOfZP1OCatalog(VPlanObjectProperty parentZP1O) {
      super(SpecZP1O.REL_FB.grvSelf());
      parentRefProperty().bind(Objects.requireNonNull(parentZP1O).getProperty(SpecVPlanObject.TABLE_ID));
    }

    @Override
    protected List<VPlanObjectProperty> sendFillAssignableListQuery() throws QuerySenderException {
      // Both criteria are built from getParentRef, so they use the current ZP1O table id each time
      // the list is filled.
      ContextCriterion notRelatedToParent = ContextCriterion.builder(SpecZP1O.REL_FB.grvOther())
          .relatedTo(getParentRef()).modifier(1).build();
      ContextCriterion relatedToParentsZP1 = ContextCriterion.builder(
          SpecZP1.REL_POSSIBLE_FB.grvOther(),
          SpecZP1O.REL_BELONGS_TO_ZP1.grvOther()
          ).relatedTo(getParentRef()).build();
      ContextClause ctx = ContextClause.builder().add(notRelatedToParent).add(relatedToParentsZP1).build();
      Query<ListObjectResult> query = new VPlanObjectQuery.Search(ObjectClass.FB).filterByRelatedObjets(ctx).addAdditionalFields(getAdditionalListFields());
      ListObjectResult result = sender.sendQuery(query);
      List<VPlanObjectProperty> objects = QueryUtils.convertToVPlanObjectPropertyList(result.getObjects());
      QueryUtils.sendAdditionalListRelationQueries(objects, getAdditionalListRelations());
      return objects;
    }
  }


  //TODO move config for Imports to distTree
  //TODO optional: change context for TableViews to allow backendFiltering
  //TODO differentiate L_1_query?

  public LView() {
    // L objects get no new or delete labels; initialize also removes the new/delete box from the L
    // list.
    super(new LCatalog(), ObjectClass.L, null, null);
  }

  /**
   * Calls super.initialize first so the inherited list and details pane exist before they are
   * altered, then nests the ZP1 view, whose own initialize nests the ZP1O view.
   */
  @Override
  protected void initialize() {
    super.initialize();
    // Removing the box leaves the L list without create and delete controls.
    getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());

    // L fields cannot be edited here; only the nested views below change data.
    getVbxObjectDetails().setImmutable();

    // selectedL is read both by the ZP1 catalog and by the ZP1 creation dialog, tying the middle
    // level to the current L.
    final VPlanObjectProperty selectedL = getViewModelCatalog().selectedItemProperty();
    final ZP1Catalog zp1Cat = new ZP1Catalog(selectedL);
    final VPlanObjectView zp1View = new VPlanObjectView(zp1Cat,
        ObjectClass.ZP1,
        "Neue " + ObjectClass.ZP1.getDisplayName(),
        ObjectClass.ZP1.getDisplayName() + " löschen") {

      @Override
      protected void initialize() {
        // Mirrors this view's lock into the enclosing LView; the ZP1O view does the same into
        // zp1Locked, so a lock at the lowest level reaches the top.
        locked.addListener((obs, o, n) -> LView.this.locked.set(n));
        // Kept in a local because inside the anonymous ZP1O view the name locked refers to that
        // view's own field.
        final BooleanProperty zp1Locked = this.locked;
        this.setOrientation(Orientation.VERTICAL);
        getVPOList().getObjectTable().setMinHeight(150);
        getVPOList().getObjectTable().setPrefHeight(250);
        getVPOList().getChildren().remove(getVPOList().getContextBox());
        getVPOList().getChildren().remove(getVPOList().getSearchBar());
        // Default columns are dropped and replaced with jurisdiction type and the FR relation, and
        // the table is sorted by jurisdiction type.
        getVPOList().getObjectTable().getColumns().clear();
        getVPOList().getObjectTable().addColumn(SpecZP1.JURISDICTION_TYPE);
        getVPOList().getObjectTable().addColumn(SpecZP1.REL_BASED_ON_FR.grvSelf(), "Fachliche Rolle");
        getVPOList().getObjectTable().getSortOrder().add(getVPOList().getObjectTable().getColumn(SpecZP1.JURISDICTION_TYPE));
        getVbxObjectDetails().setReduced();
        this.setVPOListMinimizeEnabled(true);

        // The FR catalog must be registered before createRefObjBox reads it back from
        // relationFieldCatalogs; reversing these lines would hand the box a missing catalog.
        relationFieldCatalogs.put(SpecZP1.REL_BASED_ON_FR.grvSelf(), new VPlanObjectCatalog(ObjectClass.FR));
        final DetailsGridPane zp1Details = this.getVbxObjectDetails().getDetailsGrid();
        final VPlanObjectProperty selectedZP1 = this.getViewModelCatalog().selectedItemProperty();

        // The choice box lists every JurisdictionType constant and is bound both ways to the
        // selected ZP1's field, so a pick writes to the model and a new selection updates the box.
        final ChoiceBox<SpecZP1.JurisdictionType> chbResponsibilityType = new ChoiceBox<>(FXCollections.observableArrayList(SpecZP1.JurisdictionType.values()));
        zp1Details.addRow(new Label(SpecZP1.JURISDICTION_TYPE.getDisplayTitle()), chbResponsibilityType);
        chbResponsibilityType.valueProperty().bindBidirectional(selectedZP1.getProperty(SpecZP1.JURISDICTION_TYPE));

        final RefObjectBox usedFRBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecZP1.REL_BASED_ON_FR.grvSelf()), selectedZP1, SpecZP1.REL_BASED_ON_FR.grvSelf());
        zp1Details.addRow(new Label("Fachliche Rolle"), usedFRBox);
        usedFRBox.getChildren().add(getContextButtons(SpecZP1.REL_BASED_ON_FR));
        // The context path starts with the other side of REL_TO_L and ends in the ZP1 relation;
        // the GA, FB and O registrations below follow the same pattern, the O one going one level
        // deeper through REL_BELONGS_TO_ZP1.
        LView.this.addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecZP1.REL_TO_L.grvOther(), SpecZP1.REL_BASED_ON_FR.grvSelf())), getContextButtons(SpecZP1.REL_BASED_ON_FR));

        // Possible GA and FB are edited in assignment tables keyed by their relations, each with
        // its search bar removed.
        final VPlanObjectAssignmentTreeTable possibleGATable = addVPOAssignmentTable(SpecZP1.REL_POSSIBLE_GA.grvSelf());
        possibleGATable.getChildren().remove(possibleGATable.getSearchBar());
        LView.this.addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecZP1.REL_TO_L.grvOther(), SpecZP1.REL_POSSIBLE_GA.grvSelf())), getContextButtons(SpecZP1.REL_POSSIBLE_GA));
        final VPlanObjectAssignmentTreeTable possibleFBTable = addVPOAssignmentTable(SpecZP1.REL_POSSIBLE_FB.grvSelf());
        possibleFBTable.getChildren().remove(possibleFBTable.getSearchBar());
        LView.this.addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecZP1.REL_TO_L.grvOther(), SpecZP1.REL_POSSIBLE_FB.grvSelf())), getContextButtons(SpecZP1.REL_POSSIBLE_FB));

        // Scoped to selectedZP1, so its context clause becomes null whenever the selected ZP1 has
        // no table id.
        final ZP1OCatalog zp1oCat = new ZP1OCatalog(selectedZP1);
        final VPlanObjectView zp1oView = new VPlanObjectView(zp1oCat,
            ObjectClass.ZP1O,
            "Neue Zuständigkeit Organisation",
            "Zuständigkeit Organisation löschen") {
          @Override
          protected void initialize() {
            locked.addListener((obs, o, n) -> zp1Locked.set(n));
            this.setOrientation(Orientation.VERTICAL);
            getVPOList().getObjectTable().setMinHeight(150);
            getVPOList().getObjectTable().setPrefHeight(250);
            getVPOList().getChildren().remove(getVPOList().getContextBox());
            getVPOList().getObjectTable().getColumns().clear();
            getVPOList().getObjectTable().addColumn(SpecZP1O.REL_JURISDICTION_OF_O.grvSelf());
            getVbxObjectDetails().setReduced();
            this.setVPOListMinimizeEnabled(true);

            // As with FR above, the O catalog is stored before the box that reads it is created.
            relationFieldCatalogs.put(SpecZP1O.REL_JURISDICTION_OF_O.grvSelf(), new VPlanObjectCatalog(ObjectClass.O));
            final VPlanObjectProperty selectedZP1O = this.getViewModelCatalog().selectedItemProperty();
            final DetailsGridPane zp1oDetails = this.getVbxObjectDetails().getDetailsGrid();

            final RefObjectBox jurisdictionOfOBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecZP1O.REL_JURISDICTION_OF_O.grvSelf()), selectedZP1O, SpecZP1O.REL_JURISDICTION_OF_O.grvSelf(), this);
            zp1oDetails.addRow(new Label("Organisation"), jurisdictionOfOBox);
            LView.this.addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecZP1.REL_TO_L.grvOther(), SpecZP1O.REL_BELONGS_TO_ZP1.grvOther(), SpecZP1O.REL_JURISDICTION_OF_O.grvSelf())),
                getContextButtons(SpecZP1O.REL_JURISDICTION_OF_O));

            // The G and FB assignment tables use the custom catalogs above, so their pickers are
            // filled by the chained ZP1 searches instead of a plain list.
            final GOfZP1OCatalog gOfZP1OCat = new GOfZP1OCatalog(selectedZP1O);
            final VPlanObjectAssignmentTreeTable gOfZP1OTable = addVPOAssignmentTable("Räumliche Begrenzung (Gebiete)", gOfZP1OCat, SpecZP1O.REL_G.grvSelf());
            gOfZP1OTable.getChildren().remove(gOfZP1OTable.getSearchBar());

            final FBOfZP1OCatalog fbOfZP1OCat = new FBOfZP1OCatalog(selectedZP1O);
            final VPlanObjectAssignmentTreeTable fbOfZP1OTable = addVPOAssignmentTable("Fachliche Begrenzung", fbOfZP1OCat, SpecZP1O.REL_FB.grvSelf());
            fbOfZP1OTable.getChildren().remove(fbOfZP1OTable.getSearchBar());

            // The ZP1O creation dialog asks for an organisation, sets REL_BELONGS_TO_ZP1 to the
            // selected ZP1, then builds the title from the VPlan ids of that ZP1 and the chosen O.
            getVPOList().setNewVPODialogInitializer(dialog -> {
              dialog = new NewVPlanObjectDialog(ObjectClass.ZP1O);
              dialog.addVPlanObjectChoice("Organisation", SpecZP1O.REL_JURISDICTION_OF_O);
              dialog.addResultModifier(v -> v.setField(SpecZP1O.REL_BELONGS_TO_ZP1, selectedZP1.get()));
              dialog.addResultModifier(vpop -> vpop.setTitle(DataUtils.getZP1OTitle(
                  selectedZP1.getVPlanID(), vpop.getField(SpecZP1O.REL_JURISDICTION_OF_O).getVplanID())));
              return dialog;
            });
          }
        };
        // The ZP1O view becomes a details box of the ZP1 view, headed by the O relation's context
        // buttons.
        addDetailsBox("Zuständige Organisationen", getContextButtons(SpecZP1O.REL_JURISDICTION_OF_O), zp1oView, true);
        LView.this.addContextRelationForSource(
            ContextInfo.CONTEXTS.get(Arrays.asList(SpecZP1.REL_TO_L.grvOther(), SpecZP1O.REL_BELONGS_TO_ZP1.grvOther(), SpecZP1O.REL_JURISDICTION_OF_O.grvSelf())),
            getContextButtons(SpecZP1O.REL_JURISDICTION_OF_O));

        // The ZP1 creation dialog asks for jurisdiction type and FR, links the new ZP1 to the
        // selected L through REL_TO_L, and titles it from the VPlan ids of that L and the chosen
        // FR.
        getVPOList().setNewVPODialogInitializer(dialog -> {
          dialog = new NewVPlanObjectDialog(ObjectClass.ZP1);
          dialog.addField(SpecZP1.JURISDICTION_TYPE);
          dialog.addVPlanObjectChoice("Fachliche Rolle", SpecZP1.REL_BASED_ON_FR);
          dialog.addResultModifier(v -> v.setField(SpecZP1.REL_TO_L, selectedL.get()));
          dialog.addResultModifier(vpop -> vpop.setTitle(DataUtils.getZP1Title(
              selectedL.getVPlanID(), vpop.getField(SpecZP1.REL_BASED_ON_FR).getVplanID())));
          return dialog;
        });
      };
    };
    // The whole ZP1 hierarchy sits in one details box of the L view, headed by the FR context
    // buttons.
    addDetailsBox("Zuständigkeiten", getContextButtons(SpecZP1.REL_BASED_ON_FR), zp1View, true);
  }

}
