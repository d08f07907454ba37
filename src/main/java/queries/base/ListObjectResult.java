package queries.base;

import java.util.List;

import queries.data.VPlanObject;

/**
 * Used to show, that a list of objects can be resturned as the result of a query.
 * All ListObject query result should derive from this ListObjectResult.
 */
public class ListObjectResult extends Result {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until setObjects is called; the list is stored as given, not copied, so later changes
	 * by the caller show through.
	 */
	private List<VPlanObject> objectStubs;

	public List<VPlanObject> getObjects() {
		return objectStubs;
	}

	public void setObjects(List<VPlanObject> objectStubs) {
		this.objectStubs = objectStubs;
	}
}
