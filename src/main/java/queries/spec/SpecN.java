/*
 * Describes metadata fields and relations whose self side is ObjectClass.N. There are four String
 * fields, an XML element name and an XSD file name each for MESSAGE_MAIN_DO and for FILE_MAIN_DO,
 * and four relations toward DO, DO again, OT and DT. Each descriptor is a private single-constant
 * enum implementing MetaDataField or MetaRelation, published through a public static final
 * constant typed by the interface. Fields report their value class and a German label; relations
 * report both end classes, both cardinalities and two labels. All four relations use One on the N
 * side and Many on the other.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecN {

    /**
     * The MetaDataField<String> type argument lets code reading this field expect a String at
     * compile time, and the compiler checks that getType returns a matching Class<String>.
     */
    public static final MetaDataField<String> MESSAGE_MAIN_DO_XML_ELEMENT_NAME = FieldMessageMainDOXMLElementName.MessageMainDOXMLElementName;
    private enum FieldMessageMainDOXMLElementName implements MetaDataField<String> {
        MessageMainDOXMLElementName;

        @Override
        public String getName() {
            // Field names follow the pattern N_ plus the constant name, so
            // MESSAGE_MAIN_DO_XML_ELEMENT_NAME reports N_MESSAGE_MAIN_DO_XML_ELEMENT_NAME;
            // relation names instead start with REL_N_.
            return "N_MESSAGE_MAIN_DO_XML_ELEMENT_NAME";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Nachricht-Haupt-Datenobjekt Elementname";
        }
    }


    public static final MetaDataField<String> MESSAGE_MAIN_DO_XSD_FILE_NAME = FieldMessageMainDOXSDFileName.MessageMainDOXSDFileName;
    private enum FieldMessageMainDOXSDFileName implements MetaDataField<String> {
        MessageMainDOXSDFileName;

        @Override
        public String getName() {
            return "N_MESSAGE_MAIN_DO_XSD_FILE_NAME";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Nachricht-Haupt-Datenobjekt XSD-Dateiname";
        }
    }


    /**
     * REL_MESSAGE_MAIN_DO and REL_FILE_MAIN_DO both run from N to DO with the same cardinalities,
     * so getSelf and getOther can't tell them apart; code that must distinguish them has to
     * compare the instances or getName.
     */
    public static final MetaRelation REL_MESSAGE_MAIN_DO = RelationMessageMainDO.MessageMainDO;
    private enum RelationMessageMainDO implements MetaRelation {
        MessageMainDO;

        @Override
        public String getName() {
            return "REL_N_MESSAGE_MAIN_DO";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.N;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DO;
        }

        @Override
        public MetaRelation.Cardinality getCardinalitySelf() {
            // One here, as in each relation of this class, whereas the belongs-to relations in
            // SpecNP2 and SpecMP5 declare OneMandatory on their self side.
            return MetaRelation.Cardinality.One;
        }

        @Override
        public MetaRelation.Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Nachricht-Haupt-Datenobjekt";
        }

        @Override
        public String getDisplayTitleOther() {
            return "?";
        }
    }


    /**
     * The FILE_MAIN_DO pair mirrors the MESSAGE_MAIN_DO pair field for field, differing only in
     * the reported name and the label.
     */
    public static final MetaDataField<String> FILE_MAIN_DO_XML_ELEMENT_NAME = FieldFileMainDOXMLElementName.FileMainDOXMLElementName;
    private enum FieldFileMainDOXMLElementName implements MetaDataField<String> {
        FileMainDOXMLElementName;

        @Override
        public String getName() {
            return "N_FILE_MAIN_DO_XML_ELEMENT_NAME";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Akte-Haupt-Datenobjekt Elementname";
        }
    }


    public static final MetaDataField<String> FILE_MAIN_DO_XSD_FILE_NAME = FieldFileMainDOXSDFileName.FileMainDOXSDFileName;
    private enum FieldFileMainDOXSDFileName implements MetaDataField<String> {
        FileMainDOXSDFileName;

        @Override
        public String getName() {
            return "N_FILE_MAIN_DO_XSD_FILE_NAME";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Akte-Haupt-Datenobjekt XSD-Dateiname";
        }
    }


    public static final MetaRelation REL_FILE_MAIN_DO = RelationFileMainDO.FileMainDO;
    private enum RelationFileMainDO implements MetaRelation {
        FileMainDO;

        @Override
        public String getName() {
            return "REL_N_FILE_MAIN_DO";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.N;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DO;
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
            return "Akte-Haupt-Datenobjekt";
        }

        @Override
        public String getDisplayTitleOther() {
            return "?";
        }
    }


    /**
     * The only relation in this class whose other end is ObjectClass.OT rather than DO or DT.
     */
    public static final MetaRelation REL_FILE_MAIN_OT = RelationFileMainOT.FileMainOT;
    private enum RelationFileMainOT implements MetaRelation {
        FileMainOT;

        @Override
        public String getName() {
            return "REL_N_FILE_MAIN_OT";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.N;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.OT;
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
            return "Akte-Haupt-Objekttyp";
        }

        @Override
        public String getDisplayTitleOther() {
            return "?";
        }
    }


    /**
     * Links N to ObjectClass.DT with One on the N side and Many on the DT side, reporting the name
     * REL_N_DT.
     */
    public static final MetaRelation REL_DT = RelationDT.DT;
    private enum RelationDT implements MetaRelation {
        DT;

        @Override
        public String getName() {
            return "REL_N_DT";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.N;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DT;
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
            return "Dokumententyp";
        }

        @Override
        public String getDisplayTitleOther() {
            return "?";
        }
    }

}
