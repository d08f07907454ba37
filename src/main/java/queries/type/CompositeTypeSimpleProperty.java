/*
 * Property kind whose getDelegateType defaults to null, so isDelegate returns false.
 */
package queries.type;

public interface CompositeTypeSimpleProperty<F, T> extends CompositeTypeProperty<F, T> {

	@Override
	public default CompositeType<T> getDelegateType() {
		return null;
	}
}
