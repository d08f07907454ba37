/*
 * Lists objects of a class that can be changed at run time through a JavaFX property. The class
 * passed to the parent is Wildcard, but getObjectClass returns this catalog's own property, which
 * starts as null. A fetch sends a ListAll query for the current class only when one is set.
 */
package lpt;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import queries.data.ObjectClass;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.QueryUtils;

public class GeneralVPlanObjectCatalog extends VPlanObjectCatalog {
	
	public GeneralVPlanObjectCatalog() {
		
		// Later class lookups go through the overridden getter, not this constructor value.
		super(ObjectClass.Wildcard);
		
	}
	
	/* ===================
	 * === ObjectClass ===
	 * =================== */
	
	/* === Property === */
	
	private ObjectProperty<ObjectClass> objectClass = new SimpleObjectProperty<>();
	
	public ObjectProperty<ObjectClass> objectClassProperty() {
		
		return objectClass;
		
	}
	
	/* === Getter/Setter === */
	
	@Override
	public ObjectClass getObjectClass() {
		
		return objectClass.get();
		
	}
	
	public void setObjectClass(ObjectClass value) {
		
		objectClass.set(value);
		
	}
	
	/* ========================
	 * === Fetch Operations ===
	 * ======================== */
	
	@Override
	protected List<VPlanObjectProperty> fetchObjects() throws QuerySenderException {
		
		// The property starts unset, so until a class is chosen a fetch yields an empty list
		// without any query.
		if (getObjectClass() == null) {
			
			return Collections.emptyList();
			
		} else {
			
			// The query carries the catalog's extra list fields, and the objects it returns are
			// wrapped as view properties.
			return QueryUtils.convertToVPlanObjectPropertyList(
					sender.sendQuery(
							new VPlanObjectQuery.ListAll(getObjectClass())
									.addAdditionalFields(getAdditionalListFields()))
											.getObjects());
			
		}
		
	}
	
}
