package adapter;

import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleMapProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

import model.data.ClientMetaDataField;
import model.data.NonNullBackedUpProperty;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;
import queries.spec.SpecVPlanObject;

/**
 * Ein Property, dessen Inhaltsobjekt immer ungleich {@code null} ist. Zusätzlich kann der Benutzer
 * dieses Property auf typsichere Weise beliebige {@link MetaDataField}-Werte setzen/erhalten.
 * 
 */
public class VPlanObjectProperty extends NonNullBackedUpProperty<VPlanObject> {

	/**
	 * Orders null objects first, then by object class, then by TID, with a null class or TID
	 * sorting before any set value.
	 */
	public static final Comparator<VPlanObject> VPLANOBJECT_COMPARATOR = Comparator.nullsFirst(
			Comparator.comparing(VPlanObject::getObjectClass, Comparator.nullsFirst(Comparator.naturalOrder()))
			.thenComparing(Comparator.comparing(VPlanObject::getTid, Comparator.nullsFirst(Comparator.naturalOrder())))
			);
	
	/**
	 * Content with no TID and an empty title, used by the non-null base class in place of a null
	 * value.
	 */
	@Override
	protected VPlanObject createNullValueCopy() {
		return new VPlanObject().setTid(null).setTitle("");
	}
	
	/**
	 * {@link SimpleObjectProperty}, das direkt nach einer Änderung der Referenz eine Wert-Propagierung
	 * erzwingt (durch Aufruf von {@link SimpleObjectProperty#get()}).
	 *
	 */
	private static class EagerObjectProperty <T> extends SimpleObjectProperty<T> {
		
		public EagerObjectProperty() {
			super();
		}
		
		public EagerObjectProperty(T initialValue) {
			super(initialValue);
		}
		
		/**
		 * A SimpleObjectProperty notifies invalidation listeners only once until get() validates
		 * it again. Calling get() here makes every later set() fire the listeners as well.
		 */
		@Override
		protected void invalidated() {
			super.invalidated();
			get(); // Erzwinge die Propagierung des gesetzten Wertes
		}
		
	}
	
	/**
	 * Speichert für {@link MetaRelation}-Objekte eindeutige {@link MetaDataField}-Objekte für diese Relation beim ersten
	 * Zugriff.
	 * 
	 * @see #getProperty(MetaRelation)
	 */
	private static final Map<MetaRelation, MetaDataField<VPlanObject>> relationFields = new HashMap<>() {
		// Every put also records the inverse entry, so both maps stay in step. Entries are never
		// removed, and both maps are static, so they are shared by all instances.
		@Override
		public MetaDataField<VPlanObject> put(MetaRelation key, MetaDataField<VPlanObject> value) {
			relationFieldsInverse.put(value, key);
			
			return super.put(key, value);
		}
	};
	
	/** Inverses Map zu {@link #relationFields}. */
	private static final Map<MetaDataField<VPlanObject>, MetaRelation> relationFieldsInverse = new HashMap<>();

	
	/**
	 * One property per field. Each carries a listener (added in getProperty) that writes its value
	 * back into the whole object.
	 */
	private ObservableMap<MetaDataField<?>, Property<?>> fields;

	/**
	 * Created on the first call to backupPropertyAsVPOP.
	 */
	private VPlanObjectProperty vpopBackup;
	
	/**
	 * Stays false while the whole-object listener copies values into the field properties.
	 * Otherwise each field listener would call set() again and re-enter that listener.
	 */
	private boolean listenForChanges = true;
	
