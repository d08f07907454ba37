/*
 * Defines the metadata vocabulary for ObjectClass.DP5. It has the same five Boolean flags and the
 * same German titles as SpecDP1, but its keys use the DP5_ prefix. Its first relation targets
 * ObjectClass.L instead of ObjectClass.TL. Every field and relation is a private single-constant
 * enum behind a public constant of interface type, and every method returns a fixed value.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecDP5 {
    /**
     * These constants are typed as MetaDataField<Boolean> rather than by their private enum types,
     * so code outside this class depends only on the interface.
     */
    public static final MetaDataField<Boolean> INCOMING_DOCUMENT = FieldIncomingDocument.IncomingDocument;
    public static final MetaDataField<Boolean> OUTGOING_DOCUMENT = FieldOutgoingDocument.OutgoingDocument;
    public static final MetaDataField<Boolean> INITIAL_DOCUMENT = FieldInitialDocument.InitialDocument;
    public static final MetaDataField<Boolean> OUTCOME_DOCUMENT = FieldOutcomeDocument.OutcomeDocument;
    public static final MetaDataField<Boolean> INTERNAL_DOCUMENT = FieldInternalDocument.InternalDocument;

    /**
     * The enum names match those in SpecDP1, but each is a separate nested type of its own outer
     * class. SpecDP5.INCOMING_DOCUMENT and SpecDP1.INCOMING_DOCUMENT are therefore different
     * objects.
     */
    private enum FieldIncomingDocument implements MetaDataField<Boolean> {
        IncomingDocument;

        FieldIncomingDocument() {}

        @Override
        public String getName() {
            // Only the DP5_ prefix separates this key from SpecDP1's. The display title
            // "Eingangsdokument" is identical in both, so it cannot serve to identify the field.
            return "DP5_INCOMING_DOCUMENT";
        }

        @Override
        public Class<Boolean> getType() {
            // Boolean.class matches the generic argument. Changing one without the other would
            // make the declared type and the Class token disagree.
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
            return "DP5_OUTGOING_DOCUMENT";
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
            return "DP5_INITIAL_DOCUMENT";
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
            return "DP5_OUTCOME_DOCUMENT";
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
            return "DP5_INTERNAL_DOCUMENT";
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
     * REL_USED_IN_L has no counterpart of the same name in SpecDP1, which uses REL_USED_IN_TL.
     * Code that handles both classes must pick the constant per class.
     */
    public static final MetaRelation REL_USED_IN_L = RelationUsedInL.UsedInL;
    public static final MetaRelation REL_USED_DT = RelationUsedDT.UsedDT;

    private enum RelationUsedInL implements MetaRelation {
        UsedInL;

        RelationUsedInL() {}

        @Override
        public String getName() {
            // The relation key REL_DP5_USED_IN_L follows the pattern REL_, then the owner prefix
            // DP5, then the suffix USED_IN_L.
            return "REL_DP5_USED_IN_L";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DP5;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.L;
        }

        /**
         * OneMandatory on the DP5 side and Many on the L side, the same pair as the DP1 relations.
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
            // The titles differ from SpecDP1's only in their German wording ("Leistung" instead of
            // "Teilleistung"). The structure of the relation is otherwise the same.
            return "Verwendet in Leistung";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Verwendete Dokumententypen";
        }
    }

    /**
     * Targets ObjectClass.DT with the same cardinalities as SpecDP1.REL_USED_DT. Only the key and
     * the plural title on the other side differ.
     */
    private enum RelationUsedDT implements MetaRelation {
        UsedDT;

        RelationUsedDT() {}

        @Override
        public String getName() {
            return "REL_DP5_USED_DT";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DP5;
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
            return "Verwendet in Leistungen";
        }
    }
}
