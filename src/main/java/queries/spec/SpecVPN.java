/*
 * Declares the TYPE field of object class VPN and one relation from VPN to VP. Both are public
 * constants backed by private single-constant enums with fixed return values. The field's allowed
 * values are the five constants of the nested Type enum.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Fields, classpath relations for VPN.
 * 
 *
 */
public final class SpecVPN {

	/*****************************************************************
	 * Fields specific to VPN
	 */
	public static final MetaDataField<Type> TYPE = FieldType.Type;
	/**
	 * getTitle returns a label kept apart from the constant name; for example, SN yields
	 * "Softwarenutzung".
	 */
	public enum Type {
		MH("Musterharmonisierung"), SN("Softwarenutzung"), MN("Musternutzung"), AE("Anwendungsentwicklung"), AN("Anwendungsnutzung");
		
		private String title;
		private Type(String title) { this.title = title; }
		public String getTitle() { return title; }
	}
	private enum FieldType implements MetaDataField<Type> {
		Type;
		@Override
		public String getName() {
			return "VPN_TYPE";
		}

		@Override
		public Class<Type> getType() {
			return Type.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Produktnutzungsart";
		}
	}
	
	/*****************************************************************
	 * Relations specific to VPN
	 */
	
	/**
	 * Is part of Product (VP).
	 */
	public static final MetaRelation REL_BELONGS_TO_VP = RelationBelongsToVP.BelongsToVP;
	/**
	 * VPN is OneMandatory toward VP, and VP is Many toward VPN. SpecVPAN and SpecVPNR declare
	 * relations that point at VPN in the same shape.
	 */
	private enum RelationBelongsToVP implements MetaRelation {
		BelongsToVP;
		
		@Override
		public String getName() {
			return "REL_VPN_BELONGS_TO_VP";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VPN;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VP;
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
			return "Produkt";
		}
		
		@Override
		public String getDisplayTitleOther() {
			return "Wird von Produktnutzungen genutzt";
		}
	}
}
