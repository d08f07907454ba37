/*
 * Declares the metadata schema for object class VN: seventeen typed data fields and two relations.
 * Each is implemented by a private enum with a single constant and published as a public constant
 * of type MetaDataField or MetaRelation. Nine fields hold an AccessRight level and two hold a
 * Boolean flag, and these eleven override getDefaultValue to return NoAccess or false. The six
 * String fields keep the interface default. AccessRight defines the levels, and
 * AccessRightInstance pairs one field with one chosen level, built either directly or through
 * AccessRight.instance.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecVN {

    //=====================================
    //=== Fields
    //=====================================
    public static final MetaDataField<AccessRight> ACCESS_TO_VP = FieldAccessToVP.AccessToVP;
    /**
     * All nine access fields share the type MetaDataField<AccessRight>, so any of them can be
     * passed to AccessRight.instance. For example, AccessRight.Read.instance(ACCESS_TO_VL) yields
     * an instance whose getField is ACCESS_TO_VL and whose getAccessRight is Read.
     */
    public static final MetaDataField<AccessRight> ACCESS_TO_VL = FieldAccessToVL.AccessToVL;
    public static final MetaDataField<AccessRight> ACCESS_TO_VA = FieldAccessToVA.AccessToVA;
    public static final MetaDataField<AccessRight> ACCESS_TO_VO = FieldAccessToVO.AccessToVO;
    public static final MetaDataField<AccessRight> ACCESS_TO_VN = FieldAccessToVN.AccessToVN;
    public static final MetaDataField<Boolean> CAN_EDIT_ACCESS_RIGHTS = FieldCanEditAccessRights.CanEditAccessRights;
    public static final MetaDataField<Boolean> CAN_SUBSTITUTE_USER = FieldCanSubstituteUser.CanSubstituteUser;
    /**
     * ACCESS_TO_MV and ACCESS_TO_AP have display titles that differ only in the ID range number
     * they name. Their getName values are VN_ACCESS_TO_MV and VN_ACCESS_TO_AP.
     */
    public static final MetaDataField<AccessRight> ACCESS_TO_MV = FieldAccessToMV.AccessToMV;
    public static final MetaDataField<AccessRight> ACCESS_TO_AP = FieldAccessToAP.AccessToAP;
    public static final MetaDataField<AccessRight> ACCESS_TO_VPE2 = FieldAccessToVPE2.AccessToVPE2;
    public static final MetaDataField<AccessRight> ACCESS_TO_KP = FieldAccessToKP.AccessToKP;
    /**
     * The six String fields, USERNAME through PHONE, do not override getDefaultValue and therefore
     * use whatever MetaDataField supplies.
     */
    public static final MetaDataField<String> USERNAME = FieldUsername.Username;
    public static final MetaDataField<String> PASSWORD = FieldPassword.Password;
    public static final MetaDataField<String> FIRSTNAME = FieldFirstName.FirstName;
    public static final MetaDataField<String> LASTNAME = FieldLastName.LastName;
    public static final MetaDataField<String> EMAIL = FieldEmail.Email;
    public static final MetaDataField<String> PHONE = FieldPhone.Phone;

    //=====================================
    //=== Relations
    //=====================================
    public static final MetaRelation REL_ACCESS_TO_VPNR = RelationAccessToVPNR.AccessToVPNR;
    public static final MetaRelation REL_BELONGS_TO_VO = RelationBelongsToVO.BelongsToVO;

    //=====================================
    //=== AccessRight (e.g. for VP, VL, ...)
    //=====================================
    public static class AccessRightInstance {

        /**
         * Both references are stored exactly as given to the constructor and are final, so an
         * instance is a fixed field-to-level pair. The class does not override equals or hashCode.
         * Two instances built from the same field and level are therefore unequal and act as
         * distinct keys in a HashMap.
         */
        private final MetaDataField<AccessRight> field;
        private final AccessRight accessRight;

        /**
         * Can be called directly or through AccessRight.instance, which passes the receiving
         * constant as accessRight.
         */
        public AccessRightInstance(MetaDataField<AccessRight> field, AccessRight accessRight) {
            this.field = field;
            this.accessRight = accessRight;
        }

        public MetaDataField<AccessRight> getField() {
            return field;
        }

        public AccessRight getAccessRight() {
            return accessRight;
        }
    }

    /**
     * Access right levels, each with a display title and an abbreviation
     * that is returned by toString().
     */
    public enum AccessRight {

        /**
         * Declaration order fixes ordinal() and compareTo. Edit comes before ReadOwn, so
         * Edit.compareTo(ReadOwn) is negative, and reordering the constants changes every such
         * result.
         */
        NoAccess("Kein Zugriff", "-"),
        Read("Alle lesen", "L"),
        Edit("Alle bearbeiten", "B"),
        ReadOwn("Eigene lesen", "EL"),
        EditOwn("Eigene bearbeiten", "EB"),
        ReadAllEditOwn("Alle lesen und eigene bearbeiten", "LEB");

        /**
         * Both strings are set once by the constructor; only title has a getter, and abbrev is
         * read by toString.
         */
        private String title;
        private String abbrev;

        AccessRight(String title, String abbrev) {
            this.title = title;
            this.abbrev = abbrev;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            // Because toString is overridden, string concatenation and logging show the
            // abbreviation. "" + ReadAllEditOwn gives "LEB", while name() still gives
            // "ReadAllEditOwn". valueOf accepts only the constant name, so
            // AccessRight.valueOf("LEB") throws IllegalArgumentException.
            return this.abbrev;
        }

        /**
         * Creates a new AccessRightInstance on every call, with the receiving constant as the
         * level. It accepts any MetaDataField<AccessRight>, not only the nine declared in this
         * class.
         */
        public AccessRightInstance instance(MetaDataField<AccessRight> field) {
            return new AccessRightInstance(field, this);
        }
    }

    //-------------------------------
    //--- Field implementations
    //-------------------------------
    private enum FieldAccessToVP implements MetaDataField<AccessRight> {

        AccessToVP;

        @Override
        public String getName() {
            return "VN_ACCESS_TO_VP";
        }

        @Override
        public Class<AccessRight> getType() {
            return AccessRight.class;
        }

        @Override
        public String getDisplayTitle() {
            return "VP-Zugriffsrecht";
        }

        /**
         * Returns NoAccess. Every AccessRight field in this class declares the same default, so a
         * new access field copied from these keeps the lowest-named level unless changed here.
         */
        @Override
        public AccessRight getDefaultValue() {
            return AccessRight.NoAccess;
        }
    }

    private enum FieldAccessToVL implements MetaDataField<AccessRight> {

        AccessToVL;

        @Override
        public String getName() {
            return "VN_ACCESS_TO_VL";
        }

        @Override
        public Class<AccessRight> getType() {
            return AccessRight.class;
        }

        @Override
        public String getDisplayTitle() {
            return "VL-Zugriffsrecht";
        }

        @Override
        public AccessRight getDefaultValue() {
            return AccessRight.NoAccess;
        }
    }

    private enum FieldAccessToVA implements MetaDataField<AccessRight> {

        AccessToVA;

        @Override
        public String getName() {
            return "VN_ACCESS_TO_VA";
        }

        @Override
        public Class<AccessRight> getType() {
            return AccessRight.class;
        }

        @Override
        public String getDisplayTitle() {
            return "VA-Zugriffsrecht";
        }

        @Override
        public AccessRight getDefaultValue() {
            return AccessRight.NoAccess;
        }
    }

    private enum FieldAccessToVO implements MetaDataField<AccessRight> {

        AccessToVO;

        @Override
        public String getName() {
            return "VN_ACCESS_TO_VO";
        }

        @Override
        public Class<AccessRight> getType() {
            return AccessRight.class;
        }

        @Override
        public String getDisplayTitle() {
            return "VO-Zugriffsrecht";
        }

        @Override
        public AccessRight getDefaultValue() {
            return AccessRight.NoAccess;
        }
    }

    private enum FieldAccessToVN implements MetaDataField<AccessRight> {

        AccessToVN;

        @Override
        public String getName() {
            return "VN_ACCESS_TO_VN";
        }

        @Override
        public Class<AccessRight> getType() {
            return AccessRight.class;
        }

        @Override
        public String getDisplayTitle() {
            return "VN-Zugriffsrecht";
        }

        @Override
        public AccessRight getDefaultValue() {
            return AccessRight.NoAccess;
        }
    }

    private enum FieldCanEditAccessRights implements MetaDataField<Boolean> {

        CanEditAccessRights;

        @Override
        public String getName() {
            return "VN_CAN_EDIT_ACCESS_RIGHTS";
        }

        @Override
        public Class<Boolean> getType() {
            return Boolean.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Zugriffsrechte bearbeiten";
        }

        /**
         * The literal false autoboxes to Boolean.FALSE to match the Boolean type argument;
         * CanSubstituteUser does the same.
         */
        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    }

    private enum FieldCanSubstituteUser implements MetaDataField<Boolean> {

        CanSubstituteUser;

        @Override
        public String getName() {
            return "VN_CAN_SUBSTITUTE_USER";
        }

        @Override
        public Class<Boolean> getType() {
            return Boolean.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Stellvertreter";
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    }

    private enum FieldAccessToMV implements MetaDataField<AccessRight> {

        AccessToMV;

        @Override
        public String getName() {
            return "VN_ACCESS_TO_MV";
        }

        @Override
        public Class<AccessRight> getType() {
            return AccessRight.class;
        }

        @Override
        public String getDisplayTitle() {
            // This label names ID range 1, and FieldAccessToAP's label names range 2; these
            // strings are the only place in the shown code that mentions the two ranges.
            return "Zugriffsrecht FIM+ Metamodell (ID-Bereich 1)";
        }

        @Override
        public AccessRight getDefaultValue() {
            return AccessRight.NoAccess;
        }
    }

    private enum FieldAccessToAP implements MetaDataField<AccessRight> {

        AccessToAP;

        @Override
        public String getName() {
            return "VN_ACCESS_TO_AP";
        }

        @Override
        public Class<AccessRight> getType() {
            return AccessRight.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Zugriffsrecht FIM+ Metamodell (ID-Bereich 2)";
        }

        @Override
        public AccessRight getDefaultValue() {
            return AccessRight.NoAccess;
        }
    }

    private enum FieldAccessToVPE2 implements MetaDataField<AccessRight> {

        AccessToVPE2;

        @Override
        public String getName() {
            return "VN_ACCESS_TO_VPE2";
        }

        @Override
        public Class<AccessRight> getType() {
            return AccessRight.class;
        }

        @Override
        public String getDisplayTitle() {
            return "VPE2-Zugriffsrecht";
        }

        @Override
        public AccessRight getDefaultValue() {
            return AccessRight.NoAccess;
        }
    }

    private enum FieldAccessToKP implements MetaDataField<AccessRight> {

        AccessToKP;

        @Override
        public String getName() {
            return "VN_ACCESS_TO_KP";
        }

        @Override
        public Class<AccessRight> getType() {
            return AccessRight.class;
        }

        @Override
        public String getDisplayTitle() {
            return "KP-Zugriffsrecht";
        }

        @Override
        public AccessRight getDefaultValue() {
            return AccessRight.NoAccess;
        }
    }

    private enum FieldUsername implements MetaDataField<String> {

        Username;

        @Override
        public String getName() {
            return "VN_USERNAME";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Benutzername";
        }
    }

    private enum FieldPassword implements MetaDataField<String> {

        Password;

        @Override
        public String getName() {
            // Returns VN_PASSWORD, keeping the field apart from SpecVL's VL_PASSWORD. Both private
            // enums may be called FieldPassword because each is nested in a different outer class.
            return "VN_PASSWORD";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Passwort";
        }
    }

    private enum FieldFirstName implements MetaDataField<String> {

        FirstName;

        @Override
        public String getName() {
            return "VN_FIRSTNAME";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Vorname";
        }
    }

    private enum FieldLastName implements MetaDataField<String> {

        LastName;

        @Override
        public String getName() {
            return "VN_LASTNAME";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Nachname";
        }
    }

    private enum FieldEmail implements MetaDataField<String> {

        Email;

        @Override
        public String getName() {
            return "VN_EMAIL";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "E-Mail";
        }
    }

    private enum FieldPhone implements MetaDataField<String> {

        Phone;

        @Override
        public String getName() {
            return "VN_PHONE";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Telefon";
        }
    }

    //-------------------------------
    //--- Relation implementations
    //-------------------------------
    private enum RelationAccessToVPNR implements MetaRelation {

        AccessToVPNR;

        @Override
        public String getName() {
            return "REL_VN_ACCESS_TO_VPNR";
        }

        @Override
        public ObjectClass getSelf() {
            // Both relations in this class report VN as their own end.
            return ObjectClass.VN;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.VPNR;
        }

        @Override
        public MetaRelation.Cardinality getCardinalitySelf() {
            // Many on both ends, linking VN to VPNR with no mandatory side.
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public MetaRelation.Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Zugreifbare Produktnutzungsrechte";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugreifbar von Benutzern";
        }
    }

    private enum RelationBelongsToVO implements MetaRelation {

        BelongsToVO;

        @Override
        public String getName() {
            return "REL_VN_BELONGS_TO_VO";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.VN;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.VO;
        }

        @Override
        public MetaRelation.Cardinality getCardinalitySelf() {
            // ManyMandatory on the self end and Many on the other. Across the two spec classes
            // shown, this is the only relation that uses ManyMandatory, while SpecVL's mandatory
            // ends use OneMandatory.
            return MetaRelation.Cardinality.ManyMandatory;
        }

        @Override
        public MetaRelation.Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Zugehörigkeit zu Organisationen";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugehörige Nutzer";
        }
    }
}
