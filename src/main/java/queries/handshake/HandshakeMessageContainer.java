package queries.handshake;

import io.netty.buffer.ByteBuf;

/**
 * This class contains any {@link HandshakeMessage handshake message}, but prefixes it with the {@link HandshakeConstants#PREFIX prefix}
 * and the given message version. As such, this class should only be used
 * for writing actual messages through a TCP connection, where otherwise, one would have to repeat this boilerplate.
 */
public class HandshakeMessageContainer implements HandshakeMessage {

    private final int version;
    private final HandshakeMessage message;

    public HandshakeMessageContainer(int version, HandshakeMessage message) {

        this.version = version;
        this.message = message;
    }

    @Override
    public void read(ByteBuf in) {

        // Used only for writing; the decoders read prefix and version themselves before
        // dispatching.
        throw new UnsupportedOperationException();
    }

    @Override
    public void write(ByteBuf out) {

        // A V1 request totals 12 bytes: 4 for the prefix, 4 for the version and 4 for the API
        // version.
        out.writeInt((int) HandshakeConstants.PREFIX);
        out.writeInt(version);

        message.write(out);
    }
}
