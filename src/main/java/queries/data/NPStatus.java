package queries.data;

/**
 * Enum used to indicate the state which a {@link NPAkteObject} can be in.
 */
public enum NPStatus {
	/**
	 * Represents that a {@link NPAkteObject} is still to be processed.
	 */
	PENDING ("zu bearbeiten"), 
	/**
	 * Represents that a {@link NPAkteObject} has been processed.
	 */
	DONE ("erledigt"),
	/**
	 * Represents that a {@link NPAkteObject} is set to indefinite.
	 */
	INDEFINITE ("unbestimmt");	
	
	/**
	 * The German label for display; unlike name(), which returns the constant's identifier, e.g.
	 * "erledigt" for DONE.
	 */
	private String name;
	
	private NPStatus(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
}
