/*
 * Sets up the view for ObjectClass.AM objects on top of GeneralVPlanObjectView, with AMCatalog as
 * its list source. The constructor builds the new and delete labels from the class display name.
 * After the base setup, initialize removes the new/delete box from the object list and makes the
 * detail box immutable. It then adds a "Nutzende Organisationen" assignment table whose rows
 * UsedOCatalog loads through REL_USED_AM and REL_USING_O.
 */
package valmero.kplan;

import catalog.VPlanObjectCatalog;

import lpt.GeneralVPlanObjectView;

import model.catalog.RelationObjectUsedObjectsCatalog;

import queries.data.ObjectClass;
import queries.spec.SpecAP6;

/**
 * View für das Objekt-Management
 *
 */
public class AMView extends GeneralVPlanObjectView {

	/**
	 * AM-Catalog
	 *
	 */
	public static class AMCatalog extends VPlanObjectCatalog {
		
		public AMCatalog() {
			super(ObjectClass.AM);
		}
		
	}
	
	/**
	 * Catalog für die verwendenden O's.
	 *
	 */
	public static class UsedOCatalog extends RelationObjectUsedObjectsCatalog {
		
		public UsedOCatalog() {
			super(SpecAP6.REL_USED_AM.grvSelf(), SpecAP6.REL_USING_O.grvSelf());
		};
		
	}
	
	public AMView() {
		super(new AMCatalog(), ObjectClass.AM, "Neues " + ObjectClass.AM.getDisplayName(), ObjectClass.AM.getDisplayName() + " löschen");
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		
		// super.initialize must run first, because the list and its new/delete box exist only
		// after the base setup.
		getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
		
		getVbxObjectDetails().setImmutable();
		
		UsedOCatalog usedOCatalog = new UsedOCatalog();
		addVPOAssignmentTableVPORefObject("Nutzende Organisationen", usedOCatalog, SpecAP6.REL_USING_O.grvSelf());
	}
	
}
