/*
 * Declares the metadata of object class ANP1IFO: one String field stored under "ANP1IFO_VALUE" and
 * one relation from ANP1IFO to ANP1IF. Each private enum has a single constant, and the public
 * static final handle is the only way other code reaches it.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecANP1IFO {

	private enum FieldValue implements MetaDataField<String>{
	    Value;
	
		@Override
		public String getName(){
			return "ANP1IFO_VALUE";
		}
		@Override
		public Class<String> getType(){
			return String.class;
		}
		@Override
		public String getDisplayTitle() {
			return "Wert";
		}
	}
    public static final MetaDataField<String> VALUE = FieldValue.Value;
    
    /**
     * The ANP1IFO side is declared OneMandatory and the ANP1IF side Many, and both display titles
     * are the same literal.
     */
    private enum RelationANP1IF implements MetaRelation{
        ANP1IF;
    
		@Override
		public String getName(){
			return "REL_ANP1IFO_ANP1IF";
		}
		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP1IFO;
		}
		@Override
		public ObjectClass getOther() {
			return ObjectClass.ANP1IF;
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
			return "???";
		}
		@Override
		public String getDisplayTitleOther() {
			return "???";
		}
    }
    public static final MetaRelation REL_ANP1IF = RelationANP1IF.ANP1IF;

}
