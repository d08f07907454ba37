/*
 * Describes AdminRights as a composite type with one property, adminRights, a collection of
 * AdminRight elements built as a HashSet. The type and the property are single-constant private
 * enums exposed through the two public static fields, and each links to the other through
 * getProperties and getCompositeType.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import queries.data.permission.AdminRight;
import queries.data.permission.AdminRights;

public class TypeAdminRights {

	public static final CompositeType<AdminRights> _TYPE = CompAdminRightsTypes.Dummy;
	public static final CompositeTypeSimpleCollectionProperty<AdminRights, AdminRight> adminRights = CompAdminRightsTypes.PropType.Dummy;

	private static enum CompAdminRightsTypes implements CompositeType<AdminRights> {
		Dummy;

		@Override
		public Class<AdminRights> getType() {
			return AdminRights.class;
		}

		private List<CompositeTypeProperty<AdminRights, ?>> childs = ImmutableList.of(PropType.Dummy);

		@Override
		public List<CompositeTypeProperty<AdminRights, ?>> getProperties() {
			return childs;
		}

		private static enum PropType implements CompositeTypeSimpleCollectionProperty<AdminRights, AdminRight> {
			Dummy;

			@Override
			public CompositeType<AdminRights> getCompositeType() {
				return CompAdminRightsTypes.Dummy;
			}

			@Override
			public String getName() {
				return "adminRights";
			}

			@Override
			public Class<AdminRight> getType() {
				// This is the element type; the container class comes from getCollectionType.
				return AdminRight.class;
			}

			@Override
			public Class<? extends Collection> getCollectionType() {
				// A non-null class makes isCollection true, and because HashSet is a set, equal
				// AdminRight elements are kept only once.
				return HashSet.class;
			}
		}
	}

}
