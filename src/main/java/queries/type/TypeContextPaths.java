/*
 * Describes ContextPaths as a composite type with one property, contextPaths, a collection of
 * ContextPath elements built as an ArrayList. The type and the property are single-constant
 * private enums. The property is of the simple collection kind, so isCollection is true and
 * isDelegate is false.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import queries.data.ContextPath;
import queries.data.ContextPaths;

public class TypeContextPaths {
	public static final CompositeType<ContextPaths> _TYPE = CompContextPathsTypes.Dummy;
	public static final CompositeTypeSimpleProperty<ContextPaths, ContextPath> contextPaths = CompContextPathsTypes.PropType.Dummy;

	private static enum CompContextPathsTypes implements CompositeType<ContextPaths> {
		Dummy;

		@Override
		public Class<ContextPaths> getType() {
			return ContextPaths.class;
		}

		private List<CompositeTypeProperty<ContextPaths, ?>> childs = ImmutableList.of(PropType.Dummy);

		@Override
		public List<CompositeTypeProperty<ContextPaths, ?>> getProperties() {
			return childs;
		}

		private static enum PropType implements CompositeTypeSimpleCollectionProperty<ContextPaths, ContextPath> {
			Dummy;

			@Override
			public CompositeType<ContextPaths> getCompositeType() {
				return CompContextPathsTypes.Dummy;
			}

			@Override
			public String getName() {
				return "contextPaths";
			}

			@Override
			public Class<ContextPath> getType() {
				// Each element is a ContextPath, whose own layout is described separately by
				// TypeContextPath.
				return ContextPath.class;
			}

			@Override
			public Class<? extends Collection> getCollectionType() {
				// ArrayList keeps the context paths in the order they were added.
				return ArrayList.class;
			}
		}
	}

}
