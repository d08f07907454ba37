/*
 * Declares the metadata schema for object class VL as public constants: nine typed data fields and
 * six relations. Each constant is backed by a private enum with a single constant that returns a
 * fixed internal name, a value type and a German display title. Callers reach these enums only
 * through the MetaDataField and MetaRelation interface types of the constants, so no outside code
 * can name or add to the implementing enums. Every relation reports ObjectClass.VL as its own end
 * and gives one cardinality for each end. No shown code changes any value after class
 * initialisation.
 */
package queries.spec;

import java.util.Date;

import queries.data.ObjectClass;

/**
 * Definition of the specification for the Object Class VL (Product License)
 * including Fields and Relations
 *
 */
public final class SpecVL {

    //-------------------------------
    //--- Fields
    //-------------------------------
    public static final MetaDataField<Type> TYPE = FieldType.Type;
    /**
     * Each constant is typed with its value type as the generic argument, so a reader of
     * PERIOD_FROM gets a Date and one of PORTAL_INDEX an Integer without a cast. The enum
     * singleton behind a constant is its only instance, so constants can be compared with ==.
     */
    public static final MetaDataField<String> SERVICE_AGREEMENT = FieldServiceAgreement.ServiceAgreement;
    public static final MetaDataField<String> LICENCE_LETTER = FieldLicenceLetter.LicenceLetter;
    public static final MetaDataField<Integer> PORTAL_INDEX = FieldPortalIndex.PortalIndex;
    public static final MetaDataField<String> PREREQUISITES = FieldPrerequisites.Prerequisites;
    public static final MetaDataField<String> TERMS = FieldTerms.Terms;
    public static final MetaDataField<Date> PERIOD_FROM = FieldPeriodFrom.PeriodFrom;
    public static final MetaDataField<Date> PERIOD_TO = FieldPeriodTo.PeriodTo;
    /**
     * This field has the same value type as SpecVN.PASSWORD but is a separate field. Its getName
     * returns VL_PASSWORD, so the two never share a name.
     */
    public static final MetaDataField<String> PASSWORD = FieldPassword.Password;

    //-------------------------------
    //--- Relations
    //-------------------------------
    public static final MetaRelation REL_BELONGS_TO_VP = RelationBelongsToVP.BelongsToVP;
    /**
     * REL_USED_VL is the only relation here whose two ends are both VL, so it links objects of
     * this class to one another.
     */
    public static final MetaRelation REL_USED_VL = RelationUsedVL.UsedVL;
    public static final MetaRelation REL_USED_VP = RelationUsedVP.UsedVP;
    public static final MetaRelation REL_LICENSER_VO = RelationLicenserVO.LicenserVO;
    public static final MetaRelation REL_LICENSEE_VO = RelationLicenseeVO.LicenseeVO;
    public static final MetaRelation REL_SUBLICENCEE_VO = RelationSublicenseeVO.SublicenseeVO;

    //-------------------------------
    //--- Enums
    //-------------------------------
    /**
     * Enumeration of the licence types, each with its display title.
     *
     */
    public enum Type {
        /**
         * Constant names are what name() and valueOf work with, and the title is a separate
         * string. Type.valueOf("EL") returns EL, while passing the title of EL throws
         * IllegalArgumentException.
         */
        PL("Plattformlizenz"),
        EL("Entwicklungslizenz"),
        VL("Vertriebslizenz"),
        NL("Nutzungslizenz"),
        ZL("Zertifizierungslizenz");

        /**
         * Set once by the constructor and afterwards only read, through getTitle.
         */
        private String title;

