/*
 * Decodes the first handshake response: after the 4-byte prefix and the 4-byte version, a version
 * 1 body becomes a HandshakeResponseV1 and anything else an UnknownHandshakeResponse. Unlike the
 * request decoder, it does not skip bytes on a mismatch. Everything after the header it has read
 * is therefore forwarded as one buffer before the decoder removes itself.
 */
package queries.handshake;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ReplayingDecoder;

import java.util.List;

public class HandshakeResponseDecoder extends ReplayingDecoder<Void> {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {

        long prefix = in.readUnsignedInt();

        if (prefix == HandshakeConstants.PREFIX) {
            int version = in.readInt();

            switch (version) {
                case 1:

                    HandshakeResponseV1 responseV1 = new HandshakeResponseV1();
                    responseV1.read(in);
                    out.add(responseV1);
                    break;
                default:
                    out.add(new UnknownHandshakeResponse());
                    break;
            }
        } else {

            out.add(new UnknownHandshakeResponse());
        }

        // remove self from pipeline, replacing self with actual data
        out.add(in.readBytes(super.actualReadableBytes()));

        ctx.pipeline().remove(this);
    }
}
