package catalog.filter;

import adapter.VPlanObjectProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.Callable;

import queries.data.VPlanObject;
import queries.spec.ConcreteRelationView;
import queries.spec.GeneralRelationView;
import queries.system.RelationQuery;

import sender.QuerySender;
import sender.QuerySenderException;

import util.DataUtils;

/**
 * Filters elements, which are not at the other side of a specific relation.<br>
 * <br>
 * Example<br>
 * --------<br>
 * Given a {@link ModelCatalog} of <Material>s with metarelation <Material, contains> with an associated relationview V.<br>
 * The filter should not let materials pass, which are already associated with the relative VPlanObject given by 
 * {@link #refObjectProvider}.<br>
 * If we have a given VPlanObject it.e. Hall, then this filter may filter the Material List such that, only Material elements
 * left, which are not in a relationview "Hall contains material" yet.
 *
 */
public class NotInRelationFilter implements CatalogFilter<VPlanObjectProperty> {

	/* The metarelation specification. */
	private GeneralRelationView rel;

	/* The reference catalog object. */
	private Callable<VPlanObjectProperty> refObjectProvider;

	/**
	 * Creates a new instance of NotInRelationFilter.
	 * 
	 * @param rel
	 *            The metarelation specification.
	 * @param refObjectProvider
	 *            Provider for the reference catalog object.
	 *
	 */
	public NotInRelationFilter(GeneralRelationView rel, Callable<VPlanObjectProperty> refObjectProvider) {
		Objects.requireNonNull(rel);
		Objects.requireNonNull(refObjectProvider);

		this.rel = rel;
		this.refObjectProvider = refObjectProvider;
	}

	@Override
	public boolean test(VPlanObjectProperty testObject) {
		// A null element is dropped in filterAll and so never passes. Each call reads the
		// reference object and queries the relation again.
		return !this.filterAll(Arrays.asList(testObject)).isEmpty();
	}

	@Override
	public Collection<VPlanObjectProperty> filterAll(Collection<VPlanObjectProperty> testObjects) {
		Objects.requireNonNull(testObjects);

		testObjects = new ArrayList<>(testObjects);
		// Works on a copy, so the caller's collection is left unchanged. Null elements are removed
		// and never pass.
		testObjects.removeIf(elem -> elem == null);

		// Retrieve reference object
		VPlanObjectProperty refObject = null;
		try {
			refObject = this.refObjectProvider.call();
		} catch (Exception e) {
			throw new RuntimeException("Fehler beim Ermitteln des Referenzobjekts!", e);
		}
		
		// Without a reference TID no relation can be queried, so this throws rather than letting
		// everything pass.
		if (refObject == null || refObject.getTID() == null) {
			throw new RuntimeException("Referenzobjekt ist ungültig oder hat keinen Wert für SpecVPlanObject.TID!");
		}

		// Query relation partners of relation metadata
		Collection<VPlanObject> relationPartners = new ArrayList<>();
		try {
            // The TID is narrowed to int for the relation view.
            ConcreteRelationView crv = new ConcreteRelationView(this.rel, refObject.getTID().intValue());
			// With cardinality one only a single partner is fetched. An absent partner is added as
			// null and skipped below.
			if (DataUtils.CARDINALITY_ONE_OR_ONEMANDATORY.test(this.rel)) {
				// Get
				relationPartners.add(
						QuerySender.getInstance().sendQuery(new RelationQuery.Get(crv)).getObject().orElse(null));
			} else {
				// List
				relationPartners.addAll(
						QuerySender.getInstance().sendQuery(new RelationQuery.List(crv)).getObjects());
			}
		} catch (QuerySenderException e) {
			throw new RuntimeException("Fehler beim Ermitteln der MetaRelation-Partner des Referenzobjekts!", e);
		}

		// Delete filtered objects
		for (VPlanObject v : relationPartners) {
			if (v != null) {
				// Matched by TID only, not by equals, so a copy of a partner with the same TID is
				// removed as well.
				testObjects.removeIf(t -> Objects.equals(t.getTID(), v.getTid()));
			}
		}
		return testObjects;
	}

}
