/*
 * Marker subtype for properties held in a collection; declares no methods.
 */
package queries.type;

public interface CompositeTypeCollectionProperty<F, T> extends CompositeTypeProperty<F, T> {

}
