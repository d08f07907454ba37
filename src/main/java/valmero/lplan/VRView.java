/*
 * Shows VR objects in a list, with a details box listing the VRE objects whose parent-VR relation
 * points at the selected VR. VRCatalog supplies the VR list. VRECatalog ties its parent reference
 * to the selected VR, so the nested VRE view follows the outer selection. New VREs get that parent
 * when the dialog result is built, and the nested view's lock state is copied onto the outer view.
 */
package valmero.lplan;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Arrays;

import javafx.geometry.Orientation;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecL;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecVRE;

import util.ContextInfo;
import util.DataUtils;

public class VRView extends GeneralVPlanObjectView {
	
	public static class VRCatalog extends VPlanObjectCatalog {
		
		public VRCatalog() {
			super(ObjectClass.VR);
		}
		
	}
	
	public static class VRECatalog extends ReferentialVPlanObjectCatalog {
		
		public VRECatalog(VPlanObjectProperty parentVR) {
			super(SpecVRE.REL_PARENT_VR.grvOther());
			addTrackedRelations(SpecVRE.REL_PARENT_VR.grvSelf());
			// Bound rather than set once, so each change of the selected VR's table id re-targets
			// this catalog without rebuilding it.
			parentRefProperty().bind(parentVR.getProperty(SpecVPlanObject.TABLE_ID));
		}
		
	}

	public VRView() {
		super(new VRCatalog(), ObjectClass.VR, "Neues " + ObjectClass.VR.getDisplayName(), ObjectClass.VR.getDisplayName() + " löschen");
	}

	@Override
	protected void initialize() {
		super.initialize();
		
		VPlanObjectProperty selectedVR = getViewModelCatalog().selectedItemProperty();
		
		VPlanObjectCatalog assignedVRECat = new VRECatalog(selectedVR);
		
		VPlanObjectView assignedVREView = new VPlanObjectView(assignedVRECat, ObjectClass.VRE, "Neuer " + ObjectClass.VRE.getDisplayName(), ObjectClass.VRE.getDisplayName() + " Löschen") {

			@Override
			protected void initialize() {
				// One-way copy: a lock change in the nested view is pushed to the outer view, but
				// locking the outer view does not reach back in.
				locked.addListener((obs, o, n) -> VRView.this.locked.set(n));
				
				setOrientation(Orientation.VERTICAL);
				getVPOList().getObjectTable().setMinHeight(150);
				getVPOList().getObjectTable().setPrefHeight(250);
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				setVPOListMinimizeEnabled(true);
				
				addVPOTable(SpecL.REL_ASSIGNED_VRE.grvOther());
				addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecL.REL_ASSIGNED_VRE.grvOther())));
				
				getVPOList().setNewVPODialogInitializer(dialog -> {
					// The dialog passed in is discarded and replaced by a regular dialog for this
					// view's object class.
					dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(getObjectClass());
					// The lambda reads selectedVR only when the modifier runs, so the new VRE's
					// parent is whichever VR is selected at that moment; with nothing selected the
					// field gets whatever get() returns then.
					dialog.addResultModifier(vpop -> vpop.setField(SpecVRE.REL_PARENT_VR, selectedVR.get()));
					return dialog;
				});
			}
			
		};
		addDetailsBox(DataUtils.getObjectClassPlural(SpecVRE.REL_PARENT_VR.getSelf()), getContextButtons(SpecVRE.REL_PARENT_VR), assignedVREView, true);
	}

}
