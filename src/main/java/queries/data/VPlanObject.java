/*
 * Stores a VPlan object as a map from MetaDataField keys to values, with typed getters and setters
 * for common fields layered over the generic getField and setField. Every write path removes a
 * field when given null, so the map never holds null values and an absent field reads as null.
 * Equality and hash code depend on the field map only, and access rights are carried over only by
 * cloneWithRights.
 */
package queries.data;

import static queries.spec.SpecVPlanObject.DESCRIPTION;
import static queries.spec.SpecVPlanObject.LAST_EDITOR;
import static queries.spec.SpecVPlanObject.OBJECTCLASS;
import static queries.spec.SpecVPlanObject.QUALITY;
import static queries.spec.SpecVPlanObject.SHORT_TITLE;
import static queries.spec.SpecVPlanObject.STATUS;
import static queries.spec.SpecVPlanObject.TABLE_ID;
import static queries.spec.SpecVPlanObject.TITLE;
import static queries.spec.SpecVPlanObject.USERDEF_ID;
import static queries.spec.SpecVPlanObject.VERSION;
import static queries.spec.SpecVPlanObject.VPLAN_ID;

import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import queries.data.permission.AmRightDefinition;
import queries.spec.MetaDataField;

/**
 * Dynamic data structure that represents a VPlan object. A VPlan object consists of a set of fields, each identified
 * by a MetaDataField object.
 */
