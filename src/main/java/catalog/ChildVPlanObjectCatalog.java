package catalog;

import adapter.VPlanObjectProperty;

import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;

import queries.data.ObjectClass;
import queries.data.VPlanObject;

/**
 * Ein {@link VPlanObjectCatalog}, dessen Datenobjekte (von Unterelementen) zu einem {@link VPlanObject} gehören. Bei Änderungen
 * der TID der Referenz wird automatisch {@link #fillList() fillList()} aufgerufen.
 */
public class ChildVPlanObjectCatalog extends VPlanObjectCatalog implements ChildObjectCatalog<VPlanObject> {

	private VPlanObjectProperty parentRef;
	
	/** Ob bei einer Änderung des Parent-Wertes automatisch die Elemente nachgefüllt werden sollen. */
	private BooleanProperty autoFill;
	
	/** Ob die Liste auch gefüllt werden soll, wenn {@link #parentRef} keine TID ({@code null}) besitzt. */
	private boolean ignoreInvalidTID;
	
	public ChildVPlanObjectCatalog(ObjectClass objectClass) {
		this(objectClass, null, false);
	}
	
	public ChildVPlanObjectCatalog(ObjectClass objectClass, VPlanObjectProperty parentRef) {
		this(objectClass, parentRef, false);
	}
	
	public ChildVPlanObjectCatalog(ObjectClass objectClass, VPlanObjectProperty parentRef, boolean ignoreInvalidTID) {
		super(Objects.requireNonNull(objectClass));
		
		// A null parentRef is replaced by a fresh empty property.
		this.parentRef = Optional.ofNullable(parentRef).orElse(new VPlanObjectProperty());
		// Refills only when the parent's TID changes, not when other fields change. autoFill is
		// assigned below, and this listener reads it only on later changes.
		this.parentRef.addListener((ChangeListener<VPlanObject>) (obs, oldValue, newValue) -> {
			if (autoFill.get() && !Objects.equals(oldValue.getTid(), newValue.getTid()))
				fillList();
		});
		
		autoFill = new SimpleBooleanProperty(true);
		
		this.ignoreInvalidTID = ignoreInvalidTID;
	}
	
	@Override
	public VPlanObject getParentRef() {return parentRef.get();}
	
	@Override
	public void setParentRef(VPlanObject value) {parentRef.set(value);}
	
	@Override
	public VPlanObjectProperty parentRefProperty() {return parentRef;}
	
	public Integer getParentTID() { return parentRef.getTID(); }
	
	public boolean isAutoFill() {
		return autoFill.get();
	}
	
	public void setAutoFill(boolean value) {
		autoFill.set(value);
	}
	
	public BooleanProperty autoFillProperty() {
		return autoFill;
	}
	
	@Override
	public boolean fillList() {
		// Without a parent TID the list is emptied and this counts as success, unless
		// ignoreInvalidTID is set.
		if (!ignoreInvalidTID && getParentTID() == null) {
			getData().clear();
			
			return true;
		} else return super.fillList();
	}

}
