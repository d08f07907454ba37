/*
 * Describes a context: a ContextInfo that gives the relation path and the source and target
 * classes, a Combinator, and the TIDs of the context objects. The constructor checks that every
 * object belongs to the source class and keeps only its TID. The TIDs are sorted ascending, so
 * equals and hashCode do not depend on the input order. Context is the payload type of
 * ControlEvent.CHANGE_CONTEXT.
 */
package util;

import static java.util.Objects.requireNonNull;

import adapter.VPlanObjectProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import queries.data.ObjectClass;
import queries.data.search.Combinator;
import queries.spec.GeneralRelationView;

public class Context {
	
	/**
	 * Used by the constructor that takes no combinator.
	 */
	public static final Combinator DEFAULT_COMBINATOR = Combinator.Or;
	
	private ContextInfo ctxInfo;
	private Combinator contextCombinator;
	private List<Integer> contextObjects; 
	
	public Context(ContextInfo ctxInfo, Collection<VPlanObjectProperty> contextObjects) {
		this(ctxInfo, DEFAULT_COMBINATOR, contextObjects);
	}
	
	public Context(ContextInfo ctxInfo, Combinator contextCombinator, Collection<VPlanObjectProperty> contextObjects) {
		this.ctxInfo = requireNonNull(ctxInfo);
		this.contextCombinator = requireNonNull(contextCombinator);
		requireNonNull(contextObjects);
		
		// Only the TIDs are kept. Duplicate objects stay as duplicate entries.
		this.contextObjects = new ArrayList<>(contextObjects.size());
		
		for (VPlanObjectProperty vpop : contextObjects) {
			requireNonNull(vpop);
			
			ObjectClass oc = requireNonNull(vpop.getObjectClass());
			Integer tID = requireNonNull(vpop.getTID());

			// ObjectClass values are compared by reference.
			if (oc != getSourceObjectClass()) {
				throw new IllegalArgumentException(String.format("Ungültiges Kontextobjekt %s! Objektklasse muss mit der Objektklasse der Kontextbeziehung %s übereinstimmen!", vpop.get(), ctxInfo.getContextRelationPath()));
			}
			
			this.contextObjects.add(tID);
		}
		// For example, TIDs 7, 3, 5 are stored as [3, 5, 7], so contexts built from the same
		// objects in any order are equal.
		Collections.sort(this.contextObjects, Comparator.naturalOrder());
	};
	
	public Context(ContextInfo ctxInfo, Combinator contextCombinator, VPlanObjectProperty... contextObjects) {
		this(ctxInfo, contextCombinator, Arrays.asList(contextObjects));
	}
	
	public ContextInfo getContextInfo() {
		return ctxInfo;
	}
	
	public List<GeneralRelationView> getContextRelationPath() {
		return ctxInfo.getContextRelationPath();
	}
	
	/**
	 * Reverses the path: each relation is replaced by its meta-relation seen from the partner
	 * position and inserted at the front. Relations [r1, r2] therefore give [partner view of r2,
	 * partner view of r1].
	 */
	public List<GeneralRelationView> getReverseContextRelationPath() {
		List<GeneralRelationView> list = new ArrayList<>(getContextRelationPath().size());
		getContextRelationPath().forEach(rel -> list.add(0, rel.getMetaRelation().grv(rel.getPosition().getPartner())));
		return list;
	}
	
	public Combinator getContextCombinator() {
		return contextCombinator;
	}
	
	/**
	 * Gibt die TIDs der im Kontext enthaltenen Objekte in aufsteigender
	 * Reihenfolge zurück
	 * 
	 * @return
	 */
	public List<Integer> getContextObjects() {
		// Returns a copy, so callers cannot change the stored sorted list.
		return new ArrayList<>(contextObjects);
	}
	
	public ObjectClass getSourceObjectClass() {
		return ctxInfo.getSourceObjectClass();
	}
	
	public ObjectClass getTargetObjectClass() {
		return ctxInfo.getTargetObjectClass();
	}

	@Override
	public String toString() {
		return String.format("Context [ctxInfo=%s, contextObjects=%s]", ctxInfo, contextObjects);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ctxInfo, contextCombinator, contextObjects);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Context other = (Context) obj;
		return Objects.equals(ctxInfo, other.ctxInfo) && Objects.equals(contextCombinator, other.contextCombinator)
				&& Objects.equals(contextObjects, other.contextObjects);
	}
}
