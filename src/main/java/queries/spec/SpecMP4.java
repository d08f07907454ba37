/*
 * Describes ObjectClass.MP4 with two composite-valued fields, ContextPath and AccessPath, and one
 * relation to MP3. It has no String STANDARD field, unlike SpecMP1 and SpecMP2. Each descriptor is
 * a private single-constant enum exposed as a public static final constant. Each returns only
 * constant keys, types, shared composite descriptors, cardinalities and titles.
 */
package queries.spec;

import queries.data.AccessPath;
import queries.data.ContextPath;
import queries.data.ObjectClass;
import queries.type.CompositeType;
import queries.type.TypeAccessPath;
import queries.type.TypeContextPath;

/**
 * Specifications:
 * Metadaten
 */
public class SpecMP4
{
    //******************************************************************************************************************
    // Fields
    //******************************************************************************************************************

    private enum FieldContextPathOTI implements MetaDataField<ContextPath>
    {
        /**
         * One shared instance, published as CONTEXT_PATH_OTI.
         */
        ContextPathOTI;

        @Override
        public String getName()
        {
            return "MP4_CONTEXT_PATH_OTI";
        }

        @Override
        public Class<ContextPath> getType()
        {
            return ContextPath.class;
        }

        @Override
        public String getDisplayTitle()
        {
            return "Kontext";
        }

        @Override
        public CompositeType<ContextPath> getCompositeType()
        {
            // Returns the shared TypeContextPath._TYPE descriptor, the same one used by SpecMP1
            // and SpecMP2.
            return TypeContextPath._TYPE;
        }
    }

    /**
     * Kontext
     */
    public static final MetaDataField<ContextPath> CONTEXT_PATH_OTI = FieldContextPathOTI.ContextPathOTI;


    private enum FieldAccessPathOTI implements MetaDataField<AccessPath>
    {
        AccessPathOTI;

        @Override
        public String getName()
        {
            return "MP4_ACCESS_PATH_OTI";
        }

        @Override
        public Class<AccessPath> getType()
        {
            return AccessPath.class;
        }

        @Override
        public String getDisplayTitle()
        {
            return "Zugriffspfad zu OT Vorgang";
        }

        @Override
        public CompositeType<AccessPath> getCompositeType()
        {
            // Returns the shared TypeAccessPath._TYPE descriptor, so this field's values go
            // through the same composite handling as the other AccessPath fields.
            return TypeAccessPath._TYPE;
        }
    }

    /**
     * Zugriffspfad zu OT Vorgang
     */
    public static final MetaDataField<AccessPath> ACCESS_PATH_OTI = FieldAccessPathOTI.AccessPathOTI;

    //******************************************************************************************************************
    // Relations
    //******************************************************************************************************************

    private enum RelationMP3 implements MetaRelation
    {
        /**
         * Links each MP4 to ObjectClass.MP3, whose own descriptor in SpecMP3 only points to OT.
         */
        MP3;

        @Override
        public String getName()
        {
            return "REL_MP4_MP3";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.MP4;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.MP3;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // OneMandatory on the MP4 side and Many on the MP3 side.
            return Cardinality.OneMandatory;
        }

        @Override
        public Cardinality getCardinalityOther()
        {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf()
        {
            return "???";
        }

        @Override
        public String getDisplayTitleOther()
        {
            return "???";
        }
    }

    /**
     * Zugehörige Standard-Metadaten (MP3)
     */
    public static final MetaRelation REL_MP3 = RelationMP3.MP3;
}
