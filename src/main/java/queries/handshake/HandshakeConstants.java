package queries.handshake;

/**
 * PREFIX is below 2^31, so the int cast on writing keeps its value.
 */
public class HandshakeConstants {

    /**
     * Magic number written at the start of every handshake message.
     */
    public static final long PREFIX = 1448102990L;
}