	public VPlanObjectProperty() {
		fields = new SimpleMapProperty<>(FXCollections.observableHashMap());
		
		for (Map.Entry<MetaDataField<?>, Object> e : get().getFieldMap().entrySet())
			getProperty((MetaDataField<Object>) e.getKey(), () -> new EagerObjectProperty<Object>(e.getValue()));
		
		// After any change of the whole object, every field property is resynced from a clone of
		// the new value.
		addListener((InvalidationListener) obs -> {
			listenForChanges = false;
			
			VPlanObject obj = get().cloneWithRights();
			
			for (MetaDataField<?> objField : new HashSet<>(obj.getFields()))
				setFieldUntyped(objField, obj.getField(objField));
			
			// Fields missing from the new value keep their property but now hold null.
			for (MetaDataField<?> removedField : Sets.difference(fields.keySet(), obj.getFields()))
				setFieldUntyped(removedField, null);
			
			listenForChanges = true;
		});
	}
	
	/** Erstellt ein neues VPlanObjectProperty mit den Inhalten des {@link VPlanObject}s {@code initialValue}. */
	public VPlanObjectProperty(VPlanObject initialValue) {
		this();
		
		set(initialValue);
		
		// Runs after set() so the backup holds initialValue rather than the empty default.
		resetBackup();
	}
	
	/**
	 * ClientMetaDataField entries, including relation fields, and null values are left out.
	 * Collectors.toMap throws on a null value, so the null filter is required.
	 */
	public VPlanObject getOnlyQueryFields() {
		return new VPlanObject().setFieldsUntyped(fields.entrySet().stream()
				.filter(e -> !(e.getKey() instanceof ClientMetaDataField) && ((ObjectProperty<?>) e.getValue()).get() != null)
				.collect(Collectors.toMap(e -> e.getKey(), e -> ((ObjectProperty<?>) e.getValue()).get())));
	}
	
	/**
	 * Erhalte den Wert des Objekts für das Feld {@code field}. Das Objekt muss nicht vorhanden sein, sonst wird {@code null}
	 * zurückgegeben.
	 * 
	 * @param <T> Der Typ des Attributs.
	 * @param field Das Feld, nach dem die Attributwerte abgefragt werden.
	 * @return Der aktuell gespeicherte Attributwert bzw. {@code null}, falls noch kein Wert gesetzt wurde.
	 */
	public <T> T getField(MetaDataField<T> field) {
		// Checked first so that reading an unknown field does not create a property, unlike
		// getProperty.
		if (fields.containsKey(field))
			return (T) fields.get(field).getValue();
		
		return null;
	}
	
	/**
	 * Erhalte das {@link VPlanObject} für die {@link MetaRelation} {@code rel}. Wenn noch kein solches Objekt gesetzt wurde,
	 * wird ein neues, leeres {@link VPlanObject} zurückgegeben.
	 * 
	 * @see #setField(MetaRelation, VPlanObject)
	 */
	public VPlanObject getField(MetaRelation rel) {
		// The first access creates the relation's field and a nested VPlanObjectProperty.
		return getProperty(rel).get();
	}
	
	/**
	 * Setze den Wert des Objekts für das Feld {@link field}
	 * 
	 * @param field Der Schlüssel, der als Feldname fungiert.
	 * @param value Der Wert, der mit {@link field} assoziiert werden soll.
	 */
	public <T> void setField(MetaDataField<T> field, T value) {
		setFieldUntyped(field, value);
	}
	
	/**
	 * Setze das {@link VPlanObject} für die {@link MetaRelation} {@code rel} auf {@code value}.
	 * 
	 * @see #getField(MetaRelation)
	 */
	public void setField(MetaRelation rel, VPlanObject value) {
		getProperty(rel).set(value);
	}
	
	/**
	 * Setze den Wert des Objekts für das Feld {@code field}. Der Typ von {@code value} muss mit dem Typ von {@code field} übereinstimmen
	 * oder der Typ von {@code value} muss eine Subklasse von dem Typ von {@code field} sein.
	 * 
	 * @param field Der Schlüssel, der als Feldname fungiert.
	 * @param value Der Wert, der mit {@link field} assoziiert werden soll.
	 */
	public void setFieldUntyped(MetaDataField<?> field, Object value) {
		Objects.requireNonNull(field);
		// Null is always accepted. Otherwise the value's class must equal the field type or be a
		// subtype of it.
		if (value != null && field.getType() != value.getClass() && !field.getType().isAssignableFrom(value.getClass())) throw new IllegalArgumentException(
				"Typ von 'field' und Typ von 'value' müssen übereinstimmen oder Typ von 'field' muss eine Superklasse/-interface des Typs von 'value' sein!"
						+ "\n\t\tFeld-Typ: " + field.getClass().getName() + ", Objekt-Typ: " + value.getClass().getName() + "\n");
		
		((ObjectProperty<Object>) getProperty(field)).set(value);
	}
	
