/*
 * Describes AccessPath as a composite type with two properties: startObject, a single String, and
 * pathObjects, a String collection built as an ArrayList. Each descriptor is the only constant,
 * Dummy, of a private enum, so each has exactly one instance, and the public static fields are the
 * only way to reach them. The type lists its properties through childs, and each property points
 * back to the type through getCompositeType, which links the two both ways.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import queries.data.AccessPath;

public class TypeAccessPath {
	public static final CompositeType<AccessPath> _TYPE = CompAccessPath.Dummy;
	public static final CompositeTypeSimpleProperty<AccessPath, String> START_OBJECT = CompAccessPath.PropStartObject.Dummy;
	public static final CompositeTypeSimpleCollectionProperty<AccessPath, String> PATH_OBJECTS = CompAccessPath.PropPathObjects.Dummy;

	private static enum CompAccessPath implements CompositeType<AccessPath> {
		Dummy;

		@Override
		public Class<AccessPath> getType() {
			return AccessPath.class;
		}

		/**
		 * An ImmutableList, so callers of getProperties cannot change it; the order here is the
		 * order in which properties are listed.
		 */
		private List<CompositeTypeProperty<AccessPath, ?>> childs = ImmutableList.of(PropStartObject.Dummy, PropPathObjects.Dummy);

		@Override
		public List<CompositeTypeProperty<AccessPath, ?>> getProperties() {
			return childs;
		}

		private static enum PropStartObject implements CompositeTypeSimpleProperty<AccessPath, String> {
			Dummy;

			@Override
			public CompositeType<AccessPath> getCompositeType() {
				// The back-link is returned from a method instead of being stored, so it is
				// resolved only when called.
				return CompAccessPath.Dummy;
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

		private static enum PropPathObjects implements CompositeTypeSimpleCollectionProperty<AccessPath, String> {
			Dummy;

			@Override
			public CompositeType<AccessPath> getCompositeType() {
				return CompAccessPath.Dummy;
			}

			@Override
			public String getName() {
				return "pathObjects";
			}

			@Override
			public Class<String> getType() {
				return String.class;
			}

			/**
			 * Returning a class here makes isCollection true for pathObjects; startObject keeps
			 * the null default, so isCollection is false for it.
			 */
			@Override
			public Class<? extends Collection> getCollectionType() {
				return ArrayList.class;
			}
		}
	}

}
