/*
 * One-shot encoder: writes a single handshake message's bytes, then removes itself from the
 * pipeline so later outbound messages skip it.
 */
package queries.handshake;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class HandshakeMessageEncoder extends MessageToByteEncoder<HandshakeMessage> {

    @Override
    protected void encode(ChannelHandlerContext ctx, HandshakeMessage msg, ByteBuf out) throws Exception {

        msg.write(out);

        ctx.pipeline().remove(this);
    }
}
