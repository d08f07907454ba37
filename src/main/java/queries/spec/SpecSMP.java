/*
 * Declares one relation descriptor tying SMP objects to an SM parent. It is a MetaRelation
 * constant whose private enum reports REL_SMP_PARENT_SM, OneMandatory on the SMP side, Many on the
 * SM side, and a German label per end.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Spezifikation Softwaremethodenparameter
 */
public class SpecSMP {

	public static final MetaRelation REL_PARENT_SM = RelationParentSM.ParentSM;


	private enum RelationParentSM implements MetaRelation {
		ParentSM;


		@Override
		public String getName() {
			return "REL_SMP_PARENT_SM";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.SMP;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.SM;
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
			return "Gehört zu Softwaremethode";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugehörende Softwaremethodenparameter";
		}
	}
}
