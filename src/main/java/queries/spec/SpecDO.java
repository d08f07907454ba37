/*
 * Holds one String data field and two relations for ObjectClass.DO, each the single constant of a
 * private enum, published only through a public static final alias. The parent relation ties DO to
 * SK with a OneMandatory self side. The base-type relation leads from DO back to DO, so the same
 * class sits on both ends.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Provides {@link MetaDataField}s of enum {@link ObjectClass#DO}.
 * Datenobjekttypen
 */
public class SpecDO {

    /**
     * Stored as a free String under the key DO_DOMAIN; unlike enum-typed fields such as
     * SpecAP4.INVOLVEMENT_TYPE, no fixed set of values is declared for it.
     */
    public static final MetaDataField<String> DOMAIN = FieldDomain.Domain;

    public static final MetaRelation REL_PARENT_SK = RelationParentSK.ParentSK;

    /**
     * Self-referencing relation: getSelf and getOther both return DO, with One on the self side
     * and Many on the other. The titles "Basistyp" and "Abgeleitete Typen" are the only way to
     * tell the two directions apart in display.
     */
    public static final MetaRelation REL_BASE_TYPE_DO = RelationBaseTypeDO.BaseTypeDO;

    // --- enum ---

    private enum FieldDomain implements MetaDataField<String> {

        Domain;

        @Override
        public String getName() {
            return "DO_DOMAIN";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Domäne";
        }
    }

    private enum RelationParentSK implements MetaRelation {

        ParentSK;

        @Override
        public String getName() {
            return "REL_DO_PARENT_SK";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DO;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.SK;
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
            return "Gehört zu Softwarekomponente";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugehörende Datenobjekte";
        }
    }

    private enum RelationBaseTypeDO implements MetaRelation {

        BaseTypeDO;

        @Override
        public String getName() {
            return "REL_DO_BASE_TYPE_DO";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DO;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DO;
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
            return "Basistyp";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Abgeleitete Typen";
        }
    }
}
