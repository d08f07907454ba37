/*
 * Describes ObjectClass.MP2 in the same shape as SpecMP1: two composite-valued path fields, one
 * String field, and two relations. Its relations point to DT and to OT instead of L and OT. Each
 * descriptor is a private single-constant enum exposed through a public static final constant
 * typed as MetaDataField or MetaRelation. Every method returns a constant, so nothing is shared or
 * mutated. Only the MP2_ and REL_MP2_ keys and some titles and cardinalities set it apart from
 * SpecMP1.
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
 * Metadaten für Dokumententypen
 */
public class SpecMP2
{
    //******************************************************************************************************************
    // Fields
    //******************************************************************************************************************

    private enum FieldAccessPathOTI implements MetaDataField<AccessPath>
    {
        /**
         * One instance only, published as ACCESS_PATH_OTI while the enum itself stays private.
         */
        AccessPathOTI;

        @Override
        public String getName()
        {
            return "MP2_ACCESS_PATH_OTI";
        }

        @Override
        public Class<AccessPath> getType()
        {
            return AccessPath.class;
        }

        @Override
        public String getDisplayTitle()
        {
            // This title differs from the ACCESS_PATH_OTI title in SpecMP1 and SpecMP4, although
            // the key pattern and composite type are the same.
            return "Zugriffspfad zu OT Ordner";
        }

        @Override
        public CompositeType<AccessPath> getCompositeType()
        {
            // Returns the same shared TypeAccessPath._TYPE descriptor as the other AccessPath
            // fields, so all of them use a single composite definition.
            return TypeAccessPath._TYPE;
        }
    }

    /**
     * Zugriffspfad zu OT Ordner
     */
    public static final MetaDataField<AccessPath> ACCESS_PATH_OTI = FieldAccessPathOTI.AccessPathOTI;


    private enum FieldContextPathOTI implements MetaDataField<ContextPath>
    {
        ContextPathOTI;

        @Override
        public String getName()
        {
            return "MP2_CONTEXT_PATH_OTI";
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
            // Pairs ContextPath.class from getType with the shared TypeContextPath._TYPE
            // descriptor.
            return TypeContextPath._TYPE;
        }
    }

    /**
     * Kontext
     */
    public static final MetaDataField<ContextPath> CONTEXT_PATH_OTI = FieldContextPathOTI.ContextPathOTI;


    /**
     * A plain String field, so it has no getCompositeType override and uses the MetaDataField
     * default.
     */
    private enum FieldStandard implements MetaDataField<String>
    {
        Standard;

        @Override
        public String getName()
        {
            return "MP2_STANDARD";
        }

        @Override
        public Class<String> getType()
        {
            return String.class;
        }

        @Override
        public String getDisplayTitle()
        {
            return "Standard-Metadaten Objekttyp";
        }
    }

    /**
     * Standard-Metadaten
     */
    public static final MetaDataField<String> STANDARD = FieldStandard.Standard;

    //******************************************************************************************************************
    // Relations
    //******************************************************************************************************************

    private enum RelationBelongsToDT implements MetaRelation
    {
        BelongsToDT;

        @Override
        public String getName()
        {
            return "REL_MP2_BELONGS_TO_DT";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.MP2;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.DT;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // OneMandatory on the MP2 side and Many on the DT side.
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
            return "Gehört zu Dokumententyp";
        }

        @Override
        public String getDisplayTitleOther()
        {
            return "Metadaten";
        }
    }

    /**
     * Gehört zu Dokumententyp
     */
    public static final MetaRelation REL_BELONGS_TO_DT = RelationBelongsToDT.BelongsToDT;


    /**
     * Unlike SpecMP1's REL_DIRECTORY_OT, this relation returns OneMandatory for the self side.
     */
    private enum RelationDirectoryOT implements MetaRelation
    {
        DirectoryOT;

        @Override
        public String getName()
        {
            return "REL_MP2_DIRECTORY_OT";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.MP2;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.OT;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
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
            return "Ordner Objekttyp";
        }

        @Override
        public String getDisplayTitleOther()
        {
            return "?";
        }
    }

    /**
     * Ordner
     */
    public static final MetaRelation REL_DIRECTORY_OT = RelationDirectoryOT.DirectoryOT;
}
