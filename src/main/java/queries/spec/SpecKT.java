/*
 * Defines the AdapterType enumeration and two KT data fields: the adapter type itself and a
 * deprecated String field. This class declares no relation; K and KTF point to KT from their own
 * spec classes.
 */
package queries.spec;

public class SpecKT {
	
	public static enum AdapterType {
		In("IN", "Empfangsadapter"),
		Out("OUT", "Sendeadapter"),
		Is("IS", "Interner Adapter"),
		Kp("KP", "Intern Kernprozessor");
		
		private final String title;
		private final String abbreviation;
		
		/**
		 * Constants pass the abbreviation first and the title second, which is the reverse of the
		 * field declaration order. Keep that order when adding a constant.
		 */
		private AdapterType(String abbreviation, String title) {
			this.abbreviation = abbreviation;
			this.title = title;
		}

		public String getAbbreviation() {
			return abbreviation;
		}
		
		public String getTitle() {
			return title;
		}

		/**
		 * Puts the title first; for example, In gives "Empfangsadapter (IN)".
		 */
		@Override
		public String toString() {
			return String.format("%s (%s)", this.title, this.abbreviation);
		}
	}

	public static final MetaDataField<AdapterType> ADAPTER_TYPE = FieldAdapterType.AdapterType;

	private static enum FieldAdapterType implements MetaDataField<AdapterType> {
		AdapterType;

		@Override
		public String getName() {
			return "KT_ADAPTER_TYPE";
		}

		@Override
		public Class<AdapterType> getType() {
			// A class literal takes a type name, so AdapterType.class names the nested enum, not
			// this enum's constant of the same name.
			return AdapterType.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Adapterart";
		}
	}

	@Deprecated
	public static final MetaDataField<String> ADAPTER_CONFIGURATION_FIELDS = FieldAdapterConfigurationFields.AdapterConfigurationFields;

	private static enum FieldAdapterConfigurationFields implements MetaDataField<String> {
		AdapterConfigurationFields;

		@Override
		public String getName() {
			return "KT_ADAPTER_CONFIGURATION_FIELDS";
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

}
