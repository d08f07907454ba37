/*
 * Defines the request objects that callers fill in to list all objects of a class, search them
 * with optional filters, create an object with its relations, and delete, read or update one
 * object by its tid. Each is a bean built mostly through setters that return this, so calls can be
 * chained after the constructor. OVal annotations (@NotNull, @Min, @AssertValid, @IsInvariant) let
 * a validator check a request before it is used. The generic parameter of each base class names
 * the result type that answers it, for example ListObjectResult for ListAll and Search, or
 * VPlanObjectResult.Create for Create.
 */
package queries.system;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.oval.configuration.annotation.IsInvariant;
import net.sf.oval.constraint.AssertValid;
import net.sf.oval.constraint.Min;
import net.sf.oval.constraint.NotBlank;
import net.sf.oval.constraint.NotNull;

import queries.base.AbstractObjectQuery;
import queries.base.ListObjectResult;
import queries.base.ObjectClassQuery;
import queries.base.ObjectResult;
import queries.base.Query;
import queries.base.Result;
import queries.data.ObjectClass;
import queries.data.TidRelation;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.FieldClause;
import queries.data.search.RelatedFieldClauseClause;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;
import queries.spec.SpecVPlanObject;

/**
 * Queries for listing, searching, creating, reading, changing and deleting objects.
 *
 */
public interface VPlanObjectQuery {

	class ListAll extends AbstractObjectQuery<ListObjectResult> {
		private static final long serialVersionUID = 1L;
		/**
		 * Collects the fields from either overload. Because it is a HashSet, a field added twice
		 * is kept only once. getAdditionalFields returns this same live set, not a copy.
		 */
		private Set<MetaDataField<?>> additionalFields = new HashSet<>();

		public ListAll(final ObjectClass objectClass) {
			super(objectClass);
		}

		public ListAll addAdditionalFields(final MetaDataField<?>... additionalFields) {
			Arrays.stream(additionalFields).forEach(f -> this.additionalFields.add(f));
			return this;
		}

		public ListAll addAdditionalFields(final Collection<MetaDataField<?>> additionalFields) {
			this.additionalFields.addAll(additionalFields);
			return this;
		}

		public Set<MetaDataField<?>> getAdditionalFields() {
			return additionalFields;
		}
	}

	class Search extends AbstractObjectQuery<ListObjectResult> {
		private static final long serialVersionUID = 1L;
		private Set<MetaDataField<?>> additionalFields = new HashSet<>();
		/**
		 * Stays null until setInitialObjects is called. hasInitialObjects treats null and an empty
		 * list the same way, so passing an empty iterable does not restrict the search.
		 */
		private List<Integer> initialObjects;
		@AssertValid
		private ContextClause contextClause;
		@AssertValid
		private FieldClause fieldClause;
		@AssertValid
		private RelatedFieldClauseClause relatedFieldClause;

		public Search(final ObjectClass objectClass) {
			super(objectClass);
		}

		/**
		 * With no arguments the stream is empty and the set is unchanged; each argument is added
		 * on its own, so duplicates collapse.
		 */
		public Search addAdditionalFields(final MetaDataField<?>... additionalFields) {
			Arrays.stream(additionalFields).forEach(f -> this.additionalFields.add(f));
			return this;
		}

		public Search addAdditionalFields(final Collection<MetaDataField<?>> additionalFields) {
			this.additionalFields.addAll(additionalFields);
			return this;
		}

		public Search setInitialObjects(final Iterable<Integer> initialObjects) {
			// Copies the iterable into a new ArrayList, so later changes to the caller's source do
			// not change this query; a second call replaces the earlier list rather than merging
			// with it.
			this.initialObjects = Lists.newArrayList(initialObjects);
			return this;
		}

		/**
		 * Each of the three filter setters overwrites the clause set before. Passing null removes
		 * the clause, because the matching has...Clause method then returns false.
		 */
		public Search filterByRelatedObjets(final ContextClause contextClause) {
			this.contextClause = contextClause;
			return this;
		}

		public Search filterByFields(final FieldClause fieldClause) {
			this.fieldClause = fieldClause;
			return this;
		}

		public Search filterByRelatedFields(final RelatedFieldClauseClause relatedFieldClause) {
			this.relatedFieldClause = relatedFieldClause;
			return this;
		}

		public Set<MetaDataField<?>> getAdditionalFields() {
			return additionalFields;
		}

		public boolean hasInitialObjects() {
			return initialObjects != null && !initialObjects.isEmpty();
		}

		public List<Integer> getInitialObjects() {
			return initialObjects;
		}

		public boolean hasContextClause() {
			return contextClause != null;
		}

