/*
 * Describes ObjectClasses as a composite type with one property, objectClasses, which is a
 * collection of ObjectClass values. The private one-constant enum is the descriptor and its nested
 * enum is the property. The two public fields expose them under the interface types.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import queries.data.ObjectClass;
import queries.data.ObjectClasses;

public class TypeObjectClasses {

	public static final CompositeType<ObjectClasses> _TYPE = CompObjectClassesTypes.Dummy;
	
	public static final CompositeTypeSimpleCollectionProperty<ObjectClasses, ObjectClass> objectClasses = CompObjectClassesTypes.PropType.Dummy;
	
	private enum CompObjectClassesTypes implements CompositeType<ObjectClasses> {
		
		Dummy;
		
		@Override
		public Class<ObjectClasses> getType() {
			return ObjectClasses.class;
		}
		
		private List<CompositeTypeProperty<ObjectClasses, ?>> childs =
				ImmutableList.<CompositeTypeProperty<ObjectClasses, ?>>of(
						PropType.Dummy);
		
		@Override
		public List<CompositeTypeProperty<ObjectClasses, ?>> getProperties() {
			return childs;
		}

		private enum PropType implements CompositeTypeSimpleCollectionProperty<ObjectClasses, ObjectClass> {
			
			Dummy;
			
			@Override
			public CompositeType<ObjectClasses> getCompositeType() {
				return CompObjectClassesTypes.Dummy;
			}
			
			@Override
			public String getName() {
				return "objectClasses";
			}
			
			@Override
			public Class<ObjectClass> getType() {
				return ObjectClass.class;
			}

			/**
			 * Reports HashSet as the collection class, so the values are treated as unordered and
			 * equal elements are kept only once.
			 */
			@Override
			public Class<? extends Collection> getCollectionType() {
				return HashSet.class;
			}
		}
	}
}
