package queries.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents a metaModel access path limited to Lists. This class is models the data
 * structure for the {@link ContextPath} and {@link DefinitionPath} class. 
 */
public class AccessPath {
	
	/**
	 * Represents the starting objectClass of this AccessPath.
	 */
	private String startObject;
	
	/**
	 * Represents the objectClasses that are contained in this AccessPath graph. The
	 * order of the elements reflects the order of the class path in the actual AccessPath.
	 */
	private List<String> pathObjects;
	
	public AccessPath() {
		// Capacity 5 is only an initial size hint; paths may grow beyond it.
		pathObjects = new ArrayList<String>(5);
	}

	public AccessPath(List<String> pathObjects) {
		this.pathObjects = new ArrayList<String>(5);
		// Copies into the owned list, so later changes to the argument do not affect this path; a
		// null list throws from addAll.
		setPathObjects(pathObjects);
	}
	
	public AccessPath(String startObject, List<String> pathObjects) {
		this.pathObjects = new ArrayList<String>(5);
		this.startObject = startObject;
		
		// Unlike the one-argument constructor, a null list is tolerated here and leaves the path
		// empty.
		if(pathObjects != null) {
			setPathObjects(pathObjects);
		}
	}

	public String getStartObject() {
		return startObject;
	}

	public void setStartObject(String startObject) {
		this.startObject = startObject;
	}

	/**
	 * Returns an unmodifiable representation of the pathObject list
	 * ({@code Collections.unmodifiableList}).
	 * @see Collections#unmodifiableList(List)
	 * @return List<String> pathObjects
	 */
	public List<String> getPathObjects() {
		// The view is live: later calls to setPathObjects show through a previously returned list.
		return Collections.unmodifiableList(pathObjects);
	}

	public void setPathObjects(List<String> pathObjects) {
		// Clear comes first, so passing this path's own getPathObjects() view empties it and then
		// adds nothing.
		this.pathObjects.clear();
		this.pathObjects.addAll(pathObjects);
	}

	@Override
	public String toString() {
		return "AccessPath [startObject=" + startObject + ", pathObjects=" + pathObjects + "]";
	}

	@Override
	public boolean equals(Object other) {
		// The instanceof test also lets a subclass instance equal an AccessPath with the same
		// start object and path.
		if (!(other instanceof AccessPath))
			return false;
		
		AccessPath castOther = (AccessPath) other;
		return 
				Objects.equals(this.startObject, castOther.startObject)
						&& Objects.equals(this.pathObjects, castOther.pathObjects);
	}

	@Override
	public int hashCode() {
		return Objects.hash(startObject, pathObjects);
	}
}
