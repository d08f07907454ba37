/*
 * Describes ObjectClass.ZP3 through one String data field and two relations. Each is a private
 * enum with one constant that implements MetaDataField or MetaRelation, exposed only through
 * public static final constants. Both relations are OneMandatory on the ZP3 side and Many on the
 * other, one pointing at O and one at FP1IO.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * The manual specification (documentation) of the data model.
 */
public class SpecZP3 {

	/**
	 * The enum, its constant, the public field IVBID and the name suffix all share one spelling.
	 * getType returns String.class to match MetaDataField<String>.
	 */
	private enum FieldIVBID implements MetaDataField<String> {
		IVBID;

		@Override
		public String getName() {
			return "ZP3_IVBID";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "IVB-ID";
		}
	}

	private enum RelationBelongsToO implements MetaRelation {
		BelongsToO;

		@Override
		public String getName() {
			return "REL_ZP3_BELONGS_TO_O";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP3;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.O;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.OneMandatory;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Gehört zu Organisation"; }
		@Override public String getDisplayTitleOther() { return "Sekundär-IDs"; }
	}

	/**
	 * Matches BelongsToO in shape: the self side is OneMandatory and the FP1IO side is Many.
	 */
	private enum RelationRefersToFP1IO implements MetaRelation {
		RefersToFP1IO;

		@Override
		public String getName() {
			return "REL_ZP3_REFERS_TO_FP1IO";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ZP3;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.FP1IO;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.OneMandatory;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Sekundär-ID"; }
		@Override public String getDisplayTitleOther() { return "???"; }
	}

	public static final MetaDataField<String> IVBID = FieldIVBID.IVBID;
	public static final MetaRelation REL_BELONGS_TO_O = RelationBelongsToO.BelongsToO;
	public static final MetaRelation REL_REFERS_TO_FP1IO = RelationRefersToFP1IO.RefersToFP1IO;
}
