/*
 * Builds the editing view for OT objects, with nested panels that all follow the OT selected in
 * the main list. An OTI catalog filtered by REL_PARENT_OT feeds an embedded OTI view. That view
 * embeds an OTIW view filtered by REL_PARENT_OTI on the selected OTI. A separate read-only OTI
 * view lists the OTIs whose REL_REFERENCED_OT points at the selected OT. Each child catalog binds
 * its parent reference to a selection property and rebuilds its context clause from it, so a new
 * selection refilters the panels. Lock state is passed upward from the OTIW view to the OTI view
 * to this view.
 */
package valmero.iplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.VPlanObjectDisplay;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Arrays;
import java.util.Objects;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.SpecID;
import queries.spec.SpecMP3;
import queries.spec.SpecOT;
import queries.spec.SpecOTI;
import queries.spec.SpecOTIW;
import queries.spec.SpecVPlanObject;

import util.ContextInfo;
import util.DataUtils;

public class OTView extends GeneralVPlanObjectView {

  public static class OTCatalog extends VPlanObjectCatalog {

    public OTCatalog() {
      super(ObjectClass.OT);
    }

  }

  /**
   * Lists the OTI children of whatever OT parentOT holds. A null parentOT is rejected at
   * construction by requireNonNull.
   */
  public static class OTICatalog extends ChildVPlanObjectCatalog {

