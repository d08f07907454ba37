/*
 * Builds the editing view for WBO objects. Their REL_PARENT_WB relation is edited in two places: a
 * details row for the selected WBO and a choice in the new-object dialog. Each place gets its own
 * WB catalog, which also lists each WB's REL_PARENT_SK relation.
 */
package valmero.iplan;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;

import javafx.scene.control.Label;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecWB;
import queries.spec.SpecWBO;

import util.DataUtils;

public class WBOView extends GeneralVPlanObjectView {

  public static class WBOCatalog extends VPlanObjectCatalog {

    public WBOCatalog() {
      super(ObjectClass.WBO);

      addTrackedRelations(SpecWBO.REL_PARENT_WB.grvSelf());

    }
  }

  public WBOView() {
    super(new WBOCatalog(), ObjectClass.WBO, "Neue " + ObjectClass.WBO.getDisplayName(), ObjectClass.WBO.getDisplayName() + " löschen");
  }

  @Override
  protected void initialize() {
    super.initialize();

    VPlanObjectProperty selectedWBO = getViewModelCatalog().selectedItemProperty();

    // Two separate catalogs are built with identical setup, one for the details box and one for
    // the dialog. Each is read back below by the same key from its own map.
    relationFieldCatalogs.put(SpecWBO.REL_PARENT_WB.grvSelf(), new VPlanObjectCatalog(ObjectClass.WB)
      .addAllAdditionalListRelations(SpecWB.REL_PARENT_SK.grvSelf()));
    newObjectRelationFieldCatalogs.put(SpecWBO.REL_PARENT_WB.grvSelf(), new VPlanObjectCatalog(ObjectClass.WB)
      .addAllAdditionalListRelations(SpecWB.REL_PARENT_SK.grvSelf()));

    DetailsGridPane wDetails = getVbxObjectDetails().getDetailsGrid();

    wDetails.addRow(new Label(SpecWBO.REL_PARENT_WB.getDisplayTitleSelf()), RefObjectBox
        .createRefObjBox(relationFieldCatalogs.get(SpecWBO.REL_PARENT_WB.grvSelf()), selectedWBO, SpecWBO.REL_PARENT_WB,
            ObjectClass.WB.getDisplayName() + " wählen", DataUtils.getObjectClassPlural(ObjectClass.WB), this));

    // Unlike OTIWView's plain choice, this one passes an explicit title and the dialog's own
    // catalog from newObjectRelationFieldCatalogs.
    getVPOList().setNewVPODialogInitializer(
        dialog -> dialog.addVPlanObjectChoice(SpecWBO.REL_PARENT_WB.getDisplayTitleSelf(),
            SpecWBO.REL_PARENT_WB, newObjectRelationFieldCatalogs.get(SpecWBO.REL_PARENT_WB.grvSelf())));


  }
}
