/*
 * Base for queries aimed at one object class; the constructor sets the class, getObjectClass reads
 * it, and OVal's NotNull marks it as required.
 */
package queries.base;

import net.sf.oval.constraint.NotNull;

import queries.data.ObjectClass;

public abstract class AbstractObjectQuery<T extends Result> extends Query<T> {

	private static final long serialVersionUID = 1L;
	
	@NotNull
	protected ObjectClass objectClass;
	
	public AbstractObjectQuery(ObjectClass objectClass) {
		this.objectClass = objectClass;
	}
	
	public ObjectClass getObjectClass() {
		return objectClass;
	}
}
