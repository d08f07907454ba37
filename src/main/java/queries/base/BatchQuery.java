/*
 * Groups queries of one type into a single query whose result is a BatchResult of their results;
 * addQuery returns this so calls chain.
 */
package queries.base;

import java.util.LinkedList;
import java.util.List;

public class BatchQuery<Q extends Query<R>, R extends Result> extends Query<BatchResult<R>> {
	
	private static final long serialVersionUID = 1L;
	
	private List<Q> queries = new LinkedList<>();
	
	public BatchQuery<Q, R> addQuery(Q query) {
		queries.add(query);
		return this;
	}
	
	public List<Q> getQueries() {
		return queries;
	}
}
