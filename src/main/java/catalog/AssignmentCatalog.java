package catalog;

import catalog.filter.CatalogFilter;
import catalog.filter.CompositeCatalogFilter;
import catalog.filter.ExclusiveCatalogFilter;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WritableObjectValue;
import javafx.collections.FXCollections;

import queries.spec.MetaDataField;

import sender.QuerySenderException;

/**
 * Ein {@link ModelCatalog}, das Funktionen bereitstellt, um einerseits alle zugewiesenen Datenobjekte als auch alle zuweisbaren Datenobjekte abzufragen,
 * wobei beide Kategorien gesondert gefiltert werden k√∂nnen.
 *
 */
public abstract class AssignmentCatalog <S, T extends WritableObjectValue<S>, U> extends ModelCatalog<S, T> implements ChildObjectCatalog<U> {

	/**
	 * Holds the assignable objects, kept apart from the inherited data list, which holds the
	 * assigned ones.
	 */
	protected ListProperty<T> assignableData = new SimpleListProperty<>(FXCollections.observableArrayList());
	
	
	private ObjectProperty<U> parentRef = new SimpleObjectProperty<U>();
	
	/** Filter, die auf Daten, die anderen Objekten zugewiesen werden sollen, angewendet werden. */
	private CompositeCatalogFilter<T> assignableFilter;

	/** Filter, die auf zugewiesene Daten angewendet werden. */
	private CompositeCatalogFilter<T> assignedFilter;
	
	/** Welche zusaetzlichen Attribute werden zum Dokument hinzugefuegt? */
	private Set<MetaDataField<?>> additionalAssignableListFields;
	
	/** Welche zusaetzlichen Attribute werden zum Dokument hinzugefuegt? */
	private Set<MetaDataField<?>> additionalAssignedListFields;
	
	
	public AssignmentCatalog() {
		// Every parent change refills both lists. A ChangeListener does not fire when the new
		// parent equals the old one.
		parentRef.addListener((ChangeListener<U>) (obs, oldValue, newValue) -> fillList());
		
		assignableFilter = new ExclusiveCatalogFilter<>();
		// Both composites start with the catalog's general filter, so it applies to both lists in
		// addition to their own filters.
		assignableFilter.add(getFilter());
		
		assignedFilter = new ExclusiveCatalogFilter<>();
		assignedFilter.add(getFilter());
		
		additionalAssignableListFields = new HashSet<>();
		additionalAssignedListFields = new HashSet<>();
	}
	
	/**
	 * Adds a {@link CatalogFilter}, which will be applied to the assignable objects.
	 * <br> Use {@link #addAssignedFilter(CatalogFilter)} to apply a filter to already assigned objects.
	 * 
	 * @see #getAssignableFilter()
	 */
	public ModelCatalog<S, T> addAssignableFilter(CatalogFilter<T> filter) {
		Objects.requireNonNull(filter);
		
		assignableFilter.add(filter);
		
		return this;
	}
	
	/**
	 * Erhalte das zusammengesetzte Filterobjekt, das lediglich auf auf Daten, die anderen Objekten zugewiesen werden sollen, angewendet wird.
	 * Siehe {@link #getAssignedFilter()} fuer die Filter, die auf alle zugewiesenen Daten angewendet werden
	 * 
	 * @return Das zusammengesetzte Filterobjekt, das lediglich auf zuweisbare Daten angewendet wird.
	 * 
	 * @see #addAssignableFilter(CatalogFilter)
	 */
	public CompositeCatalogFilter<T> getAssignableFilter() {
		return assignableFilter;
	}

	
	/**
	 * Adds a {@link CatalogFilter}, which will be applied to the already assigned objects.
	 * <br> Use {@link #addAssignableFilter(CatalogFilter)} to apply a filter to assignable objects.
	 * 
	 * @see #getAssignedFilter()
	 */
	public ModelCatalog<S, T> addAssignedFilter(CatalogFilter<T> filter) {
		Objects.requireNonNull(filter);
		
		assignedFilter.add(filter);
		
		return this;
	}
	
	/**
	 * Erhalte das zusammengesetzte Filterobjekt, das lediglich auf zugewiesene Daten angewendet wird.
	 * Siehe {@link #getAssignableFilter()} fuer die Filter, die auf alle noch zuweisbaren Daten angewendet werden
	 * 
	 * @return Das zusammengesetzte Filterobjekt, das lediglich auf zugewiesene Daten angewendet wird.
	 * 
	 * @see #addAssignedFilter(CatalogFilter)
	 */
	public CompositeCatalogFilter<T> getAssignedFilter() {
		return assignedFilter;
	}

	
	/**
	 * Adds additional {@link MetaDataField}s to the fields in {@link #sendFillAssignableListQuery()}
	 */
	public AssignmentCatalog<S, T, U> addAdditionalAssignableListFields(MetaDataField<?>... additionalFields) {
		// Null entries are skipped, and duplicates collapse in the set.
		Arrays.stream(additionalFields).filter(x -> x != null).forEach(field -> additionalAssignableListFields.add(field));
		return this;
	}
	