public class VPlanObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static registry of the standard fields, exposed read-only through getBuiltinFields; it does
	 * not limit which fields an instance may hold.
	 */
	private static final Set<MetaDataField<?>> builtins = new HashSet<>();
	static {
		builtins.add(TABLE_ID);
		builtins.add(VPLAN_ID);
		builtins.add(TITLE);
		builtins.add(SHORT_TITLE);
		builtins.add(DESCRIPTION);
		builtins.add(USERDEF_ID);
		builtins.add(QUALITY);
		builtins.add(STATUS);
		builtins.add(LAST_EDITOR);
		builtins.add(VERSION);
		builtins.add(OBJECTCLASS);
	};
	
	/**
	 * Never holds null values, which toString relies on when it calls toString on each value.
	 */
	private Map<MetaDataField<?>,Object> fields = new HashMap<>();
	/**
	 * Null means no rights have been assigned, which getAmRights reports as an empty Optional.
	 */
	private Set<AmRightDefinition> amRights = null;
	
	/**
	 * A null argument leaves its field absent, for example a null description means no DESCRIPTION
	 * entry; quality is a primitive and is always stored.
	 */
	public VPlanObject(String vplanID, String title, String shortTitle, String description, String userdefID, int quality, ObjectClass objectClass) {
		this.setVplanID(vplanID);
		this.setTitle(title);
		this.setShortTitle(shortTitle);
		this.setDescription(description);
		this.setUserdefID(userdefID);
		this.setQuality(quality);
		this.setObjectClass(objectClass);
	}

	public VPlanObject() {
		
	}

	public VPlanObject(ObjectClass objectClass) {
		this.setObjectClass(objectClass);
	}

	public Integer getTid() {
		return this.getField(TABLE_ID);
	}

	public VPlanObject setTid(Integer tid) {
		return this.setField(TABLE_ID, tid);
	}

	public String getVplanID() {
		return this.getField(VPLAN_ID);
	}

	public VPlanObject setVplanID(String vplanId) {
		return this.setField(VPLAN_ID, vplanId);
	}

	public String getTitle() {
		return this.getField(TITLE);
	}

	public VPlanObject setTitle(String title) {
		return this.setField(TITLE, title);
	}

	public String getShortTitle() {
		return this.getField(SHORT_TITLE);
	}

	public VPlanObject setShortTitle(String shortTitle) {
		return this.setField(SHORT_TITLE, shortTitle);
	}

	public String getDescription() {
		return this.getField(DESCRIPTION);
	}

	public VPlanObject setDescription(String description) {
		return this.setField(DESCRIPTION, description);
	}

	public String getUserdefID() {
		return this.getField(USERDEF_ID);
	}

	public VPlanObject setUserdefID(String userdefID) {
		return this.setField(USERDEF_ID, userdefID);
	}

	public Integer getQuality() {
		return this.getField(QUALITY);
	}

	public VPlanObject setQuality(Integer quality) {
		return this.setField(QUALITY, quality);
	}

	public ObjectClass getObjectClass() {
		return this.getField(OBJECTCLASS);
	}

	public VPlanObject setObjectClass(ObjectClass objclass) {
		return this.setField(OBJECTCLASS, objclass);
	}

	public Integer getVersion() {
		return this.getField(VERSION);
	}

	public VPlanObject setVersion(Integer version) {
		return this.setField(VERSION, version);
	}
	
	/**
	 * Uses the short title unless it is missing or blank, so a short title of "  " falls back to
	 * the title, which may itself be null.
	 */
	public String getDisplayTitle() {
		return Optional.ofNullable(this.getShortTitle()).filter(StringUtils::isNotBlank).orElseGet(this::getTitle);
	}
	
	@Override
	public String toString() {
		return "VPlanObject [" + fields.entrySet().stream()
				.map(entry -> entry.getKey().getName() + " = " + entry.getValue().toString())
				.collect(Collectors.joining(", ")) + "]";
	}	
	
	@Override
	public int hashCode() {
		// Sums entry hashes, each being key hash XOR value hash, so the result ignores iteration
		// order and agrees with map equality; overflow wraps.
		int result = 1;
		 
		for (Entry<MetaDataField<?>, Object> value : fields.entrySet()) {
			result = result + value.hashCode();
		}
		 
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match means a subclass instance never equals a VPlanObject; rights are not
		// compared.
		if (getClass() != obj.getClass())
			return false;
		VPlanObject other = (VPlanObject) obj;
		return fields.equals(other.fields);
	}
	
	@Override
	public VPlanObject clone() {
		VPlanObject object = new VPlanObject();
		// Copies the map entries, but the value objects themselves are shared with this instance.
		object.fields.putAll(this.fields);
		// don't copy rights here
		return object;
	}
	
	/**
	 * Clones the fields, then passes this object's rights, if any were assigned, through
	 * setAmRights on the clone.
	 */
	public VPlanObject cloneWithRights() {
		VPlanObject object = this.clone();
		this.getAmRights()
				.ifPresent(object::setAmRights);
		return object;
	}
	
	public static Set<MetaDataField<?>> getBuiltinFields() {
		return Collections.unmodifiableSet(builtins);
	}
	
	/**
	 * Get all existing <code>MetaDataField</code> of this object.
	 * @return all existing fields of this object
	 */
	public Set<MetaDataField<?>> getFields() {
		return Collections.unmodifiableSet(fields.keySet());
	}
	
	public Map<MetaDataField<?>,Object> getFieldMap() {
		return Collections.unmodifiableMap(fields);
	}
	
	public boolean hasField(MetaDataField<?> field) {
		return fields.containsKey(field);
	}
	
	public boolean hasFields(Set<MetaDataField<?>> fields) {
		return this.fields.keySet().containsAll(fields);
	}

	public boolean hasFields(MetaDataField<?> ... fields) {
		return Arrays.stream(fields)
			.filter(f -> !this.hasField(f))
			.count() == 0;
	}
	
	/**
	 * The unchecked cast holds as long as values enter through setField or setFieldUntyped, which
	 * bind or check the type; an absent field returns null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getField(MetaDataField<T> field) {
		return (T)fields.get(field);
	}
	
	@SuppressWarnings("unchecked")
	public <T> Optional<T> getFieldOptional(MetaDataField<T> field) {
		return Optional.ofNullable((T)fields.get(field));
	}
	
	public <T> VPlanObject setField(MetaDataField<T> field, T value) {
		if(value != null) {
			fields.put(field, value);
		} else {
			fields.remove(field);
		}
		return this;
	}
	
	/**
	 * Checks the value against the field's declared type at runtime; for example, a String for a
	 * field typed Integer throws IllegalArgumentException, and null removes the field as in
	 * setField.
	 */
	public VPlanObject setFieldUntyped(MetaDataField<?> field, Object value) throws IllegalArgumentException{
		if(value != null) {
			if(!field.getType().isInstance(value)) {
				throw new IllegalArgumentException("Value is not of the type that the MetaDataField specifies.");
			}
			fields.put(field, value);			
		} else {
			fields.remove(field);
		}
		return this;
	}
	
	public VPlanObject setFieldsUntyped(Map<MetaDataField<?>,Object> data) throws IllegalArgumentException  {
		// Applies entries one by one in the map's iteration order, so if one value has the wrong
		// type, entries handled before it remain set.
		data.entrySet().forEach(e-> this.setFieldUntyped(e.getKey(), e.getValue()));
		return this;
	}
	
	public VPlanObject setFields(VPlanObject other) {
		// Overwrites fields the other object also has and keeps the rest; it never removes fields
		// and leaves rights untouched.
		this.fields.putAll(other.fields);
		return this;
	}
	
	
	public Optional<Set<AmRightDefinition>> getAmRights() {
		return Optional.ofNullable(this.amRights);
	}
	
	public void setAmRights(Collection<AmRightDefinition> amRights) {
		// Stores an immutable Guava copy, so duplicates collapse and later changes to the argument
		// do not affect this object; a null collection or null element throws
		// NullPointerException.
		this.amRights = ImmutableSet.copyOf(amRights);
	}
}
