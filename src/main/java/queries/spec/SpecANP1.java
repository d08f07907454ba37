/*
 * Declares the metadata schema for ANP1 objects: a MessageType enum of selectable values, typed
 * data fields, and relations to other object classes. Each field or relation is a private enum
 * with a single constant that implements MetaDataField or MetaRelation. The class publishes that
 * constant through a public static final field typed by the interface, so callers see only the
 * interface and each descriptor exists exactly once. None of these types holds mutable state, and
 * every getter returns a constant, so the order of calls does not matter.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecANP1 {

	/**
	 * Values offered by the MESSAGE_TYPE field. Each constant carries a display title, a short
	 * abbreviation and a description. Declaration order fixes ordinal() and the order of values(),
	 * so reordering the constants changes both.
	 */
	public enum MessageType {
		In("von SKT gesendet", "IN","Nachricht verarbeitet IVB-Akte zu Nicht-IVB-Akte"),
		Out("von SKT empfangen", "OUT", "Nachricht verarbeitet Nicht-IVB-Akte zu IVB-Akte"),
		UdOut("von UD empfangen", "UD-OUT", "???"),
		UdIn("von UD gesendet", "UD-IN", "???"),
		Sub("Unternachricht", "SUB", "Nachricht ist Unternachricht");

		private final String title;
		private final String abbreviation;

		private final String description;


		MessageType(String title, String abbreviation, String description) {
			this.title = title;
			this.abbreviation = abbreviation;
			this.description = description;
		}

		public String getTitle() {
			return title;
		}

		public String getAbbreviation() {
			return abbreviation;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * Joins the title and the abbreviation for display, leaving out the description. For
		 * example, Out renders as "von SKT empfangen (OUT)" and Sub as "Unternachricht (SUB)".
		 */
		@Override
		public String toString() {
			return String.format("%s (%s)", title, abbreviation);
		}
	}

	/**
	 * Describes the field whose values are MessageType constants. Its only constant is also named
	 * MessageType. The type argument and the class literal in getType still mean the nested enum,
	 * because those positions take a type name, not a variable.
	 */
	private enum FieldMessageType implements MetaDataField<MessageType> {
		MessageType;

		@Override
		public String getName() {
			return "ANP1_MESSAGE_TYPE";
		}

		@Override
		public Class<MessageType> getType() {
			return MessageType.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Nachrichtenart";
		}
	}
	/**
	 * Typing this handle as MetaDataField keeps the private enum type hidden, so outside code
	 * depends only on the interface.
	 */
	public static final MetaDataField<MessageType> MESSAGE_TYPE = FieldMessageType.MessageType;


	private enum FieldSubjectConfigurationFields implements MetaDataField<String> {
		SubjectConfigurationFields;

		@Override
		public String getName() {
			return "ANP1_SUBJECT_CONFIGURATION_FIELDS";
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
	@Deprecated public static final MetaDataField<String> SUBJECT_CONFIGURATION_FIELDS = FieldSubjectConfigurationFields.SubjectConfigurationFields;


	/**
	 * Boolean flags follow. Of these, only NO_TRANSFORMATION overrides getDefaultValue; the rest
	 * get whatever MetaDataField itself provides.
	 */
	private enum FieldRuleDeterminationByChannel implements MetaDataField<Boolean> {
		RuleDeterminationByChannel;

		@Override
		public String getName() {
			return "ANP1_RULE_DETERMINATION_BY_CHANNEL";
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
			return "ANP1_INPUT_MESSAGE_IS_FILE";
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
			return "ANP1_FILE_IS_OUTPUT_MESSAGE";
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
			return "ANP1_CHECK_INPUT_CHANNEL";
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
			return "ANP1_CHECK_MESSAGE";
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
			return "ANP1_PATH_TO_CHECK_FILES";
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
			return "ANP1_NO_TRANSFORMATION";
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
		 * Declares false, autoboxed to Boolean, as this field's default value. It is the only
		 * getDefaultValue override in this class.
		 */
		@Override
		public Boolean getDefaultValue() {
			return false;
		}
	}
	public static final MetaDataField<Boolean> NO_TRANSFORMATION = FieldNoTransformation.NoTransformation;

	private enum FieldXpathToContainedAnp1 implements MetaDataField<String> {
		XpathToContainedAnp1;

		@Override
		public String getName() {
			return "ANP1_XPATH_TO_CONTAINED_ANP1";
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
	 * A relation names its own class through getSelf, its target through getOther, and a
	 * cardinality for each end. Here ANP1 is the self end with OneMandatory and AP4 the other end
	 * with Many.
	 */
	private enum RelationBelongsToAP4 implements MetaRelation {
		BelongsToAP4;

		@Override
		public String getName() {
			return "REL_ANP1_BELONGS_TO_AP4";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP1;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.AP4;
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
	public static final MetaRelation REL_BELONGS_TO_AP4 = RelationBelongsToAP4.BelongsToAP4;

	/**
	 * Same shape as BelongsToAP4 but targeting ObjectClass.N. Only the self-side title is filled
	 * in with a German label.
	 */
	private enum RelationPossibleN implements MetaRelation {
		PossibleN;

		@Override
		public String getName() {
			return "REL_ANP1_POSSIBLE_N";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP1;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.N;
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
			return "M\u00f6gliche Nachricht";
		}

		@Override
		public String getDisplayTitleOther() {
			return "?";
		}

	}
	public static final MetaRelation REL_POSSIBLE_N = RelationPossibleN.PossibleN;

	/**
	 * A self-relation: getSelf and getOther both return ANP1. It is the only relation in this
	 * class whose self cardinality is One rather than OneMandatory.
	 */
	private enum RelationContainedANP1 implements MetaRelation {
		ContainedANP1;

		@Override
		public String getName() {
			return "REL_ANP1_CONTAINED_ANP1";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP1;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.ANP1;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.One;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Containernachricht";
		}

		@Override
		public String getDisplayTitleOther() {
			return "?";
		}

	}
	public static final MetaRelation REL_CONTAINED_ANP1 = RelationContainedANP1.ContainedANP1;
}
