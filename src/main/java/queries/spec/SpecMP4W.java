/*
 * Declares the two relations of ObjectClass.MP4W. One points to the owning MP4 and is mandatory on
 * the MP4W side. The other points to OTIW with One on the MP4W side. The shape matches SpecMP1W
 * and SpecMP2W. Each relation is a private single-constant enum exposed as a public static final
 * MetaRelation.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Specifications:
 * Werte der Metadaten
 */
public class SpecMP4W
{
    //******************************************************************************************************************
    // Relations
    //******************************************************************************************************************

    private enum RelationParentMP4 implements MetaRelation
    {
        /**
         * A single constant keeps REL_PARENT_MP4 a unique, identity-comparable instance.
         */
        ParentMP4;

        @Override
        public String getName()
        {
            return "REL_MP4W_PARENT_MP4";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.MP4W;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.MP4;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // OneMandatory on the MP4W side and Many on the MP4 side.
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
            return "Metadatum";
        }

        @Override
        public String getDisplayTitleOther()
        {
            return "Metadatumswerte";
        }
    }

    /**
     * Metadatum
     */
    public static final MetaRelation REL_PARENT_MP4 = RelationParentMP4.ParentMP4;


    /**
     * Same OTIW target and One/Many cardinalities as the matching relations in SpecMP1W and
     * SpecMP2W, told apart by the REL_MP4W_OTIW key.
     */
    private enum RelationOTIW implements MetaRelation
    {
        OTIW;

        @Override
        public String getName()
        {
            return "REL_MP4W_OTIW";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.MP4W;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.OTIW;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // One, not OneMandatory, on the MP4W side.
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
            return "???";
        }
    }

    /**
     * Objekttypinformationswert
     */
    public static final MetaRelation REL_OTIW = RelationOTIW.OTIW;
}
