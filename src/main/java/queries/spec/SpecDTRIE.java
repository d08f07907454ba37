/*
 * Declares two relations owned by ObjectClass.DTRIE. The first is a OneMandatory-to-Many link to
 * ObjectClass.DTRI; the second is a Many-to-Many link to ObjectClass.DT. The structure mirrors
 * SpecDTRE and SpecDT, and the German titles carry an added "(Nicht-Muster)" marker. Each relation
 * is a private single-constant enum behind a public MetaRelation constant.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecDTRIE {
    public static final MetaRelation REL_PARENT_DTRI = RelationParentDTRI.ParentDTRI;

    private enum RelationParentDTRI implements MetaRelation {
        ParentDTRI;

        RelationParentDTRI() {}

        @Override
        public String getName() {
            // The key REL_DTRIE_PARENT_DTRI parallels SpecDTRE's REL_DTRE_PARENT_DTR, with the
            // prefix and target each extended by I.
            return "REL_DTRIE_PARENT_DTRI";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DTRIE;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DTRI;
        }

        @Override
        public Cardinality getCardinalitySelf() {
            // OneMandatory on the DTRIE side and Many on the DTRI side, matching the parent
            // relation in SpecDTRE.
            return Cardinality.OneMandatory;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Gehört zu Dokumententypregister (Nicht-Muster)";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Dokumententypregistereinträge (Nicht-Muster)";
        }
    }

    /**
     * Declared after the first enum, following the same interleaved layout as SpecDT.
     */
    public static final MetaRelation REL_ASSIGNED_DT = RelationAssignedDT.AssignedDT;

    private enum RelationAssignedDT implements MetaRelation {
        AssignedDT;

        RelationAssignedDT() {}

        @Override
        public String getName() {
            return "REL_DTRIE_ASSIGNED_DT";
        }

        @Override
        public ObjectClass getSelf() {
            return ObjectClass.DTRIE;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.DT;
        }

        @Override
        public Cardinality getCardinalitySelf() {
            // Many on both sides, like SpecDT.REL_ASSIGNED_DTRE. Because this relation has its own
            // key, REL_DTRIE_ASSIGNED_DT, links made through it stay separate from links made
            // through that one.
            return Cardinality.Many;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Zugeordnete Dokumententypen";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Zugeordnete Dokumententypregistereinträge (Nicht-Muster)";
        }
    }

}
