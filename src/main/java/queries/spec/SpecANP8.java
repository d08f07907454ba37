/*
 * Declares the metadata schema of object class ANP8: four Integer version fields and two
 * relations, one to N and one to AM. The four fields differ from every other field in these files
 * by overriding getDefaultValue, which returns 1 for each. Each private enum has a single
 * constant, published through a public static final handle. The public field constants use
 * mixed-case names such as AM_VPE2_Version, so callers must refer to them exactly as spelled.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecANP8 {

	/**
	 * getDefaultValue returns the int literal 1, which Java autoboxes to the declared Integer
	 * return type.
	 */
	private enum FieldAMVPE2Version implements MetaDataField<Integer>{
	    AMVPE2Version;
	
		@Override
		public String getName(){
			return "ANP8_AM_VPE2_VERSION";
		}
		@Override
		public Class<Integer> getType(){
			return Integer.class;
		}
		@Override
		public String getDisplayTitle() {
			return "AM_VPE2_Version";
		}
		@Override
		public Integer getDefaultValue() {
			return 1;
		}
	}
	public static final MetaDataField<Integer> AM_VPE2_Version = FieldAMVPE2Version.AMVPE2Version;
	
	/**
	 * The name mirrors the RELA_ANP4_AM_VPE2_VERSION attribute, but nothing in this class links
	 * the two values. Like its siblings, it defaults to 1.
	 */
	private enum FieldANP4AMVPE2Version implements MetaDataField<Integer>{
	    ANP4AMVPE2Version;
	
		@Override
		public String getName(){
			return "ANP8_ANP4_AM_VPE2_VERSION";
		}
		@Override
		public Class<Integer> getType(){
			return Integer.class;
		}
		@Override
		public String getDisplayTitle() {
			return "ANP4_AM_VPE2_Version";
		}
		@Override
		public Integer getDefaultValue() {
			return 1;
		}
	}
	public static final MetaDataField<Integer> ANP4_AM_VPE2_Version = FieldANP4AMVPE2Version.ANP4AMVPE2Version;
	
	/**
	 * This is the ANP5 counterpart, built the same way, and it also defaults to 1.
	 */
	private enum FieldANP5AMVPE2Version implements MetaDataField<Integer>{
	    ANP5AMVPE2Version;
	
		@Override
		public String getName(){
			return "ANP8_ANP5_AM_VPE2_VERSION";
		}
		@Override
		public Class<Integer> getType(){
			return Integer.class;
		}
		@Override
		public String getDisplayTitle() {
			return "ANP5_AM_VPE2_Version";
		}
		@Override
		public Integer getDefaultValue() {
			return 1;
		}
	}
	public static final MetaDataField<Integer> ANP5_AM_VPE2_Version = FieldANP5AMVPE2Version.ANP5AMVPE2Version;
	
	/**
	 * This is the ANP7 counterpart, and its getDefaultValue also returns 1.
	 */
	private enum FieldANP7AMVPE2Version implements MetaDataField<Integer>{
	    ANP7AMVPE2Version;
	
		@Override
		public String getName(){
			return "ANP8_ANP7_AM_VPE2_VERSION";
		}
		@Override
		public Class<Integer> getType(){
			return Integer.class;
		}
		@Override
		public String getDisplayTitle() {
			return "ANP7_AM_VPE2_Version";
		}
		@Override
		public Integer getDefaultValue() {
			return 1;
		}
	}
	public static final MetaDataField<Integer> ANP7_AM_VPE2_Version = FieldANP7AMVPE2Version.ANP7AMVPE2Version;
	
    /**
     * Both sides are declared Many, so one ANP8 can refer to several N and one N to several ANP8.
     */
    private enum RelationUsedN implements MetaRelation{
		UsedN;

		@Override
		public String getName() {
			return "REL_ANP8_USED_N";
		}
		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP8;
		}
		@Override
		public ObjectClass getOther() {
			return ObjectClass.N;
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
			return "verwendete Nachrichten";
		}
		@Override
		public String getDisplayTitleOther() {
			return "?";
		}
	}
	public static final MetaRelation REL_USED_N = RelationUsedN.UsedN;
	
    /**
     * The ANP8 side is declared OneMandatory and the AM side One. This is the only relation in
     * these spec classes whose other side is One rather than Many.
     */
    private enum RelationBelongsToAM implements MetaRelation{
	    BelongsToAM;
	
		@Override
		public String getName(){
			return "REL_ANP8_BELONGS_TO_AM";
		}
		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP8;
		}
		@Override
		public ObjectClass getOther() {
			return ObjectClass.AM;
		}
		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.OneMandatory;
		}
		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.One;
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
    public static final MetaRelation REL_BELONGS_TO_AM = RelationBelongsToAM.BelongsToAM;
}
