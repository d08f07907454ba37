/*
 * Declares the metadata schema of object class ANP5: a definition text, a status and a conversion
 * direction, plus relations to NP2 and AM and an Integer attribute for the AM link. As in the
 * other spec classes, each private enum has one constant returning a fixed storage name, type and
 * display title, and a public constant publishes it. None of these fields overrides
 * getCompositeType, so each value is described only by its Java class. The storage names use the
 * ANP5 prefix, which keeps them apart from the matching ANP4 and ANP7 entries.
 */
package queries.spec;

import queries.data.NPConversionDirection;
import queries.data.NPStatus;
import queries.data.ObjectClass;

public class SpecANP5 {

	private enum FieldDefinition implements MetaDataField<String>{
	    Definition;
	
		@Override
		public String getName(){
			return "ANP5_DEFINITION";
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

    private enum FieldStatus implements MetaDataField<NPStatus>{
	    Status;
	
		@Override
		public String getName(){
			return "ANP5_STATUS";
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
     * The value type is the enum-like NPConversionDirection, and the field is declared with no
     * composite type, unlike the access-path fields of ANP4.
     */
    private enum FieldConversionDirection implements MetaDataField<NPConversionDirection>{
    	ConversionDirection;
	
		@Override
		public String getName(){
			return "ANP5_CONVERSION_DIRECTION";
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
     * Each ANP5 is declared OneMandatory toward NP2 and the NP2 side Many, which makes this the
     * only mandatory link in the class. The AM relation below is Many on both sides.
     */
    private enum RelationRefersToNP2 implements MetaRelation{
    	RefersToNP2;

		@Override
		public String getName() {
			return "REL_ANP5_REFERS_TO_NP2";
		}
		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP5;
		}
		@Override
		public ObjectClass getOther() {
			return ObjectClass.NP2;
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
			return "zum Grundmapping NDOA";
		}
		@Override
		public String getDisplayTitleOther() {
			return "?";
		}
    }
    public static final MetaRelation REL_REFERS_TO_NP2 = RelationRefersToNP2.RefersToNP2;
    
    /**
     * This is the same many-to-many shape and self title as REL_ANP4_AM, but stored under the ANP5
     * key.
     */
    private enum RelationAM implements MetaRelation{
	    AM;
	
		@Override
		public String getName(){
			return "REL_ANP5_AM";
		}
		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP5;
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
     * This is the ANP5 counterpart of the ANP4 attribute. Only its name ties it to REL_AM.
     */
    private enum RelationAttributeAMVPE2Version implements MetaRelationAttribute<Integer>{
	    AMVPE2Version;
	
		@Override
		public String getName(){
			return "RELA_ANP5_AM_VPE2_VERSION";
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
