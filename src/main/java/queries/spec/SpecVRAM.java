/*
 * Declares two permission fields and two relations of object class VRAM. The fields hold AmRight
 * and PerAmRight values. Unlike the String and Date fields of SpecVP, they also override
 * getCompositeType to return a descriptor from queries.type. The relations link VRAM to VO and to
 * VN.
 */
package queries.spec;

import queries.data.ObjectClass;
import queries.data.permission.AmRight;
import queries.data.permission.PerAmRight;
import queries.type.CompositeType;
import queries.type.TypeAmRight;
import queries.type.TypeAmRights;

public class SpecVRAM {

	/*****************************************************************
	 * Fields specific to VRAM
	 */
	public static final MetaDataField<AmRight> DEFAULT_RIGHT = FieldDefaultRight.DefaultRight;
	public static final MetaDataField<PerAmRight> PER_AM_RIGHT = FieldPerAmRight.PerAmRight;

	/**
	 * Besides key, type and title, this enum overrides getCompositeType, so its descriptor is
	 * TypeAmRight._TYPE.
	 */
	private enum FieldDefaultRight implements MetaDataField<AmRight> {
		DefaultRight;

		@Override
		public String getName() {
			return "VRAM_DEFAULT_RIGHT";
		}

		@Override
		public Class<AmRight> getType() {
			return AmRight.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Default-Recht";
		}
		
		@Override
		public CompositeType<AmRight> getCompositeType() {
			// The singular descriptor TypeAmRight matches the singular value type AmRight. The
			// generic return type CompositeType<AmRight> ties the two together.
			return TypeAmRight._TYPE;
		}

	}

	/**
	 * Permissions on a am, relevant for RAM.
	 * Parametrized with AmRight
	 */
	private enum FieldPerAmRight implements MetaDataField<PerAmRight> {
		PerAmRight;

		@Override
		public String getName() {
			return "VRAM_PER_AM_RIGHT";
		}

		@Override
		public Class<PerAmRight> getType() {
			return PerAmRight.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Rechte auf AMs";
		}

		@Override
		public CompositeType<PerAmRight> getCompositeType() {
			// The plural TypeAmRights._TYPE is used with PerAmRight, not TypeAmRight. Through
			// CompositeType<PerAmRight>, the descriptor must match the class that getType reports.
			return TypeAmRights._TYPE;
		}

	}
	
	/*****************************************************************
	 * Relations specific to VRAM
	 */

	/**
	 * To parent VO Relation.
	 */
	public static final MetaRelation REL_PARENT_VO = RelationParentVO.ParentVO;

	private enum RelationParentVO implements MetaRelation {
		ParentVO;

		@Override
		public String getName() {
			return "REL_VRAM_PARENT_VO";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VRAM;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VO;
		}

		@Override
		public MetaRelation.Cardinality getCardinalitySelf() {
			// The self end returns One, whereas the relations of VPAN, VPN, VPNR and VRE return
			// OneMandatory. The difference lies only in the Cardinality constant.
			return MetaRelation.Cardinality.One;
		}

		@Override
		public MetaRelation.Cardinality getCardinalityOther() {
			return MetaRelation.Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Zur Organisation";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Rechte der Organisation";
		}
	}
	
	/**
	 * Links VRAM to VN with Many on both ends. SpecVRBK declares a relation with the same constant
	 * name and self title, but with its own key.
	 */
	public static final MetaRelation REL_AUTHORIZED_USERS = RelationAuthorizedUsers.AuthorizedUsers;

	private enum RelationAuthorizedUsers implements MetaRelation {
		AuthorizedUsers;

		@Override
		public String getName() {
			return "REL_VRAM_AUTHORIZED_USERS";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VRAM;
		}

		@Override
		public ObjectClass getOther() {
			return ObjectClass.VN;
		}

		@Override
		public MetaRelation.Cardinality getCardinalitySelf() {
			return MetaRelation.Cardinality.Many;
		}

		@Override
		public MetaRelation.Cardinality getCardinalityOther() {
			return MetaRelation.Cardinality.Many;
		}

		@Override
		public String getDisplayTitleSelf() {
			return "Berechtigte Nutzer";
		}

		@Override
		public String getDisplayTitleOther() {
			return "Rechte Kommunikationsmodelle";
		}
	}

}
