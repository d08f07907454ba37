/*
 * Declares the metadata fields and relations of VA objects, each a public constant backed by a
 * private single-constant enum implementing MetaDataField or MetaRelation. Definition pairs a
 * contained class with a describing class and an optional relation path, and its constructor walks
 * that path while the enum initializes. Two immutable ObjectClass sets are also exposed.
 */
package queries.spec;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import queries.data.ObjectClass;

public final class SpecVA {

	public static final MetaDataField<Type> TYPE = FieldType.Type;

	/**
	 * Values of the TYPE field. Each constant carries a German title, returned by getTitle.
	 */
	public static enum Type {
		MOA("Musterobjektauszug"),
		AOA("Anwendungsobjektauszug");

		private String title;

		Type(final String title) {
			this.title = title;
		}

		public String getTitle() {
			return this.title;
		}
	}

	private enum FieldType implements MetaDataField<Type> {
		Type;

		@Override
		public String getName() {
			return "VA_TYPE";
		}

		@Override
		public Class<Type> getType() {
			return Type.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Auszugsart";
		}
	}

	/**
	 * Stores a whole Definition under VA_DEFINITION. DESCRIBING_OBJECTCLASS and
	 * CONTAINED_OBJECTCLASS below hold a describing and a contained class as separate ObjectClass
	 * fields.
	 */
	@Deprecated
	public static final MetaDataField<Definition> DEFINITION = FieldDefinition.Definition;

	/**
	 * Ordnet einem Auszugstyp zu, welche Klasse von Objekten in einem Auszugsobjekt enthalten ist. Ggf. kann statt der enthalenen Objekte ein anderes zugeordnetes Objekt verwendet werden.
	 */
	@Deprecated
	public static enum Definition {
		/**
		 * Direct entries have equal contained and describing classes and no path. validatePath
		 * therefore leaves the current class unchanged, and displayName is just the class name,
		 * for example L.
		 */
		L(ObjectClass.L, ObjectClass.L),
		PF(ObjectClass.PF, ObjectClass.PF),
		LA(ObjectClass.LA, ObjectClass.LA),
		TLT(ObjectClass.TLT, ObjectClass.TLT),
		TLA(ObjectClass.TLA, ObjectClass.TLA),
		LR(ObjectClass.LR, ObjectClass.LR),
		VR(ObjectClass.VR, ObjectClass.VR),
		FR(ObjectClass.FR, ObjectClass.FR),

		O(ObjectClass.O, ObjectClass.O),
		DT(ObjectClass.DT, ObjectClass.DT),
		DA(ObjectClass.DA, ObjectClass.DA),
		DTR(ObjectClass.DTR, ObjectClass.DTR),
		OT(ObjectClass.OT, ObjectClass.OT),
		OA(ObjectClass.OA, ObjectClass.OA),
		DO(ObjectClass.DO, ObjectClass.DO),
		/**
		 * Indirect entries start at SK and walk one relation to reach DO or WB. validatePath
		 * throws if that relation does not lead from SK to the contained class.
		 */
		DO_VIA_SK(ObjectClass.DO, ObjectClass.SK, SpecDO.REL_PARENT_SK),
		WB_VIA_SK(ObjectClass.WB, ObjectClass.SK, SpecWB.REL_PARENT_SK),
		N(ObjectClass.N, ObjectClass.N),
		SKT(ObjectClass.SKT, ObjectClass.SKT),
		SKA(ObjectClass.SKA, ObjectClass.SKA),
		SMA(ObjectClass.SMA, ObjectClass.SMA),
		SK(ObjectClass.SK, ObjectClass.SK);

		private ObjectClass containedObjectClass;
		private ObjectClass describingObjectClass;
		/**
		 * Relations to follow, in order, from the describing class to the contained class. The
		 * list is empty for direct entries.
		 */
		private ImmutableList<MetaRelation> path;
		private String displayName;

		/**
		 * The varargs path is copied into an ImmutableList, so an entry without relations gets an
		 * empty list. A validation failure throws during enum class initialization, which the JVM
		 * surfaces as ExceptionInInitializerError.
		 */
		private Definition(final ObjectClass containedObjectClass, final ObjectClass describingObjectClass, final MetaRelation... path) {
			this.containedObjectClass = containedObjectClass;
			this.describingObjectClass = describingObjectClass;
			this.path = ImmutableList.copyOf(path);
			validatePath();
		}

		/**
		 * Builds displayName and checks the path in one walk. Starting at the describing class,
		 * each relation moves to getOther when getPosition puts the current class on the Self
		 * side, and to getSelf otherwise. For DO_VIA_SK the walk starts at SK and must land on DO.
		 */
		private void validatePath() {
			displayName = describingObjectClass.name();

			ObjectClass currentObjectClass = describingObjectClass;
			for (MetaRelation metaRelation : path) {
				currentObjectClass = metaRelation.getPosition(currentObjectClass) == MetaRelation.Position.Self ? metaRelation.getOther() : metaRelation.getSelf();
				displayName += " > " + currentObjectClass;
			}

			// With an empty path the current class is still the describing class, so a direct
			// entry passes only when both arguments are equal.
			if (currentObjectClass != containedObjectClass) {
				throw new IllegalArgumentException("Pfad vom beschreibenden zum enthaltenen Objekt ist nicht gültig.");
			}
		}