	/**
	 * Gibt das dem {@link MetaDataField} {@code field} zugeordnete {@link Property} zurück. Wenn das {@link Property} noch nicht existiert,
	 * wird mit einem Wert von {@code null} ein neues Wert erstellt und zurückgegeben.
	 * <p>
	 * Veränderungen am Rückgabe-Property propagieren an das {@link VPlanObjectProperty}.
	 * 
	 * @param <T> Der Typ des Attributs.
	 * @param field Das Feld, nach dem die Attributwerte abgefragt werden.
	 */
	public <T> ObjectProperty<T> getProperty(MetaDataField<T> field) {
		// A relation field is always backed by the nested VPlanObjectProperty of its relation,
		// never by a plain EagerObjectProperty.
		return relationFieldsInverse.containsKey(field) ? (ObjectProperty<T>) getProperty(relationFieldsInverse.get(field)) :
			getProperty(field, EagerObjectProperty::new);
	}
	
	/**
	 * Gibt das dem {@link MetaDataField} {@code field} zugeordnete {@link Property} zurück. Wenn das {@link Property} noch nicht existiert,
	 * wird ein neues Wert mit dem Rückgabewert von {@code defaultSupplier} erstellt und zurückgegeben.
	 * <p>
	 * Veränderungen am Rückgabe-Property propagieren an das {@link VPlanObjectProperty}.
	 * 
	 * @param <T> Der Typ des Attributs.
	 * @param field Das Feld, nach dem die Attributwerte abgefragt werden.
	 * @param defaultSupplier Der {@link Supplier} zur Erstellung des neuen Standard-Werts von {@code field}.
	 */
	@SuppressWarnings("unchecked")
	private <T> ObjectProperty<T> getProperty(MetaDataField<T> field, Supplier<ObjectProperty<T>> defaultSupplier) {
		if (!fields.containsKey(field)) {
			ObjectProperty<T> defaultValue = defaultSupplier.get();
			// Writes a clone with the changed field back. The new reference makes set() fire even
			// though the old object is not changed in place, and the resync it triggers runs with
			// listenForChanges off.
			defaultValue.addListener((InvalidationListener) obs -> {
				if (listenForChanges) {
					VPlanObject v = get().cloneWithRights();
					v.setFieldUntyped(field, defaultValue.get());
					set(v);
				}
			});
			fields.put(field, defaultValue);
			
			// Because this property might not yet have been created at VPlanObject creation, we might have to transfer the value from
			// the new property to the VPlanObject.
			if (relationFields.containsValue(field) && listenForChanges)
				get().setField(field, defaultValue.get());
		}
		
		// The unchecked cast relies on each key only ever being stored with a property of its own
		// type.
		return (ObjectProperty<T>) fields.get(field);
	}
	
	public VPlanObjectProperty getProperty(MetaRelation rel) {
		// One field per relation, shared through the static map, so the same relation maps to the
		// same key in every instance. As a ClientMetaDataField it is excluded from
		// getOnlyQueryFields.
		if (!relationFields.containsKey(rel)) {
			relationFields.put(rel, new ClientMetaDataField<VPlanObject>() {
				@Override
				public String getName() {
					return rel.getName();
				}
				
				@Override
				public Class<VPlanObject> getType() {
					return VPlanObject.class;
				}
				
				@Override
				public String getDisplayTitle() {
					return null;
				}
			});
		}
		
		// The cast relies on relation fields being created only through this path, with
		// VPlanObjectProperty::new.
		return (VPlanObjectProperty) getProperty(relationFields.get(rel), VPlanObjectProperty::new);
	}
	
