/*
 * Lets a catalog read, set and observe a reference to its parent.
 */
package catalog;

import javafx.beans.property.ObjectProperty;

public interface ChildObjectCatalog<T> {

	public T getParentRef();
	
	public void setParentRef(T parentRef);
	
	public ObjectProperty<T> parentRefProperty();
	
}
