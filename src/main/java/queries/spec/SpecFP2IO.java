/*
 * Declares two relation descriptors that start from FP2IO objects, one to FP1IO and one to FP2I.
 * Each is exposed as a public MetaRelation constant backed by a private enum with a single value.
 * Both relations make the FP2IO end OneMandatory and the other end Many. Callers reach them only
 * through the constants, because the enums are private.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecFP2IO {

	/**
	 * The constant is typed as the interface, so the private enum never leaks. Being an enum
	 * constant, it exists once and can be compared by identity.
	 */
	public static final MetaRelation REL_USED_FP1IO = RelationUsedFP1IO.UsedFP1IO;

	private static enum RelationUsedFP1IO implements MetaRelation {
		UsedFP1IO;

		@Override
		public String getName() {
			return "REL_FP2IO_USED_FP1IO";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.FP2IO;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.FP1IO;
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
			return "Genutzte Softwarekomponente";
		}

		@Override
		public String getDisplayTitleOther() {
			return "???";
		}
	}

	public static final MetaRelation REL_USAGE_AS_FP2I = RelationUsageAsFP2I.UsageAsFP2I;

	private static enum RelationUsageAsFP2I implements MetaRelation {
		UsageAsFP2I;

		@Override
		public String getName() {
			return "REL_FP2IO_USAGE_AS_FP2I";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.FP2IO;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.FP2I;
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
			return "Genutzt als Softwarekomponententyp";
		}

		@Override
		public String getDisplayTitleOther() {
			return "???";
		}
	}

}
