/*
 * Describes ContextPath as a composite type with three properties: startObject and value as single
 * Strings, and pathObjects as a String collection built as an ArrayList. The type and each
 * property are single-constant private enums reached through the four public static fields, and
 * childs lists the properties in that order. Every property points back to CompContextPath.Dummy
 * through getCompositeType. The startObject and pathObjects descriptors match those in
 * TypeAccessPath, but they are separate enum constants tied to ContextPath.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import queries.data.ContextPath;

public class TypeContextPath {
	public static final CompositeType<ContextPath> _TYPE = CompContextPath.Dummy;
	public static final CompositeTypeSimpleProperty<ContextPath, String> START_OBJECT = CompContextPath.PropStartObject.Dummy;
	public static final CompositeTypeSimpleCollectionProperty<ContextPath, String> PATH_OBJECTS = CompContextPath.PropPathObjects.Dummy;
	public static final CompositeTypeSimpleProperty<ContextPath, String> VALUE = CompContextPath.PropValue.Dummy;

	private static enum CompContextPath implements CompositeType<ContextPath> {
		Dummy;

		@Override
		public Class<ContextPath> getType() {
			return ContextPath.class;
		}

		/**
		 * Only the enums listed here appear through getProperties; declaring a property enum and a
		 * public field for it does not add it to this list.
		 */
		private List<CompositeTypeProperty<ContextPath, ?>> childs = ImmutableList.of(PropStartObject.Dummy, PropPathObjects.Dummy, PropValue.Dummy);

		@Override
		public List<CompositeTypeProperty<ContextPath, ?>> getProperties() {
			return childs;
		}

		private static enum PropStartObject implements CompositeTypeSimpleProperty<ContextPath, String> {
			Dummy;

			@Override
			public CompositeType<ContextPath> getCompositeType() {
				return CompContextPath.Dummy;
			}

			@Override
			public String getName() {
				return "startObject";
			}

			@Override
			public Class<String> getType() {
				return String.class;
			}
		}

		private static enum PropPathObjects implements CompositeTypeSimpleCollectionProperty<ContextPath, String> {
			Dummy;

			@Override
			public CompositeType<ContextPath> getCompositeType() {
				return CompContextPath.Dummy;
			}

			@Override
			public String getName() {
				return "pathObjects";
			}

			@Override
			public Class<String> getType() {
				return String.class;
			}

			@Override
			public Class<? extends Collection> getCollectionType() {
				// ArrayList keeps the order of the path objects and allows repeats, unlike the
				// HashSet used for the rights collections.
				return ArrayList.class;
			}
		}

		/**
		 * A simple property, so getDelegateType, getCollectionType and getMapType all stay null
		 * and each is* check returns false.
		 */
		private static enum PropValue implements CompositeTypeSimpleProperty<ContextPath, String> {
			Dummy;

			@Override
			public CompositeType<ContextPath> getCompositeType() {
				return CompContextPath.Dummy;
			}

			@Override
			public String getName() {
				return "value";
			}

			@Override
			public Class<String> getType() {
				return String.class;
			}
		}
	}
}
