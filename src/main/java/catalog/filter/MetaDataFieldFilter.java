package catalog.filter;

import adapter.VPlanObjectProperty;

import java.util.Objects;
import java.util.concurrent.Callable;

import queries.spec.MetaDataField;

/**
 * Filters a collection of {@link VPlanObjectProperty} by a certain metadata field. Will accept only the values which
 * contain the entity of <T> given by {@link #comparisonObjProvider}.
 * <p>
 * 
 * @param <T>
 *            The type of the value of the metadata field.
 */
public class MetaDataFieldFilter<T> implements CatalogFilter<VPlanObjectProperty> {

	/* Which metadata field to test? */
	private MetaDataField<T> field;

	/* Provides the object to compare against. */
	private Callable<T> comparisonObjProvider;

	/**
	 * Creates a new instance of MetaDataFieldFilter.
	 * 
	 * @param field
	 *            Metadata field to test.
	 * @param comparisonValueProvider
	 *            Provides the object to compare against.
	 */
	public MetaDataFieldFilter(MetaDataField<T> field, Callable<T> comparisonValueProvider) {
		Objects.requireNonNull(field);
		Objects.requireNonNull(comparisonValueProvider);

		this.field = field;
		this.comparisonObjProvider = comparisonValueProvider;
	}

	@Override
	public boolean test(VPlanObjectProperty testObject) {
		if (testObject == null) {
			// Null elements never pass, even when the comparison value is null.
			return false;
		}
		
		T fieldValue = testObject.getField(this.field);
		
		T compareValue = null;
		try {
			// The provider runs again for every test, so with the default filterAll the comparison
			// value may change partway through a collection. Checked exceptions are wrapped
			// because test cannot declare them.
			compareValue = this.comparisonObjProvider.call();
		} catch (Exception e) {
			throw new RuntimeException("Fehler beim Ermitteln des Vergleichsobjekts!", e);
		}

		return this.testInternal(fieldValue, compareValue);
	}

	/**
	 * Method to do the comparison actual comparison of the fieldValue and the comparisonValue. 
	 * Might be overridden to change the comparison somehow. <p>
	 * The method implemented here checks if the compared elements are equal 
	 * ({@link Object#equals(Object)}) or if both are null.
	 * @param fieldValue The field's value.
	 * @param compareValue The field's value to compare to.
	 * @return See method description.
	 */
	protected boolean testInternal(T fieldValue, T compareValue) {
		// Null-safe equality. fieldValue.equals decides the match, so override this to compare
		// differently.
		return fieldValue == null ? compareValue == null : fieldValue.equals(compareValue);
	}
}
