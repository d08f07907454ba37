/*
 * Declares two relation descriptors whose self side is ObjectClass.MP5, one toward ObjectClass.L
 * and one toward ObjectClass.MP3. Each public constant is typed as MetaRelation and bound to the
 * sole constant of a private enum, so callers reach the relation only through the interface and
 * every use shares one JVM-wide instance. Both relations pair OneMandatory on the self side with
 * Many on the other side.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecMP5 {

    /**
     * Callers can't name RelationBelongsToL, so this field is their only route to the instance,
     * and comparing it with == is reliable because an enum constant exists once.
     */
    public static final MetaRelation REL_BELONGS_TO_L = RelationBelongsToL.BelongsToL;
    private enum RelationBelongsToL implements MetaRelation {
        BelongsToL;

        @Override
        public String getName() {
            return "REL_MP5_BELONGS_TO_L";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.MP5;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.L;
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
            return "Gehört zu Leistung";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Metadaten";
        }
    }


    public static final MetaRelation REL_MP3 = RelationMP3.MP3;
    private enum RelationMP3 implements MetaRelation {
        MP3;

        @Override
        public String getName() {
            return "REL_MP5_MP3";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.MP5;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.MP3;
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
            return "Standard-Metadaten";
        }

        @Override
        public String getDisplayTitleOther() {
            return "???";
        }
    }

}
