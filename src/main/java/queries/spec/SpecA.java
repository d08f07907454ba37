/*
 * Declares the data field and relation of object class A as private single-constant enums,
 * reachable only through public interface-typed constants. Because the enums implement
 * MetaDataField and MetaRelation, KryoClassWhitelist admits them although they are private.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecA {

    public static final MetaDataField<String> EXAMPLE = FieldExample.Example;
    /**
     * Typed as MetaRelation, so callers reach only the interface and its defaults, such as
     * grvSelf.
     */
    public static final MetaRelation REL_PARENT_AS = RelationParentAS.ParentAS;

    private enum FieldExample implements MetaDataField<String> {

        Example;

        @Override
        public String getName() { // Konvention: <objectClassAbbr>_<dataFieldName>
            return "A_EXAMPLE";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() { 
            return "Beispiel";
        }

    }

    private enum RelationParentAS implements MetaRelation {

        ParentAS;

        @Override
        public String getName() {
            return "REL_A_PARENT_AS";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.A;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.AS;
        }

        @Override
        public Cardinality getCardinalitySelf() {
            // The Self end A has OneMandatory and the Other end AS has Many; grv(ObjectClass.A)
            // resolves to Position.Self.
            return MetaRelation.Cardinality.OneMandatory;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Gehört zu Integrationsszenarium";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugehörende Nachrichtenszenarien";
        }

    }

}
