/*
 * Access path extended by an optional string value, which counts toward equality and hashing along
 * with the inherited path.
 */
package queries.data;

import java.util.List;
import java.util.Objects;

/**
 * Ein {@link AccessPath}, der zusätzlich einen Wert trägt.
 */
public class ContextPath extends AccessPath {

	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private String value;

	public ContextPath(String startObject, List<String> pathObjects) {
		super(startObject, pathObjects);
	}

	public ContextPath(String startObject, List<String> pathObjects, String value) {
		super(startObject, pathObjects);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object other) {
		// Two context paths with the same path but different values are unequal, and a
		// non-ContextPath argument is never equal.
		return other instanceof ContextPath && super.equals(other) && Objects.equals(value, ((ContextPath) other).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), value);
	}
}
