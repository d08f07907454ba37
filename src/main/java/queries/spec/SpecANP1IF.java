/*
 * Declares the metadata of ANP1IF objects, mirroring SpecANP1F field for field with ANP1IF_ names
 * and the same display titles, but relating each ANP1IF to an ANP1I instead of an ANP1. Every
 * descriptor is a private single-constant enum published through a public interface-typed
 * constant. These descriptors are therefore separate objects from their SpecANP1F counterparts,
 * even where titles and value types match.
 */
package queries.spec;

import queries.data.ConfigurationFieldType;
import queries.data.ObjectClass;

public class SpecANP1IF {

	/**
	 * Typed by ConfigurationFieldType like SpecANP1F's field type, but declared as a separate
	 * enum, so the two descriptors are never the same object.
	 */
	private enum FieldFieldType implements MetaDataField<ConfigurationFieldType> {
		FieldType;

		@Override
		public String getName() {
			return "ANP1IF_FIELD_TYPE";
		}

		@Override
		public Class<ConfigurationFieldType> getType() {
			return ConfigurationFieldType.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Feldart";
		}
	}
	public static final MetaDataField<ConfigurationFieldType> FIELD_TYPE = FieldFieldType.FieldType;


	private enum FieldTransferName implements MetaDataField<String> {
		TransferName;

		@Override
		public String getName() {
			return "ANP1IF_TRANSFER_NAME";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "\u00dcbertragungsname";
		}
	}
	public static final MetaDataField<String> TRANSFER_NAME = FieldTransferName.TransferName;


	private enum FieldMandatory implements MetaDataField<Boolean> {
		Mandatory;

		@Override
		public String getName() {
			return "ANP1IF_MANDATORY";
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
	public static final MetaDataField<Boolean> MANDATORY = FieldMandatory.Mandatory;


	/**
	 * A String field stored on ANP1IF objects. It does not override MetaDataField.getDefaultValue,
	 * so the descriptor's own default comes from the interface.
	 */
	private enum FieldDefaultValue implements MetaDataField<String> {
		DefaultValue;

		@Override
		public String getName() {
			return "ANP1IF_DEFAULT_VALUE";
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
	public static final MetaDataField<String> DEFAULT_VALUE = FieldDefaultValue.DefaultValue;


	private enum FieldPosition implements MetaDataField<Integer> {
		Position;

		@Override
		public String getName() {
			return "ANP1IF_POSITION";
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
	public static final MetaDataField<Integer> POSITION = FieldPosition.Position;



	/**
	 * ANP1IF is the self end with OneMandatory and ANP1I the other end with Many. The constant
	 * ANP1I is this enum's only member and is distinct from ObjectClass.ANP1I, which getOther
	 * returns.
	 */
	private enum RelationANP1I implements MetaRelation {
		ANP1I;

		@Override
		public String getName() {
			return "REL_ANP1IF_ANP1I";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP1IF;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.ANP1I;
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
	public static final MetaRelation REL_ANP1I = RelationANP1I.ANP1I;
}
