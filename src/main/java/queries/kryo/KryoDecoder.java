/*
 * Decodes Netty bytes into objects. Each frame is a four-byte length followed by one Kryo object,
 * read with this handler's own channel Kryo instance. Class-id mappings update that instance and
 * are not passed on.
 */
package queries.kryo;

import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.io.Input;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * Gegenstück zum {@link KryoEncoder}: liest {@code [int Länge][Objekt]}-Rahmen, registriert empfangene
 * {@link ClassIdMapping}s und reicht alle anderen Objekte weiter.
 */
public class KryoDecoder extends ByteToMessageDecoder implements KryoFromContext {

	/**
	 * The reading side ignores implicit registrations.
	 */
	@Override
	public void onImplicitRegistration(Registration reg) {
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		// getInt only peeks at the length, so an incomplete frame leaves the buffer untouched. For
		// example, with length 100 and 60 bytes after the prefix, decoding returns and waits for
		// more data.
		while (in.readableBytes() >= 4) {
			int length = in.getInt(in.readerIndex());
			if (in.readableBytes() < length + 4)
				return;
			in.skipBytes(4);
			Object msg;
			try (Input input = new Input(new ByteBufInputStream(in.readSlice(length)))) {
				msg = getKryo(ctx).readClassAndObject(input);
			}
			// A mapping must be applied before later frames that use its class id.
			if (msg instanceof ClassIdMapping)
				((ClassIdMapping) msg).registerWith(getKryo(ctx));
			else
				out.add(msg);
		}
	}

	@Override
	public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
		initKryo(ctx);
	}

}
