/*
 * Presents the assignable side of an AssignmentCatalog as a standalone ModelCatalog, so code
 * written against ModelCatalog can list, filter and refill the objects that may still be assigned.
 * Filter, extra-field and list calls go to the wrapped catalog's assignable counterparts, which
 * hold all the state. The adapter itself keeps nothing but that reference. Calls that detail or
 * change single elements throw UnsupportedOperationException.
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

public class AssignableObjectListCatalogAdapter <S, T extends WritableObjectValue<S>> extends ModelCatalog<S, T> {

	private AssignmentCatalog<S, T, ?> catalog;
	
	public AssignableObjectListCatalogAdapter(AssignmentCatalog<S, T, ?> catalog) {
		this.catalog = Objects.requireNonNull(catalog);
	}
	
	/**
	 * Returns the wrapped catalog, not this adapter, so chained calls continue on the full
	 * AssignmentCatalog.
	 */
	@Override
	public ModelCatalog<S, T> addFilter(CatalogFilter<T> filter) {
		return catalog.addAssignableFilter(filter);
	}
	
	@Override
	public CompositeCatalogFilter<T> getFilter() {
		return catalog.getAssignableFilter();
	}

	@Override
	public ModelCatalog<S, T> addAdditionalListFields(MetaDataField<?>... additionalFields) {
		return catalog.addAdditionalAssignableListFields(additionalFields);
	}
	
	@Override
	public ModelCatalog<S, T> setAdditionalListFields(MetaDataField<?>... additionalFields) {
		return catalog.setAdditionalAssignableListFields(additionalFields);
	}
	
	/**
	 * Gives a fresh set that joins the assignable-only fields with the catalog's general list
	 * fields, so editing it changes neither.
	 */
	@Override
	public Set<MetaDataField<?>> getAdditionalListFields() {
		return catalog.getAdditionalAssignableListFields();
	}
	
	@Override
	public ListProperty<T> getData() { return catalog.getAssignableData(); }

	/**
	 * The wrapped catalog clears its assignable list first, so a false result (invalid parent
	 * reference or failed query) leaves that list empty.
	 */
	@Override
	public boolean fillList() {
		return catalog.fillListAssignable();
	}

	/**
	 * Assignable entries are read-only here: detail, add, remove and commit throw in both the
	 * public and the send methods.
	 */
	@Override
	public boolean fillDetails(T element) {throw new UnsupportedOperationException();}

	@Override
	public boolean add(T element) {throw new UnsupportedOperationException();}

	@Override
	public boolean remove(T element) {throw new UnsupportedOperationException();}

	@Override
	public boolean commitChanges(T element) {throw new UnsupportedOperationException();}
	
	@Override
	protected List<T> sendFillListQuery() throws QuerySenderException {
		return catalog.sendFillAssignableListQuery();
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
