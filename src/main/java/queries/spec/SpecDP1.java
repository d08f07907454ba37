/*
 * Defines the metadata vocabulary for ObjectClass.DP1: five Boolean data fields and two relations,
 * one to ObjectClass.TL and one to ObjectClass.DT. Each field and relation is a private enum with
 * a single constant, exposed through a public static final constant typed by its interface.
 * Callers can reach them only through these constants because the enum types are private. No state
 * is held and every method returns a fixed value.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecDP1 {
    /**
     * The five flags share Boolean.class and identical German titles with SpecDP5. Only getName
     * tells them apart, for example DP1_INITIAL_DOCUMENT versus DP5_INITIAL_DOCUMENT.
     */
    public static final MetaDataField<Boolean> INCOMING_DOCUMENT = FieldIncomingDocument.IncomingDocument;
    public static final MetaDataField<Boolean> OUTGOING_DOCUMENT = FieldOutgoingDocument.OutgoingDocument;
    public static final MetaDataField<Boolean> INITIAL_DOCUMENT = FieldInitialDocument.InitialDocument;
    public static final MetaDataField<Boolean> OUTCOME_DOCUMENT = FieldOutcomeDocument.OutcomeDocument;
    public static final MetaDataField<Boolean> INTERNAL_DOCUMENT = FieldInternalDocument.InternalDocument;

    /**
     * A one-constant enum works as a singleton: the JVM creates IncomingDocument exactly once, so
     * INCOMING_DOCUMENT always refers to the same instance and can be compared with ==.
     */
    private enum FieldIncomingDocument implements MetaDataField<Boolean> {
        IncomingDocument;

        FieldIncomingDocument() {}

        @Override
        public String getName() {
            // Internal key with the DP1_ prefix. Renaming it changes the key by which this field
            // is identified, while the display title below can change freely.
            return "DP1_INCOMING_DOCUMENT";
        }

        @Override
        public Class<Boolean> getType() {
            // Must stay consistent with the type argument of MetaDataField<Boolean>, because the
            // Class token is the only runtime trace of that generic type.
            return Boolean.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Eingangsdokument";
        }
    }

    private enum FieldOutgoingDocument implements MetaDataField<Boolean> {
        OutgoingDocument;

        FieldOutgoingDocument() {}

        @Override
        public String getName() {
            return "DP1_OUTGOING_DOCUMENT";
        }

        @Override
        public Class<Boolean> getType() {
            return Boolean.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Ausgangsdokument";
        }
    }

    private enum FieldInitialDocument implements MetaDataField<Boolean> {
        InitialDocument;

        FieldInitialDocument() {}

        @Override
        public String getName() {
            return "DP1_INITIAL_DOCUMENT";
        }

        @Override
        public Class<Boolean> getType() {
            return Boolean.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Initialdokument";
        }
    }

    private enum FieldOutcomeDocument implements MetaDataField<Boolean> {
        OutcomeDocument;

        FieldOutcomeDocument() {}

        @Override
        public String getName() {
            return "DP1_OUTCOME_DOCUMENT";
        }

        @Override
        public Class<Boolean> getType() {
            return Boolean.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Ergebnisdokument";
        }
    }

    private enum FieldInternalDocument implements MetaDataField<Boolean> {
        InternalDocument;

        FieldInternalDocument() {}

        @Override
        public String getName() {
            return "DP1_INTERNAL_DOCUMENT";
        }

        @Override
        public Class<Boolean> getType() {
            return Boolean.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Internes Dokument";
        }
    }

    /**
     * Relations owned by ObjectClass.DP1 (getSelf). Both pair OneMandatory on the self side with
     * Many on the other side.
     */
    public static final MetaRelation REL_USED_IN_TL = RelationUsedInTL.UsedInTL;
    public static final MetaRelation REL_USED_DT = RelationUsedDT.UsedDT;

    private enum RelationUsedInTL implements MetaRelation {
        UsedInTL;

        RelationUsedInTL() {}

        @Override
        public String getName() {
            // Relation keys take the form REL_ plus the owning prefix plus a suffix, which keeps
            // them apart from field keys such as DP1_INCOMING_DOCUMENT.
            return "REL_DP1_USED_IN_TL";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DP1;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.TL;
        }

        /**
         * OneMandatory here and Many in getCardinalityOther form the same pair that RelationUsedDT
         * returns below.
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
            // The two titles belong to the two ends returned by getSelf and getOther, so if those
            // ends are swapped, these strings must be swapped with them.
            return "Verwendet in Teilleistung";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Verwendete Dokumententypen";
        }
    }

    private enum RelationUsedDT implements MetaRelation {
        UsedDT;

        RelationUsedDT() {}

        @Override
        public String getName() {
            // The suffix USED_DT also appears in SpecDP5. The REL_DP1_ prefix is what keeps this
            // key distinct from REL_DP5_USED_DT.
            return "REL_DP1_USED_DT";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DP1;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DT;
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
            return "Verwendeter Dokumententyp";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Verwendet in Teilleistungen";
        }
    }
}
