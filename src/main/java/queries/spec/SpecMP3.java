/*
 * Declares a single relation from ObjectClass.MP3 to OT, with One on the MP3 side and Many on the
 * OT side, exposed as REL_DIRECTORY_OT through a private single-constant enum.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Specifications:
 * Standard-Metadaten
 */
public class SpecMP3
{
    //******************************************************************************************************************
    // Relations
    //******************************************************************************************************************

    private enum RelationDirectoryOT implements MetaRelation
    {
        /**
         * Shares the simple name REL_DIRECTORY_OT with SpecMP1 and SpecMP2; the distinct getName
         * key REL_MP3_DIRECTORY_OT and the getSelf class tell them apart.
         */
        DirectoryOT;

        @Override
        public String getName()
        {
            return "REL_MP3_DIRECTORY_OT";
        }

        @Override
        public ObjectClass getSelf()
        {
            return ObjectClass.MP3;
        }

        @Override
        public ObjectClass getOther()
        {
            return ObjectClass.OT;
        }

        @Override
        public Cardinality getCardinalitySelf()
        {
            // One on the self side, as in SpecMP1's directory relation but not SpecMP2's.
            return Cardinality.One;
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
            return "Standard-Metadaten";
        }
    }

    /**
     * Ordner Objekttyp
     */
    public static final MetaRelation REL_DIRECTORY_OT = RelationDirectoryOT.DirectoryOT;
}
