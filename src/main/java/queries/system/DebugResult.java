/*
 * Declares two empty result types that carry nothing beyond the Result base, one for each
 * DebugQuery type.
 */
package queries.system;

import queries.base.Result;

public interface DebugResult {

class ResetDB extends Result {
	private static final long serialVersionUID = 1L;
}

class CheckDBIntegrity extends Result {
	private static final long serialVersionUID = 1L;
}

}
