/*
 * Defines three relations and two data fields for ObjectClass.DOA, plus the public value enum
 * XmlElementContextType that types one of the fields. As in the other spec classes, each
 * descriptor is the lone constant of a private enum, reachable only through a public static final
 * alias. Two relations end at DO, so getSelf and getOther return the same pair for both, and code
 * must tell them apart by the constant or its getName key.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecDOA {

    public static final MetaRelation REL_PARENT_DO = RelationParentDO.ParentDO;

    /**
     * Same ends as REL_PARENT_DO but a different cardinality: the self side is One here instead of
     * OneMandatory.
     */
    public static final MetaRelation REL_REFERENCED_DO = RelationReferencedDO.ReferencedDO;

    /**
     * Its getDisplayTitleOther text is identical to that of REL_REFERENCED_DO, so display titles
     * are not unique, and lookups should go by getName.
     */
    public static final MetaRelation REL_REFERENCED_WB = RelationReferencedWB.ReferencedWB;

    public static final MetaDataField<Boolean> XML_IS_ATTRIBUTE = FieldXmlIsAttribute.XmlIsAttribute;

    public static final MetaDataField<XmlElementContextType> XML_ELEMENT_CONTEXT_TYPE = FieldXmlElementContextType.XmlElementContextType;

    // --- enum ---

    public enum XmlElementContextType {
        /**
         * The three names match the XML Schema compositors all, choice and sequence. The trailing
         * comma after Sequence is legal Java and adds no constant.
         */
        All, Choice, Sequence,
    }

    private enum RelationParentDO implements MetaRelation {

        ParentDO;

        @Override
        public String getName() {
            return "REL_DOA_PARENT_DO";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DOA;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DO;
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
            return "Gehört zu Datenobjekt";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugehörende Datenobjektattribute";
        }
    }

    private enum RelationReferencedDO implements MetaRelation {

        ReferencedDO;

        @Override
        public String getName() {
            return "REL_DOA_REFERENCED_DO";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DOA;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DO;
        }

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
            return "Verweis auf Datenobjekt";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Verweisende Datenobjektattribute";
        }
    }

    private enum RelationReferencedWB implements MetaRelation {

        ReferencedWB;

        @Override
        public String getName() {
            return "REL_DOA_REFERENCED_WB";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DOA;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.WB;
        }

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
            return "Verweis auf Wertebereich";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Verweisende Datenobjektattribute";
        }
    }

    private enum FieldXmlIsAttribute implements MetaDataField<Boolean> {

        XmlIsAttribute;

        @Override
        public String getName() {
            return "DOA_XML_IS_ATTRIBUTE";
        }

        /**
         * Uses the boxed Boolean class, because getType must return Class<Boolean> for a
         * MetaDataField<Boolean>.
         */
        @Override
        public Class<Boolean> getType() {
            return Boolean.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Ist Attribut";
        }
    }

    private enum FieldXmlElementContextType implements MetaDataField<XmlElementContextType> {

        XmlElementContextType;

        @Override
        public String getName() {
            return "DOA_XML_ELEMENT_CONTEXT_TYPE";
        }

        @Override
        public Class<XmlElementContextType> getType() {
            // XmlElementContextType.class names the nested value enum, not this enum's constant of
            // the same name, because Java always reads a class literal as a type.
            return XmlElementContextType.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Element Context Type";
        }
    }
}