        Type(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    //-------------------------------
    //--- Field implementations
    //-------------------------------
    private enum FieldType implements MetaDataField<Type> {

        /**
         * The constant named Type and the nested enum SpecVL.Type live in different Java
         * namespaces. Type.class below therefore still names the enum, while the public TYPE
         * constant refers to this enum constant.
         */
        Type;

        @Override
        public String getName() {
            // Field names in this class all start with VL_ and relation names with REL_VL_. This
            // keeps them apart from SpecVN's VN_ names, even where the same idea such as a
            // password appears in both classes.
            return "VL_TYPE";
        }

        @Override
        public Class<Type> getType() {
            return Type.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Lizenzart";
        }
    }

    /**
     * Like every field enum in this class, it does not override getDefaultValue and so uses the
     * MetaDataField default. The access-right and flag fields in SpecVN do override it.
     */
    private enum FieldServiceAgreement implements MetaDataField<String> {

        ServiceAgreement;

        @Override
        public String getName() {
            return "VL_SERVICE_AGREEMENT";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Service Agreement";
        }
    }

    private enum FieldLicenceLetter implements MetaDataField<String> {

        LicenceLetter;

        @Override
        public String getName() {
            return "VL_LICENCE_LETTER";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Lizenzbrief";
        }
    }

    /**
     * This is the only Integer-valued field here. getType returns the boxed Integer.class because
     * a generic type argument cannot be the primitive int.
     */
    private enum FieldPortalIndex implements MetaDataField<Integer> {

        PortalIndex;

        @Override
        public String getName() {
            return "VL_PORTAL_INDEX";
        }

        @Override
        public Class<Integer> getType() {
            return Integer.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Portalindex";
        }
    }

    private enum FieldPrerequisites implements MetaDataField<String> {

        Prerequisites;

        @Override
        public String getName() {
            return "VL_PREREQUISITES";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Voraussetzungen";
        }
    }

    private enum FieldTerms implements MetaDataField<String> {

        Terms;

        @Override
        public String getName() {
            return "VL_TERMS";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Bedingungen";
        }
    }

    // Period of validity    
    private enum FieldPeriodFrom implements MetaDataField<Date> {

        PeriodFrom;

        @Override
        public String getName() {
            return "VL_PERIOD_FROM";
        }

        @Override
        public Class<Date> getType() {
            return Date.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Zeitraum von";
        }
    }

    private enum FieldPeriodTo implements MetaDataField<Date> {

        PeriodTo;

        @Override
        public String getName() {
            return "VL_PERIOD_TO";
        }

        @Override
        public Class<Date> getType() {
            return Date.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Zeitraum bis";
        }
    }

    private enum FieldPassword implements MetaDataField<String> {

        Password;

        @Override
        public String getName() {
            return "VL_PASSWORD";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Lizenzpasswort";
        }
    }

    //-------------------------------
    //--- Relation implementations
    //-------------------------------
    private enum RelationUsedVL implements MetaRelation {

        /**
         * Both getSelf and getOther return VL, so one object can stand at either end of this link.
         * The two display titles label the two directions of the same relation.
         */
        UsedVL;

        @Override
        public String getName() {
            return "REL_VL_USED_VL";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.VL;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.VL;
        }

        @Override
        public MetaRelation.Cardinality getCardinalitySelf() {
            // Many on both ends. UsedVP and SublicenseeVO use the same pairing.
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public MetaRelation.Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Benutzte Lizenzen";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Lizenz wird von Lizenzen benutzt";
        }
    }

    /**
     * The self end is OneMandatory and the other end Many, the same pairing used by LicenserVO and
     * LicenseeVO.
     */
    private enum RelationBelongsToVP implements MetaRelation {

        BelongsToVP;

        @Override
        public String getName() {
            return "REL_VL_BELONGS_TO_VP";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.VL;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.VP;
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
            return "Lizenziertes Produkt";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Das Produkt lizenzierende Lizenzen";
        }
    }

    /**
     * This relation has the same ends as BelongsToVP, running from VL to VP. It is still a
     * separate relation, with its own name REL_VL_USED_VP and Many on both ends, so the two links
     * stay distinct.
     */
    private enum RelationUsedVP implements MetaRelation {

        UsedVP;

        @Override
        public String getName() {
            return "REL_VL_USED_VP";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.VL;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.VP;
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
            return "Benutzte Produkte";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Produkt wird von Lizenzen benutzt";
        }
    }
    
    /**
     * LicenserVO, LicenseeVO and SublicenseeVO all run from VL to VO. They differ in getName, in
     * their display titles and in the self cardinality, which is OneMandatory for the first two
     * and Many for SublicenseeVO.
     */
    private enum RelationLicenserVO implements MetaRelation {

        LicenserVO;

        @Override
        public String getName() {
            return "REL_VL_LICENSER_VO";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.VL;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.VO;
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
            return "Lizenzgeber / Serviceanbieter";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Lizenzgeber / Serviceanbieter von Lizenzen";
        }
    }

    private enum RelationLicenseeVO implements MetaRelation {

        LicenseeVO;

        @Override
        public String getName() {
            return "REL_VL_LICENSEE_VO";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.VL;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.VO;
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
            return "Lizenznehmer";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Lizenznehmer von Lizenzen";
        }
    }
    
    private enum RelationSublicenseeVO implements MetaRelation {

        SublicenseeVO;

        @Override
        public String getName() {
            // The returned name is spelled SUBLICENSEE while the public constant exposing it is
            // REL_SUBLICENCEE_VO, so the two strings differ.
            return "REL_VL_SUBLICENSEE_VO";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.VL;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.VO;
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
            return "Unterlizenznehmer";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Unterlizenznehmer von Lizenzen";
        }
    }
}
