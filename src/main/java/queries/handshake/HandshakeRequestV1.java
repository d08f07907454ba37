/*
 * Version 1 handshake request whose body is one 4-byte int holding an API version; read and write
 * use the same layout.
 */
package queries.handshake;

import io.netty.buffer.ByteBuf;

public class HandshakeRequestV1 implements HandshakeMessage {

    private int apiVersion;

    public HandshakeRequestV1() {
    }

    public HandshakeRequestV1(int apiVersion) {

        this.apiVersion = apiVersion;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    @Override
    public void read(ByteBuf in) {

        apiVersion = in.readInt();
    }

    @Override
    public void write(ByteBuf out) {

        out.writeInt(apiVersion);
    }
}
