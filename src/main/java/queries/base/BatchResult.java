/*
 * Collects a batch's results in insertion order; getResults returns the backing list itself, not a
 * copy.
 */
package queries.base;

import java.util.LinkedList;
import java.util.List;

public class BatchResult<R extends Result> extends Result {
	
	private static final long serialVersionUID = 1L;
	
	private List<R> results = new LinkedList<>();
	
	public void addResult(R result) {
		this.results.add(result);
	}
	
	public List<R> getResults() {
		return results;
	}
}
