/*
 * Server connector exception that carries only a message and no cause.
 */
package queries;

public class ConnectionLostException extends ServerConnectorException {
	private static final long serialVersionUID = 1L;

	public ConnectionLostException(String message) {
		super(message);
	}
}
