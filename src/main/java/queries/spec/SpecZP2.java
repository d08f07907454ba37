/*
 * Defines the two-value JurisdictionType used by ZP2 and describes ObjectClass.ZP2 through one
 * data field of that type and two relations. All of them are private enums with one constant each,
 * behind public static final constants. ZP2 is the self side of both relations, and BelongsToZP1
 * ties ZP2 to ZP1 in the same shape as in SpecZP1O but under a different name string.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * The manual specification (documentation) of the data model.
 */
public class SpecZP2 {

	/**
	 * A separate type from SpecZP1.JurisdictionType, even though Participant repeats there with
	 * the same title and abbreviation. The two JURISDICTION_TYPE fields are therefore typed with
	 * different enums.
	 */
	public enum JurisdictionType {
		Conductor("Durchführender", "D"),
		Participant("Beteiligter", "B");

		private final String title;
		private final String abbreviation;

		private JurisdictionType(String title, String abbreviation) {
			this.title = title;
			this.abbreviation = abbreviation;
		}

		public String getTitle() {
			return title;
		}

		public String getAbbreviation() {
			return abbreviation;
		}

		/**
		 * For example, Conductor renders as "Durchführender (D)".
		 */
		@Override
		public String toString() {
			return String.format("%s (%s)", getTitle(), getAbbreviation());
		}
	}

	/**
	 * Has the same display title as in SpecZP1, but a distinct name string, ZP2_JURISDICTION_TYPE,
	 * and a different value type.
	 */
	private enum FieldJurisdictionType implements MetaDataField<JurisdictionType> {
		JurisdictionType;

		@Override
		public String getName() {
			return "ZP2_JURISDICTION_TYPE";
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

	private enum RelationBelongsToZP1 implements MetaRelation {
		BelongsToZP1;

		@Override
		public String getName() {
			return "REL_ZP2_BELONGS_TO_ZP1";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP2;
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

		@Override public String getDisplayTitleSelf() { return "Zuständigkeit Leistung"; }
		@Override public String getDisplayTitleOther() { return "Zuständigkeiten Teilleistungen"; }
	}

	/**
	 * Unlike BelongsToZP1, this relation is Many on both sides.
	 */
	private enum RelationTL implements MetaRelation {
		TL;

		@Override
		public String getName() {
			return "REL_ZP2_TL";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP2;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.TL;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.Many;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Teilleistungen"; }
		@Override public String getDisplayTitleOther() { return "Zuständigkeiten"; }
	}

	public static final MetaDataField<JurisdictionType> JURISDICTION_TYPE = FieldJurisdictionType.JurisdictionType;
	public static final MetaRelation REL_BELONGS_TO_ZP1 = RelationBelongsToZP1.BelongsToZP1;
	public static final MetaRelation REL_TL = RelationTL.TL;
}