	/**
	 * Entfernt das {@link MetaDataField}, auf das das Property {@link field} verweist, samt des zugehörigen {@link Property}.
	 * 
	 * @return Ob das Property entfernt werden konnte.
	 */
	public boolean removeField(MetaDataField<?> field) {
		// The property is removed before set(v), so the resync that set triggers no longer sees
		// this field. Fields are matched by reference.
		boolean removed = fields.remove(field) != null;
		
		VPlanObject v = new VPlanObject();
		get().getFields().parallelStream().filter(mdf -> mdf != field)
			.forEach(mdf -> v.setFieldUntyped(mdf, get().getField(mdf)));
		set(v);
		
		return removed;
	}
	
	/**
	 * Stellt fest, ob die Inhaltsobjekte der VPlanObjectProperties gleich sind.
	 * 
	 * @return Ob die Inhaltsobjekte der VPlanObjectProperties gleich sind.
	 */
	public boolean hasSameFieldValuesAs(ReadOnlyObjectProperty<VPlanObject> other) {
		Objects.requireNonNull(other);
		// Compares only the contained objects via VPlanObject.equals, not the field properties.
		return get().equals(other.get());
	}
	
	public VPlanObjectProperty backupPropertyAsVPOP() {
		// Created once and bound to backupProperty(). Being bound, it cannot be set directly.
		if (vpopBackup == null) {
			vpopBackup = new VPlanObjectProperty();
			vpopBackup.bind(backupProperty());
		}
		
		return vpopBackup;
	}

	@Override
	public String toString() {
		return get().getDisplayTitle();
	}
	
	// Methoden für häufig verwendete Felder
	
	public Integer getTID() {
		// The accessors below go through getField and setField, so reading never creates a
		// property, while writing does.
		return getField(SpecVPlanObject.TABLE_ID);
	}
	
	public void setTID(Integer tid) {
		setField(SpecVPlanObject.TABLE_ID, tid);
	}
	
	public String getVPlanID() {
	    return getField(SpecVPlanObject.VPLAN_ID);
	}
	
	public void setVPlanID(String vplanId) {
	    setField(SpecVPlanObject.VPLAN_ID, vplanId);
	}
	
	public String getTitle() {
		return getField(SpecVPlanObject.TITLE);
	}
	
	public void setTitle(String title) {
		setField(SpecVPlanObject.TITLE, title);
	}
	
	public String getShortTitle() {
		return getField(SpecVPlanObject.SHORT_TITLE);
	}
	
	public void setShortTitle(String shortTitle) {
		setField(SpecVPlanObject.SHORT_TITLE, shortTitle);
	}
	
	public String getDescription() {
		return getField(SpecVPlanObject.DESCRIPTION);
	}
	
	public void setDescription(String description) {
		setField(SpecVPlanObject.DESCRIPTION, description);
	}
	
	public String getUserdefID() {
		return getField(SpecVPlanObject.USERDEF_ID);
	}
	
	public void setUserdefID(String userdefID) {
		setField(SpecVPlanObject.USERDEF_ID, userdefID);
	}
	
	public Integer getQuality() {
		return getField(SpecVPlanObject.QUALITY);
	}
	
	public void setQuality(Integer quality) {
		setField(SpecVPlanObject.QUALITY, quality);
	}
	
	public ObjectClass getObjectClass() {
		return getField(SpecVPlanObject.OBJECTCLASS);
	}
	
	public void setObjectClass(ObjectClass objclass) {
		setField(SpecVPlanObject.OBJECTCLASS, objclass);
	}
	
	public Integer getVersion() {
		return getField(SpecVPlanObject.VERSION);
	}
	
	public void setVersion(Integer version) {
		setField(SpecVPlanObject.VERSION, version);
	}
	
}
