/*
 * Declares four metadata field descriptors. Each is a public MetaDataField constant backed by a
 * private single-constant enum, which supplies its SK_-prefixed name, its Java value class and its
 * German display title.
 */
package queries.spec;

import queries.data.FileContainer;
import queries.type.CompositeType;
import queries.type.TypeFileContainer;

/**
 * Spezifikation Softwarekomponente
 */
public class SpecSK {

	/**
	 * Only this field overrides getCompositeType, returning TypeFileContainer._TYPE. The other
	 * three fields take that method from MetaDataField unchanged.
	 */
	public static final MetaDataField<FileContainer> DO_XSD = FieldDOXSD.DOXSD;

	private enum FieldDOXSD implements MetaDataField<FileContainer> {
		DOXSD;

		@Override
		public String getName() {
			return "SK_DO_XSD";
		}

		@Override
		public Class<FileContainer> getType() {
			return FileContainer.class;
		}

		@Override
		public CompositeType<FileContainer> getCompositeType() {
			return TypeFileContainer._TYPE;
		}

		@Override
		public String getDisplayTitle() {
			return "XSD-Datei des Datenobjekts";
		}
	}

	/**
	 * Manufacturer, version numbers and the data-object flag follow the same pattern: an
	 * interface-typed public constant, a private enum and a fixed name string.
	 */
	public static final MetaDataField<String> MANUFACTURER = FieldManufacturer.Manufacturer;


	private enum FieldManufacturer implements MetaDataField<String> {
		Manufacturer;

		@Override
		public String getName() {
			return "SK_MANUFACTURER";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}


		@Override
		public String getDisplayTitle() {
			return "Hersteller";
		}
	}

	public static final MetaDataField<String> VERSION_NUMBERS = FieldVersionNumbers.VersionNumbers;


	private enum FieldVersionNumbers implements MetaDataField<String> {
		VersionNumbers;

		@Override
		public String getName() {
			return "SK_VERSION_NUMBERS";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}


		@Override
		public String getDisplayTitle() {
			return "Versionsnummern";
		}
	}

	/**
	 * Boolean-valued field, so its stored value is a Boolean wrapper and not a primitive.
	 */
	public static final MetaDataField<Boolean> WITH_DATA_OBJECTS = FieldWithDataObjects.WithDataObjects;


	private enum FieldWithDataObjects implements MetaDataField<Boolean> {
		WithDataObjects;

		@Override
		public String getName() {
			return "SK_WITH_DATA_OBJECTS";
		}

		@Override
		public Class<Boolean> getType() {
			return Boolean.class;
		}


		@Override
		public String getDisplayTitle() {
			return "Mit Datenobjekten";
		}
	}
}
