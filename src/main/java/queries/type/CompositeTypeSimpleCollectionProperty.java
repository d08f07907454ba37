/*
 * Marker that combines the simple and collection property kinds and declares nothing further.
 */
package queries.type;

public interface CompositeTypeSimpleCollectionProperty<F, T> extends CompositeTypeSimpleProperty<F, T>, CompositeTypeCollectionProperty<F, T> {

}
