/*
 * Declares four relations whose self side is ObjectClass.ZP1O. Each is a private enum with one
 * constant that implements MetaRelation, exposed through a public static final constant.
 * BelongsToZP1 and JurisdictionOfO are OneMandatory on the ZP1O side and Many on the other, while
 * G and FB are Many on both sides. BelongsToZP1 points at ZP1, the class that SpecZP1 describes.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * The manual specification (documentation) of the data model.
 */
public class SpecZP1O {

	private enum RelationBelongsToZP1 implements MetaRelation {
		BelongsToZP1;

		@Override
		public String getName() {
			return "REL_ZP1O_BELONGS_TO_ZP1";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP1O;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.ZP1;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.OneMandatory;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Gehört zu Zuständigkeit Leistung Fachliche Rolle"; }
		@Override public String getDisplayTitleOther() { return "Zuständigkeiten von Organisationen"; }
	}

	private enum RelationJurisdictionOfO implements MetaRelation {
		JurisdictionOfO;

		@Override
		public String getName() {
			return "REL_ZP1O_JURISDICTION_OF_O";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP1O;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.O;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.OneMandatory;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Zuständigkeit von Organisation"; }
		@Override public String getDisplayTitleOther() { return "Zuständigkeiten"; }
	}

	/**
	 * Named after the target class alone, as REL_ZP1O_G, unlike the verb-style names of the first
	 * two relations.
	 */
	private enum RelationG implements MetaRelation {
		G;

		@Override
		public String getName() {
			return "REL_ZP1O_G";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP1O;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.G;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.Many;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Räumliche Begrenzung (Gebiete)"; }
		@Override public String getDisplayTitleOther() { return "?"; }
	}

	/**
	 * Targets the same ObjectClass.FB as PossibleFB in SpecZP1, but as a separate relation with
	 * its own name string, REL_ZP1O_FB.
	 */
	private enum RelationFB implements MetaRelation {
		FB;

		@Override
		public String getName() {
			return "REL_ZP1O_FB";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP1O;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.FB;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.Many;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Fachliche Begrenzungen"; }
		@Override public String getDisplayTitleOther() { return "?"; }
	}

	/**
	 * These constants are the only public handles, because code outside this class cannot name the
	 * private enum types.
	 */
	public static final MetaRelation REL_BELONGS_TO_ZP1 = RelationBelongsToZP1.BelongsToZP1;
	public static final MetaRelation REL_JURISDICTION_OF_O = RelationJurisdictionOfO.JurisdictionOfO;
	public static final MetaRelation REL_G = RelationG.G;
	public static final MetaRelation REL_FB = RelationFB.FB;
}
