/*
 * Defines three String fields for the FD object class: manufacturer, version numbers and source
 * references. It declares no relations, so it does not import ObjectClass. Each field is a private
 * single-constant enum exposed as a public MetaDataField<String>, and every method returns a fixed
 * value.
 */
package queries.spec;

public class SpecFD {
    public static final MetaDataField<String> MANUFACTURER = FieldManufacturer.Manufacturer;
    /**
     * Version numbers are held as a single String rather than a numeric or list type. Any
     * structure inside that string is not parsed here.
     */
    public static final MetaDataField<String> VERSION_NUMBERS = FieldVersionNumbers.VersionNumbers;
    public static final MetaDataField<String> SOURCE_REFERENCES = FieldSourceReferences.SourceReferences;

    private enum FieldManufacturer implements MetaDataField<String> {
        Manufacturer;

        FieldManufacturer() {}

        @Override
        public String getName() {
            // Keys use the FD_ prefix, as in FD_MANUFACTURER, FD_VERSION_NUMBERS and
            // FD_SOURCE_REFERENCES.
            return "FD_MANUFACTURER";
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

    private enum FieldVersionNumbers implements MetaDataField<String> {
        VersionNumbers;

        FieldVersionNumbers() {}

        @Override
        public String getName() {
            return "FD_VERSION_NUMBERS";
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

    private enum FieldSourceReferences implements MetaDataField<String> {
        SourceReferences;

        FieldSourceReferences() {}

        @Override
        public String getName() {
            // Source references are also one String field, with no separate type for the
            // references.
            return "FD_SOURCE_REFERENCES";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Quellverweise";
        }
    }
}
