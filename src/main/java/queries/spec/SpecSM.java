/*
 * Declares two relation descriptors with SM as the self end, each a public MetaRelation constant
 * backed by a private single-constant enum. The enum returns a fixed name, end classes,
 * cardinalities and German labels. The parent link to SK marks the SM side OneMandatory and the SK
 * side Many, while the assignment to SMT is Many on both sides.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Spezifikation Softwaremethode
 */
public class SpecSM {

	public static final MetaRelation REL_PARENT_SK = RelationParentSK.ParentSK;


	private enum RelationParentSK implements MetaRelation {
		ParentSK;


		@Override
		public String getName() {
			return "REL_SM_PARENT_SK";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.SM;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.SK;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.OneMandatory;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Gehört zu Softwarekomponente";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugehörende Softwaremethoden";
		}
	}

	/**
	 * getDisplayTitleOther returns the same string here and in REL_PARENT_SK. The two relations
	 * differ in getName, the other end class and the self-side cardinality.
	 */
	public static final MetaRelation REL_ASSIGNED_SMT = RelationAssignedSMT.AssignedSMT;


	private enum RelationAssignedSMT implements MetaRelation {
		AssignedSMT;


		@Override
		public String getName() {
			return "REL_SM_ASSIGNED_SMT";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.SM;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.SMT;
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
			return "Zugeordnete Softwaremethodentypen";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugehörende Softwaremethoden";
		}
	}
}
