/*
 * Declares the metadata schema of object class ANP4: a definition text, two access paths, a usage
 * flag, a status, a relation to AM and an Integer attribute on that relation. Each private enum
 * holds one constant whose methods return a fixed storage name, Java type and German display
 * title, and a public constant of the interface type exposes it. The two AccessPath fields also
 * override getCompositeType, which the plain-valued fields here do not. Every storage name carries
 * the ANP4 prefix, which separates these entries from the same-shaped fields of ANP5 and ANP7.
 */
package queries.spec;

import queries.data.AccessPath;
import queries.data.NPStatus;
import queries.data.ObjectClass;
import queries.type.CompositeType;
import queries.type.TypeAccessPath;

public class SpecANP4 {

	private enum FieldDefinition implements MetaDataField<String>{
	    Definition;
	
		@Override
		public String getName(){
			return "ANP4_DEFINITION";
		}
		@Override
		public Class<String> getType(){
			return String.class;
		}
		@Override
		public String getDisplayTitle() {
			return "Festlegung";
		}
	}
    public static final MetaDataField<String> DEFINITION = FieldDefinition.Definition;
    
    private enum FieldAccessPathFileOTI implements MetaDataField<AccessPath>{
    	AccessPathFileOTI;
    
		public String getName(){
			return "ANP4_ACCESS_PATH_FILE_OTI";
		}
		public Class<AccessPath> getType(){
			return AccessPath.class;
		}
		@Override
		public String getDisplayTitle() {
			return "Zugriffspfad Akte-Haupt-OT";
		}
		@Override
		public CompositeType<AccessPath> getCompositeType() {
			return TypeAccessPath._TYPE;
		}
    }
    public static final MetaDataField<AccessPath> ACCESS_PATH_FILE_OTI = FieldAccessPathFileOTI.AccessPathFileOTI;

    /**
     * Built like the OTI path but stored under its own key, so the two access paths of one ANP4
     * are kept as separate values.
     */
    private enum FieldAccessPathFileDOA implements MetaDataField<AccessPath>{
    	AccessPathFileDOA;
    
		public String getName(){
			return "ANP4_ACCESS_PATH_FILE_DOA";
		}
		public Class<AccessPath> getType(){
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
    public static final MetaDataField<AccessPath> ACCESS_PATH_FILE_DOA = FieldAccessPathFileDOA.AccessPathFileDOA;
    
    /**
     * getType must return Class<Boolean> to match MetaDataField<Boolean>, and the wrapper
     * Boolean.class satisfies that.
     */
    private enum FieldUsed implements MetaDataField<Boolean>{
	    Used;
	
		@Override
		public String getName(){
			return "ANP4_USED";
		}
		@Override
		public Class<Boolean> getType(){
			return java.lang.Boolean.class;
		}
		@Override
		public String getDisplayTitle() {
			return "wird verwendet";
		}
	}
    public static final MetaDataField<Boolean> USED = FieldUsed.Used;

    private enum FieldStatus implements MetaDataField<NPStatus>{
	    Status;
	
		@Override
		public String getName(){
			return "ANP4_STATUS";
		}
		@Override
		public Class<NPStatus> getType(){
			return NPStatus.class;
		}
		@Override
		public String getDisplayTitle() {
			return "Status";
		}
	}
    public static final MetaDataField<NPStatus> STATUS = FieldStatus.Status;

    /**
     * Both sides are declared Many, so the link between ANP4 and AM is many-to-many.
     */
    private enum RelationAM implements MetaRelation{
	    AM;
	
		@Override
		public String getName(){
			return "REL_ANP4_AM";
		}
		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP4;
		}
		@Override
		public ObjectClass getOther() {
			return ObjectClass.AM;
		}
		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.Many;
		}
		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}
		@Override
		public String getDisplayTitleSelf() {
			return "im Kommunikationsmodell";
		}
		@Override
		public String getDisplayTitleOther() {
			return "?";
		}
    }
    public static final MetaRelation REL_AM = RelationAM.AM;
    
    /**
     * A MetaRelationAttribute carries a value on a relation rather than on the ANP4 record itself.
     * Only its name pairs it with the ANP4–AM link above, because nothing in this class binds it
     * to REL_AM.
     */
    private enum RelationAttributeAMVPE2Version implements MetaRelationAttribute<Integer>{
	    AMVPE2Version;
	
		@Override
		public String getName(){
			return "RELA_ANP4_AM_VPE2_VERSION";
		}
		@Override
		public Class<Integer> getType(){
			return Integer.class;
		}
		@Override
		public String getDisplayTitle() {
			return "AM_VPE2_Version";
		}
	}
    public static final MetaRelationAttribute<Integer> RELA_AM_VPE2_VERSION = RelationAttributeAMVPE2Version.AMVPE2Version;
}
