/*
 * Defines the metadata for ObjectClass.F: two String fields, an XSD file name and an element name,
 * plus one OneMandatory-to-Many relation to ObjectClass.FD. Each field and relation is a private
 * single-constant enum behind a public constant typed by its interface, and every method returns a
 * fixed value.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecF {
    /**
     * Both fields are typed MetaDataField<String>, so values are plain strings. This class checks
     * neither their format nor whether the named file exists.
     */
    public static final MetaDataField<String> XSD_FILE_NAME = FieldXsdFileName.XsdFileName;
    public static final MetaDataField<String> ELEMENT_NAME = FieldElementName.ElementName;

    private enum FieldXsdFileName implements MetaDataField<String> {
        XsdFileName;

        FieldXsdFileName() {}

        @Override
        public String getName() {
            // Field keys use the F_ prefix. Relation keys use REL_F_, as in REL_F_PARENT_FD below.
            return "F_XSD_FILE_NAME";
        }

        @Override
        public Class<String> getType() {
            // String.class must agree with the generic argument of MetaDataField<String>.
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "XSD-Dateiname";
        }
    }

    private enum FieldElementName implements MetaDataField<String> {
        ElementName;

        FieldElementName() {}

        @Override
        public String getName() {
            return "F_ELEMENT_NAME";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Elementname";
        }
    }

    public static final MetaRelation REL_PARENT_FD = RelationParentFD.ParentFD;

    private enum RelationParentFD implements MetaRelation {
        ParentFD;

        RelationParentFD() {}

        @Override
        public String getName() {
            return "REL_F_PARENT_FD";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.F;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.FD;
        }

        @Override
        public Cardinality getCardinalitySelf() {
            // OneMandatory on the F side paired with Many on the FD side. SpecFD itself declares
            // no relation back to F.
            return Cardinality.OneMandatory;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Gehört zu Formatdefinition";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugehörende Formate";
        }
    }
}
