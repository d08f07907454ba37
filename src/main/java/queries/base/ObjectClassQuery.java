/*
 * Lets callers read the target object class from an implementing query.
 */
package queries.base;

import queries.data.ObjectClass;

public interface ObjectClassQuery {

	public ObjectClass getObjectClass();
}
