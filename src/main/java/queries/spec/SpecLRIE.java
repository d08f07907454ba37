/*
 * Describes ObjectClass.LRIE with one Boolean data field and three relations: to LRI, to other
 * LRIE records, and to L. It mirrors the LRE spec with LRIE_ and REL_LRIE_ names. It adds one
 * relation whose ends are both Many. Each descriptor is a private single-constant enum exposed as
 * a public static final interface-typed constant. Each descriptor returns only fixed values.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Specifications:
 * Leistungsregistereinträge von Nicht-Mustern
 */
public class SpecLRIE
{
    //******************************************************************************************************************
    // Fields
    //******************************************************************************************************************

    private enum FieldNoAssignmentToL implements MetaDataField<Boolean>
    {
        /**
         * As with every enum here, the single constant is the only instance, so the public field
         * below and any identity comparison always see the same object.
         */
        NoAssignmentToL;

        @Override
        public String getName()
        {
            // The LRIE_ prefix separates this key from LRE_NO_ASSIGNMENT_TO_L in SpecLRE; the type
            // and display title are identical, so the name alone tells the two apart.
            return "LRIE_NO_ASSIGNMENT_TO_L";
        }

        @Override
        public Class<Boolean> getType()
        {
            // Matches the Boolean type argument of MetaDataField<Boolean>, letting generic code
            // check values against this class.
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

    private enum RelationParentLRI implements MetaRelation
    {
        ParentLRI;

        @Override
        public String getName()
        {
            return "REL_LRIE_PARENT_LRI";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.LRIE;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.LRI;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // OneMandatory on the LRIE side, with Many on the LRI side, matches the shape of
            // SpecLRE's REL_PARENT_LR.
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
            return "Gehört zu Leistungsregister (Nicht-Muster)";
        }

        @Override
        public String getDisplayTitleOther()
        {
            return "Leistungsregistereinträge (Nicht-Muster)";
        }
    }

    /**
     * Gehört zu Leistungsregister
     */
    public static final MetaRelation REL_PARENT_LRI = RelationParentLRI.ParentLRI;


    /**
     * Self and other are both ObjectClass.LRIE, making this a link between LRIE records; the self
     * side is One, not the OneMandatory of REL_PARENT_LRI.
     */
    private enum RelationSuperordinateLRIE implements MetaRelation
    {
        SuperordinateLRIE;

        @Override
        public String getName()
        {
            return "REL_LRIE_SUPERORDINATE_LRIE";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.LRIE;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.LRIE;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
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
            return "Übergeordnete Eintrag";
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
    public static final MetaRelation REL_SUPERORDINATE_LRIE = RelationSuperordinateLRIE.SuperordinateLRIE;


    /**
     * The field NO_ASSIGNMENT_TO_L and this relation are declared independently; nothing in this
     * class ties the Boolean to whether any L is linked, so code using both must keep them
     * consistent itself.
     */
    private enum RelationAssignedL implements MetaRelation
    {
        AssignedL;

        @Override
        public String getName()
        {
            return "REL_LRIE_ASSIGNED_L";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.LRIE;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.L;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // This relation returns Many for both getCardinalitySelf and getCardinalityOther, the
            // only such pair among the relations in these spec classes.
            return Cardinality.Many;
        }

        @Override
        public Cardinality getCardinalityOther()
        {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf()
        {
            return "Zugeordnete Leistungen";
        }

        @Override
        public String getDisplayTitleOther()
        {
            // The other-side title is the label used when the link is viewed from ObjectClass.L,
            // the class returned by getOther.
            return "Zugeordnete Leistungsregistereinträge (Nicht-Muster)";
        }
    }

    /**
     * Zugeordnete Leistungen
     */
    public static final MetaRelation REL_ASSIGNED_L = RelationAssignedL.AssignedL;
}
