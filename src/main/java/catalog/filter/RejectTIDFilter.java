package catalog.filter;

import adapter.VPlanObjectProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * Filters all elements, which have the same TID as the given object.
 *
 */
public class RejectTIDFilter implements CatalogFilter<VPlanObjectProperty> {

	/* The reference catalog object. */
	private Callable<VPlanObjectProperty> refObjectProvider;

	/**
	 * Creates a new instance of RejectTIDFilter.
	 * 
	 * @param refObjectProvider Provider for the reference catalog object.
	 */
	public RejectTIDFilter(Callable<VPlanObjectProperty> refObjectProvider) {
		Objects.requireNonNull(refObjectProvider);

		this.refObjectProvider = refObjectProvider;
	}

	@Override
	public boolean test(VPlanObjectProperty testObject) {
		// A single-element list passes only if that element survives filterAll, so a null element
		// fails.
		return !this.filterAll(Arrays.asList(testObject)).isEmpty();
	}

	@Override
	public Collection<VPlanObjectProperty> filterAll(Collection<VPlanObjectProperty> testObjects) {
		Objects.requireNonNull(testObjects);
		
		// Retrieve reference object
		VPlanObjectProperty refObject;
		try {
			// The provider runs once per filterAll, or once per element through test. A null
			// reference rejects every element, and null elements never pass.
			refObject = this.refObjectProvider.call();
		} catch (Exception e) {
			throw new RuntimeException("Fehler beim Ermitteln des Referenzobjekts!", e);
		}
		
		/* Return no elements if null is used as the reference object. */
		return refObject == null ? Collections.emptyList() : 
			testObjects.stream().filter(v -> v != null && 
				!Objects.equals(v.getTID(), refObject.getTID())).collect(Collectors.toList());
	}
}
