/*
 * Declares two metadata descriptors for ObjectClass.ANP9, each the single constant of a private
 * enum that code outside can reach only through the public static final aliases OT_XSD and
 * REL_BELONGS_TO_AM. Since each enum is private and has one constant, the alias is the only
 * instance, so callers can compare it by identity and read its name, type and titles from it.
 */
package queries.spec;

import queries.data.FileContainer;
import queries.data.ObjectClass;
import queries.type.CompositeType;
import queries.type.TypeFileContainer;

public class SpecANP9 {

    /**
     * Besides getType, this field also answers getCompositeType, pairing FileContainer with
     * TypeFileContainer._TYPE; no other field in these spec classes overrides that method.
     */
    public static final MetaDataField<FileContainer> OT_XSD = FieldOTXXSD.OTXSD;

    public static final MetaRelation REL_BELONGS_TO_AM = RelationBelongsToAM.BelongsToAM;

    // --- enum ---

    private enum FieldOTXXSD implements MetaDataField<FileContainer> {

        OTXSD;

        @Override
        public String getName() {
            return "ANP9_OT_XSD";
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
            return "XSD-Datei des Objekttyps";
        }
    }

    private enum RelationBelongsToAM implements MetaRelation {

        BelongsToAM;

        @Override
        public String getName() {
            return "REL_ANP9_BELONGS_TO_AM";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.ANP9;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.AM;
        }

        /**
         * Self side OneMandatory and other side One: this is the only relation in these spec
         * classes whose other side is not Many.
         */
        @Override
        public Cardinality getCardinalitySelf() {
            return Cardinality.OneMandatory;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return Cardinality.One;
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
}
