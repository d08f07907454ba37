package queries.spec;

import java.util.Optional;

import queries.type.CompositeType;

/**
 * Metadata are the static information about a data field.
 */
public interface MetaDataField<T> {

    public String getName();

    public Class<T> getType();

    public String getDisplayTitle();

    /**
     * @return whether the field has a composite type
     */
    public default boolean isComposite() {
        // Derived from getCompositeType, so overriding that method alone is enough.
        return getCompositeType() != null;
    }
 
    /**
     *
     * @return composite type for field
     */
    public default CompositeType<T> getCompositeType() {
        return null;
    }

    /**
     * @return whether a default value exists
     */
    public default boolean hasDefaultValue() {
        // Null means no default, so a field cannot declare null itself as its default.
        return getDefaultValue() != null;
    }

    /**
     * @return the default value, or null
     */
    public default T getDefaultValue() {
        return null;
    }

    /**
     * @return the default value as Optional
     */
    public default Optional<T> getDefaultValueOptional() {
        return Optional.ofNullable(getDefaultValue());
    }

}
