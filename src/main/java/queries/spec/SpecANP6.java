/*
 * Declares the metadata schema of object class ANP6: four FileContainer fields for MFD and XSLT
 * files in the two directions A_TO_N and N_TO_A, two structured status fields, and relations to N
 * and AM. Every field enum here overrides getCompositeType, returning TypeFileContainer._TYPE or
 * the matching status type, so all six values are described as composite structures. Each private
 * enum has one constant, exposed through a public static final handle of the interface type.
 * Unlike ANP4, ANP5 and ANP7, this class declares no relation attribute.
 */
package queries.spec;

import queries.data.FileContainer;
import queries.data.ObjectClass;
import queries.data.StatusImplementationANP5;
import queries.data.StatusUsageNP2;
import queries.type.CompositeType;
import queries.type.TypeFileContainer;
import queries.type.TypeStatusImplementationANP5;
import queries.type.TypeStatusUsageNP2;

public class SpecANP6 {

	/**
	 * This field holds the MFD file for the A_TO_N direction. Its value is a FileContainer
	 * described by TypeFileContainer._TYPE.
	 */
	private enum FieldAToNMFD implements MetaDataField<FileContainer>{
	    AToNMFD;
	
		@Override
		public String getName(){
			return "ANP6_A_TO_N_MFD";
		}
		@Override
		public Class<FileContainer> getType(){
			return FileContainer.class;
		}
		@Override
		public String getDisplayTitle() {
			return "MFD-Datei Konvertierung Akte zur Nachricht";
		}
		@Override
		public CompositeType<FileContainer> getCompositeType() {
			return TypeFileContainer._TYPE;
		}
	}
    public static final MetaDataField<FileContainer> A_TO_N_MFD = FieldAToNMFD.AToNMFD;

    /**
     * This is the N_TO_A counterpart of the MFD field, with its own storage key.
     */
    private enum FieldNToAMFD implements MetaDataField<FileContainer>{
	    NToAMFD;
	
		@Override
		public String getName(){
			return "ANP6_N_TO_A_MFD";
		}
		@Override
		public Class<FileContainer> getType(){
			return FileContainer.class;
		}
		@Override
		public String getDisplayTitle() {
			return "MFD-Datei Konvertierung Akte zur Nachricht";
		}
		@Override
		public CompositeType<FileContainer> getCompositeType() {
			return TypeFileContainer._TYPE;
		}
	}
    public static final MetaDataField<FileContainer> N_TO_A_MFD = FieldNToAMFD.NToAMFD;

    /**
     * The XSLT file for A_TO_N is kept in a separate field from the MFD file, so one ANP6 can
     * carry both file kinds for each direction.
     */
    private enum FieldAToNXSLT implements MetaDataField<FileContainer>{
	    AToNXSLT;
	
		@Override
		public String getName(){
			return "ANP6_A_TO_N_XSLT";
		}
		@Override
		public Class<FileContainer> getType(){
			return FileContainer.class;
		}
		@Override
		public String getDisplayTitle() {
			return "XSLT-Datei Konvertierung Akte zur Nachricht";
		}
		@Override
		public CompositeType<FileContainer> getCompositeType() {
			return TypeFileContainer._TYPE;
		}
	}
    public static final MetaDataField<FileContainer> A_TO_N_XSLT = FieldAToNXSLT.AToNXSLT;

    /**
     * This is the N_TO_A XSLT field, built like the other three file fields and stored under its
     * own key.
     */
    private enum FieldNToAXSLT implements MetaDataField<FileContainer>{
	    NToAXSLT;
	
		@Override
		public String getName(){
			return "ANP6_N_TO_A_XSLT";
		}
		@Override
		public Class<FileContainer> getType(){
			return FileContainer.class;
		}
		@Override
		public String getDisplayTitle() {
			return "XSLT-Datei Konvertierung Akte zur Nachricht";
		}
		@Override
		public CompositeType<FileContainer> getCompositeType() {
			return TypeFileContainer._TYPE;
		}
	}
    public static final MetaDataField<FileContainer> N_TO_A_XSLT = FieldNToAXSLT.NToAXSLT;

    /**
     * The constant shares its name with the imported type StatusImplementationANP5. Java reads the
     * name as the type in the generic arguments and in the class literal, because those positions
     * accept only types, so getType still returns the data class.
     */
    private enum FieldStatusImplementationANP5 implements MetaDataField<StatusImplementationANP5>{
	    StatusImplementationANP5;

    	@Override
		public String getName(){
			return "ANP6_STATUS_IMPLEMENTATION_ANP5";
		}
		@Override
		public Class<StatusImplementationANP5> getType(){
			return StatusImplementationANP5.class;
		}
		@Override
		public String getDisplayTitle() {
			return "Status Umsetzung ANP5";
		}
		@Override
		public CompositeType<StatusImplementationANP5> getCompositeType() {
			return TypeStatusImplementationANP5._TYPE;
		}
	}
    public static final MetaDataField<StatusImplementationANP5> STATUS_IMPLEMENTATION_ANP5 = FieldStatusImplementationANP5.StatusImplementationANP5;

    /**
     * The same name-sharing as above applies here with StatusUsageNP2. Its composite type comes
     * from TypeStatusUsageNP2._TYPE.
     */
    private enum FieldStatusUsageNP2 implements MetaDataField<StatusUsageNP2>{
	    StatusUsageNP2;

    	@Override
		public String getName(){
			return "ANP6_STATUS_USAGE_NP2";
		}
		@Override
		public Class<StatusUsageNP2> getType(){
			return StatusUsageNP2.class;
		}
		@Override
		public String getDisplayTitle() {
			return "Status Verwendung NP2";
		}
		@Override
		public CompositeType<StatusUsageNP2> getCompositeType() {
			return TypeStatusUsageNP2._TYPE;
		}
	}
    public static final MetaDataField<StatusUsageNP2> STATUS_USAGE_NP2 = FieldStatusUsageNP2.StatusUsageNP2;

    /**
     * The ANP6 side is declared OneMandatory and the N side Many, so this is the mandatory link of
     * ANP6.
     */
    private enum RelationBelongsToN implements MetaRelation{
	    BelongsToN;
	
		@Override
		public String getName(){
			return "REL_ANP6_BELONGS_TO_N";
		}
		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP6;
		}
		@Override
		public ObjectClass getOther() {
			return ObjectClass.N;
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
			return "im Kontext von Nachricht";
		}
		@Override
		public String getDisplayTitleOther() {
			return "?";
		}
    }
    public static final MetaRelation REL_BELONGS_TO_N = RelationBelongsToN.BelongsToN;

    /**
     * Both sides are declared Many, and both display titles are "?".
     */
    private enum RelationBelongsToAM implements MetaRelation{
	    BelongsToAM;
	
		@Override
		public String getName(){
			return "REL_ANP6_BELONGS_TO_AM";
		}
		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP6;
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
			return "?";
		}
		@Override
		public String getDisplayTitleOther() {
			return "?";
		}
    }
    public static final MetaRelation REL_BELONGS_TO_AM = RelationBelongsToAM.BelongsToAM;
    
}
