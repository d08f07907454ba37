/*
 * Defines the JurisdictionType value set and describes ObjectClass.ZP1 through one data field that
 * holds that type and four relations. The field and the relations are private enums with one
 * constant each, implementing MetaDataField or MetaRelation. The public static final constants at
 * the end are the only way to reach them. ZP1 is the self side of every relation here, while
 * SpecZP1O and SpecZP2 each declare a relation whose other side is ZP1.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * The manual specification (documentation) of the data model.
 */
public class SpecZP1 {

	/**
	 * Each constant carries a display title and an abbreviation, and declaration order fixes
	 * ordinal() and the order of values(). This type is distinct from SpecZP2.JurisdictionType, so
	 * the Participant constants of the two enums never compare equal.
	 */
	public enum JurisdictionType {
		ServiceResponsibility("Leistungsverantwortung", "LV"),
		ServiceProvider("Leistungsanbieter", "LA"),
		ObjectionProcessing("Widerspruchsbearbeitung", "WB"),
		Supervision("Fachaufsicht", "FA"),
		LegalSupervision("Rechtsaufsicht", "RA"),
		Participant("Beteiligter", "B");

		private final String title;
		private final String abbreviation;

		private JurisdictionType(String title, String abbreviation) {
			this.title = title;
			this.abbreviation = abbreviation;
		}

		public String getAbbreviation() {
			return abbreviation;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Joins the title and the abbreviation: for example, ServiceResponsibility gives
		 * "Leistungsverantwortung (LV)".
		 */
		@Override
		public String toString() {
			return String.format("%s (%s)", getTitle(), getAbbreviation());
		}

	}

	/**
	 * The constant has the same name as the nested enum type. In type positions such as
	 * Class<JurisdictionType> and JurisdictionType.class, Java resolves the name to
	 * SpecZP1.JurisdictionType, not to this constant.
	 */
	private enum FieldJurisdictionType implements MetaDataField<JurisdictionType> {
		JurisdictionType;

		@Override
		public String getName() {
			return "ZP1_JURISDICTION_TYPE";
		}

		@Override
		public Class<JurisdictionType> getType() {
			return JurisdictionType.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Zuständigkeitsart";
		}
	}

	/**
	 * ToL and BasedOnFR have the same shape: the self side is OneMandatory and the other side
	 * Many.
	 */
	private enum RelationToL implements MetaRelation {
		ToL;

		@Override
		public String getName() {
			return "REL_ZP1_TO_L";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP1;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.L;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.OneMandatory;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Zuständigkeit zu Leistung"; }
		@Override public String getDisplayTitleOther() { return "Zuständigkeiten Fachliche Rolle"; }
	}

	private enum RelationBasedOnFR implements MetaRelation {
		BasedOnFR;

		@Override
		public String getName() {
			return "REL_ZP1_BASED_ON_FR";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP1;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.FR;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.OneMandatory;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Basierend auf Fachlicher Rolle"; }
		@Override public String getDisplayTitleOther() { return "Verwendung in Zuständigkeiten Leistungen"; }
	}

	/**
	 * PossibleGA and PossibleFB are Many on both sides and return the same other-side display
	 * title, so that title alone does not tell the two reverse links apart.
	 */
	private enum RelationPossibleGA implements MetaRelation {
		PossibleGA;

		@Override
		public String getName() {
			return "REL_ZP1_POSSIBLE_GA";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP1;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.GA;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.Many;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Mögliche Gebietsarten"; }
		@Override public String getDisplayTitleOther() { return "Mögliche Verwendung in Zuständigkeiten Leistungen"; }
	}

	private enum RelationPossibleFB implements MetaRelation {
		PossibleFB;

		@Override
		public String getName() {
			return "REL_ZP1_POSSIBLE_FB";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP1;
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

		@Override public String getDisplayTitleSelf() { return "Mögliche Fachliche Begrenzungen"; }
		@Override public String getDisplayTitleOther() { return "Mögliche Verwendung in Zuständigkeiten Leistungen"; }
	}

	public static final MetaDataField<JurisdictionType> JURISDICTION_TYPE = FieldJurisdictionType.JurisdictionType;
	public static final MetaRelation REL_TO_L = RelationToL.ToL;
	public static final MetaRelation REL_BASED_ON_FR = RelationBasedOnFR.BasedOnFR;
	public static final MetaRelation REL_POSSIBLE_GA = RelationPossibleGA.PossibleGA;
	public static final MetaRelation REL_POSSIBLE_FB = RelationPossibleFB.PossibleFB;
}
