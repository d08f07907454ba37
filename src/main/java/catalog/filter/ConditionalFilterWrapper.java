package catalog.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Applies the wrapped filter only while the predicate yields <code>true</code>.
 * Otherwise all values pass, or none if the wrapper is rejecting.
 *
 * @param <T> The type, which is tested using the predicate.
 */
public class ConditionalFilterWrapper<T> implements CatalogFilter<T> {
	
	private CatalogFilter<T> filter;
	private Supplier<Boolean> predicate;
	private boolean rejectingFilter;
	
	public ConditionalFilterWrapper(CatalogFilter<T> filter, Supplier<Boolean> predicate) {
		this(filter, predicate, false);
	}
	
	public ConditionalFilterWrapper(CatalogFilter<T> filter, Supplier<Boolean> predicate, boolean rejectingFilter) {
		this.filter = Objects.requireNonNull(filter);
		this.predicate = Objects.requireNonNull(predicate);
		this.rejectingFilter = rejectingFilter;
	}
	
	@Override
	public boolean test(T testObject) {
		// The predicate is evaluated on every call, so the same object may pass at one moment and
		// fail the next.
		return this.predicate.get() ? this.filter.test(testObject) : !rejectingFilter;
	}

	@Override
	public Collection<T> filterAll(Collection<T> testObjects) {
		// When the condition is false and not rejecting, the caller's collection itself is
		// returned, not a copy, so changes to the result also change the input.
		return this.predicate.get() ? this.filter.filterAll(testObjects) : rejectingFilter ? new ArrayList<>() : testObjects;
	}

}
