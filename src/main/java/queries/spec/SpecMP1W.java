/*
 * Declares the two relations of ObjectClass.MP1W. One points to the owning MP1 and is mandatory on
 * the MP1W side. The other points to OTIW with One on the MP1W side. Each relation is a private
 * single-constant enum exposed as a public static final MetaRelation.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Specifications:
 * Werte von Metadaten für Leistungen
 */
public class SpecMP1W
{
    //******************************************************************************************************************
    // Relations
    //******************************************************************************************************************

    private enum RelationParentMP1 implements MetaRelation
    {
        /**
         * A single constant keeps REL_PARENT_MP1 a unique instance, so relation checks may use
         * identity.
         */
        ParentMP1;

        @Override
        public String getName()
        {
            return "REL_MP1W_PARENT_MP1";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.MP1W;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.MP1;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // OneMandatory on the MP1W side and Many on the MP1 side.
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
            return "Metadatum Leistung";
        }

        @Override
        public String getDisplayTitleOther()
        {
            return "Metadatumswerte";
        }
    }

    /**
     * Metadatum Leistung
     */
    public static final MetaRelation REL_PARENT_MP1 = RelationParentMP1.ParentMP1;


    /**
     * The same getOther target, ObjectClass.OTIW, and the same One/Many cardinalities appear in
     * SpecMP2W and SpecMP4W under distinct REL_ names.
     */
    private enum RelationOTIW implements MetaRelation
    {
        OTIW;

        @Override
        public String getName()
        {
            return "REL_MP1W_OTIW";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.MP1W;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.OTIW;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // One, not OneMandatory, on the MP1W side of the OTIW link.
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
