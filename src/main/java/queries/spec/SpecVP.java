/*
 * Declares the metadata fields and relations of object class VP as public constants. Each constant
 * is backed by a private enum with a single constant that implements MetaDataField or MetaRelation
 * and returns only fixed values: a key string, a value type or the two ObjectClass ends with their
 * cardinalities, and German display titles. Because nothing is computed or stored, the constants
 * can be read in any order. The nested Type enum lists the values the TYPE field may take. The two
 * relations run from VP to VP and from VP to VA, with Many on every end.
 */
package queries.spec;

import java.util.Date;

import queries.data.ObjectClass;

/**
 * Fields, classpath relations for VP.
 * 
 *
 */
public final class SpecVP {

	/*****************************************************************
	 * Fields specific to VP
	 */
	public static final MetaDataField<Type> TYPE = FieldType.Type;
	/**
	 * The constant names P, M, A and S are separate from the labels returned by getTitle. Changing
	 * a title leaves name() and ordinal() as they are, but renaming or reordering constants
	 * changes them.
	 */
	public enum Type {
		P("Plattform/Netzwerk"), M("Muster"), A("Anwendung"), S("Software");
		
		/**
		 * Set once by the constructor and afterwards only read by getTitle.
		 */
		private String title;
		private Type(String title) { this.title = title; }
		public String getTitle() { return title; }
	}
	
	/**
	 * A single-constant enum gives TYPE exactly one instance, compared by identity. The enum is
	 * private, so other code reaches it only through the MetaDataField<Type> constant above.
	 */
	private enum FieldType implements MetaDataField<Type> {
		Type;
		@Override
		public String getName() {
			// The VP_ prefix keeps this key apart from the other type keys in this package,
			// VPN_TYPE and VPAN_TYPE, which live in enums with the same simple names.
			return "VP_TYPE";
		}

		@Override
		public Class<Type> getType() {
			// Type here is a type name, so it resolves to the nested value enum SpecVP.Type. It
			// does not refer to the constant FieldType.Type declared above with the same name.
			return Type.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Produktart";
		}
	}
	
	public static final MetaDataField<String> PRODUCT_CONDITIONS = FieldProductConditions.ProductConditions;
	private enum FieldProductConditions implements MetaDataField<String> {
		ProductConditions;
		@Override
		public String getName() {
			return "VP_PRODUCT_CONDITIONS";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Produktkonditionen";
		}
	}

	public static final MetaDataField<String> PRODUCT_AGREEMENTS = FieldProductAgreements.ProductAgreements;
	private enum FieldProductAgreements implements MetaDataField<String> {
		ProductAgreements;
		@Override
		public String getName() {
			return "VP_PRODUCT_AGREEMENTS";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Produktvereinbarungen";
		}
	}

	public static final MetaDataField<String> PREREQUISITES = FieldPrerequisites.Prerequisites;
	private enum FieldPrerequisites implements MetaDataField<String> {
		Prerequisites;
		@Override
		public String getName() {
			return "VP_PREREQUISITES";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Voraussetzungen";
		}
	}

	/**
	 * PERIOD_FROM and PERIOD_TO are two independent Date fields. Each has its own key, and the two
	 * share only the Date value type.
	 */
	public static final MetaDataField<Date> PERIOD_FROM = FieldPeriodFrom.PeriodFrom;
	private enum FieldPeriodFrom implements MetaDataField<Date> {
		PeriodFrom;
		@Override
		public String getName() {
			return "VP_PERIOD_FROM";
		}

		@Override
		public Class<Date> getType() {
			return Date.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Zeitraum von";
		}
	}

	public static final MetaDataField<Date> PERIOD_TO = FieldPeriodTo.PeriodTo;
	private enum FieldPeriodTo implements MetaDataField<Date> {
		PeriodTo;
		@Override
		public String getName() {
			return "VP_PERIOD_TO";
		}

		@Override
		public Class<Date> getType() {
			return Date.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Zeitraum bis";
		}
	}

	/*****************************************************************
	 * Relations specific to VP
	 */
	
	/**
	 * Refers to Product (VP).
	 */
	public static final MetaRelation REL_BASED_ON_VP = RelationBasedOnVP.BasedOnVP;
	/**
	 * Both ends are VP, so this relation links VP objects to other VP objects. getDisplayTitleSelf
	 * and getDisplayTitleOther label the two directions of the same link.
	 */
	private enum RelationBasedOnVP implements MetaRelation {
		BasedOnVP;
		
		@Override
		public String getName() {
			return "REL_VP_BASED_ON_VP";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VP;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VP;
		}
		
		@Override
		public MetaRelation.Cardinality getCardinalitySelf() {
			// Many is returned here and in getCardinalityOther, so neither end of this relation is
			// limited to a single partner.
			return MetaRelation.Cardinality.Many;
		}
		
		@Override
		public MetaRelation.Cardinality getCardinalityOther() {
			return MetaRelation.Cardinality.Many;
		}
		
		@Override
		public String getDisplayTitleSelf() {
			return "Basis-Produkte";
		}
		
		@Override
		public String getDisplayTitleOther() {
			return "Ist Basis-Produkt von Produkten";
		}
	}
	
	/**
	 * Includes Auszüge (VA).
	 */
	public static final MetaRelation REL_INCLUDES_VA = RelationIncludesVA.IncludesVA;
	/**
	 * Links VP to VA with Many on both ends. SpecVPAN.REL_REFERS_TO_VA also targets VA, but there
	 * the VPAN end is OneMandatory.
	 */
	private enum RelationIncludesVA implements MetaRelation {
		IncludesVA;
		
		@Override
		public String getName() {
			return "REL_VP_INCLUDES_VA";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VP;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VA;
		}
		
		@Override
		public MetaRelation.Cardinality getCardinalitySelf() {
			return MetaRelation.Cardinality.Many;
		}
		
		@Override
		public MetaRelation.Cardinality getCardinalityOther() {
			return MetaRelation.Cardinality.Many;
		}
		
		@Override
		public String getDisplayTitleSelf() {
			return "Umfasste Auszüge";
		}
		
		@Override
		public String getDisplayTitleOther() {
			return "Von Produkten umfasst";
		}
	}

}
