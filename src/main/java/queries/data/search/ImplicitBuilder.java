/*
 * Produces a T; clause builders accept one and call build() immediately.
 */
package queries.data.search;

public interface ImplicitBuilder<T> {

    T build();
}
