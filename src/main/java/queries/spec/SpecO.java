/*
 * Declares two relations from ObjectClass.O back to ObjectClass.O, so both ends of each relation
 * are the same class. REL_BELONGS_TO_O pairs One on the self side with Many on the other, while
 * REL_MENTORING_O is Many on both sides. Because getSelf and getOther return the same class, only
 * the cardinalities and the two display titles tell which end of a link a caller is looking at.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecO {

    public static final MetaRelation REL_BELONGS_TO_O = RelationBelongsToO.BelongsToO;
    private enum RelationBelongsToO implements MetaRelation {
        BelongsToO;

        @Override
        public String getName() {
            // The name repeats O: REL_, then the owning class code O, then the constant name
            // BELONGS_TO_O.
            return "REL_O_BELONGS_TO_O";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.O;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.O;
        }

        @Override
        public MetaRelation.Cardinality getCardinalitySelf() {
            return MetaRelation.Cardinality.One;
        }

        @Override
        public MetaRelation.Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Zugehörigkeit Organisation(seinheit)en";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugehörende Organisation(seinheit)";
        }
    }


    public static final MetaRelation REL_MENTORING_O = RelationMentoringO.MentoringO;
    private enum RelationMentoringO implements MetaRelation {
        MentoringO;

        @Override
        public String getName() {
            return "REL_O_MENTORING_O";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.O;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.O;
        }

        @Override
        public MetaRelation.Cardinality getCardinalitySelf() {
            // Many on both sides, unlike REL_BELONGS_TO_O, which has One on its self side.
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public MetaRelation.Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Betreuende Organisationen";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Betreute Organisationen";
        }
    }

}
