/*
 * Declares a single relation from ObjectClass.DTRE to ObjectClass.DTR: OneMandatory on the DTRE
 * side and Many on the DTR side. It is a private one-constant enum exposed as the public constant
 * REL_PARENT_DTR, and every method returns a fixed value.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecDTRE {
    public static final MetaRelation REL_PARENT_DTR = RelationParentDTR.ParentDTR;

    private enum RelationParentDTR implements MetaRelation {
        ParentDTR;

        RelationParentDTR() {}

        @Override
        public String getName() {
            return "REL_DTRE_PARENT_DTR";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DTRE;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DTR;
        }

        /**
         * OneMandatory on the self side paired with Many on the other side, the same pair that
         * SpecDTRIE.REL_PARENT_DTRI uses.
         */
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
            return "Gehört zu Dokumententypregister";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Dokumententypregistereinträge";
        }
    }
}
