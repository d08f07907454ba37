/*
 * Server connector exception that carries both a message and an underlying cause.
 */
package queries;

public class ConnectException extends ServerConnectorException {
	private static final long serialVersionUID = 1L;

	public ConnectException(String message, Throwable cause) {
		super(message, cause);
	}
}
