/*
 * Declares two String metadata fields, CATEGORY1 and CATEGORY2, and two relations from
 * ObjectClass.OTI to ObjectClass.OT. Both relations have Many on the OT side, but REL_PARENT_OT is
 * OneMandatory on the OTI side while REL_REFERENCED_OT is One. Since getSelf and getOther return
 * the same pair for both, code that needs to know which link it holds must compare the instance or
 * getName.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecOTI {

    public static final MetaDataField<String> CATEGORY1 = FieldCategory1.Category1;
    private enum FieldCategory1 implements MetaDataField<String> {
        Category1;

        @Override
        public String getName() {
            // Field names use the OTI_ prefix, giving OTI_CATEGORY1 and OTI_CATEGORY2, while the
            // relations below use REL_OTI_.
            return "OTI_CATEGORY1";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Kategorie1";
        }
    }


    public static final MetaDataField<String> CATEGORY2 = FieldCategory2.Category2;
    private enum FieldCategory2 implements MetaDataField<String> {
        Category2;

        @Override
        public String getName() {
            return "OTI_CATEGORY2";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Kategorie2";
        }
    }


    public static final MetaRelation REL_PARENT_OT = RelationParentOT.ParentOT;
    private enum RelationParentOT implements MetaRelation {
        ParentOT;

        @Override
        public String getName() {
            return "REL_OTI_PARENT_OT";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.OTI;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.OT;
        }

        @Override
        public MetaRelation.Cardinality getCardinalitySelf() {
            // OneMandatory here versus One in REL_REFERENCED_OT is the only cardinality difference
            // between the two OTI-to-OT relations.
            return MetaRelation.Cardinality.OneMandatory;
        }

        @Override
        public MetaRelation.Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Gehört zu Objekttyp";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugehörende Objekttypinformationen";
        }
    }


    /**
     * Shares its end classes with REL_PARENT_OT; the name REL_OTI_REFERENCED_OT and its two labels
     * keep it distinct.
     */
    public static final MetaRelation REL_REFERENCED_OT = RelationReferencedOT.ReferencedOT;
    private enum RelationReferencedOT implements MetaRelation {
        ReferencedOT;

        @Override
        public String getName() {
            return "REL_OTI_REFERENCED_OT";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.OTI;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.OT;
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
            return "Objektverweis";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Verweisende Objekttypinformationen";
        }
    }

}
