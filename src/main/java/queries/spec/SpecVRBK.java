/*
 * Declares one field and one relation of object class VRBK. The field holds AdminRights and,
 * besides key, type and title, overrides both getDefaultValue and getCompositeType. The relation
 * links VRBK to VN with Many on both ends.
 */
package queries.spec;

import queries.data.ObjectClass;
import queries.data.permission.AdminRights;
import queries.type.CompositeType;
import queries.type.TypeAdminRights;

public class SpecVRBK {

	/*****************************************************************
	 * Fields specific to VRBK
	 */
	public static final MetaDataField<AdminRights> GRANTED_RIGHTS = FieldGrantedRights.GrantedRights;

	private enum FieldGrantedRights implements MetaDataField<AdminRights> {
		GrantedRights;

		@Override
		public String getName() {
			return "VRBK_GRANTED_RIGHTS";
		}

		@Override
		public Class<AdminRights> getType() {
			return AdminRights.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Rechtedefinition";
		}
		
		@Override
		public AdminRights getDefaultValue() {
			// A new AdminRights is built on every call, so callers never receive the same default
			// object.
			return new AdminRights();
		}
		
		@Override
		public CompositeType<AdminRights> getCompositeType() {
			// The CompositeType<AdminRights> return type ties the descriptor TypeAdminRights._TYPE
			// to the AdminRights value class.
			return TypeAdminRights._TYPE;
		}
	}
	
	/*****************************************************************
	 * Relations specific to VRBK
	 */

	public static final MetaRelation REL_AUTHORIZED_USERS = RelationAuthorizedUsers.AuthorizedUsers;

	/**
	 * Same cardinalities and self title as SpecVRAM.REL_AUTHORIZED_USERS. Only the key, the self
	 * class and the other title differ.
	 */
	private enum RelationAuthorizedUsers implements MetaRelation {
		AuthorizedUsers;

		@Override
		public String getName() {
			return "REL_VRBK_AUTHORIZED_USERS";
		}

		@Override
		public ObjectClass getSelf() {
			return ObjectClass.VRBK;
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
			return "Rechte-Basiskataloge";
		}
	}

}
