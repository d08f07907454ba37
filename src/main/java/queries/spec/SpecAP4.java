/*
 * Describes ObjectClass.AP4 with four data fields, three relations from AP4 to A, SKT and ZP1, and
 * the public value enum InvolvementType, which is the type of one field. Each descriptor is the
 * only constant of a private enum, so outside code reaches it solely through the public static
 * final aliases below, which act as identity-comparable singletons. getName returns a key prefixed
 * AP4_ for fields and REL_AP4_ for relations, while the getDisplayTitle methods return German
 * labels.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecAP4 {

    /**
     * Values of this field are InvolvementType constants, so the allowed values are fixed to the
     * five declared below.
     */
    public static final MetaDataField<InvolvementType> INVOLVEMENT_TYPE = FieldInvolvementType.InvolvementType;

    public static final MetaDataField<Integer> INVOLVEMENT_TYPE_ORDER_NUMBER = FieldInvolvementTypeOrderNumber.InvolvementTypeOrderNumber;

    /**
     * USED_FILE_IDENTIFIER and GENERATED_FILE_IDENTIFIER share the String type and differ only in
     * their name key and display title, so code must pick between them by constant.
     */
    public static final MetaDataField<String> USED_FILE_IDENTIFIER = FieldUsedFileIdentifier.UsedFileIdentifier;

    public static final MetaDataField<String> GENERATED_FILE_IDENTIFIER = FieldGeneratedFileIdentifier.GeneratedFileIdentifier;

    public static final MetaRelation REL_INVOLVED_IN_A = RelationInvolvedInA.InvolvedInA;

    public static final MetaRelation REL_INVOLVED_SKT = RelationInvolvedSKT.InvolvedSKT;

    public static final MetaRelation REL_INVOLVED_ZP1 = RelationInvolvedZP1.InvolvedZP1;

    // --- enum ---

    public enum InvolvementType {
        /**
         * Each constant carries a German title and a short abbreviation, both passed to the
         * private constructor and read back through the getters below.
         */
        Realizing("durchführend", "D"),
        Involved("beteiligt", "B"),
        SKTSends("SKT sendet", "IN"),
        SKTReceives("SKT empfängt", "OUT"),
        SupportService("Unterstützungsdienst", "UD");

        /**
         * Both fields are final and set only in the constructor, so a constant's title and
         * abbreviation never change after the enum loads.
         */
        private final String title;
        private final String abbreviation;

        private InvolvementType( final String title, final String abbreviation ) {
            this.title = title;
            this.abbreviation = abbreviation;
        }

        public String getTitle() {
            return this.title;
        }

        public String getAbbreviation() {
            return this.abbreviation;
        }

        /**
         * Joins title and abbreviation as "title (abbreviation)"; e.g. SKTSends yields "SKT sendet
         * (IN)". Code that needs only the short code should call getAbbreviation rather than parse
         * this string.
         */
        @Override
        public String toString() {
            return String.format( "%s (%s)", this.title, this.abbreviation );
        }
    }

    private enum FieldInvolvementType implements MetaDataField<InvolvementType> {

        InvolvementType;

        @Override
        public String getName() {
            return "AP4_INVOLVEMENT_TYPE";
        }

        @Override
        public Class<InvolvementType> getType() {
            // The class literal InvolvementType.class names the nested value enum, not this enum's
            // constant of the same name, because Java always reads a class literal as a type.
            return InvolvementType.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Beteiligungsart";
        }
    }

    private enum FieldInvolvementTypeOrderNumber implements MetaDataField<Integer> {

        InvolvementTypeOrderNumber;

        @Override
        public String getName() {
            return "AP4_INVOLVEMENT_TYPE_ORDER_NUMBER";
        }

        @Override
        public Class<Integer> getType() {
            return Integer.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Beteiligungsart Reihenfolge-Nummer";
        }
    }

    private enum FieldUsedFileIdentifier implements MetaDataField<String> {

        UsedFileIdentifier;

        @Override
        public String getName() {
            return "AP4_USED_FILE_IDENTIFIER";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Verwendete Akte Kennung";
        }
    }

    private enum FieldGeneratedFileIdentifier implements MetaDataField<String> {

        GeneratedFileIdentifier;

        @Override
        public String getName() {
            return "AP4_GENERATED_FILE_IDENTIFIER";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Erzeugte Akte Kennung";
        }
    }

    /**
     * Links AP4 to A with the AP4 side OneMandatory and the A side Many; the SKT relation below
     * has the same cardinalities.
     */
    private enum RelationInvolvedInA implements MetaRelation {

        InvolvedInA;

        @Override
        public String getName() {
            return "REL_AP4_INVOLVED_IN_A";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.AP4;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.A;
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
            return "Beteiligt an Nachrichtenszenarium";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Beteiligte Softwarekomponententypen";
        }
    }

    private enum RelationInvolvedSKT implements MetaRelation {

        InvolvedSKT;

        @Override
        public String getName() {
            return "REL_AP4_INVOLVED_SKT";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.AP4;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.SKT;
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
            return "Beteiligter Softwarekomponententyp";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Beteiligt an Nachrichtenszenarien";
        }
    }

    private enum RelationInvolvedZP1 implements MetaRelation {

        InvolvedZP1;

        @Override
        public String getName() {
            return "REL_AP4_INVOLVED_ZP1";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.AP4;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.ZP1;
        }

        /**
         * Unlike the A and SKT relations, the self side here is One rather than OneMandatory,
         * while the other side stays Many.
         */
        @Override
        public Cardinality getCardinalitySelf() {
            return Cardinality.One;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Beteilgte Fachliche Rolle";
        }

        @Override
        public String getDisplayTitleOther() {
            return "???";
        }
    }
}
