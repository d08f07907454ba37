/*
 * Declares two field-less query types, each bound through its type parameter to the same-named
 * class in DebugResult.
 */
package queries.system;

import queries.base.Query;

public interface DebugQuery {

class ResetDB extends Query<DebugResult.ResetDB> {
	private static final long serialVersionUID = 1L;
}

class CheckDBIntegrity extends Query<DebugResult.CheckDBIntegrity> {
	private static final long serialVersionUID = 1L;
}

}
