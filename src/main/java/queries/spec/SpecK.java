/*
 * Describes K objects with one deprecated String field and two relations, one to SK and one to KT.
 * Both relations make K the OneMandatory end and the target the Many end, so each K links to one
 * SK and to one KT, while either of those may hold many K.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecK {

	@Deprecated
	public static final MetaDataField<String> ADAPTER_CONFIGURATION_FIELDS = FieldAdapterConfigurationFields.AdapterConfigurationFields;

	private static enum FieldAdapterConfigurationFields implements MetaDataField<String> {
		AdapterConfigurationFields;

		@Override
		public String getName() {
			return "K_ADAPTER_CONFIGURATION_FIELDS";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Adapterkonfigurationsfelder";
		}
	}

	public static final MetaRelation REL_BELONGS_TO_SK = RelationBelongsToSK.BelongsToSK;

	private static enum RelationBelongsToSK implements MetaRelation {
		BelongsToSK;

		@Override
		public String getName() {
			return "REL_K_BELONGS_TO_SK";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.K;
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

		@Override
		public String getDisplayTitleSelf() {
			return "Gehört zu Softwarekomponente";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugehörende Adapter";
		}
	}

	/**
	 * Same shape as REL_BELONGS_TO_SK, differing only in target class, key and titles. A K
	 * therefore belongs to one SK and one KT at once.
	 */
	public static final MetaRelation REL_BELONGS_TO_KT = RelationBelongsToKT.BelongsToKT;

	private static enum RelationBelongsToKT implements MetaRelation {
		BelongsToKT;

		@Override
		public String getName() {
			return "REL_K_BELONGS_TO_KT";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.K;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.KT;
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
			return "Gehört zu Adaptertyp";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugeordnete Adapter";
		}
	}

}
