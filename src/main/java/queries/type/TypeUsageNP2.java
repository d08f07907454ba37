/*
 * Describes UsageNP2 as a composite type with three simple properties: the string vplanIdNP2 and
 * the two Boolean flags usedInAkteToNachricht and usedInNachrichtToAkte. TypeStatusUsageNP2 names
 * this _TYPE as the delegate for each element of its usages collection, so a change here also
 * changes how those elements are described.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.List;

import queries.data.StatusUsageNP2.UsageNP2;

public class TypeUsageNP2 {
	
	public static final CompositeType<UsageNP2> _TYPE = CompUsageNP2.Dummy;
	
	public static final CompositeTypeSimpleProperty<UsageNP2, String> vplanIdNP2 = CompUsageNP2.PropVPlanIdNP2.Dummy;
	public static final CompositeTypeSimpleProperty<UsageNP2, Boolean> usedInAkteToNachricht = CompUsageNP2.PropertyUsedInAkteToNachricht.Dummy;
	public static final CompositeTypeSimpleProperty<UsageNP2, Boolean> usedInNachrichtToAkte = CompUsageNP2.PropertyUsedInNachrichtToAkte.Dummy;
	
	private enum CompUsageNP2 implements CompositeType<UsageNP2> {
		
		Dummy;
		
		@Override
		public Class<UsageNP2> getType() {
			return UsageNP2.class;
		}
		
		/**
		 * getProperties returns the properties in this order, the identifier first and then the
		 * two flags. A new property needs both a nested enum and an entry in this list; a public
		 * field alone will not appear in getProperties.
		 */
		private List<CompositeTypeProperty<UsageNP2, ?>> childs =
				ImmutableList.<CompositeTypeProperty<UsageNP2, ?>>of(
						PropVPlanIdNP2.Dummy,
						PropertyUsedInAkteToNachricht.Dummy,
						PropertyUsedInNachrichtToAkte.Dummy);
		
		@Override
		public List<CompositeTypeProperty<UsageNP2, ?>> getProperties() {
			return childs;
		}

		private enum PropVPlanIdNP2 implements CompositeTypeSimpleProperty<UsageNP2, String> {
			
			Dummy;
			
			@Override
			public CompositeType<UsageNP2> getCompositeType() {
				return CompUsageNP2.Dummy;
			}
			
			@Override
			public String getName() {
				return "vplanIdNP2";
			}
			
			@Override
			public Class<String> getType() {
				return String.class;
			}
		}

		/**
		 * The flag's value class is the Boolean wrapper, and it names CompUsageNP2.Dummy as its
		 * owner, the same owner as its sibling properties.
		 */
		private enum PropertyUsedInAkteToNachricht implements CompositeTypeSimpleProperty<UsageNP2, Boolean> {
			
			Dummy;
			
			@Override
			public CompositeType<UsageNP2> getCompositeType() {
				return CompUsageNP2.Dummy;
			}
			
			@Override
			public String getName() {
				return "usedInAkteToNachricht";
			}
			
			@Override
			public Class<Boolean> getType() {
				return Boolean.class;
			}
		}

		private enum PropertyUsedInNachrichtToAkte implements CompositeTypeSimpleProperty<UsageNP2, Boolean> {
			
			Dummy;
			
			@Override
			public CompositeType<UsageNP2> getCompositeType() {
				return CompUsageNP2.Dummy;
			}
			
			@Override
			public String getName() {
				return "usedInNachrichtToAkte";
			}
			
			@Override
			public Class<Boolean> getType() {
				return Boolean.class;
			}
		}

	}
}
