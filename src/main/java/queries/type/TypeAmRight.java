/*
 * Describes AmRight as a composite type whose single property, named definitions, holds
 * AmRightDefinition elements in a HashSet. It follows the same single-constant enum pattern as the
 * other Type classes, and its _TYPE is what TypeAmRights returns as the delegate for each map
 * value.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import queries.data.permission.AmRight;
import queries.data.permission.AmRightDefinition;

public class TypeAmRight {
	public static final CompositeType<AmRight> _TYPE = CompAmRightTypes.Dummy;
	public static final CompositeTypeSimpleCollectionProperty<AmRight, AmRightDefinition> amRight = CompAmRightTypes.PropType.Dummy;

	private static enum CompAmRightTypes implements CompositeType<AmRight> {
		Dummy;

		@Override
		public Class<AmRight> getType() {
			return AmRight.class;
		}

		private List<CompositeTypeProperty<AmRight, ?>> childs = ImmutableList.of(PropType.Dummy);

		@Override
		public List<CompositeTypeProperty<AmRight, ?>> getProperties() {
			return childs;
		}

		private static enum PropType implements CompositeTypeSimpleCollectionProperty<AmRight, AmRightDefinition> {
			Dummy;

			@Override
			public CompositeType<AmRight> getCompositeType() {
				return CompAmRightTypes.Dummy;
			}

			@Override
			public String getName() {
				// The name string differs from the enum name PropType and the field name amRight,
				// so code that looks a property up by name must use definitions.
				return "definitions";
			}

			@Override
			public Class<AmRightDefinition> getType() {
				return AmRightDefinition.class;
			}

			@Override
			public Class<? extends Collection> getCollectionType() {
				// A non-null class makes isCollection true; as a simple property it keeps
				// isDelegate false.
				return HashSet.class;
			}
		}
	}

}
