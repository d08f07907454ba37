/*
 * Declares two relation descriptors with TL as the self end, each a public MetaRelation constant
 * backed by a private single-constant enum that returns a fixed name, end classes, cardinalities
 * and German labels. Both relations are Many on the other side and share the other-side label
 * Teilleistungen.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Spezifikation Teilleistung
 */
public class SpecTL {

	public static final MetaRelation REL_PARENT_L = RelationParentL.ParentL;


	private enum RelationParentL implements MetaRelation {
		ParentL;

		@Override
		public String getName() {
			return "REL_TL_PARENT_L";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.TL;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.L;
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
			return "Gehört zu Leistung";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Teilleistungen";
		}
	}

	public static final MetaRelation REL_OF_TLT = RelationOfTLT.OfTLT;


	private enum RelationOfTLT implements MetaRelation {
		OfTLT;

		@Override
		public String getName() {
			return "REL_TL_OF_TLT";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.TL;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.TLT;
		}

		/**
		 * Unlike the parent relation above, which uses OneMandatory, the TL side of this relation
		 * reports plain Cardinality.One.
		 */
		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.One;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Teilleistungstyp";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Teilleistungen";
		}
	}
}
