/*
 * Shows objects of class OTI through the generic view and adds two object type references to the
 * details grid, a parent and a referenced one. Both references pick from their own OT catalogs. A
 * table lists the objects whose REL_PARENT_OTI points here, and the new-object dialog asks for the
 * parent object type.
 */
package valmero.iplan;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;

import javafx.scene.control.Label;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecOTI;
import queries.spec.SpecOTIW;

public class OTIView extends GeneralVPlanObjectView{

	public static class OTICatalog extends VPlanObjectCatalog{
		public OTICatalog(){
			super(ObjectClass.OTI);
			// Both object type relations are tracked by the main list catalog.
			addTrackedRelations(SpecOTI.REL_REFERENCED_OT.grvSelf(), SpecOTI.REL_PARENT_OT.grvSelf());
		}
	}
	
	public OTIView() {
		super(new OTICatalog(), ObjectClass.OTI, "Neue "+ObjectClass.OTI.getDisplayName(),
				ObjectClass.OTI.getDisplayName()+ " löschen");
	}
	
	@Override
	protected void initialize() {		
		super.initialize();
		VPlanObjectProperty selectedOTI = getViewModelCatalog().selectedItemProperty();
		// These catalogs must be registered before the get() calls in createRefObjBox read them
		// back.
		relationFieldCatalogs.put(SpecOTI.REL_PARENT_OT.grvSelf(), new VPlanObjectCatalog(ObjectClass.OT));
		relationFieldCatalogs.put(SpecOTI.REL_REFERENCED_OT.grvSelf(), new VPlanObjectCatalog(ObjectClass.OT));
		DetailsGridPane otiDetails = getVbxObjectDetails().getDetailsGrid();
		otiDetails.addRow(new Label(SpecOTI.REL_PARENT_OT.getDisplayTitleSelf()), 
				RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecOTI.REL_PARENT_OT.grvSelf()), 
				selectedOTI, SpecOTI.REL_PARENT_OT, 
				ObjectClass.OT.getDisplayName()+" wählen", 
				"Objekttypen", this));
		otiDetails.addRow(new Label("Verweis auf Objekttyp"), 
				RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecOTI.REL_REFERENCED_OT.grvSelf()), 
				selectedOTI, SpecOTI.REL_REFERENCED_OT, 
				ObjectClass.OT.getDisplayName()+" wählen", 
				"Objekttypen", this));
		
		addVPOTable(SpecOTIW.REL_PARENT_OTI.grvOther(), "Hat Objekttypinformationswerte");
		
		// New OTI objects get a choice for the parent object type in the creation dialog.
		getVPOList().setNewVPODialogInitializer(dialog -> dialog.addVPlanObjectChoice(SpecOTI.REL_PARENT_OT));
	}
}
