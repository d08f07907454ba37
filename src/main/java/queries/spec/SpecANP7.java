/*
 * Declares the metadata schema of object class ANP7: a definition text, one access path, a usage
 * flag, a status, a conversion direction, a many-to-many relation to AM and an Integer attribute
 * for that link. Each private enum has one constant returning a fixed storage name, Java type and
 * German display title, published through a public constant. Only the access-path field overrides
 * getCompositeType. The set combines ANP4's access path, usage and status with ANP5's conversion
 * direction, under keys prefixed ANP7.
 */
package queries.spec;

import queries.data.AccessPath;
import queries.data.NPConversionDirection;
import queries.data.NPStatus;
import queries.data.ObjectClass;
import queries.type.CompositeType;
import queries.type.TypeAccessPath;

public class SpecANP7 {

	private enum FieldDefinition implements MetaDataField<String>{
	    Definition;
	
		@Override
		public String getName(){
			return "ANP7_DEFINITION";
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
    
    private enum FieldAccessPathDOA implements MetaDataField<AccessPath>{
    	AccessPathDOA;
    
		public String getName(){
			return "ANP7_ACCESS_PATH_DOA";
		}
		public Class<AccessPath> getType(){
			return AccessPath.class;
		}
		@Override
		public String getDisplayTitle() {
			return "Zugriffspfad";
		}
		@Override
		public CompositeType<AccessPath> getCompositeType() {
			return TypeAccessPath._TYPE;
		}
    }
    public static final MetaDataField<AccessPath> ACCESS_PATH_DOA = FieldAccessPathDOA.AccessPathDOA;
    
    /**
     * The Boolean wrapper is used so that getType can return Class<Boolean> as the generic
     * parameter requires.
     */
    private enum FieldUsed implements MetaDataField<Boolean>{
	    Used;
	
		@Override
		public String getName(){
			return "ANP7_USED";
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
			return "ANP7_STATUS";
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
     * This field has the same type and title as ANP5's conversion direction but its own ANP7 key.
     */
    private enum FieldConversionDirection implements MetaDataField<NPConversionDirection>{
    	ConversionDirection;
	
		@Override
		public String getName(){
			return "ANP7_CONVERSION_DIRECTION";
		}
		@Override
		public Class<NPConversionDirection> getType(){
			return NPConversionDirection.class;
		}
		@Override
		public String getDisplayTitle() {
			return "Konvertierungsrichtung";
		}
    }
    public static final MetaDataField<NPConversionDirection> CONVERSION_DIRECTION = FieldConversionDirection.ConversionDirection;

    /**
     * Both sides are declared Many, and the self title is the same as on the ANP4 and ANP5 links
     * to AM.
     */
    private enum RelationAM implements MetaRelation{
	    AM;
	
		@Override
		public String getName(){
			return "REL_ANP7_AM";
		}
		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP7;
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
     * This is the ANP7 counterpart of the ANP4 and ANP5 attributes. Only its name associates it
     * with REL_AM.
     */
    private enum RelationAttributeAMVPE2Version implements MetaRelationAttribute<Integer>{
	    AMVPE2Version;
	
		@Override
		public String getName(){
			return "RELA_ANP7_AM_VPE2_VERSION";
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