		public ContextClause getContextClause() {
			return contextClause;
		}

		public boolean hasFieldClause() {
			return fieldClause != null;
		}

		public FieldClause getFieldClause() {
			return fieldClause;
		}

		public boolean hasRelatedFieldClause() {
			return relatedFieldClause != null;
		}

		public RelatedFieldClauseClause getRelatedFieldClause() {
			return relatedFieldClause;
		}

	}

	class Create extends Query<VPlanObjectResult.Create> implements ObjectClassQuery {
		private static final long serialVersionUID = 1L;
		@NotNull
		private VPlanObject object;
		/**
		 * Groups relations by meta relation. HashMultimap lets one relation hold many targets,
		 * while an equal (relation, TidRelation) pair added again is stored only once.
		 */
		private SetMultimap<MetaRelation, TidRelation> relations = HashMultimap.create();
		private boolean reactivateDeletedObject = false;

		public Create(final VPlanObject object) {
			this.object = object;
		}

		/**
		 * Convenience form that wraps a bare tid in a new TidRelation; for example, addRelation(r,
		 * 5) stores TidRelation(5) under r.
		 */
		public Create addRelation(final MetaRelation relation, final int tid) {
			relations.put(relation, new TidRelation(tid));
			return this;
		}

		public Create addRelation(final MetaRelation relation, final TidRelation tid) {
			relations.put(relation, tid);
			return this;
		}

		public Create addRelations(final MetaRelation relation, final Collection<TidRelation> tids) {
			relations.putAll(relation, tids);
			return this;
		}

		public VPlanObject getObject() {
			return object;
		}

		public SetMultimap<MetaRelation, TidRelation> getRelations() {
			return relations;
		}

		@Override
		@IsInvariant
		@NotNull
		public ObjectClass getObjectClass() {
			return object.getField(SpecVPlanObject.OBJECTCLASS);
		}

		/**
		 * Applies the same invariant check to the title field, which must also not be blank; for
		 * example, an empty or whitespace-only title is rejected.
		 */
		@IsInvariant
		@NotNull
		@NotBlank
		public String getTitle() {
			return object.getField(SpecVPlanObject.TITLE);
		}

		public boolean isReactivateDeletedObject() {
			return reactivateDeletedObject;
		}

		/**
		 * Returns void, so unlike the add methods it cannot be chained; the flag defaults to
		 * false.
		 */
		public void setReactivateDeletedObject(final boolean reactivateDeletedObject) {
			this.reactivateDeletedObject = reactivateDeletedObject;
		}
	}

	class Delete extends AbstractObjectQuery<VPlanObjectResult.Delete> {
		private static final long serialVersionUID = 1L;
		@Min(1)
		private int tid;
		/**
		 * Defaults to false; setForce returns this, so it can be chained after the constructor.
		 */
		private boolean force = false;

		public Delete(final ObjectClass objectClass, final int tid) {
			super(objectClass);
			this.tid = tid;
		}

		public int getTid() {
			return tid;
		}

		public boolean isForce() {
			return force;
		}

		public Delete setForce(final boolean force) {
			this.force = force;
			return this;
		}

	}

	class GetDetails extends AbstractObjectQuery<ObjectResult> {
		private static final long serialVersionUID = 1L;
		@Min(1)
		private int tid;

		public GetDetails(final ObjectClass objectClass, final int tid) {
			super(objectClass);
			this.tid = tid;
		}

		public int getTid() {
			return tid;
		}
	}

	class SetDetails extends AbstractObjectQuery<Result> {
		private static final long serialVersionUID = 1L;
		@Min(1)
		private int tid;
		@NotNull
		private VPlanObject data;
		@NotNull
		@AssertValid
		private Set<MetaDataField<?>> fieldsToBeDeleted = new HashSet<>();

		public SetDetails(final ObjectClass objectClass, final int tid, final VPlanObject data) {
			super(objectClass);
			this.tid = tid;
			this.data = data;
		}

		public SetDetails(final ObjectClass objectClass, final int tid, final VPlanObject data, final Collection<MetaDataField<?>> fieldsToBeDeleted) {
			this(objectClass, tid, data);
			// Copies the given fields into this query's own set, so later changes to the caller's
			// collection have no effect; a null collection makes addAll throw
			// NullPointerException.
			this.fieldsToBeDeleted.addAll(fieldsToBeDeleted);
		}

		public int getTid() {
			return tid;
		}

		public VPlanObject getData() {
			return data;
		}

		public Set<MetaDataField<?>> getFieldsToBeDeleted() {
			return fieldsToBeDeleted;
		}
	}

}
