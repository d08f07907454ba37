/*
 * Describes KTFO objects with one String value field and one relation to KTF, mirroring SpecKFO
 * with KTFO keys. Each KTFO is OneMandatory on KTF, while a KTF may carry many KTFO.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecKTFO {

	/**
	 * Typed String for every KTFO; nothing here converts it to the FIELD_TYPE declared in SpecKTF.
	 */
	public static final MetaDataField<String> VALUE = FieldValue.Value;

	private static enum FieldValue implements MetaDataField<String> {
		Value;

		@Override
		public String getName() {
			return "KTFO_VALUE";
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

	public static final MetaRelation REL_KTF = RelationKTF.KTF;

	private static enum RelationKTF implements MetaRelation {
		KTF;

		@Override
		public String getName() {
			return "REL_KTFO_KTF";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.KTFO;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.KTF;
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

}