    public OTICatalog(VPlanObjectProperty parentOT) {
      super(ObjectClass.OTI);

      parentRefProperty().bind(Objects.requireNonNull(parentOT));

      // Recomputed whenever parentRefProperty changes. With no parent TID it yields null instead
      // of a clause; otherwise it yields one criterion requiring REL_PARENT_OT to point at that
      // TID.
      contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
        if (getParentTID() == null) {
          return null;
        }

        ContextCriterion relatedToOT =
            ContextCriterion.builder(SpecOTI.REL_PARENT_OT.grvSelf()).relatedTo(getParentTID())
                .build();

        ContextClause ctx = ContextClause.builder().add(relatedToOT).build();

        return ctx;
      }, parentRefProperty()));

      // These are the fields and relation that the embedded OTI table shows as columns.
      addAdditionalListFields(SpecOTI.CATEGORY1, SpecOTI.CATEGORY2);

      addAllAdditionalListRelations(SpecOTI.REL_REFERENCED_OT.grvSelf());

      addTrackedRelations(SpecOTI.REL_PARENT_OT.grvSelf(), SpecOTI.REL_REFERENCED_OT.grvSelf());
    }

  }

  /**
   * Same pattern as OTICatalog, but it filters on REL_REFERENCED_OT, so it lists OTIs that
   * reference the selected OT rather than those belonging to it.
   */
  public static class OTReferencingOTICatalog extends ChildVPlanObjectCatalog {

    public OTReferencingOTICatalog(VPlanObjectProperty selectedOT) {
      super(ObjectClass.OTI);

      parentRefProperty().bind(Objects.requireNonNull(selectedOT));

      contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
        if (getParentTID() == null) {
          return null;
        }

        ContextCriterion relatedToOT =
            ContextCriterion.builder(SpecOTI.REL_REFERENCED_OT.grvSelf()).relatedTo(getParentTID())
                .build();

        ContextClause ctx = ContextClause.builder().add(relatedToOT).build();

        return ctx;
      }, parentRefProperty()));

      addTrackedRelations(SpecOTI.REL_PARENT_OT.grvSelf());

    }

  }

  /**
   * Lists the OTIW objects whose REL_PARENT_OTI is the OTI held by parentOTI, and rebuilds the
   * criterion when that parent changes.
   */
  public static class OTIWCatalog extends ChildVPlanObjectCatalog {

    public OTIWCatalog(VPlanObjectProperty parentOTI) {
      super(ObjectClass.OTIW);

      parentRefProperty().bind(Objects.requireNonNull(parentOTI));

      contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
        if (getParentTID() == null) {
          return null;
        }

        ContextCriterion relatedToOTI =
            ContextCriterion.builder(SpecOTIW.REL_PARENT_OTI.grvSelf()).relatedTo(getParentTID())
                .build();

        ContextClause ctx = ContextClause.builder().add(relatedToOTI).build();

        return ctx;
      }, parentRefProperty()));

      addTrackedRelations(SpecOTIW.REL_PARENT_OTI.grvSelf());

    }

  }

  /**
   * Unlike the other catalogs, this one binds to the selected OT's TABLE_ID field rather than the
   * whole object. It draws its rows through the other side of SpecID.REL_OT.
   */
  public static class IDsCatalog extends ReferentialVPlanObjectCatalog {

    public IDsCatalog(VPlanObjectProperty selectedOT) {
      super(SpecID.REL_OT.grvOther());

      parentRefProperty().bind(
          Objects.requireNonNull(selectedOT).getProperty(SpecVPlanObject.TABLE_ID));

      addAdditionalListFields(SpecID.DEFINITION_ID_FORMATION, SpecID.VPLAN_OBJECT);
    }

  }

  public OTView() {
    super(new OTCatalog(), ObjectClass.OT, "Neuer " + ObjectClass.OT.getDisplayName(), ObjectClass.OT.getDisplayName() + " löschen");
  }

  @Override
  protected void initialize() {
    super.initialize();

    // Every child catalog created below is fed from this one selection property.
    VPlanObjectProperty selectedOT = getViewModelCatalog().selectedItemProperty();

    VPlanObjectAssignmentTreeTable assignedOATable =
        addVPOAssignmentTable(SpecOT.REL_ASSIGNED_OA.grvSelf());
    assignedOATable.getChildren().remove(assignedOATable.getSearchBar());

    OTICatalog otiCat = new OTICatalog(selectedOT);
    final VPlanObjectView otiView = new VPlanObjectView(otiCat, ObjectClass.OTI, "Neue " + ObjectClass.OTI.getDisplayName(), ObjectClass.OTI.getDisplayName() + " löschen") {

      @Override
      protected void initialize() {
        // propagate the lock state to the enclosing view
        locked.addListener((obs, o, n) -> OTView.this.locked.set(n));
        // Kept in a local so the nested OTIW view can set this OTI view's lock; inside that inner
        // anonymous class, locked names its own field instead.
        BooleanProperty otiLocked = locked;

        setOrientation(Orientation.VERTICAL);

        getVPOList().getObjectTable().setMinHeight(150);
        getVPOList().getObjectTable().setPrefHeight(250);
        getVPOList().getChildren().remove(getVPOList().getContextBox());
        setVPOListMinimizeEnabled(true);
        // The columns are cleared so only the ones added here appear. VPLAN_ID joins the sort
        // order only after its column exists, so that getColumn can find it.
        getVPOList().getObjectTable().getColumns().clear();
        getVPOList().getObjectTable().addColumn(SpecOTI.CATEGORY1);
        getVPOList().getObjectTable().addColumn(SpecOTI.CATEGORY2);
        getVPOList().getObjectTable().addColumn(SpecVPlanObject.VPLAN_ID);
        getVPOList().getObjectTable().getSortOrder().add(
            getVPOList().getObjectTable().getColumn(SpecVPlanObject.VPLAN_ID));
        getVPOList().getObjectTable().addColumn(SpecVPlanObject.USERDEF_ID);
        getVPOList().getObjectTable().addColumn(DataUtils.DISPLAY_TITLE);
        getVPOList().getObjectTable().addColumn(SpecOTI.REL_REFERENCED_OT.grvSelf());

        // Stored before createRefObjBox, which reads it back by the same key.
        relationFieldCatalogs.put(SpecOTI.REL_REFERENCED_OT.grvSelf(), new VPlanObjectCatalog(ObjectClass.OT));

        VPlanObjectProperty selectedOTI = getViewModelCatalog().selectedItemProperty();

        DetailsGridPane otiDetails = getVbxObjectDetails().getDetailsGrid();

        TextField txfCategory1 = new TextField();
        // Edits in the field write into the selected OTI's CATEGORY1 property, and changes to that
        // property show up in the field.
        txfCategory1.textProperty().bindBidirectional(selectedOTI.getProperty(SpecOTI.CATEGORY1));
        otiDetails.addRow(new Label(SpecOTI.CATEGORY1.getDisplayTitle()), txfCategory1);

        TextField txfCategory2 = new TextField();
        txfCategory2.textProperty().bindBidirectional(selectedOTI.getProperty(SpecOTI.CATEGORY2));
        otiDetails.addRow(new Label(SpecOTI.CATEGORY2.getDisplayTitle()), txfCategory2);

        RefObjectBox referencedOTBox =
            RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecOTI.REL_REFERENCED_OT.grvSelf()), selectedOTI, SpecOTI.REL_REFERENCED_OT.grvSelf(), this);

        otiDetails.addRow(new Label(SpecOTI.REL_REFERENCED_OT.getDisplayTitleSelf()),
            referencedOTBox);

        // Registers the context info for the single-relation path REL_REFERENCED_OT as a context
        // source of this view.
        addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays
            .asList(new GeneralRelationView[] {SpecOTI.REL_REFERENCED_OT.grvSelf()})));

        // Nested one level deeper: its catalog follows the OTI selected in this view, not the OT.
        OTIWCatalog otiwCat = new OTIWCatalog(selectedOTI);
        final VPlanObjectView otiwView = new VPlanObjectView(otiwCat, ObjectClass.OTIW, "Neuer " + ObjectClass.OTIW.getDisplayName(), ObjectClass.OTIW.getDisplayName() + " löschen") {

          @Override
          protected void initialize() {
            // Passes lock changes to the OTI view through otiLocked, and that view's own listener
            // passes them on to OTView.
            locked.addListener((obs, o, n) -> otiLocked.set(n));

            setOrientation(Orientation.VERTICAL);

            getVPOList().getObjectTable().setMinHeight(150);
            getVPOList().getObjectTable().setPrefHeight(250);
            getVPOList().getChildren().remove(getVPOList().getContextBox());
            setVPOListMinimizeEnabled(true);

            // The dialog passed in is discarded and a fresh regular one is created. The result
            // modifier reads selectedOTI when it runs, so each new OTIW gets the OTI selected at
            // that moment as its REL_PARENT_OTI.
            getVPOList().setNewVPODialogInitializer(dialog -> {
              dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(getObjectClass());
              dialog.addResultModifier(
                  vpop -> vpop.setField(SpecOTIW.REL_PARENT_OTI, selectedOTI.get()));
              return dialog;
            });
          }
        };
        addDetailsBox(SpecOTIW.REL_PARENT_OTI.getDisplayTitleOther(), otiwView, true);

        // Same pattern one level up: new OTIs get REL_PARENT_OT set to the OT currently selected
        // in the main list.
        getVPOList().setNewVPODialogInitializer(dialog -> {
          dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(getObjectClass());
          dialog.addResultModifier(
              vpop -> vpop.setField(SpecOTI.REL_PARENT_OT, selectedOT.get()));
          return dialog;
        });

      }
    };
    addDetailsBox(SpecOTI.REL_PARENT_OT.getDisplayTitleOther(), getContextButtons(SpecOTI.REL_REFERENCED_OT), otiView, true);

    OTReferencingOTICatalog otReferencingOTICat = new OTReferencingOTICatalog(selectedOT);
    final VPlanObjectView otReferencingOTIView =
        new VPlanObjectView(otReferencingOTICat, ObjectClass.OTI, null, null) {

          @Override
          protected void initialize() {
            setOrientation(Orientation.VERTICAL);

            getVPOList().getChildren().remove(getVPOList().getContextBox());
            // With the new/delete box removed and the details made immutable, this panel can only
            // browse.
            getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());

            getVbxObjectDetails().setImmutable();

            // The relation is added to the catalog's list relations because the first column,
            // inserted next, displays it.
            otReferencingOTICat.addAllAdditionalListRelations(SpecOTI.REL_PARENT_OT.grvSelf());
            getVPOList().getObjectTable().addColumn(0, SpecOTI.REL_PARENT_OT.grvSelf(), "Objekttyp");

            VPlanObjectProperty selectedOTI =
                getViewModelCatalog().selectedItemProperty();

            DetailsGridPane otiDetails = getVbxObjectDetails().getDetailsGrid();

            VPlanObjectDisplay parentOT =
                new VPlanObjectDisplay(selectedOTI.getProperty(SpecOTI.REL_PARENT_OT));

            HBox.setHgrow(parentOT, Priority.ALWAYS);
            // The display grows to fill the row, while the context buttons keep their size, 5
            // apart.
            HBox parentOTBox = new HBox(5, parentOT, getContextButtons(SpecOTI.REL_PARENT_OT));

            otiDetails.addRow(new Label("Objekttyp"), parentOTBox);

            addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays
                .asList(new GeneralRelationView[] {SpecOTI.REL_PARENT_OT.grvSelf()})),
                getContextButtons(SpecOTI.REL_PARENT_OT));
          }

        };
    addDetailsBox(SpecOTI.REL_REFERENCED_OT.getDisplayTitleOther(),
        getContextButtons(SpecOTI.REL_PARENT_OT), otReferencingOTIView, true);

    addVPOTable(SpecMP3.REL_DIRECTORY_OT.grvOther());
    
    // The table follows the selected OT's TABLE_ID through IDsCatalog and is then configured by
    // IDView's shared SETUP_ID_TABLE routine.
    VPlanObjectTreeTableView ids = addVPOTable(new IDsCatalog(selectedOT));
    
    IDView.SETUP_ID_TABLE.accept(ids);
  }
}
