/*
 * Describes KF objects with five data fields and one relation to K. The fields are a
 * ConfigurationFieldType, a transfer name, a mandatory flag, a default value and a position.
 * SpecKTF declares the same five fields with KTF keys. The two classes differ only in key prefix
 * and in the class their relation targets.
 */
package queries.spec;

import queries.data.ConfigurationFieldType;
import queries.data.ObjectClass;

public class SpecKF {

	/**
	 * getType returns the ConfigurationFieldType class, so this field carries a value of that type
	 * rather than free text.
	 */
	public static final MetaDataField<ConfigurationFieldType> FIELD_TYPE = FieldFieldType.FieldType;

	private static enum FieldFieldType implements MetaDataField<ConfigurationFieldType> {
		FieldType;

		@Override
		public String getName() {
			return "KF_FIELD_TYPE";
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

	public static final MetaDataField<String> TRANSFER_NAME = FieldTransferName.TransferName;

	private static enum FieldTransferName implements MetaDataField<String> {
		TransferName;

		@Override
		public String getName() {
			return "KF_TRANSFER_NAME";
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

	public static final MetaDataField<Boolean> MANDATORY = FieldMandatory.Mandatory;

	private static enum FieldMandatory implements MetaDataField<Boolean> {
		Mandatory;

		@Override
		public String getName() {
			return "KF_MANDATORY";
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
	 * The default value is held as a String regardless of the type stored in FIELD_TYPE; nothing
	 * in this class converts it.
	 */
	public static final MetaDataField<String> DEFAULT_VALUE = FieldDefaultValue.DefaultValue;

	private static enum FieldDefaultValue implements MetaDataField<String> {
		DefaultValue;

		@Override
		public String getName() {
			return "KF_DEFAULT_VALUE";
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
	 * Position is typed Integer, so values compare numerically rather than as text. The class sets
	 * no range or uniqueness for positions.
	 */
	public static final MetaDataField<Integer> POSITION = FieldPosition.Position;

	private static enum FieldPosition implements MetaDataField<Integer> {
		Position;

		@Override
		public String getName() {
			return "KF_POSITION";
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
	 * Each KF has exactly one mandatory K, and a K may have many KF. The constant is named after
	 * its target class, unlike the verb-style names in SpecK.
	 */
	public static final MetaRelation REL_K = RelationK.K;

	private static enum RelationK implements MetaRelation {
		K;

		@Override
		public String getName() {
			return "REL_KF_K";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.KF;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.K;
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
