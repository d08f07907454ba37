/*
 * Describes KTF objects with five data fields and one relation to KT. It mirrors SpecKF field for
 * field, with the same types and titles but keys prefixed KTF_. REL_KTF_KT makes each KTF
 * OneMandatory on KT and lets a KT have many KTF. SpecKTFO in turn hangs KTFO objects off each
 * KTF.
 */
package queries.spec;

import queries.data.ConfigurationFieldType;
import queries.data.ObjectClass;

public class SpecKTF {

	public static final MetaDataField<ConfigurationFieldType> FIELD_TYPE = FieldFieldType.FieldType;

	private static enum FieldFieldType implements MetaDataField<ConfigurationFieldType> {
		FieldType;

		@Override
		public String getName() {
			return "KTF_FIELD_TYPE";
		}

		@Override
		public Class<ConfigurationFieldType> getType() {
			return ConfigurationFieldType.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Übertragungsname";
		}
	}

	/**
	 * Only the key separates this field from SpecKF.TRANSFER_NAME, since title and type are
	 * identical. Code that must tell them apart has to use getName or the constant's identity.
	 */
	public static final MetaDataField<String> TRANSFER_NAME = FieldTransferName.TransferName;

	private static enum FieldTransferName implements MetaDataField<String> {
		TransferName;

		@Override
		public String getName() {
			return "KTF_TRANSFER_NAME";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Übertragungsname";
		}
	}

	/**
	 * Boolean rather than a primitive, because a generic type argument must be a reference type.
	 * This class gives no default for an unset flag.
	 */
	public static final MetaDataField<Boolean> MANDATORY = FieldMandatory.Mandatory;

	private static enum FieldMandatory implements MetaDataField<Boolean> {
		Mandatory;

		@Override
		public String getName() {
			return "KTF_MANDATORY";
		}

		@Override
		public Class<Boolean> getType() {
			return Boolean.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Pflichtfeld";
		}
	}

	/**
	 * Stored as a String regardless of FIELD_TYPE; no conversion happens here.
	 */
	public static final MetaDataField<String> DEFAULT_VALUE = FieldDefaultValue.DefaultValue;

	private static enum FieldDefaultValue implements MetaDataField<String> {
		DefaultValue;

		@Override
		public String getName() {
			return "KTF_DEFAULT_VALUE";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Standardwert";
		}
	}

	/**
	 * Integer value; the class imposes no bounds or uniqueness on positions.
	 */
	public static final MetaDataField<Integer> POSITION = FieldPosition.Position;

	private static enum FieldPosition implements MetaDataField<Integer> {
		Position;

		@Override
		public String getName() {
			return "KTF_POSITION";
		}

		@Override
		public Class<Integer> getType() {
			return Integer.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Position";
		}
	}

	/**
	 * Named after its target KT, like REL_K in SpecKF. KTF is the self end, with OneMandatory.
	 */
	public static final MetaRelation REL_KT = RelationKT.KT;

	private static enum RelationKT implements MetaRelation {
		KT;

		@Override
		public String getName() {
			return "REL_KTF_KT";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.KTF;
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
			return "???";
		}

		@Override
		public String getDisplayTitleOther() {
			return "???";
		}
	}

}
