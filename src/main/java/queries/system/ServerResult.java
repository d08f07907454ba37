/*
 * Namespace interface for server result types; Info carries a display name.
 */
package queries.system;

import queries.base.Result;

public interface ServerResult {

class Info extends Result {
	private static final long serialVersionUID = 1L;
	private String displayName;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}
}

}
