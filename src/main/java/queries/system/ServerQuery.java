/*
 * Declares a single parameterless query whose answer is typed as ServerResult.Info.
 */
package queries.system;

import queries.base.Query;

public interface ServerQuery {

class Info extends Query<ServerResult.Info> {
	private static final long serialVersionUID = 1L;
}

}
