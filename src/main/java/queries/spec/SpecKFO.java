/*
 * Describes KFO objects with one String field and one relation to KF. Each KFO has one mandatory
 * KF, and a KF may have many KFO. SpecKTFO mirrors this against KTF.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecKFO {

	/**
	 * Typed String for every KFO; nothing here converts it to the FIELD_TYPE declared in SpecKF.
	 */
	public static final MetaDataField<String> VALUE = FieldValue.Value;

	private static enum FieldValue implements MetaDataField<String> {
		Value;

		@Override
		public String getName() {
			return "KFO_VALUE";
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

	public static final MetaRelation REL_KF = RelationKF.KF;

	private static enum RelationKF implements MetaRelation {
		KF;

		@Override
		public String getName() {
			return "REL_KFO_KF";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.KFO;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.KF;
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
