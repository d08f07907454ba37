/*
 * Declares the TYPE field and two relations of object class VPAN, each as a public constant backed
 * by a private single-constant enum with fixed return values. TYPE takes one of the five constants
 * of the nested Type enum. Both relations start at VPAN: one points to VPN and one to VA. In both,
 * VPAN is OneMandatory and the other end is Many.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Fields, classpath relations for VPA N(utzungen).
 * 
 *
 */
public final class SpecVPAN {

	/*****************************************************************
	 * Fields specific to VPAN
	 */
	public static final MetaDataField<Type> TYPE = FieldType.Type;
	/**
	 * The constant names are separate from the labels returned by getTitle; for example, MOAH
	 * yields "MOA-Harmonisierung".
	 */
	public enum Type {
		MOAH("MOA-Harmonisierung"), MOAA("MOA-Anwendung"), MOAN("MOA-Nutzung"), AOAE("AOA-Entwicklung"), AOAN("AOA-Nutzung");
		
		private String title;
		private Type(String title) { this.title = title; }
		public String getTitle() { return title; }
	}
	/**
	 * Its simple names FieldType and Type match those in SpecVP and SpecVPN. Each is nested in its
	 * own class, so they don't clash; as strings, only the key VPAN_TYPE tells this field apart.
	 */
	private enum FieldType implements MetaDataField<Type> {
		Type;
		@Override
		public String getName() {
			return "VPAN_TYPE";
		}

		@Override
		public Class<Type> getType() {
			return Type.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Produktauszugsnutzungsart";
		}
	}
	
	/*****************************************************************
	 * Relations specific to VPAN
	 */
	
	/**
	 * Is part of Product N(utzung) (VPN).
	 */
	public static final MetaRelation REL_BELONGS_TO_VPN = RelationBelongsToVPN.BelongsToVPN;
	/**
	 * Self is VPAN and other is VPN, declared OneMandatory on the VPAN end and Many on the VPN
	 * end. This matches the shape SpecVPN uses toward VP.
	 */
	private enum RelationBelongsToVPN implements MetaRelation {
		BelongsToVPN;
		
		@Override
		public String getName() {
			return "REL_VPAN_BELONGS_TO_VPN";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VPAN;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VPN;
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
			return "Gehört zu Produknutzung";
		}
		
		@Override
		public String getDisplayTitleOther() {
			return "Zugehörende Produktauszugsnutzungen";
		}
	}
	
	/**
	 * Refers to Auszug (VA).
	 */
	public static final MetaRelation REL_REFERS_TO_VA = RelationRefersToVA.RefersToVA;
	/**
	 * The same cardinality pair as REL_BELONGS_TO_VPN, but the target is VA. VA is the class that
	 * SpecVP.REL_INCLUDES_VA reaches from VP.
	 */
	private enum RelationRefersToVA implements MetaRelation {
		RefersToVA;
		
		@Override
		public String getName() {
			return "REL_VPAN_REFERS_TO_VA";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VPAN;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VA;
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
			return "Auszug";
		}
		
		@Override
		public String getDisplayTitleOther() {
			return "Wird von Produktauszugsnutzungen genutzt";
		}
	}

}
