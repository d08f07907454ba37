/*
 * Defines two relations from ObjectClass.AP4I, one to AP4 and one to SK. Each is the single
 * constant of a private enum, published through a public static final alias. Both declare the self
 * side OneMandatory and the other side Many, and getName returns a key prefixed REL_AP4I_.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecAP4I {

    /**
     * The other end is AP4, the class whose own fields and relations are declared in SpecAP4.
     */
    public static final MetaRelation REL_BELONGS_TO_AP4 = RelationBelongsToAP4.BelongsToAP4;

    public static final MetaRelation REL_SUPPORTING_SK = RelationSupportingSK.SupportingSK;

    // --- enum ---

    private enum RelationBelongsToAP4 implements MetaRelation {

        BelongsToAP4;

        @Override
        public String getName() {
            return "REL_AP4I_BELONGS_TO_AP4";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.AP4I;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.AP4;
        }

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
            return "?";
        }

        @Override
        public String getDisplayTitleOther() {
            return "?";
        }
    }

    /**
     * getOther returns SK, which is also the other end of SpecDO's parent relation.
     */
    private enum RelationSupportingSK implements MetaRelation {

        SupportingSK;

        @Override
        public String getName() {
            return "REL_AP4I_SUPPORTING_SK";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.AP4I;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.SK;
        }

        @Override
        public Cardinality getCardinalitySelf() {
            // OneMandatory on the AP4I side, matching the cardinality of BelongsToAP4 above.
            return Cardinality.OneMandatory;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Unterstützende Softwarekomponente";
        }

        @Override
        public String getDisplayTitleOther() {
            return "?";
        }
    }
}
