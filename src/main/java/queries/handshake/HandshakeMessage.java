package queries.handshake;

import io.netty.buffer.ByteBuf;

public interface HandshakeMessage {

    /**
     * Reads the message from the given byte buf. This operation is always consuming (i.e. will advance the reader index),
     * and may always read more bytes than are left readable. The message must be parsed successfully using a
     * {@link io.netty.handler.codec.ReplayingDecoder}.
     * @param in the bytes.
     */
    void read(ByteBuf in);

    /**
     * Appends the body only; prefix and version come from HandshakeMessageContainer.
     */
    void write(ByteBuf out);
}
