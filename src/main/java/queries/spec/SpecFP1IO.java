/*
 * Defines the metadata for ObjectClass.FP1IO. It has a USAGE_TYPE field whose values come from the
 * nested UsageType enum, a String IVBID field, and three relations: to ObjectClass.O, to
 * ObjectClass.SK, and back to FP1IO itself. Fields and relations follow the same pattern as the
 * other specs, with private single-constant enums behind public interface-typed constants.
 * UsageType is the only enum here with per-constant data.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecFP1IO {
    /**
     * The four constants each carry a German title. The enum is public, which lets callers read
     * and compare USAGE_TYPE values directly.
     */
    public enum UsageType {
        OperationForSelf("eigener Betrieb"),
        OperationAlsoForOthers("eigener Betrieb auch für andere"),
        OperationOnlyForOthers("Betrieb nur für andere"),
        UsageOfOperator("Nutzung von Betreiber"),
        ;

        /**
         * Set once in the constructor and final, so a constant's title cannot change after class
         * loading.
         */
        private final String title;

        UsageType(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Because toString returns the title, concatenating a value or showing it in a list
         * displays, for example, "eigener Betrieb" instead of OperationForSelf. name() and valueOf
         * still use the constant names, so a title cannot be parsed back with valueOf.
         */
        @Override
        public String toString() {
            return this.title;
        }
    }


    /**
     * The field's generic type is the nested UsageType enum, not String, so stored values are enum
     * constants.
     */
    public static final MetaDataField<UsageType> USAGE_TYPE = FieldUsageType.UsageType;
    public static final MetaDataField<String> IVBID = FieldIvbId.IVBID;

    private enum FieldUsageType implements MetaDataField<UsageType> {
        /**
         * This constant shares its simple name with the nested enum UsageType. Inside
         * FieldUsageType, an unqualified UsageType in an expression resolves to the constant,
         * while in a type position such as Class<UsageType> it resolves to the enum type.
         */
        UsageType;

        FieldUsageType() {}

        @Override
        public String getName() {
            return "FP1IO_USAGE_TYPE";
        }

        @Override
        public Class<UsageType> getType() {
            // Returns the enum class, matching MetaDataField<UsageType>.
            return UsageType.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Nutzungsart";
        }
    }

    private enum FieldIvbId implements MetaDataField<String> {
        IVBID;

        FieldIvbId() {}

        @Override
        public String getName() {
            // Key FP1IO_IVBID. It is typed as a String, so no format is checked here.
            return "FP1IO_IVBID";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "IVB-ID";
        }
    }

    public static final MetaRelation REL_BELONGS_TO_O = RelationBelongsToO.BelongsToO;
    public static final MetaRelation REL_USED_SK = RelationUsedSK.UsedSK;
    /**
     * This relation has FP1IO at both ends.
     */
    public static final MetaRelation REL_OPERATOR_FP1IO = RelationOperatorFP1IO.OperatorFP1IO;

    private enum RelationBelongsToO implements MetaRelation {
        BelongsToO;

        RelationBelongsToO() {}

        @Override
        public String getName() {
            return "REL_FP1IO_BELONGS_TO_O";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.FP1IO;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.O;
        }

        @Override
        public Cardinality getCardinalitySelf() {
            // OneMandatory for the FP1IO side and Many for the O side, the same pair as
            // RelationUsedSK.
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
            return "Genutzte Softwarekomponeten";
        }
    }

    private enum RelationUsedSK implements MetaRelation {
        UsedSK;

        RelationUsedSK() {}

        @Override
        public String getName() {
            return "REL_FP1IO_USED_SK";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.FP1IO;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.SK;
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
            return "Genutzte Softwarekomponente";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Nutzende Organisationen";
        }
    }

    /**
     * Both getSelf and getOther return ObjectClass.FP1IO, so each end of this link is an FP1IO
     * object.
     */
    private enum RelationOperatorFP1IO implements MetaRelation {
        OperatorFP1IO;

        RelationOperatorFP1IO() {}

        @Override
        public String getName() {
            return "REL_FP1IO_OPERATOR_FP1IO";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.FP1IO;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.FP1IO;
        }

        @Override
        public Cardinality getCardinalitySelf() {
            // It returns Cardinality.One, whereas every other relation in this class returns
            // OneMandatory on the self side.
            return Cardinality.One;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            // The self title "Betreiber" and the other title "Betriebene Nutzungen" name the two
            // ends of the self-link separately, because both ends share one object class.
            return "Betreiber";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Betriebene Nutzungen";
        }
    }
}
