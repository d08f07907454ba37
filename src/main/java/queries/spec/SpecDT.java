/*
 * Declares two relations owned by ObjectClass.DT: one to ObjectClass.DA and one to
 * ObjectClass.DTRE. Both use Many on both sides. Unlike the DP specs, it has no data fields. Each
 * relation is a private single-constant enum exposed through a public MetaRelation constant.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecDT {
    /**
     * Each public constant is declared just before its enum rather than grouped at the top. The
     * order of declarations here has no effect because the enum constants are initialised when
     * their own types load.
     */
    public static final MetaRelation REL_ASSIGNED_DA = RelationAssignedDA.AssignedDA;

    private enum RelationAssignedDA implements MetaRelation {
        AssignedDA;

        RelationAssignedDA() {}

        @Override
        public String getName() {
            return "REL_DT_ASSIGNED_DA";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DT;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DA;
        }

        /**
         * Many on both ends, unlike the OneMandatory and Many pairs used elsewhere in this
         * package.
         */
        @Override
        public Cardinality getCardinalitySelf() {
            return Cardinality.Many;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Zugeordnete Dokumentenarten";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugehörende Dokumententypen";
        }
    }

    public static final MetaRelation REL_ASSIGNED_DTRE = RelationAssignedDTRE.AssignedDTRE;

    private enum RelationAssignedDTRE implements MetaRelation {
        AssignedDTRE;

        RelationAssignedDTRE() {}

        @Override
        public String getName() {
            // Keys follow the pattern REL_ plus the owner prefix DT plus a suffix that names the
            // target, here ASSIGNED_DTRE.
            return "REL_DT_ASSIGNED_DTRE";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DT;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DTRE;
        }

        /**
         * Also Many to Many. SpecDTRIE.REL_ASSIGNED_DT links DTRIE to DT with the same cardinality
         * pair, but as a separate relation with its own key.
         */
        @Override
        public Cardinality getCardinalitySelf() {
            return Cardinality.Many;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Zugeordnete Dokumententypregistereinträge";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugeordnete Dokumententypen";
        }
    }
}
