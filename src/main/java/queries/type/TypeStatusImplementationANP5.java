/*
 * Describes StatusImplementationANP5 as a composite type whose one property, implementations, is a
 * collection of ImplementationANP5 records. Besides its element class, the property names a
 * delegate descriptor, TypeImplementationANP5._TYPE, so code walking this type can go down into
 * each element's own properties. getType and getDelegateType describe the same element class.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import queries.data.StatusImplementationANP5;
import queries.data.StatusImplementationANP5.ImplementationANP5;

public class TypeStatusImplementationANP5 {
	
	public static final CompositeType<StatusImplementationANP5> _TYPE = CompStatusImplementationANP5.Dummy;
	
	public static final CompositeTypeDelegateCollectionProperty<StatusImplementationANP5,ImplementationANP5> implementations = 
			CompStatusImplementationANP5.PropImplementationANP5.Dummy;
	
	private enum CompStatusImplementationANP5 implements CompositeType<StatusImplementationANP5> {
		
		Dummy;
		
		@Override
		public Class<StatusImplementationANP5> getType() {
			return StatusImplementationANP5.class;
		}
		
		private List<CompositeTypeProperty<StatusImplementationANP5, ?>> childs =
			ImmutableList.<CompositeTypeProperty<StatusImplementationANP5, ?>>of(
				PropImplementationANP5.Dummy);
		
		@Override
		public List<CompositeTypeProperty<StatusImplementationANP5, ?>> getProperties() {
			return childs;
		}

		private enum PropImplementationANP5 implements CompositeTypeDelegateCollectionProperty<StatusImplementationANP5, ImplementationANP5> {
			
			Dummy;

			@Override
			public CompositeType<StatusImplementationANP5> getCompositeType() {
				return CompStatusImplementationANP5.Dummy;
			}

			@Override
			public String getName() {
				return "implementations";
			}

			@Override
			public Class<ImplementationANP5> getType() {
				return ImplementationANP5.class;
			}

			/**
			 * The delegate is read only when this method is called, so TypeImplementationANP5 is
			 * initialized only once a caller asks for it.
			 */
			@Override
			public CompositeType<ImplementationANP5> getDelegateType() {
				return TypeImplementationANP5._TYPE;
			}

			/**
			 * As a HashSet, elements that are equal under their equals method collapse into one
			 * entry.
			 */
			@Override
			public Class<? extends Collection> getCollectionType() {
				return HashSet.class;
			}
		}
	}
}
