/*
 * Declares the metadata of object class AM: a Boolean field, a String field and a relation to OT.
 * Each is a private single-constant enum published through a public interface-typed constant. The
 * private enums enter the Kryo whitelist through their MetaDataField and MetaRelation interfaces.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecAM {

    public static final MetaDataField<Boolean> DETERMINE_USED_N_ACCORDING_TO_A = FieldDetermineUsedNAccordingToA.DetermineUsedNAccordingToA;
    public static final MetaDataField<String> PROJECTS = FieldProjects.Projects;
    public static final MetaRelation REL_USED_OT = RelationUsedOT.UsedOT;

    private enum FieldDetermineUsedNAccordingToA implements MetaDataField<Boolean> {

        DetermineUsedNAccordingToA;

        @Override
        public String getName() { // Konvention: <objectClassAbbr>_<dataFieldName>
            return "AM_DETERMINE_USED_N_ACCORDING_TO_A";
        }

        @Override
        public Class<Boolean> getType() {
            // Matches the MetaDataField<Boolean> type argument. No default value is overridden, so
            // hasDefaultValue is false.
            return Boolean.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Verwendete Nachrichten nach Nachrichtenszenarium berechnen";
        }

    }

    private enum FieldProjects implements MetaDataField<String> {

        Projects;

        @Override
        public String getName() { // Konvention: <objectClassAbbr>_<dataFieldName>
            return "AM_PROJECTS";
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String getDisplayTitle() {
            return "Projekte";
        }

    }

    private enum RelationUsedOT implements MetaRelation {

        UsedOT;

        @Override
        public String getName() {
            return "REL_AM_USED_OT";
        }

        @Override
        public ObjectClass getSelf() {
            // Self is AM and Other is OT, so grvOther views the relation from OT with AM as
            // partner.
            return ObjectClass.AM;
        }

        @Override
        public ObjectClass getOther() {
            return ObjectClass.OT;
        }

        @Override
        public Cardinality getCardinalitySelf() {
            // Both ends are Many, so isMandatory is false on either side.
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public Cardinality getCardinalityOther() {
            return MetaRelation.Cardinality.Many;
        }

        @Override
        public String getDisplayTitleSelf() {
            return "Benutzte Objekttypen";
        }

        @Override
        public String getDisplayTitleOther() {
            return "Genutzt in Kommunikationsmodellen";
        }

    }

}
