/*
 * Declares one relation, REL_ASSIGNED_OA, from ObjectClass.OT to ObjectClass.OA with Many on both
 * sides. As elsewhere in the package, the public constant is typed as MetaRelation and holds the
 * single constant of a private enum, so there is exactly one shared instance.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecOT {

    public static final MetaRelation REL_ASSIGNED_OA = RelationAssignedOA.AssignedOA;
    private enum RelationAssignedOA implements MetaRelation {
        AssignedOA;

        @Override
        public String getName() {
            return "REL_OT_ASSIGNED_OA";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.OT;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.OA;
        }

        @Override
        public MetaRelation.Cardinality getCardinalitySelf() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public MetaRelation.Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Zugeordnete Objektarten";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugehörende Objekttypen";
        }
    }

}
