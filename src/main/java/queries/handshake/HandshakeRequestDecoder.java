/*
 * Decodes the first handshake request on a channel: a 4-byte prefix, a 4-byte message version,
 * then a body that depends on the version. It emits either a parsed version 1 request or an
 * UnknownHandshakeRequest. It then forwards any bytes still buffered and leaves the pipeline.
 */
package queries.handshake;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ReplayingDecoder;

import java.util.List;

public class HandshakeRequestDecoder extends ReplayingDecoder<Void> {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {

        // Read as unsigned into a long so it compares directly with the long PREFIX constant.
        long prefix = in.readUnsignedInt();

        if (prefix == HandshakeConstants.PREFIX) {
            int version = in.readInt();

            switch (version) {
                case 1:
                    HandshakeRequestV1 requestV1 = new HandshakeRequestV1();
                    requestV1.read(in);
                    out.add(requestV1);
                    break;
                default:
                    // Discards the rest of the buffer, so none of an unrecognised request reaches
                    // later handlers.
                    in.skipBytes(super.actualReadableBytes());
                    out.add(new UnknownHandshakeRequest());
                    break;
            }
        } else {

            in.skipBytes(super.actualReadableBytes());
            out.add(new UnknownHandshakeRequest());
        }

        // remove self from pipeline, replacing self with actual data
        out.add(in.readBytes(super.actualReadableBytes()));

        // ReplayingDecoder reruns decode from the start whenever a read above runs short, so this
        // removal happens only after every read has succeeded.
        ctx.pipeline().remove(this);
    }
}
