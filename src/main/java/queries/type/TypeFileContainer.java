/*
 * Describes FileContainer as a composite type with two simple properties: name as a String and
 * content as a byte array. Neither property overrides getCollectionType or getMapType, so both
 * return false from isCollection and isMap, and as simple properties both return false from
 * isDelegate. The public constants name and content are the same enum constants that childs lists,
 * in that order.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.List;

import queries.data.FileContainer;

public class TypeFileContainer {
	public static final CompositeType<FileContainer> _TYPE = CompFileContainer.Dummy;
	public static final CompositeTypeSimpleProperty<FileContainer, String> name = CompFileContainer.PropertyName.Dummy;
	public static final CompositeTypeSimpleProperty<FileContainer, byte[]> content = CompFileContainer.PropertyContent.Dummy;

	private static enum CompFileContainer implements CompositeType<FileContainer> {
		Dummy;

		@Override
		public Class<FileContainer> getType() {
			return FileContainer.class;
		}

		/**
		 * The order here, name then content, is the order getProperties returns.
		 */
		private List<CompositeTypeProperty<FileContainer, ?>> childs = ImmutableList.of(PropertyName.Dummy, PropertyContent.Dummy);

		@Override
		public List<CompositeTypeProperty<FileContainer, ?>> getProperties() {
			return childs;
		}

		private static enum PropertyName implements CompositeTypeSimpleProperty<FileContainer, String> {
			Dummy;

			@Override
			public CompositeType<FileContainer> getCompositeType() {
				return CompFileContainer.Dummy;
			}

			@Override
			public String getName() {
				return "name";
			}

			@Override
			public Class<String> getType() {
				return String.class;
			}
		}

		private static enum PropertyContent implements CompositeTypeSimpleProperty<FileContainer, byte[]> {
			Dummy;

			@Override
			public CompositeType<FileContainer> getCompositeType() {
				return CompFileContainer.Dummy;
			}

			@Override
			public String getName() {
				return "content";
			}

			@Override
			public Class<byte[]> getType() {
				// byte[].class is the array class itself, so content is one value rather than a
				// collection of bytes, because no collection type is given.
				return byte[].class;
			}
		}
	}

}
