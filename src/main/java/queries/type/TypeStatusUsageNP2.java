/*
 * Describes StatusUsageNP2 as a composite type with one property, usages, a HashSet-typed
 * collection of UsageNP2 records whose own properties are described by TypeUsageNP2._TYPE. It
 * follows the same layout as the other descriptors: a private one-constant enum for the type, a
 * nested one for the property, and public fields exposing both.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import queries.data.StatusUsageNP2;
import queries.data.StatusUsageNP2.UsageNP2;

public class TypeStatusUsageNP2 {
	
	public static final CompositeType<StatusUsageNP2> _TYPE = CompStatusUsageNP2.Dummy;
	
	public static final CompositeTypeDelegateCollectionProperty<StatusUsageNP2, UsageNP2> usages = 
			CompStatusUsageNP2.PropUsageNP2.Dummy;
	
	private enum CompStatusUsageNP2 implements CompositeType<StatusUsageNP2> {
		
		Dummy;
		
		@Override
		public Class<StatusUsageNP2> getType() {
			return StatusUsageNP2.class;
		}
		
		private List<CompositeTypeProperty<StatusUsageNP2, ?>> childs =
				ImmutableList.<CompositeTypeProperty<StatusUsageNP2, ?>>of(
						PropUsageNP2.Dummy);
		
		@Override
		public List<CompositeTypeProperty<StatusUsageNP2, ?>> getProperties() {
			return childs;
		}

		private enum PropUsageNP2 implements CompositeTypeDelegateCollectionProperty<StatusUsageNP2, UsageNP2> {
			
			Dummy;

			@Override
			public CompositeType<StatusUsageNP2> getCompositeType() {
				return CompStatusUsageNP2.Dummy;
			}

			@Override
			public String getName() {
				return "usages";
			}

			@Override
			public Class<UsageNP2> getType() {
				return UsageNP2.class;
			}

			/**
			 * Links this collection property to the UsageNP2 descriptor, whose properties are
			 * vplanIdNP2 and the two Boolean usage flags.
			 */
			@Override
			public CompositeType<UsageNP2> getDelegateType() {
				return TypeUsageNP2._TYPE;
			}

			@Override
			public Class<? extends Collection> getCollectionType() {
				return HashSet.class;
			}

		}
	}
}