		public ObjectClass getContainedObjectClass() {
			return containedObjectClass;
		}

		public ObjectClass getDescribingObjectClass() {
			return describingObjectClass;
		}

		public ImmutableList<MetaRelation> getPath() {
			return path;
		}

		public String getDisplayName() {
			return displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}

		/**
		 * True only for entries built with at least one relation; among the constants here these
		 * are DO_VIA_SK and WB_VIA_SK.
		 */
		public boolean isIndirect() {
			return !path.isEmpty();
		}

	}

	private enum FieldDefinition implements MetaDataField<Definition> {
		Definition;

		@Override
		public String getName() {
			return "VA_DEFINITION";
		}

		@Override
		public Class<Definition> getType() {
			return Definition.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Objektklasse";
		}
	}

	/**
	 * ImmutableSet.of keeps this order on iteration and throws NullPointerException for a null
	 * element.
	 */
	public static final ImmutableSet<ObjectClass> BLACKLIST_OBJECTCLASS = ImmutableSet.of(//
			ObjectClass.A,//
			ObjectClass.ANP5,//
			ObjectClass.AP4,//
			ObjectClass.DOA,//
			ObjectClass.DTRE,//
			ObjectClass.IP2,//
			ObjectClass.IP3,//
			ObjectClass.OE,//
			ObjectClass.OTI,//
			ObjectClass.OTIW,//
			ObjectClass.NP3,//
			ObjectClass.SM,//
			ObjectClass.SMP,//
			ObjectClass.SMT,//
			ObjectClass.SMTP,//
			ObjectClass.TL,//
			ObjectClass.VRE,//
			ObjectClass.WB,//
			ObjectClass.WBO);

	/**
	 * Shares no element with BLACKLIST_OBJECTCLASS.
	 */
	public static final ImmutableSet<ObjectClass> BLACKLIST_DESCRIBING_OBJECTCLASS = ImmutableSet.of(//
			ObjectClass.ANP1,//
			ObjectClass.ANP4,//
			ObjectClass.ANP6,//
			ObjectClass.ANP8,//
			ObjectClass.DP1,//
			ObjectClass.IP1,//
			ObjectClass.NP2,//
			ObjectClass.ZP1,
			ObjectClass.ZP2);

	private enum FieldDescribingObjectClass implements MetaDataField<ObjectClass> {
		DescribingObjectClass;

		@Override
		public String getName() {
			return "VA_DESCRIBING_OBJECTCLASS";
		}

		@Override
		public Class<ObjectClass> getType() {
			return ObjectClass.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Beschreibende Objektklasse";
		}
	}

	public static final MetaDataField<ObjectClass> DESCRIBING_OBJECTCLASS = FieldDescribingObjectClass.DescribingObjectClass;

	private enum FieldContainedObjectClass implements MetaDataField<ObjectClass> {
		ContainedObjectClass;

		@Override
		public String getName() {
			return "VA_CONTAINED_OBJECTCLASS";
		}

		@Override
		public Class<ObjectClass> getType() {
			return ObjectClass.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Enthaltene Objektklasse";
		}
	}

	public static final MetaDataField<ObjectClass> CONTAINED_OBJECTCLASS = FieldContainedObjectClass.ContainedObjectClass;

	private enum FieldContainsCompleteObjectClass implements MetaDataField<Boolean> {
		ContainsCompleteObjectClass;

		@Override
		public String getName() {
			return "VA_CONTAINS_COMPLETE_OBJECTCLASS";
		}

		@Override
		public Class<Boolean> getType() {
			return Boolean.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Alle Objekte der Klasse";
		}
	}

	public static final MetaDataField<Boolean> CONTAINS_COMPLETE_OBJECTCLASS = FieldContainsCompleteObjectClass.ContainsCompleteObjectClass;

	/**
	 * Both VA relations run from VA to ObjectClass.Wildcard, are Many on each side and return
	 * identical display titles. Only getName tells REL_DESCRIBED_BY_VPO from REL_CONTAINS_VPO.
	 */
	public static final MetaRelation REL_DESCRIBED_BY_VPO = RelationDescribedByVPO.DescribedByVPO;

	private enum RelationDescribedByVPO implements MetaRelation {
		DescribedByVPO;

		@Override
		public String getName() {
			return "REL_VA_DESCRIBED_BY_VPO";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VA;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.Wildcard;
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
			return "Enthält Objekte";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Ist in Auszügen enthalten";
		}
	}

	public static final MetaRelation REL_CONTAINS_VPO = RelationContainsVPO.ContainsVPO;

	private enum RelationContainsVPO implements MetaRelation {
		ContainsVPO;

		@Override
		public String getName() {
			return "REL_VA_CONTAINS_VPO";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VA;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.Wildcard;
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
			return "Enthält Objekte";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Ist in Auszügen enthalten";
		}
	}
}
