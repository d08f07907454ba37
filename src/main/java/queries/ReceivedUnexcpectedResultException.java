/*
 * Thrown by the connector when a reply cannot be returned: a non-Result object, an unknown-query
 * status, or a handler error.
 */
package queries;

public class ReceivedUnexcpectedResultException extends ServerConnectorException {
	private static final long serialVersionUID = 1L;

	public ReceivedUnexcpectedResultException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReceivedUnexcpectedResultException(String message) {
		super(message);
	}
}
