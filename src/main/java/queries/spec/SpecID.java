/*
 * Defines three data fields and two relations for ID objects. The fields carry a String, an
 * ObjectClass and an AccessPath, and only the AccessPath field supplies a CompositeType. One
 * relation points to OT. The other points from ID back to ID, so ID objects can reference one
 * another.
 */
package queries.spec;

import queries.data.AccessPath;
import queries.data.ObjectClass;
import queries.type.CompositeType;
import queries.type.TypeAccessPath;

public class SpecID {

	public static final MetaDataField<String> DEFINITION_ID_FORMATION = FieldDefinitionIDFormation.DefinitionIDFormation;

	private static enum FieldDefinitionIDFormation implements MetaDataField<String> {
		DefinitionIDFormation;

		@Override
		public String getName() {
			return "ID_DEFINITION_ID_FORMATION";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Festlegung ID-Bildung";
		}
	}

	public static final MetaDataField<ObjectClass> VPLAN_OBJECT = FieldVPlanObject.VPlanObject;

	private static enum FieldVPlanObject implements MetaDataField<ObjectClass> {
		VPlanObject;

		@Override
		public String getName() {
			return "ID_VPLAN_OBJECT";
		}

		@Override
		public Class<ObjectClass> getType() {
			// Field values are ObjectClass constants, so getType returns that class itself.
			return ObjectClass.class;
		}

		@Override
		public String getDisplayTitle() {
			return "VPlan-Objekt";
		}
	}

	public static final MetaDataField<AccessPath> ACCESS_PATH_OTI = FieldAccessPathOTI.AccessPathOTI;

	private static enum FieldAccessPathOTI implements MetaDataField<AccessPath> {
		AccessPathOTI;

		@Override
		public String getName() {
			return "ID_ACCESS_PATH_OTI";
		}

		@Override
		public Class<AccessPath> getType() {
			return AccessPath.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Zugriffspfad zu OT Vorgang";
		}

		/**
		 * This is the only field in the class that overrides getCompositeType; the other two
		 * inherit the interface's default. It returns the static TypeAccessPath._TYPE, so every
		 * call yields the same reference.
		 */
		@Override
		public CompositeType<AccessPath> getCompositeType() {
			return TypeAccessPath._TYPE;
		}
	}

	public static final MetaRelation REL_OT = RelationOT.OT;

	private static enum RelationOT implements MetaRelation {
		OT;

		@Override
		public String getName() {
			return "REL_ID_OT";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.ID;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.OT;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			// This end uses One, whereas REL_G_PARENT_GA and the K relations use OneMandatory; the
			// OT end allows Many.
			return Cardinality.One;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Objekttyp";
		}

		@Override
		public String getDisplayTitleOther() {
			return "ID-Bildungen";
		}
	}

	public static final MetaRelation REL_USED_ID = RelationUsedID.UsedID;

	private static enum RelationUsedID implements MetaRelation {
		UsedID;

		@Override
		public String getName() {
			return "REL_ID_USED_ID";
		}

		@Override
		public ObjectClass getSelf() {
			// Self and other are both ID, so only the Self/Other methods tell the two directions
			// apart. The self title lists the ID-Bildungen that are used, and the other title
			// lists those that use this one. Both ends are Many.
			return ObjectClass.ID;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.ID;
		}

		@Override
		public Cardinality getCardinalitySelf() {
			return Cardinality.Many;
		}

		@Override
		public Cardinality getCardinalityOther() {
			return Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Genutzte ID-Bildungen";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Von ID-Bildungen genutzt";
		}
	}

}
