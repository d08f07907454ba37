/*
 * Unchecked exception carrying the response state that ended the handshake; its message is
 * "Handshake failed: " followed by the state's enum constant name, such as ClientTooOld.
 */
package queries.handshake;

public class HandshakeFailedException extends RuntimeException {

    private final HandshakeResponseV1.State state;

    public HandshakeFailedException(HandshakeResponseV1.State state) {

        this(state, null);
    }

    public HandshakeFailedException(HandshakeResponseV1.State state, Throwable cause) {

        super("Handshake failed: " + state, cause);

        this.state = state;
    }

    public HandshakeResponseV1.State getState() {
        return state;
    }
}
