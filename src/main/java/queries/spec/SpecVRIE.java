/*
 * Declares two relations whose self side is ObjectClass.VRIE. Each is a private enum with one
 * constant that implements MetaRelation and is published through a public static final constant
 * typed as the interface. Every method returns a fixed value: a name string, the two object
 * classes, a cardinality for each side and a display title for each side.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * The manual specification (documentation) of the data model.
 */
public class SpecVRIE {

	/**
	 * Links VRIE to VRI, with the self side OneMandatory and the VRI side Many.
	 */
	private enum RelationParentVRI implements MetaRelation {
		ParentVRI;

		@Override
		public String getName() {
			return "REL_VRIE_PARENT_VRI";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VRIE;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VRI;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.OneMandatory;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Gehört zu Vorschriftenregister (Nicht-Muster)"; }
		@Override public String getDisplayTitleOther() { return "Vorschriftenregistereinträge (Nicht-Muster)"; }
	}

	/**
	 * Unlike ParentVRI, both sides are declared Many.
	 */
	private enum RelationAssignedL implements MetaRelation {
		AssignedL;

		@Override
		public String getName() {
			return "REL_VRIE_ASSIGNED_L";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VRIE;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.L;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.Many;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override public String getDisplayTitleSelf() { return "Zugeordnete Leistungen"; }
		@Override public String getDisplayTitleOther() { return "Zugeordnete Vorschriftenregistereinträge (Nicht-Muster)"; }
	}

	/**
	 * Callers reach the relations only through the MetaRelation interface, because the enum types
	 * stay private.
	 */
	public static final MetaRelation REL_PARENT_VRI = RelationParentVRI.ParentVRI;
	public static final MetaRelation REL_ASSIGNED_L = RelationAssignedL.AssignedL;
}
