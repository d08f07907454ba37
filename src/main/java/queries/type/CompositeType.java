package queries.type;

import java.util.List;

/**
 * Defines properties of a composite type.
 * 
 * @param <T>
 *            The big complexe type .
 */
public interface CompositeType<T> {

	/**
	 * Class of the value this composite type describes.
	 */
	public Class<T> getType();

	/**
	 * Properties in the order of the implementing list.
	 */
	public List<CompositeTypeProperty<T, ?>> getProperties();
}
