/*
 * Abstract checked base for connector failures, so callers can catch all of its subclasses
 * together.
 */
package queries;

public abstract class ServerConnectorException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerConnectorException(String message) {
		super(message);
	}

	public ServerConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
