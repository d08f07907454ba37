/*
 * Wraps a mutable list of context paths. Changes go only through add and remove, and
 * getContextPaths gives an unmodifiable view. Equality, hash code and string form come straight
 * from the list, so both order and duplicates count.
 */
package queries.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Representation of a collection of {@link ContextPath}s.
 */
public class ContextPaths {
	private List<ContextPath> contextPaths = new ArrayList<>();

	public ContextPaths() {

	}

	public ContextPaths(ContextPath contextPath) {
		this.contextPaths.add(contextPath);
	}

	/**
	 * Copies the elements into the own list, so later changes to the argument are not seen here; a
	 * null list makes addAll throw.
	 */
	public ContextPaths(List<ContextPath> contextPaths) {
		this.contextPaths.addAll(contextPaths);
	}

	/**
	 * Adds the given path to this collection.
	 * 
	 * @param contextPath
	 * @return true if the path was added
	 */
	public boolean add(ContextPath contextPath) {
		return contextPaths.add(contextPath);
	}

	/**
	 * Removes only the first path equal under ContextPath.equals and returns false if none
	 * matched.
	 */
	public boolean remove(ContextPath contextPath) {
		return contextPaths.remove(contextPath);
	}

	public boolean contains(ContextPath contextPath) {
		return contextPaths.contains(contextPath);
	}

	public List<ContextPath> getContextPaths() {
		return Collections.unmodifiableList(contextPaths);
	}

	@Override
	public int hashCode() {
		return contextPaths.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The exact class check means an instance of a subclass never equals a plain ContextPaths,
		// even when both hold the same paths.
		if (obj == null || getClass() != obj.getClass())
			return false;
		return contextPaths.equals(((ContextPaths) obj).contextPaths);
	}

	@Override
	public String toString() {
		return contextPaths.toString();
	}
}
