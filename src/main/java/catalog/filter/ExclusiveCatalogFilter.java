package catalog.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * Composite Filter, will represent a logical AND linkage of all filters.
 * <p>
 * Administers filters of the type {@link CatalogFilter}.
 * <p>
 * Use for filters, which are not supposed to get rid of any values.
 * <p>
 * If there are no filters registered, {@link ExclusiveCatalogFilter#test(Object)} will return true on all values,
 * so it will behave like {@link CatalogFilter#createDefaultFilter()}
 *
 * @param <T> The type, which is tested using the predicate.
 */

public class ExclusiveCatalogFilter<T> extends CompositeCatalogFilter<T> {

	@Override
	public boolean test(T testObject) {
		// Stops at the first rejecting filter. With no filters every object passes.
		for(CatalogFilter<T> cf : this.filters) {
			if(!cf.test(testObject)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Collection<T> filterAll(Collection<T> testObjects) {
		Objects.requireNonNull(testObjects);
		Collection<T> filtered = new ArrayList<>(testObjects);
		for(CatalogFilter<T> cf : this.filters) {
			// Each filter sees only the survivors of the previous ones, and retainAll keeps the
			// input order. Example: input {1,2,3}, A keeps {1,2}, B keeps {2,3}, result {2}.
			filtered.retainAll(cf.filterAll(filtered));
		}
		return filtered;
	}
}
