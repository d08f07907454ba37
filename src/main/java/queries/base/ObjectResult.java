package queries.base;

import queries.data.VPlanObject;

/**
 * Used to show, that a single object result can be resturned as the result of a query.
 * All single object query results should derive from this ObjectResult.
 */
public class ObjectResult extends Result {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until setObject is called; here absence is signalled by null rather than by an empty
	 * Optional.
	 */
	private VPlanObject object;

	public VPlanObject getObject() {
		return object;
	}

	public void setObject(VPlanObject object) {
		this.object = object;
	}
}
