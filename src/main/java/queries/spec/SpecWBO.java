/*
 * Declares the one relation from ObjectClass.WBO to ObjectClass.WB as a private enum with one
 * constant that implements MetaRelation, exposed only as the public REL_PARENT_WB constant.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * The manual specification (documentation) of the data model.
 */
public class SpecWBO {

	private enum RelationParentWB implements MetaRelation {
		ParentWB;

		@Override
		public String getName() {
			return "REL_WBO_PARENT_WB";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.WBO;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.WB;
		}

		/**
		 * The self side is OneMandatory and the WB side Many, the same shape as REL_PARENT_VRI and
		 * REL_PARENT_SK.
		 */
		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.OneMandatory;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Gehört zu Wertebereich"; }
		@Override public String getDisplayTitleOther() { return "Zugehörende Wertebereichsoptionen"; }
	}

	public static final MetaRelation REL_PARENT_WB = RelationParentWB.ParentWB;
}
