/*
 * Declares the metadata of ANP1I objects with the same pattern as SpecANP1: private
 * single-constant enums implementing MetaDataField or MetaRelation, each published as a public
 * static final interface-typed constant. Nine of its ten fields repeat SpecANP1 fields with
 * identical display titles, but their names start with ANP1I_, so the two sets display alike while
 * staying distinct by name. It has no message type field. Instead it adds a field typed by
 * SpecKT.AdapterType, and its relations link ANP1I to AP4I and to ANP1.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecANP1I {

	/**
	 * This String field's name differs from its SpecANP1 counterpart only in the ANP1I_ prefix.
	 */
	private enum FieldSubjectConfigurationFields implements MetaDataField<String> {
		SubjectConfigurationFields;

		@Override
		public String getName() {
			return "ANP1I_SUBJECT_CONFIGURATION_FIELDS";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Fachkonfigurationsfelder";
		}
	}
	@Deprecated
	public static final MetaDataField<String> SUBJECT_CONFIGURATION_FIELDS = FieldSubjectConfigurationFields.SubjectConfigurationFields;


	/**
	 * Boolean flags follow. Only NO_TRANSFORMATION overrides getDefaultValue; the rest get
	 * whatever MetaDataField supplies.
	 */
	private enum FieldRuleDeterminationByChannel implements MetaDataField<Boolean> {
		RuleDeterminationByChannel;

		@Override
		public String getName() {
			return "ANP1I_RULE_DETERMINATION_BY_CHANNEL";
		}

		@Override
		public Class<Boolean> getType() {
			return Boolean.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Regelermittlung nach Kanal";
		}
	}
	public static final MetaDataField<Boolean> RULE_DETERMINATION_BY_CHANNEL = FieldRuleDeterminationByChannel.RuleDeterminationByChannel;


	private enum FieldInputMessageIsFile implements MetaDataField<Boolean> {
		InputMessageIsFile;

		@Override
		public String getName() {
			return "ANP1I_INPUT_MESSAGE_IS_FILE";
		}

		@Override
		public Class<Boolean> getType() {
			return Boolean.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Eingangsnachricht ist Akte";
		}
	}
	public static final MetaDataField<Boolean> INPUT_MESSAGE_IS_FILE = FieldInputMessageIsFile.InputMessageIsFile;


	private enum FieldFileIsOutputMessage implements MetaDataField<Boolean> {
		FileIsOutputMessage;

		@Override
		public String getName() {
			return "ANP1I_FILE_IS_OUTPUT_MESSAGE";
		}

		@Override
		public Class<Boolean> getType() {
			return Boolean.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Akte ist Ausgangsnachricht";
		}
	}
	public static final MetaDataField<Boolean> FILE_IS_OUTPUT_MESSAGE = FieldFileIsOutputMessage.FileIsOutputMessage;


	private enum FieldCheckInputChannel implements MetaDataField<Boolean> {
		CheckInputChannel;

		@Override
		public String getName() {
			return "ANP1I_CHECK_INPUT_CHANNEL";
		}

		@Override
		public Class<Boolean> getType() {
			return Boolean.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Pr\u00fcfen des Input-Kanals";
		}
	}
	public static final MetaDataField<Boolean> CHECK_INPUT_CHANNEL = FieldCheckInputChannel.CheckInputChannel;


	private enum FieldCheckMessage implements MetaDataField<Boolean> {
		CheckMessage;

		@Override
		public String getName() {
			return "ANP1I_CHECK_MESSAGE";
		}

		@Override
		public Class<Boolean> getType() {
			return Boolean.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Pr\u00fcfen Nachricht";
		}
	}
	public static final MetaDataField<Boolean> CHECK_MESSAGE = FieldCheckMessage.CheckMessage;


	private enum FieldPathToCheckFiles implements MetaDataField<String> {
		PathToCheckFiles;

		@Override
		public String getName() {
			return "ANP1I_PATH_TO_CHECK_FILES";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Pfad zu Pr\u00fcfdateien";
		}
	}
	public static final MetaDataField<String> PATH_TO_CHECK_FILES = FieldPathToCheckFiles.PathToCheckFiles;

	private enum FieldNoTransformation implements MetaDataField<Boolean> {
		NoTransformation;

		@Override
		public String getName() {
			return "ANP1I_NO_TRANSFORMATION";
		}

		@Override
		public Class<Boolean> getType() {
			return Boolean.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Keine Transformation";
		}

		/**
		 * Declares false as this field's default, like NO_TRANSFORMATION in SpecANP1. They are
		 * separate enums, so changing one leaves the other as it is.
		 */
		@Override
		public Boolean getDefaultValue() {
			return false;
		}
	}
	public static final MetaDataField<Boolean> NO_TRANSFORMATION = FieldNoTransformation.NoTransformation;

	/**
	 * Shares its display title with SpecANP1's XPath field. This class, however, declares no
	 * relation from ANP1I to itself like REL_CONTAINED_ANP1 there.
	 */
	private enum FieldXpathToContainedAnp1 implements MetaDataField<String> {
		XpathToContainedAnp1;

		@Override
		public String getName() {
			return "ANP1I_XPATH_TO_CONTAINED_ANP1";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "XPath in Quelle-Containernachricht";
		}
	}
	public static final MetaDataField<String> XPATH_TO_CONTAINED_ANP1 = FieldXpathToContainedAnp1.XpathToContainedAnp1;

	/**
	 * The only field here with no counterpart in SpecANP1. Its value type is the AdapterType
	 * nested in SpecKT, so getType returns that class literal.
	 */
	private enum FieldPossibleAdapterType implements MetaDataField<SpecKT.AdapterType> {
		PossibleAdapterType;

		@Override
		public String getName() {
			return "ANP1I_POSSIBLE_ADAPTER_TYPE";
		}

		@Override
		public Class<SpecKT.AdapterType> getType() {
			return SpecKT.AdapterType.class;
		}

		@Override
		public String getDisplayTitle() {
			return "M\u00f6gliche Adapterart";
		}
	}
	public static final MetaDataField<SpecKT.AdapterType> POSSIBLE_ADAPTER_TYPE = FieldPossibleAdapterType.PossibleAdapterType;


	/**
	 * ANP1I is the self end with OneMandatory and AP4I the other end with Many, the same shape as
	 * BelongsToAP4 in SpecANP1.
	 */
	private enum RelationBelongsToAP4I implements MetaRelation {
		BelongsToAP4I;

		@Override
		public String getName() {
			return "REL_ANP1I_BELONGS_TO_AP4I";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP1I;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.AP4I;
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
			return "?";
		}

		@Override
		public String getDisplayTitleOther() {
			return "?";
		}
	}
	public static final MetaRelation REL_BELONGS_TO_AP4I = RelationBelongsToAP4I.BelongsToAP4I;

	/**
	 * Crosses from ANP1I to ANP1, with OneMandatory on the ANP1I end and Many on the ANP1 end.
	 */
	private enum RelationSupportedANP1 implements MetaRelation {
		SupportedANP1;

		@Override
		public String getName() {
			return "REL_ANP1I_SUPPORTED_ANP1";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP1I;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.ANP1;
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
			return "?";
		}

		@Override
		public String getDisplayTitleOther() {
			return "?";
		}
	}
	public static final MetaRelation REL_SUPPORTED_ANP1 = RelationSupportedANP1.SupportedANP1;


}
