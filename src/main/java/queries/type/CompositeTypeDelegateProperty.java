/*
 * Marker subtype of CompositeTypeProperty that declares no members of its own.
 */
package queries.type;

public interface CompositeTypeDelegateProperty<F, T> extends CompositeTypeProperty<F, T> {

}
