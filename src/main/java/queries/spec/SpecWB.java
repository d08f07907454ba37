/*
 * Declares one String data field and two relations for ObjectClass.WB. Each is a private enum with
 * one constant that implements MetaDataField or MetaRelation, exposed through public static final
 * constants typed as those interfaces. Every getter returns a fixed value, so the constants hold
 * no state of their own.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * The manual specification (documentation) of the data model.
 */
public class SpecWB {

	/**
	 * getType returns String.class, which matches the MetaDataField<String> type argument that
	 * DOMAIN is declared with.
	 */
	private enum FieldDomain implements MetaDataField<String> {
		Domain;

		@Override
		public String getName() {
			return "DO_DOMAIN";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Domäne";
		}
	}

	private enum RelationParentSK implements MetaRelation {
		ParentSK;

		@Override
		public String getName() {
			return "REL_WB_PARENT_SK";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.WB;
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

		@Override public String getDisplayTitleSelf() { return "Gehört zu Softwarekomponente"; }
		@Override public String getDisplayTitleOther() { return "Zugehörende Wertebereiche"; }
	}

	/**
	 * Self and other are both WB, so this one relation connects WB objects to other WB objects.
	 * Its self side uses Cardinality.One, not the OneMandatory that ParentSK uses.
	 */
	private enum RelationBaseTypeWB implements MetaRelation {
		BaseTypeWB;

		@Override
		public String getName() {
			return "REL_WB_BASE_TYPE_WB";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.WB;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.WB;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.One;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Basistyp"; }
		@Override public String getDisplayTitleOther() { return "Kindtypen"; }
	}

	public static final MetaDataField<String> DOMAIN = FieldDomain.Domain;
	public static final MetaRelation REL_PARENT_SK = RelationParentSK.ParentSK;
	public static final MetaRelation REL_BASE_TYPE_WB = RelationBaseTypeWB.BaseTypeWB;
}
