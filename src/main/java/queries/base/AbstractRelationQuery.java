/*
 * Base for queries over a relation seen from one side. Every constructor ends in the single-view
 * constructor, so the ConcreteRelationView is the only state, and subclasses read it through
 * getRelationView.
 */
package queries.base;

import net.sf.oval.constraint.AssertValid;
import net.sf.oval.constraint.NotNull;

import queries.data.ObjectClass;
import queries.spec.ConcreteRelationView;
import queries.spec.MetaRelation;

//TODO(ALL): dokumentieren wann QueryType und was bedeutet relationView für Query
public abstract class AbstractRelationQuery<T extends Result> extends Query<T> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * AssertValid makes OVal also validate the constraints inside the view, not only check that it
	 * is non-null.
	 */
	@AssertValid
	@NotNull
	private ConcreteRelationView relationView;
	
	public AbstractRelationQuery(ConcreteRelationView relationView) {
		this.relationView = relationView;
	}
	
	/**
	 * These overloads differ only in how the view is built; each passes its arguments unchanged to
	 * the matching ConcreteRelationView constructor.
	 */
	public AbstractRelationQuery(MetaRelation metaRelation, ObjectClass wildcard, int tid) {
		this(new ConcreteRelationView(metaRelation, wildcard, tid));
	}
	
	public AbstractRelationQuery(MetaRelation metaRelation, MetaRelation.Position ownPosition, int tid) {
		this(new ConcreteRelationView(metaRelation, ownPosition, tid));
	}
	
	public AbstractRelationQuery(MetaRelation metaRelation, MetaRelation.Position ownPosition, int tid, ObjectClass expectWildcard) {
		this(new ConcreteRelationView(metaRelation, ownPosition, tid, expectWildcard));
	}
	
	public ConcreteRelationView getRelationView() {
		return relationView;
	}
}
