/*
 * Describes metadata for ObjectClass.P: a nested ProjectStatus enum with German titles, a Boolean
 * field, a ProjectStatus-typed field, and five relations from P to P, O, L, AM and O again.
 * Descriptors follow the package pattern of a private single-constant enum exposed through a
 * public constant typed as MetaDataField or MetaRelation. PROJECT_STATUS links the two parts,
 * since its getType returns ProjectStatus.class and its type argument is the nested enum.
 * REL_SUPERORDINATE_P and REL_RESPONSIBLE_O use One on the P side; the other three relations are
 * Many on both sides.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecP {

    /**
     * Declaration order fixes the ordinals, Planning 0, Planned 1, InProgress 2, Finished 3, which
     * compareTo and EnumSet iteration follow; inserting a constant in the middle shifts every
     * later ordinal.
     */
    public static enum ProjectStatus {
        Planning("In Planung"), Planned("Geplant"), InProgress("In Arbeit"), Finished("Beendet");

        /**
         * Set once by the constructor from each constant's argument and final, so a status's title
         * never changes.
         */
        private final String title;

        private ProjectStatus(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Returns the title instead of the constant name, so string concatenation shows In Arbeit
         * for InProgress; name() and valueOf still use InProgress, so valueOf("In Arbeit") throws
         * IllegalArgumentException.
         */
        @Override
        public String toString() {
            return this.title;
        }
    }


    public static final MetaDataField<Boolean> NO_ASSIGNMENTS_TO_PROJECT = FieldNoAssignmentsToProject.NoAssignmentsToProject;
    private enum FieldNoAssignmentsToProject implements MetaDataField<Boolean> {
        NoAssignmentsToProject;

        @Override
        public String getName() {
            return "P_NO_ASSIGNMENTS_TO_PROJECT";
        }

        /**
         * Boolean.class rather than the primitive boolean.class; both have type Class<Boolean> but
         * are different Class objects, so a getType comparison against one won't match the other.
         */
        @Override
        public Class<Boolean> getType() {
            return Boolean.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Keine Zuordnungen zum Projekt";
        }
    }


    public static final MetaDataField<ProjectStatus> PROJECT_STATUS = FieldProjectStatus.ProjectStatus;
    private enum FieldProjectStatus implements MetaDataField<ProjectStatus> {
        ProjectStatus;

        @Override
        public String getName() {
            return "P_PROJECT_STATUS";
        }

        /**
         * The enum constant here shares the name ProjectStatus with the nested enum type, yet
         * Class<ProjectStatus> and ProjectStatus.class still resolve to SpecP.ProjectStatus
         * because type arguments and class literals are read as type names.
         */
        @Override
        public Class<ProjectStatus> getType() {
            return ProjectStatus.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Projektstatus";
        }
    }


    /**
     * A relation from P to P, so both ends are the same class; One on the self side and Many on
     * the other, with the two labels naming the two ends.
     */
    public static final MetaRelation REL_SUPERORDINATE_P = RelationSuperordinateP.SuperordinateP;
    private enum RelationSuperordinateP implements MetaRelation {
        SuperordinateP;

        @Override
        public String getName() {
            return "REL_P_SUPERORDINATE_P";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.P;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.P;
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
            return "Übergeordneter Eintrag";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Untergeordnete Einträge";
        }
    }


    public static final MetaRelation REL_RESPONSIBLE_O = RelationResponsibleO.ResponsibleO;
    private enum RelationResponsibleO implements MetaRelation {
        ResponsibleO;

        @Override
        public String getName() {
            return "REL_P_RESPONSIBLE_O";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.P;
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
            return "Projektverantwortliche";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Verantwortlich für Projekte";
        }
    }


    /**
     * REL_HANDLED_L and REL_HANDLED_AM differ only in the other class and the self-side label;
     * both are Many on each side and share the other-side label Behandelnde Projekte.
     */
    public static final MetaRelation REL_HANDLED_L = RelationHandledL.HandledL;
    private enum RelationHandledL implements MetaRelation {
        HandledL;

        @Override
        public String getName() {
            return "REL_P_HANDLED_L";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.P;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.L;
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
            return "Behandelte Leistungen";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Behandelnde Projekte";
        }
    }


    public static final MetaRelation REL_HANDLED_AM = RelationHandledAM.HandledAM;
    private enum RelationHandledAM implements MetaRelation {
        HandledAM;

        @Override
        public String getName() {
            return "REL_P_HANDLED_AM";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.P;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.AM;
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
            return "Behandelte Kommunikationsmodelle";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Behandelnde Projekte";
        }
    }


    /**
     * Reports REL_P_INVOLVED_O and links P to O like REL_RESPONSIBLE_O but with Many on both
     * sides, so the two P-to-O relations can only be told apart by instance, name or cardinality.
     */
    public static final MetaRelation REL_INVOLVED_O = RelationInvoledO.InvoledO;
    private enum RelationInvoledO implements MetaRelation {
        InvoledO;

        @Override
        public String getName() {
            return "REL_P_INVOLVED_O";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.P;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.O;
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
            return "Beteiligte Organisationen";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Beteiligt an Projekten";
        }
    }

}
