/*
 * Declares one relation, REL_PARENT_OTI, from ObjectClass.OTIW to ObjectClass.OTI, with
 * OneMandatory on the OTIW side and Many on the OTI side. The public constant is typed as
 * MetaRelation and holds the only constant of a private enum, so every caller shares one instance
 * and can compare it with ==.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecOTIW {

    public static final MetaRelation REL_PARENT_OTI = RelationParentOTI.ParentOTI;
    private enum RelationParentOTI implements MetaRelation {
        ParentOTI;

        @Override
        public String getName() {
            return "REL_OTIW_PARENT_OTI";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.OTIW;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.OTI;
        }

        @Override
        public MetaRelation.Cardinality getCardinalitySelf() {
            return MetaRelation.Cardinality.OneMandatory;
        }

        @Override
        public MetaRelation.Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Gehört zu Objekttypinformation";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Hat Objekttypinformationswerte";
        }
    }

}
