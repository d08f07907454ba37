/*
 * Declares the single relation of object class VRE, from VRE to VR, as a public constant backed by
 * a private single-constant enum. No fields are declared.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecVRE {

	/*****************************************************************
	 * Relations specific to VRE
	 */

	public static final MetaRelation REL_PARENT_VR = RelationParentVR.ParentVR;

	private enum RelationParentVR implements MetaRelation {
		ParentVR;

		@Override
		public String getName() {
			return "REL_VRE_PARENT_VR";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VRE;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VR;
		}

		@Override
		public MetaRelation.Cardinality getCardinalitySelf() {
			// VRE is OneMandatory toward VR, and VR is Many toward VRE. This is the same pair used
			// by the VPAN and VPNR relations.
			return MetaRelation.Cardinality.OneMandatory;
		}

		@Override
		public MetaRelation.Cardinality getCardinalityOther() {
			return MetaRelation.Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Gehört zu Vorschriftenregister";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Vorschriftenregistereinträge";
		}
	}

}
