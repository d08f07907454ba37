/*
 * Declares one relation descriptor between TLT and TLA, exposed as a MetaRelation constant. Its
 * private enum reports REL_TLT_ASSIGNED_TLA, Many cardinality on both sides, and labels that both
 * begin with Zugeordnete.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Spezifikation Teilleistungstyp
 */
public class SpecTLT {

	public static final MetaRelation REL_ASSIGNED_TLA = RelationClassifiedTLA.AssignedTLA;


	private enum RelationClassifiedTLA implements MetaRelation {
		AssignedTLA;


		@Override
		public String getName() {
			return "REL_TLT_ASSIGNED_TLA";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.TLT;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.TLA;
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
			return "Zugeordnete Teilleistungsarten";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugeordnete Teilleistungstypen";
		}
	}
}
