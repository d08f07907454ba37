/*
 * Root of all queries; it holds no state, and T only ties each query type to the Result type it
 * yields.
 */
package queries.base;

import java.io.Serializable;

public abstract class Query<T extends Result> implements Serializable {
	
	private static final long serialVersionUID = 1L;
}
