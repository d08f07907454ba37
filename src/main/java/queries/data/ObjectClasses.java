/*
 * Keeps a set of ObjectClass values with add, remove and membership checks; equality, hash code
 * and text all come straight from the wrapped HashSet, so two instances are equal exactly when
 * they hold equal elements.
 */
package queries.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ObjectClasses {

	private Set<ObjectClass> objectClasses = new HashSet<>();

	public ObjectClasses() {
	}

	public ObjectClasses(final ObjectClass obejctClass) {
		objectClasses.add(obejctClass);
	}

	/**
	 * Copies the given set's elements, so later changes to the argument do not reach this
	 * instance; a null set throws NullPointerException.
	 */
	public ObjectClasses(final Set<ObjectClass> objectClasses) {
		this.objectClasses.addAll(objectClasses);
	}

	public boolean add(final ObjectClass obejctClass) {
		return objectClasses.add(obejctClass);
	}

	public boolean remove(final ObjectClass obejctClass) {
		return objectClasses.remove(obejctClass);
	}

	public boolean contains(final ObjectClass obejctClass) {
		return objectClasses.contains(obejctClass);
	}

	public Set<ObjectClass> getObjectClasses() {
		return Collections.unmodifiableSet(objectClasses);
	}

	@Override
	public int hashCode() {
		return objectClasses.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final ObjectClasses other = (ObjectClasses) obj;
		return objectClasses.equals(other.objectClasses);
	}

	@Override
	public String toString() {
		return objectClasses.toString();
	}

}
