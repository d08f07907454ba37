/*
 * Presents the assigned side of an AssignmentCatalog as a standalone ModelCatalog. Filters, extra
 * fields, listing and refilling go to the wrapped catalog's assigned counterparts and its main
 * data list. Add and remove are forwarded too, so assigning and unassigning work through this
 * adapter. Details and commits throw UnsupportedOperationException.
 */
package catalog;

import catalog.filter.CatalogFilter;
import catalog.filter.CompositeCatalogFilter;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javafx.beans.property.ListProperty;
import javafx.beans.value.WritableObjectValue;

import queries.spec.MetaDataField;

import sender.QuerySenderException;

public class AssignedObjectListCatalogAdapter <S, T extends WritableObjectValue<S>> extends ModelCatalog<S, T> {

	private AssignmentCatalog<S, T, ?> catalog;
	
	public AssignedObjectListCatalogAdapter(AssignmentCatalog<S, T, ?> catalog) {
		this.catalog = Objects.requireNonNull(catalog);
	}
	
	/**
	 * Returns the wrapped catalog rather than this adapter, so a chain keeps working on it.
	 */
	@Override
	public ModelCatalog<S, T> addFilter(CatalogFilter<T> filter) {
		return catalog.addAssignedFilter(filter);
	}
	
	@Override
	public CompositeCatalogFilter<T> getFilter() {
		return catalog.getAssignedFilter();
	}

	@Override
	public ModelCatalog<S, T> addAdditionalListFields(MetaDataField<?>... additionalFields) {
		return catalog.addAdditionalAssignedListFields(additionalFields);
	}
	
	@Override
	public ModelCatalog<S, T> setAdditionalListFields(MetaDataField<?>... additionalFields) {
		return catalog.setAdditionalAssignedListFields(additionalFields);
	}
	
	@Override
	public Set<MetaDataField<?>> getAdditionalListFields() {
		return catalog.getAdditionalAssignedListFields();
	}

	
	/**
	 * Shares the wrapped catalog's main list, which fillListAssigned clears and refills through
	 * the assigned filter.
	 */
	@Override
	public ListProperty<T> getData() { return catalog.getData(); }
	
	@Override
	public boolean fillList() {
		return catalog.fillListAssigned();
	}

	@Override
	public boolean fillDetails(T element) {throw new UnsupportedOperationException();}

	/**
	 * Forwarded unchanged, so whatever the wrapped catalog does on add, including its result,
	 * applies here.
	 */
	@Override
	public boolean add(T element) {
		return catalog.add(element);
	}

	@Override
	public boolean remove(T element) {
		return catalog.remove(element);
	}

	@Override
	public boolean commitChanges(T element) {throw new UnsupportedOperationException();}
	
	/**
	 * Reachable because both classes share the catalog package, and supplies the assigned list
	 * before any filtering.
	 */
	@Override
	protected List<T> sendFillListQuery() throws QuerySenderException {
		return catalog.sendFillListQuery();
	}

	@Override
	protected T sendFillDetailsQuery(T element) throws QuerySenderException {throw new UnsupportedOperationException();}

	@Override
	protected void sendAddQuery(T element) throws QuerySenderException {throw new UnsupportedOperationException();}

	@Override
	protected void sendRemoveQuery(T element) throws QuerySenderException {throw new UnsupportedOperationException();}

	@Override
	protected void sendCommitChangesQuery(T element) throws QuerySenderException {throw new UnsupportedOperationException();}

}
