package catalog.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * Helper class of {@link InclusiveCatalogFilter} and {@link ExclusiveCatalogFilter}.
 * 
 * @param <T> The type, which is tested using the predicate.
 */
public abstract class CompositeCatalogFilter<T> implements CatalogFilter<T> {
	
	/** The filters, which should be applied. */
	protected Collection<CatalogFilter<T>> filters = new ArrayList<>(); 
	
	/**
	 * Returns this for chaining. The same filter may be added twice and then counts twice.
	 */
	public CompositeCatalogFilter<T> add(CatalogFilter<T> filter) {
		Objects.requireNonNull(filter);
		this.filters.add(filter);
		return this;
	}
	
	public CompositeCatalogFilter<T> remove(CatalogFilter<T> filter) {
		Objects.requireNonNull(filter);
		// Removes only the first entry equal to the filter.
		this.filters.remove(filter);
		return this;
	}
}
