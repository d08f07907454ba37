/*
 * Declares one relation descriptor attaching SMTP objects to an SMT parent, exposed as a
 * MetaRelation constant. Its private enum fixes REL_SMTP_PARENT_SMT, OneMandatory on the SMTP
 * side, Many on the SMT side, and a German label for each end.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Spezifikation Softwaremethodentypparameter
 */
public class SpecSMTP {

	public static final MetaRelation REL_PARENT_SMT = RelationParentSMT.ParentSMT;


	private enum RelationParentSMT implements MetaRelation {
		ParentSMT;


		@Override
		public String getName() {
			return "REL_SMTP_PARENT_SMT";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.SMTP;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.SMT;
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
			return "Gehört zu Softwaremethodentyp";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugehörende Softwaremethodentypparameter";
		}
	}
}
