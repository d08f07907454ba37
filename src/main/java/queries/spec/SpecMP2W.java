/*
 * Declares the two relations of ObjectClass.MP2W. One points to the owning MP2 and is mandatory on
 * the MP2W side. The other points to OTIW with One on the MP2W side. It mirrors SpecMP1W with MP2
 * in place of MP1. Each relation is a private single-constant enum exposed as a public static
 * final MetaRelation.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Specifications:
 * Werte von Metadaten für Dokumententypen
 */
public class SpecMP2W
{
    //******************************************************************************************************************
    // Relations
    //******************************************************************************************************************

    private enum RelationParentMP2 implements MetaRelation
    {
        /**
         * The single constant gives REL_PARENT_MP2 one identity that holds for the life of the
         * JVM.
         */
        ParentMP2;

        @Override
        public String getName()
        {
            return "REL_MP2W_PARENT_MP2";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.MP2W;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.MP2;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // OneMandatory on the MP2W side and Many on the MP2 side.
            return Cardinality.OneMandatory;
        }

        @Override
        public Cardinality getCardinalityOther()
        {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf()
        {
            return "Metadatum Dokumententyp";
        }

        @Override
        public String getDisplayTitleOther()
        {
            return "Metadatumswerte";
        }
    }

    /**
     * Metadatum Dokumententyp
     */
    public static final MetaRelation REL_PARENT_MP2 = RelationParentMP2.ParentMP2;


    /**
     * Same target class and cardinalities as the OTIW relations in SpecMP1W and SpecMP4W; only the
     * REL_MP2W_OTIW key and the self class differ.
     */
    private enum RelationOTIW implements MetaRelation
    {
        OTIW;

        @Override
        public String getName()
        {
            return "REL_MP2W_OTIW";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.MP2W;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.OTIW;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // One rather than OneMandatory on the MP2W side.
            return Cardinality.One;
        }

        @Override
        public Cardinality getCardinalityOther()
        {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf()
        {
            return "Objekttypinformationswert";
        }

        @Override
        public String getDisplayTitleOther()
        {
            return "?";
        }
    }

    /**
     * Objekttypinformationswert
     */
    public static final MetaRelation REL_OTIW = RelationOTIW.OTIW;
}
