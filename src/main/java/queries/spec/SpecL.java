/*
 * Declares four relations from L objects, to LRE, VRE, LA and PF, and no data fields. All four are
 * Many on both ends, so an L may link to any number of targets and each target to any number of L
 * objects. Every getDisplayTitleOther returns the same text, so these relations cannot be told
 * apart by that title; getName or the constant itself does that.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecL {

	/**
	 * Each constant is the single value of a private enum, so relations can be compared with ==
	 * and no other instance can be created.
	 */
	public static final MetaRelation REL_ASSIGNED_LRE = RelationAssignedLRE.AssignedLRE;

	private static enum RelationAssignedLRE implements MetaRelation {
		AssignedLRE;

		@Override
		public String getName() {
			return "REL_L_ASSIGNED_LRE";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.L;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.LRE;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			// Many on both sides, so neither end carries the OneMandatory constraint used by the K
			// and KF relations.
			return Cardinality.Many;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Zugeordnete Leistungsregistereinträge";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugeordnete Leistungen";
		}
	}

	public static final MetaRelation REL_ASSIGNED_VRE = RelationAssignedVRE.AssignedVRE;

	private static enum RelationAssignedVRE implements MetaRelation {
		AssignedVRE;

		@Override
		public String getName() {
			return "REL_L_ASSIGNED_VRE";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.L;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VRE;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.Many;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Zugeordnete Vorschriftenregistereinträge";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugeordnete Leistungen";
		}
	}

	/**
	 * Same shape as REL_ASSIGNED_LRE and REL_ASSIGNED_VRE; only the key, target class and self
	 * title change.
	 */
	public static final MetaRelation REL_ASSIGNED_LA = RelationAssignedLA.AssignedLA;

	private static enum RelationAssignedLA implements MetaRelation {
		AssignedLA;

		@Override
		public String getName() {
			return "REL_L_ASSIGNED_LA";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.L;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.LA;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.Many;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Zugeordnete Leistungsarten";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugeordnete Leistungen";
		}
	}

	/**
	 * Another L relation follows this same pattern: a new public constant, a private single-value
	 * enum, and a key with the REL_L_ prefix.
	 */
	public static final MetaRelation REL_ASSIGNED_PF = RelationAssignedPF.AssignedPF;

	private static enum RelationAssignedPF implements MetaRelation {
		AssignedPF;

		@Override
		public String getName() {
			return "REL_L_ASSIGNED_PF";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.L;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.PF;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.Many;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Zugeordnete Politikfelder";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugeordnete Leistungen";
		}
	}

}
