/*
 * Shows objects of class OA through the generic view, then adds a table of the objects on the
 * other side of SpecOT.REL_ASSIGNED_OA.
 */
package valmero.iplan;

import catalog.VPlanObjectCatalog;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecOT;

public class OAView extends GeneralVPlanObjectView{

	public static class OACatalog extends VPlanObjectCatalog{
		public OACatalog(){
			super(ObjectClass.OA);
		}
	};
	
	public OAView() {
		super(new OACatalog(), ObjectClass.OA, "Neue "+ObjectClass.OA.getDisplayName(),
				ObjectClass.OA.getDisplayName()+ " löschen");
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		addVPOTable(SpecOT.REL_ASSIGNED_OA.grvOther());
	}
}