	/**
	 * Sets the additional {@link MetaDataField}s for the fields in {@link #sendFillAssignableListQuery()}
	 */
	public AssignmentCatalog<S, T, U> setAdditionalAssignableListFields(MetaDataField<?>... additionalFields) {
		// Replaces the previous set instead of adding to it; nulls are skipped.
		additionalAssignableListFields = Arrays.stream(additionalFields).filter(x -> x != null).collect(Collectors.toSet());
		return this;
	}
	
	/**
	 * Returns the additional {@link MetaDataField}s for {@link #sendFillAssignableListQuery()} together with {@link #getAdditionalListFields()}
	 */
	public Set<MetaDataField<?>> getAdditionalAssignableListFields() {
		// The union with the general extra fields is copied, so changing the result does not
		// affect the catalog.
		return new HashSet<>(Sets.union(additionalAssignableListFields, getAdditionalListFields()));
	}
	
	
	/**
	 * Adds additional {@link MetaDataField}s to the fields in {@link #sendFillListQuery()}
	 */
	public AssignmentCatalog<S, T, U> addAdditionalAssignedListFields(MetaDataField<?>... additionalFields) {
		Arrays.stream(additionalFields).filter(x -> x != null).forEach(field -> additionalAssignedListFields.add(field));
		return this;
	}
	
	/**
	 * Sets the additional {@link MetaDataField}s for the fields in {@link #sendFillListQuery()}
	 */
	public AssignmentCatalog<S, T, U> setAdditionalAssignedListFields(MetaDataField<?>... additionalFields) {
		additionalAssignedListFields = Arrays.stream(additionalFields).filter(x -> x != null).collect(Collectors.toSet());
		return this;
	}
	
	/**
	 * Returns the additional {@link MetaDataField}s for {@link #sendFillListQuery()} together with {@link #getAdditionalListFields()}
	 */
	public Set<MetaDataField<?>> getAdditionalAssignedListFields() {
		// Returns a copy as well, for the same reason.
		return new HashSet<>(Sets.union(additionalAssignedListFields, getAdditionalListFields()));
	}
	
	
	@Override
	public boolean fillList() {
		// The non-short-circuit & makes sure both lists are refilled even if the first fill fails.
		return fillListAssignable() & fillListAssigned();
	}

	/**
	 * Filles the list of assignable elements.
	 * 
	 * @return Whether the list was successfully filled.
	 */
	public boolean fillListAssignable() {
		// Cleared before the checks, so an invalid parent or a failed query leaves the list empty.
		assignableData.clear();
		
		if (!isParentRefValid()) return false;
		
		try {
			assignableData.addAll(assignableFilter.filterAll(sendFillAssignableListQuery()));
			return true;
		} catch (QuerySenderException e) {return false;}
	}
	
	/**
	 * Filles the list of assigned elements and filters with {@link #getAssignedFilter()}.
	 * @return Whether the list was successfully filled.
	 */
	public boolean fillListAssigned() {
		// Same order as for the assignable list: an invalid parent or a failed query leaves data
		// empty.
		data.clear();
		
		if (!isParentRefValid()) return false;
		
		try {
			data.addAll(assignedFilter.filterAll(sendFillListQuery()));
			return true;
		} catch (QuerySenderException e) {return false;}
	}
	
	protected abstract List<T> sendFillAssignableListQuery() throws QuerySenderException;
	
	@Override
	protected T sendFillDetailsQuery(T element) throws QuerySenderException {throw new UnsupportedOperationException();}
	
	@Override
	protected void sendCommitChangesQuery(T element) throws QuerySenderException {throw new UnsupportedOperationException();}
	
	public ListProperty<T> getAssignableData() {
		return assignableData;
	}

	@Override
	public U getParentRef() {return parentRef.get();}
	
	@Override
	public void setParentRef(U value) {parentRef.set(value);}
	
	@Override
	public ObjectProperty<U> parentRefProperty() {return parentRef;}
	
	/**
	 * Gates both fills. When it returns false, both lists stay empty and the fill reports failure.
	 */
	protected abstract boolean isParentRefValid();
	
}
