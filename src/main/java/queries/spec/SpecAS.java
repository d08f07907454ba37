/*
 * Declares three relations from ObjectClass.AS, to AM, L and FR, each the one constant of a
 * private enum exposed through a public static final alias. The AM link is OneMandatory on the AS
 * side and Many on the other side. The L and FR links are Many on both sides. Each getName returns
 * a REL_AS_ key, and the display-title methods give German labels for both directions.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecAS {

    /**
     * This is the only relation here whose self side is OneMandatory; the other two declare Many
     * on both sides.
     */
    public static final MetaRelation REL_PARENT_AM = RelationParentAM.ParentAM;

    public static final MetaRelation REL_SUPPORTED_L = RelationSupportedL.SupportedL;

    public static final MetaRelation REL_INVOLVED_FR = RelationInvolvedFR.InvolvedFR;

    // --- enum ---

    private enum RelationParentAM implements MetaRelation {

        ParentAM;

        @Override
        public String getName() {
            return "REL_AS_PARENT_AM";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.AS;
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
            return "Gehört zu Kommunikationsmodell";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugehörende Integrationsszenarien";
        }
    }

    /**
     * Many on both sides, so one AS can link to several L objects and one L can link to several AS
     * objects.
     */
    private enum RelationSupportedL implements MetaRelation {

        SupportedL;

        @Override
        public String getName() {
            return "REL_AS_SUPPORTED_L";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.AS;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.L;
        }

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
            return "Unterstützte Leistungen";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Unterstützende Integrationsszenarien";
        }
    }

    /**
     * Same Many-to-Many shape as SupportedL; only the target class, the name key and the titles
     * differ.
     */
    private enum RelationInvolvedFR implements MetaRelation {

        InvolvedFR;

        @Override
        public String getName() {
            return "REL_AS_INVOLVED_FR";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.AS;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.FR;
        }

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
            return "Beteiligte Fachliche Rollen";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Beteiligt an Integrationsszenarien";
        }
    }
}
