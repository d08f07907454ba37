/*
 * Describes one String field and one relation for G objects. Each public constant is the sole
 * value of a private enum that implements MetaDataField or MetaRelation.
 */
package queries.spec;

import queries.data.ObjectClass;

public class SpecG {

	public static final MetaDataField<String> LIST_IVB_IDS = FieldListIVBIDs.ListIVBIDs;

	private static enum FieldListIVBIDs implements MetaDataField<String> {
		ListIVBIDs;

		@Override
		public String getName() {
			return "G_LIST_IVB_IDS";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Liste IVB-IDs";
		}
	}

	public static final MetaRelation REL_PARENT_GA = RelationParentGA.ParentGA;

	private static enum RelationParentGA implements MetaRelation {
		ParentGA;

		@Override
		public String getName() {
			return "REL_G_PARENT_GA";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.G;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.GA;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			// The self values describe the G end: OneMandatory, titled "Gebietsart". The other
			// values describe the GA end: Many, titled "Zugehörende Gebiete".
			return Cardinality.OneMandatory;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Gebietsart";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Zugehörende Gebiete";
		}
	}

}
