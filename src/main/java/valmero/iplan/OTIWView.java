/*
 * Builds the editing view for OTIW objects on top of GeneralVPlanObjectView. The list comes from a
 * catalog that tracks each object's REL_PARENT_OTI relation. initialize then adds a details row
 * for picking the parent OTI and makes the new-object dialog ask for it too.
 */
package valmero.iplan;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;

import javafx.scene.control.Label;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecOTIW;

public class OTIWView extends GeneralVPlanObjectView {

  public static class OTIWCatalog extends VPlanObjectCatalog {

    public OTIWCatalog() {
      super(ObjectClass.OTIW);

      addTrackedRelations(SpecOTIW.REL_PARENT_OTI.grvSelf());

    }
  }

  public OTIWView() {
    super(new OTIWCatalog(), ObjectClass.OTIW, "Neuer " + ObjectClass.OTIW.getDisplayName(), ObjectClass.OTIW.getDisplayName() + " löschen");
  }

  @Override
  protected void initialize() {
    super.initialize();

    // The details reference box below reads and writes the parent relation of whichever OTIW is
    // selected here.
    VPlanObjectProperty selectedOTIW = getViewModelCatalog().selectedItemProperty();

    // The OTI catalog must be stored before the reference box is built, because the box reads it
    // back from relationFieldCatalogs by this same key.
    relationFieldCatalogs.put(SpecOTIW.REL_PARENT_OTI.grvSelf(), new VPlanObjectCatalog(ObjectClass.OTI));

    DetailsGridPane otiwDetails = getVbxObjectDetails().getDetailsGrid();

    otiwDetails.addRow(new Label(SpecOTIW.REL_PARENT_OTI.getDisplayTitleSelf()), RefObjectBox
        .createRefObjBox(relationFieldCatalogs.get(SpecOTIW.REL_PARENT_OTI.grvSelf()), selectedOTIW, SpecOTIW.REL_PARENT_OTI,
            ObjectClass.OTI.getDisplayName() + " wählen", "Objekttypinformationswerte", this));

    getVPOList().setNewVPODialogInitializer(
        dialog -> dialog.addVPlanObjectChoice(SpecOTIW.REL_PARENT_OTI));

  }
}
