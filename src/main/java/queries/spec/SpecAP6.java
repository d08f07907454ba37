/*
 * Defines the two relations of ObjectClass.AP6, one to AM and one to O. Each is the lone constant
 * of a private enum, reached only through a public static final alias. Both use OneMandatory for
 * the AP6 side and Many for the other side. Their display titles come in pairs:
 * getDisplayTitleSelf gives the label seen from AP6, and getDisplayTitleOther the label seen from
 * the target.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecAP6 {

    /**
     * AM is also the other end of relations in SpecANP9 and SpecAS, so links from AM can reach
     * AP6, ANP9 and AS under three different REL_ keys.
     */
    public static final MetaRelation REL_USED_AM = RelationUsedAM.UsedAM;

    public static final MetaRelation REL_USING_O = RelationUsingO.UsingO;

    // --- enum ---

    private enum RelationUsedAM implements MetaRelation {

        UsedAM;

        @Override
        public String getName() {
            return "REL_AP6_USED_AM";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.AP6;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.AM;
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
            return "Genutztes Kommunikationsmodell";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Nutzende Organisationen";
        }
    }

    private enum RelationUsingO implements MetaRelation {

        UsingO;

        @Override
        public String getName() {
            return "REL_AP6_USING_O";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.AP6;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.O;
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
            return "Nutzende Organisation";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Genutzte Kommunikationsmodelle";
        }
    }
}
