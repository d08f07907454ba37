/*
 * Declares one relation descriptor from SKT to SKA, exposed as a MetaRelation constant. Its
 * private single-constant enum fixes the relation name, both end classes, Many cardinality on each
 * side and a German label for each end.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Spezifikation Softwarekomponententyp
 */
public class SpecSKT {

	public static final MetaRelation REL_ASSIGNED_SKA = RelationAssignedSKA.AssignedSKA;


	private enum RelationAssignedSKA implements MetaRelation {
		AssignedSKA;


		@Override
		public String getName() {
			return "REL_SKT_ASSIGNED_SKA";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.SKT;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.SKA;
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
			return "Zugeordnete Softwarekomponentenarten";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugehörende Softwarekomponententypen";
		}
	}
}
