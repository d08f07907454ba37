package queries.data.permission;

/**
 * PermissionSpec.req maps each constant to exactly one of its three requirements.
 */
@SuppressWarnings("javadoc")
public enum AccessOperation {

	/**
	 * Operation "Erstellen" bzw. "Löschen"
	 */
	CreateDelete,

	/**
	 * Operation "Bearbeiten"
	 */
	Modify,

	/**
	 * Operation "Anzeigen"
	 */
	View;

}
