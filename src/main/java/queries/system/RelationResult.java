/*
 * Defines the result holders for relation queries. GraphPath holds root ids and a map from object
 * id to an object paired with its relations, keyed by relation view with partner ids as values.
 * ListIncomingRelations holds one root id and a map from object id to an object paired with its
 * incoming relation views. The holder classes keep their constructor arguments by reference.
 * isEmpty works only after setRootTid and setObjects have both been called.
 */
package queries.system;

import com.google.common.collect.SetMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import queries.base.Result;
import queries.data.VPlanObject;
import queries.spec.ConcreteRelationView;
import queries.spec.GeneralRelationView;

public interface RelationResult {

class ObjectWithRelations {
	private VPlanObject object;
	/**
	 * As a SetMultimap, this stores each partner id once per relation view.
	 */
	private SetMultimap<GeneralRelationView, Integer> relations;
	public ObjectWithRelations(VPlanObject object, SetMultimap<GeneralRelationView, Integer> relations) {
		this.object = object;
		this.relations = relations;
	}
	public VPlanObject getObject() {
		return object;
	}
	public SetMultimap<GeneralRelationView, Integer> getRelations() {
		return relations;
	}
	@Override public String toString() {
		return "ObjectWithRelations [object=" + object + ", relations=" + relations + "]";
	}
}

class GraphPath extends Result {
	private static final long serialVersionUID = 1L;
	
	private List<Integer> rootTids;
	private Map<Integer, ObjectWithRelations> objects;

	public List<Integer> getRootTids() {
		return rootTids;
	}

	public void setRootTids(Collection<Integer> rootTids) {
		// The collection is copied into a list that keeps its iteration order.
		this.rootTids = new ArrayList<>(rootTids);
	}

	public Map<Integer, ObjectWithRelations> getObjects() {
		return objects;
	}
	
	public void setObjects(Map<Integer, ObjectWithRelations> objects) {
		this.objects = objects;
	}
}

class ObjectWithIncomingRelations {
	private VPlanObject object;
	private List<ConcreteRelationView> incomingRelations;

	public ObjectWithIncomingRelations(VPlanObject object, List<ConcreteRelationView> incomingRelations) {
		this.object = object;
		this.incomingRelations = incomingRelations;
	}

	public VPlanObject getObject() {
		return object;
	}

	public List<ConcreteRelationView> getIncomingRelations() {
		return incomingRelations;
	}
}

class ListIncomingRelations extends Result {
	private static final long serialVersionUID = 1L;

	/**
	 * The value stays -1 until setRootTid is called.
	 */
	private int rootTid = -1;
	private Map<Integer, ObjectWithIncomingRelations> objects;

	/**
	 * This requires objects to be set and to contain rootTid; otherwise the lookup yields null and
	 * the call throws.
	 */
	public boolean isEmpty() { return objects.get(rootTid).incomingRelations.isEmpty(); }

	public int getRootTid() {
		return rootTid;
	}

	public void setRootTid(int rootTid) {
		this.rootTid = rootTid;
	}

	public Map<Integer, ObjectWithIncomingRelations> getObjects() {
		return objects;
	}

	public void setObjects(Map<Integer, ObjectWithIncomingRelations> objects) {
		this.objects = objects;
	}
}

}
