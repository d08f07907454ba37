/*
 * Declares one Boolean data field and two relations for ObjectClass.LRE. Each is a single-constant
 * private enum reached only through a public static final handle, so callers get typed metadata
 * descriptors instead of raw strings. Every descriptor returns constants: an internal name, a
 * value type or the classes and cardinalities at both ends, and German display titles. There is no
 * mutable or shared state, and no call order is needed.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Specifications:
 * Leistungsregistereinträge
 */
public class SpecLRE
{
    //******************************************************************************************************************
    // Fields
    //******************************************************************************************************************

    private enum FieldNoAssignmentToL implements MetaDataField<Boolean>
    {
        /**
         * A one-constant enum gives a single JVM-wide instance that is serialization-stable and
         * can be compared by identity; NO_ASSIGNMENT_TO_L is that instance, typed as the
         * interface.
         */
        NoAssignmentToL;

        @Override
        public String getName()
        {
            // The LRE_ prefix keeps this key apart from LRIE_NO_ASSIGNMENT_TO_L in SpecLRIE, even
            // though both fields carry the same display title.
            return "LRE_NO_ASSIGNMENT_TO_L";
        }

        @Override
        public Class<Boolean> getType()
        {
            // Returns Class<Boolean> to match the MetaDataField<Boolean> type parameter, so a
            // caller can check or cast a stored value at runtime without an unchecked conversion.
            return Boolean.class;
        }

        @Override
        public String getDisplayTitle()
        {
            return "Keine Zuordnung zur Leistung";
        }
    }

    /**
     * Keine Zuordnung zu einer Leistung
     */
    public static final MetaDataField<Boolean> NO_ASSIGNMENT_TO_L = FieldNoAssignmentToL.NoAssignmentToL;

    //******************************************************************************************************************
    // Relations
    //******************************************************************************************************************

    private enum RelationParentLR implements MetaRelation
    {
        ParentLR;

        @Override
        public String getName()
        {
            return "REL_LRE_PARENT_LR";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.LRE;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.LR;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // Gives OneMandatory on the LRE side and Many on the LR side; of the two LRE
            // relations, only this one uses the mandatory variant.
            return Cardinality.OneMandatory;
        }

        @Override
        public Cardinality getCardinalityOther()
        {
            return Cardinality.Many;
        }

        /**
         * getDisplayTitleSelf and getDisplayTitleOther pair with getSelf and getOther, giving one
         * label for each end of the link.
         */
        @Override
        public String getDisplayTitleSelf()
        {
            return "Gehört zu Leistungsregister";
        }

        @Override
        public String getDisplayTitleOther()
        {
            return "Leistungsregistereinträge";
        }
    }

    /**
     * Gehört zu Leistungsregister
     */
    public static final MetaRelation REL_PARENT_LR = RelationParentLR.ParentLR;


    /**
     * getSelf and getOther both return ObjectClass.LRE, so this relation links LRE records to
     * other LRE records rather than to a different class.
     */
    private enum RelationSuperordinateLRE implements MetaRelation
    {
        SuperordinateLRE;

        @Override
        public String getName()
        {
            return "REL_LRE_SUPERORDINATE_LRE";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.LRE;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.LRE;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // Returns One rather than OneMandatory on the self side, unlike REL_PARENT_LR, while
            // the other side stays Many.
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
            return "Übergeordneter Eintrag";
        }

        @Override
        public String getDisplayTitleOther()
        {
            return "Untergeordnete Einträge";
        }
    }

    /**
     * Übergeordneter Eintrag
     */
    public static final MetaRelation REL_SUPERORDINATE_LRE = RelationSuperordinateLRE.SuperordinateLRE;
}
