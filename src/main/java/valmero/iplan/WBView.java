/*
 * Builds the editing view for WB objects. A details row edits the selected WB's REL_PARENT_SK
 * through an SK catalog. Two extra tables list objects linked to the WB through
 * SpecDOA.REL_REFERENCED_WB and SpecWBO.REL_PARENT_WB, and new WBs get a REL_PARENT_SK choice in
 * their dialog.
 */
package valmero.iplan;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;

import javafx.scene.control.Label;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecDOA;
import queries.spec.SpecWB;
import queries.spec.SpecWBO;

import util.DataUtils;

public class WBView extends GeneralVPlanObjectView {

  public static class WBCatalog extends VPlanObjectCatalog {

    public WBCatalog() {
      super(ObjectClass.WB);

      addTrackedRelations(SpecWB.REL_PARENT_SK.grvSelf());

    }
  }

  public WBView() {
    super(new WBCatalog(), ObjectClass.WB, "Neuer " + ObjectClass.WB.getDisplayName(), ObjectClass.WB.getDisplayName() + " löschen");
  }

  @Override
  protected void initialize() {
    super.initialize();

    VPlanObjectProperty selectedWB = getViewModelCatalog().selectedItemProperty();

    // The catalog must be stored before the reference box is created, because the box reads it
    // back by this key.
    relationFieldCatalogs.put(SpecWB.REL_PARENT_SK.grvSelf(), new VPlanObjectCatalog(ObjectClass.SK));

    DetailsGridPane wbDetails = getVbxObjectDetails().getDetailsGrid();

    wbDetails.addRow(new Label(SpecWB.REL_PARENT_SK.getDisplayTitleSelf()), RefObjectBox
        .createRefObjBox(relationFieldCatalogs.get(SpecWB.REL_PARENT_SK.grvSelf()), selectedWB, SpecWB.REL_PARENT_SK,
            ObjectClass.SK.getDisplayName() + " wählen", DataUtils.getObjectClassPlural(ObjectClass.SK), this));

    addVPOTable(SpecDOA.REL_REFERENCED_WB.grvOther());
    // Only this second table gets an explicit title; the first one uses the single-argument
    // addVPOTable.
    addVPOTable(SpecWBO.REL_PARENT_WB.grvOther(), "Zugehörende Wertebereichsoptionen");

    // The plain choice gets no catalog of its own here, unlike WBOView, which passes one from
    // newObjectRelationFieldCatalogs.
    getVPOList().setNewVPODialogInitializer(
        dialog -> dialog.addVPlanObjectChoice(SpecWB.REL_PARENT_SK));

  }
}
