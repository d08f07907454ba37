/*
 * Marker the request decoder emits when the prefix or version is not recognised; it holds no data,
 * and both of its methods throw UnsupportedOperationException.
 */
package queries.handshake;

import io.netty.buffer.ByteBuf;

public class UnknownHandshakeRequest implements HandshakeMessage {

    @Override
    public void read(ByteBuf in) {

        throw new UnsupportedOperationException();
    }

    @Override
    public void write(ByteBuf out) {

        throw new UnsupportedOperationException();
    }
}
