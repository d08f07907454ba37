/*
 * Marker that joins the delegate and collection property kinds, with no members.
 */
package queries.type;

public interface CompositeTypeDelegateCollectionProperty<F, T> extends CompositeTypeDelegateProperty<F, T>, CompositeTypeCollectionProperty<F, T> {

}
