package queries.type;

import java.util.Collection;
import java.util.Map;

/**
 * Defines the various property types.
 * 
 * @param <F>
 *            The big complexe type of the property
 * @param <T>
 *            The type of the property.
 */
public interface CompositeTypeProperty<F, T> {

	public CompositeType<F> getCompositeType();

	public String getName();

	public Class<T> getType();

	/**
	 * The delegate, collection and map flags are derived only from whether the matching accessor
	 * returns null.
	 */
	public default boolean isDelegate() {
		return getDelegateType() != null;
	}

	public CompositeType<T> getDelegateType();

	public default boolean isCollection() {
		return getCollectionType() != null;
	}

	/**
	 * Null by default, so a property is neither a collection nor a map unless it overrides these
	 * accessors.
	 */
	public default Class<? extends Collection> getCollectionType() {
		return null;
	}

	public default boolean isMap() {
		return getMapType() != null;
	}

	public default Class<? extends Map> getMapType() {
		return null;
	}
}
