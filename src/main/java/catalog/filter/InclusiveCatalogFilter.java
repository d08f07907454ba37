package catalog.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

/**
 * Composite Filter, will represent a logical OR linkage of all filters.
 * <p>
 * Administers filters of the type {@link CatalogFilter}.
 * <p>
 * Use for filters, which are supposed to get rid of unwanted values.
 * <p>
 * If there are no filters registered, {@link InclusiveCatalogFilter#test(Object)} will return true on all values,
 * so it will behave like {@link CatalogFilter#createDefaultFilter()}
 *
 * @param <T> The type, which is tested using the predicate.
 */
public class InclusiveCatalogFilter<T> extends CompositeCatalogFilter<T> {

	@Override
	public boolean test(T testObject) {
		// If no filters are specified, true is returned because the requirements for all filters are met.
		if(this.filters.isEmpty()) {
			return true;
		}
		/*
		 * If the filters are specified, it is sufficient if one of the filters returns true.
		 */ 
		for(CatalogFilter<T> cf : this.filters) {
			if(cf.test(testObject)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Collection<T> filterAll(Collection<T> testObjects) {
		Objects.requireNonNull(testObjects);
		
		/* If no filters are specified, the requirements for all filters are met as a precaution. */
		if(this.filters.isEmpty()) {
			// Returns a copy, so the caller's collection stays unchanged.
			return new ArrayList<>(testObjects);
		}
		
		/*
		 * If filters are specified, the filtering results of all individual filters are ORed. 
		 * A set prevents duplicates.
		 */ 
		HashSet<T> result = new HashSet<>();
		for(CatalogFilter<T> cf : this.filters) {
			// Each filter sees the full input, unlike the chained filtering in
			// ExclusiveCatalogFilter.
			Collection<T> cfResults = cf.filterAll(testObjects);
			result.addAll(cfResults);
		}
		
		return result;
	}

}
