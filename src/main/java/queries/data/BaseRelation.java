package queries.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import queries.spec.MetaRelationAttribute;

/**
 * The super class for the common generic part of {@link Relation}s and {@link RelationStub}s.
 * It contains the variant-part for both that is not the data from the endpoints of a RelationStub.
 * Both classes can hold a map with {@link MetaRelationAttribute}s.
 * 
 * <p>This class is of a bit more generic complexity, due to the fact that subclasses must implement their return type
 * for the attribute-setters/modifiers. This is done by introducing a another generic-subtype <S> to the class.
 * This type should be the class which implements the {@link BaseRelation}. It is used in the setters and modifier-functions
 * to return the generic type to enable chaining:</p>
 * {@code relation.setAttribute(...).setAttribute(...)}
 *
 * @param <S> used to enable the return type for the setters/modifiers to be of the specific subtype. This enables fluent-builder functions.
 */
public abstract class BaseRelation<S extends BaseRelation<S>> {
	
	/**
	 * Stays null until the first set call, so every reader must treat null as "no attributes".
	 */
	private Map<MetaRelationAttribute<?>, Object> attributes;
	
	protected void copyAttributes(BaseRelation<?> other) {
		// A shallow copy: keys and values are shared, but later puts or removes on either relation
		// do not affect the other.
		attributes = other.attributes != null ? new HashMap<>(other.attributes) : null;
	}

	/**
	 * @return a set of all attributes of this relation
	 */
	public Set<MetaRelationAttribute<?>> getAttributes() {
		return attributes != null ? Collections.unmodifiableSet(attributes.keySet()) : Collections.emptySet();
	}

	/**
	 * @return a map representation of all attributes of this relation
	 */
	public Map<MetaRelationAttribute<?>, Object> getAttributeMap() {
		return attributes != null ? Collections.unmodifiableMap(attributes) : Collections.emptyMap();
	}

	/**
	 * Tests if this relation has the specified attribute.
	 */
	public boolean hasAttribute(MetaRelationAttribute<?> attribute) {
		return attributes != null ? attributes.containsKey(attribute) : false;
	}

	public boolean hasAttributes() {
		return attributes != null ? !attributes.isEmpty() : false;
	}

	public boolean hasAttributes(Set<MetaRelationAttribute<?>> attributes) {
		// An empty set yields true only once the map exists, even if empty; on a fresh relation it
		// yields false.
		return attributes != null && this.attributes != null ? this.attributes.keySet().containsAll(attributes) : false;
	}

	/**
	 * With no arguments the filtered count is zero, so this form returns true even for a relation
	 * without attributes.
	 */
	public boolean hasAttributes(MetaRelationAttribute<?>... attributes) {
		return 
			attributes != null 
				? Arrays.stream(attributes).filter(f -> !hasAttribute(f)).count() == 0
				: false;
	}

	/**
	 * Gets the specified attribute from the relation. Does not return the Value in an
	 * Optional.
	 * 
	 * @param attribute
	 *            the attribute to get
	 * @return the value of the attribute, or null if it isnt present on this relation
	 */
	@SuppressWarnings("unchecked")
	public <T> T getAttribute(MetaRelationAttribute<T> attribute) {
		// The unchecked cast relies on the setters: setAttribute is typed and setAttributeUntyped
		// checks getType, so stored values match their key.
		return attributes != null ? (T) attributes.get(attribute) : null;
	}

	/**
	 * Gets the specified attribute from the relation and wraps it in an Optional.
	 * 
	 * @param attribute
	 *            the attribute
	 * @return an Optional with the value of the attribute
	 */
	public <T> Optional<T> getAttributeOptional(MetaRelationAttribute<T> attribute) {
		return Optional.ofNullable(getAttribute(attribute));
	}

	/**
	 * Adds/modifies an attribute of this relation.
	 *
	 * @param attribute the attribute to add
	 * @param value the value of the attribute
	 */
	@SuppressWarnings("unchecked")
	public <T> S setAttribute(MetaRelationAttribute<T> attribute, T value) {
		// A null value removes the key, so stored values are never null and a null from
		// getAttribute means absent.
		if (value != null) {
			getOrCreateAttributes().put(attribute, value);
		} else {
			// Removal still creates the map, leaving an empty map rather than null afterwards.
			getOrCreateAttributes().remove(attribute);
		}
		return (S) this;
	}

	/**
	 * Adds/modifies an attribute of this relation.
	 * 
	 * <p>This function is Unsafe as there is no compile-time type-check
	 * between the value and {@link MetaRelationAttribute}. That can only be done at runtime, which is also means that
	 * an IllegalArgumentException is thrown if the parameters are not of the same type.</p>
	 * 
	 * @param attribute
	 *            the attribute
	 * @param value
	 *            the value
	 * @return this
	 * @throws IllegalArgumentException
	 *             if the type of value does not match the type of the attribute.
	 */
	@SuppressWarnings("unchecked")
	public S setAttributeUntyped(MetaRelationAttribute<?> attribute, Object value) throws IllegalArgumentException {
		// Null is handled before the type check because isInstance is false for null.
		if (value != null) {
			// Ensure type safety
			if (!attribute.getType().isInstance(value)) {
				throw new IllegalArgumentException(
						"Value is not of the type that the MetaRelationAttribute specifies.");
			}
			getOrCreateAttributes().put(attribute, value);
		} else {
			getOrCreateAttributes().remove(attribute);
		}
		return (S) this;
	}

	/**
	 * Adds or modifies multiple attributes. Fails if any of the attributes is not
	 * typesafe. The typesafty is checked at runtime.
	 * 
	 * @param data
	 *            The attributes
	 * @return this
	 * @throws IllegalArgumentException
	 *             if a value does not match its attribute-type
	 */
	@SuppressWarnings("unchecked")
	public S setAttributesUntyped(Map<MetaRelationAttribute<?>, Object> data) throws IllegalArgumentException {
		// Entries are applied one at a time, so if one fails, those applied before it stay set;
		// which ones that is depends on the map's iteration order.
		data.entrySet().forEach(e -> setAttributeUntyped(e.getKey(), e.getValue()));
		return (S) this;
	}

	protected boolean contentEquals(BaseRelation<?> other) {
		// A null map and an empty map count as equal, so a relation whose attributes were all
		// removed matches a fresh one.
		if (attributes == null || attributes.isEmpty()) {
			return other.attributes == null || other.attributes.isEmpty();
		} else {
			// When this side has attributes, a null map on the other side compares unequal.
			return other.attributes != null && attributes.equals(other.attributes);
		}
	}

	private Map<MetaRelationAttribute<?>, Object> getOrCreateAttributes() {
		if (attributes == null) {
			attributes = new HashMap<>();
		}
		return attributes;
	}

}
