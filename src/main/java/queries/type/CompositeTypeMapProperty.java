package queries.type;

/**
 * Key-Value definition of a Map.
 * 
 * @param <F>
 *            From type
 * @param <K>
 *            Key type
 * @param <V>
 *            Value type
 */
public interface CompositeTypeMapProperty<F, K, V> extends CompositeTypeProperty<F, V> {

	public Class<K> getKeyType();

	/**
	 * True exactly when getKeyDelegateType returns non-null. A null there means the keys are plain
	 * values of getKeyType.
	 */
	public default boolean isKeyDelegate() {
		return getKeyDelegateType() != null;
	}

	public CompositeType<K> getKeyDelegateType();
}
