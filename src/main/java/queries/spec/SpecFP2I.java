/*
 * Declares two relations owned by ObjectClass.FP2I: one to ObjectClass.SK and one to
 * ObjectClass.SKT. Both use OneMandatory on the FP2I side and Many on the other side. Each
 * relation is a private single-constant enum exposed through a public MetaRelation constant. There
 * are no data fields, and every method returns a fixed value.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecFP2I {
    public static final MetaRelation REL_BELONGS_TO_SK = RelationBelongsToSK.BelongsToSK;
    public static final MetaRelation REL_ASSIGNED_SKT = RelationAssignedSKT.AssignedSKT;

    private enum RelationBelongsToSK implements MetaRelation {
        BelongsToSK;

        RelationBelongsToSK() {
        }

        @Override
        public String getName() {
            // The key REL_FP2I_BELONGS_TO_SK follows the REL_, owner prefix, suffix pattern.
            return "REL_FP2I_BELONGS_TO_SK";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.FP2I;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.SK;
        }

        @Override
        public Cardinality getCardinalitySelf() {
            // OneMandatory on the FP2I side and Many on the SK side.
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
            // This string is the same as getDisplayTitleSelf in RelationAssignedSKT, so the two
            // relations cannot be told apart by these titles. Use getName to identify them.
            return "Zugeordneter Softwarekomponententyp";
        }
    }

    private enum RelationAssignedSKT implements MetaRelation {
        AssignedSKT;

        RelationAssignedSKT() {
        }

        @Override
        public String getName() {
            return "REL_FP2I_ASSIGNED_SKT";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.FP2I;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.SKT;
        }

        @Override
        public Cardinality getCardinalitySelf() {
            // The same OneMandatory and Many pair as RelationBelongsToSK, but with ObjectClass.SKT
            // as the other end.
            return Cardinality.OneMandatory;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            // This German label appears on both FP2I relations, on different ends. When the
            // relation matters, identify it by getName rather than by this title.
            return "Zugeordneter Softwarekomponententyp";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugehörende Softwarekomponente";
        }
    }
}
