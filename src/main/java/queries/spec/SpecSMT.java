/*
 * Declares two relation descriptors with SMT as the self end, each a public MetaRelation constant
 * backed by a private single-constant enum with a fixed name, end classes, cardinalities and
 * German labels. The parent link to SKT is OneMandatory on the SMT side and Many on the SKT side.
 * The assignment to SMA is Many on both sides.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Spezifikation Softwaremethodentyp
 */
public class SpecSMT {

	public static final MetaRelation REL_PARENT_SKT = RelationParentSKT.ParentSKT;


	private enum RelationParentSKT implements MetaRelation {
		ParentSKT;


		@Override
		public String getName() {
			return "REL_SMT_PARENT_SKT";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.SMT;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.SKT;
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
			return "Softwarekomponententyp";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Softwaremethodentypen";
		}
	}

	/**
	 * Same shape as the SKT-to-SKA assignment in SpecSKT: Many to Many, with a Zugeordnete label
	 * on the self end and a Zugehörende label on the other end.
	 */
	public static final MetaRelation REL_ASSIGNED_SMA = RelationAssignedSMA.AssignedSMA;


	private enum RelationAssignedSMA implements MetaRelation {
		AssignedSMA;


		@Override
		public String getName() {
			return "REL_SMT_ASSIGNED_SMA";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.SMT;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.SMA;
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
			return "Zugeordnete Softwaremethodenarten";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugehörende Softwaremethodentypen";
		}
	}
}
