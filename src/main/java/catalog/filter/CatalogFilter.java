package catalog.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Interface for predicates, which filter collections of {@link VPlanObjectProperty} contained in {@link ModelCatalog}.
 *
 * @param <T>
 *            The type, which is tested using the predicate.
 */
public interface CatalogFilter<T> extends Predicate<T> {

	/**
	 * Creates a filter, which loads all values.
	 * 
	 * @param <T>
	 *            The type of the filter, which loads all values.
	 */
	static <T> CatalogFilter<T> createDefaultFilter() {
		return new CatalogFilter<T>() {
			@Override
			public boolean test(T testObject) {
				return true;
			}

			@Override
			public Collection<T> filterAll(Collection<T> testObjects) {
				// Returns a copy, so callers can change the result without touching the input.
				return new ArrayList<>(testObjects);
			}
		};
	}

	/**
	 * Tests whether the filter lets a certain {@link VPlanObjectProperty} pass.
	 * 
	 * @param testObject
	 *            The {@link VPlanObjectProperty} to test.
	 * @return <CODE>true</CODE>, if the given {@link VPlanObjectProperty} will pass the filter, else <CODE>false</CODE>.
	 */
	@Override
	boolean test(T testObject);

	/**
	 * Returns a filtered version of a Collection of {@link VPlanObjectProperty}s, which are supplied by {@link ModelCatalog}.
	 * 
	 * @param testObjects
	 *            The unfiltered list.
	 * @return See method description. The filtered list.
	 */
	default Collection<T> filterAll(Collection<T> testObjects) {
		Objects.requireNonNull(testObjects);
		// Keeps input order and duplicates. A null collection throws.
		return testObjects.stream().filter(this).collect(Collectors.toList());
	}

	/**
	 * Returns an inverted version of this filter.<br>
	 * Inverted version when {@link #test(Object)} returns...<br>
	 * ... <code>true</code>, then the inverted filter returns <code>false</code>.<br>
	 * ... <code>false</code>, then the inverted filter returns <code>true</code>.<br>
	 * <br>
	 * {@link #filterAll(Collection)} is likewise inverted.
	 * 
	 * @return an inverted version of this filter
	 */
	default CatalogFilter<T> invert() {
		// Captured because this inside the anonymous class refers to the new inverted filter.
		CatalogFilter<T> filter = this;

		return new CatalogFilter<T>() {

			@Override
			public boolean test(T testObject) {
				return !filter.test(testObject);
			}

			@Override
			public Collection<T> filterAll(Collection<T> testObjects) {
				Collection<T> newTestObjects = new ArrayList<>(testObjects);
				// The inverse is the copy minus the wrapped filter's filterAll result, so an
				// overridden filterAll is honoured. removeAll uses equals and drops every equal
				// occurrence.
				newTestObjects.removeAll(filter.filterAll(newTestObjects));
				return newTestObjects;
			}

		};
	}
}
