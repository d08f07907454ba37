/*
 * Declares three AccessPath-valued metadata fields and one relation from ObjectClass.NP2 to
 * ObjectClass.N. Unlike the String fields in other classes, each field here also overrides
 * getCompositeType to return TypeAccessPath._TYPE, so code asking any of these fields for its
 * composite type gets that one shared object instead of the inherited result. The relation
 * REL_BELONGS_TO_N declares OneMandatory on the NP2 side and Many on the N side.
 */
package queries.spec;

import queries.data.AccessPath;
import queries.data.ObjectClass;
import queries.type.CompositeType;
import queries.type.TypeAccessPath;

public class SpecNP2 {

    /**
     * Names carry the NP2_ prefix, so ACCESS_PATH_FILE_OTI reports NP2_ACCESS_PATH_FILE_OTI.
     */
    public static final MetaDataField<AccessPath> ACCESS_PATH_FILE_OTI = FieldAccessPathFileOTI.AccessPathFileOTI;
    private enum FieldAccessPathFileOTI implements MetaDataField<AccessPath> {
        AccessPathFileOTI;

        @Override
        public String getName() {
            return "NP2_ACCESS_PATH_FILE_OTI";
        }

        @Override
        public Class<AccessPath> getType() {
            return AccessPath.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Zugriffspfad Akte-Haupt-OT";
        }

        /**
         * The String fields elsewhere compile without this method, so MetaDataField supplies an
         * inherited implementation; overriding it is what attaches TypeAccessPath._TYPE, and the
         * CompositeType<AccessPath> return type ties it at compile time to the AccessPath.class
         * from getType.
         */
        @Override
        public CompositeType<AccessPath> getCompositeType() {
            return TypeAccessPath._TYPE;
        }
    }


    /**
     * The three fields differ only in name and label; each returns AccessPath.class and the same
     * TypeAccessPath._TYPE object.
     */
    public static final MetaDataField<AccessPath> ACCESS_PATH_MESSAGE_DOA = FieldAccessPathMessageDOA.AccessPathMessageDOA;
    private enum FieldAccessPathMessageDOA implements MetaDataField<AccessPath> {
        AccessPathMessageDOA;

        @Override
        public String getName() {
            return "NP2_ACCESS_PATH_MESSAGE_DOA";
        }

        @Override
        public Class<AccessPath> getType() {
            return AccessPath.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Zugriffspfad Nachricht-Haupt-DO";
        }

        @Override
        public CompositeType<AccessPath> getCompositeType() {
            return TypeAccessPath._TYPE;
        }
    }


    public static final MetaDataField<AccessPath> ACCESS_PATH_FILE_DOA = FieldAccessPathFileDOA.AccessPathFileDOA;
    private enum FieldAccessPathFileDOA implements MetaDataField<AccessPath> {
        AccessPathFileDOA;

        @Override
        public String getName() {
            return "NP2_ACCESS_PATH_FILE_DOA";
        }

        @Override
        public Class<AccessPath> getType() {
            return AccessPath.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Zugriffspfad Akte-Haupt-DO";
        }

        @Override
        public CompositeType<AccessPath> getCompositeType() {
            return TypeAccessPath._TYPE;
        }
    }


    public static final MetaRelation REL_BELONGS_TO_N = RelationBelongsToN.BelongsToN;
    private enum RelationBelongsToN implements MetaRelation {
        BelongsToN;

        @Override
        public String getName() {
            return "REL_NP2_BELONGS_TO_N";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.NP2;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.N;
        }

        @Override
        public MetaRelation.Cardinality getCardinalitySelf() {
            // OneMandatory on the NP2 side, where the relations declared by SpecN use One.
            return MetaRelation.Cardinality.OneMandatory;
        }

        @Override
        public MetaRelation.Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "im Kontext von Nachricht";
        }

        @Override
        public String getDisplayTitleOther() {
            return "?";
        }
    }

}
