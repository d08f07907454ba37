package queries.base;

import java.util.Optional;

import queries.data.VPlanObject;

/**
 * Used to show, that a object result can contain an optional VPlanObject and be resturned as the result of a query.
 * Must be used if the query result can contain a single object or not know if an object is masked.
 */
public class OptionalObjectResult extends Result {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts empty, and setObject always wraps its argument, so getObject does not hand out null.
	 */
	private Optional<VPlanObject> object = Optional.empty();

	public Optional<VPlanObject> getObject() {
		return object;
	}

	/**
	 * A null argument resets the value to empty instead of throwing.
	 */
	public void setObject(VPlanObject object) {
		this.object = Optional.ofNullable(object);
	}
}
