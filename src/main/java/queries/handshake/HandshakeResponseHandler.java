/*
 * Checks the first inbound handshake message. A version 1 response in the Fine state lets the
 * handler drop out of the pipeline. Any other state or message type closes the channel and throws
 * HandshakeFailedException with that state, or with Unknown for a message that is not a version 1
 * response.
 */
package queries.handshake;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class HandshakeResponseHandler extends SimpleChannelInboundHandler<HandshakeMessage> {

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, HandshakeMessage msg) throws Exception {

        if (msg instanceof HandshakeResponseV1) {

            HandshakeResponseV1 res = (HandshakeResponseV1) msg;

            if (res.getState() != HandshakeResponseV1.State.Fine) {
                ctx.close();

                throw new HandshakeFailedException(res.getState());
            }

            ctx.pipeline().remove(this);
        } else {

            ctx.close();

            throw new HandshakeFailedException(HandshakeResponseV1.State.Unknown);
        }
    }
}
