/*
 * Declares the metadata of ANP1FO objects: one String field and one relation to ANP1F. Each is a
 * private single-constant enum published as an interface-typed public constant.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecANP1FO {

	private enum FieldValue implements MetaDataField<String> {
		Value;

		@Override
		public String getName() {
			return "ANP1FO_VALUE";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Wert";
		}
	}
	public static final MetaDataField<String> VALUE = FieldValue.Value;


	/**
	 * ANP1FO is the self end with OneMandatory and ANP1F the other end with Many. This sits one
	 * level below the ANP1F-to-ANP1 relation in SpecANP1F.
	 */
	private enum RelationANP1F implements MetaRelation {
		ANP1F;

		@Override
		public String getName() {
			return "REL_ANP1FO_ANP1F";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ANP1FO;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.ANP1F;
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
	public static final MetaRelation REL_ANP1F = RelationANP1F.ANP1F;

}
