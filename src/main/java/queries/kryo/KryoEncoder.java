/*
 * A Netty encoder that frames each outbound object as a 4-byte length followed by Kryo
 * class-and-object bytes. It puts a frame for each queued ClassIdMapping in front of the message.
 * Output goes into a composite buffer so these frames can be inserted before the message that was
 * already written. The queue is shared between threads and guarded by one lock.
 */
package queries.kryo;

import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.io.Output;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.CompositeByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.LinkedList;

public class KryoEncoder extends MessageToByteEncoder<Object> implements KryoFromContext {

    private static final byte[] LENGTH_PLACEHOLDER = new byte[4];

    private Object lock = new Object();
    private LinkedList<ClassIdMapping> regQueue = new LinkedList<>();

    private LinkedList<ClassIdMapping> resetQueue() {
        synchronized (lock) {
            if (!regQueue.isEmpty()) {
                // Swapping in a fresh list hands the pending mappings to the caller while later
                // enqueues go to the new list. An empty list is returned as is.
                LinkedList<ClassIdMapping> tmpQueue = regQueue;
                regQueue = new LinkedList<ClassIdMapping>();
                return tmpQueue;
            } else {
                return regQueue;
            }
        }
    }

    private void enQueue(ClassIdMapping mapping) {
        synchronized (lock) {
            regQueue.add(mapping);
        }
    }

    @Override
    public void onImplicitRegistration(Registration reg) {
        enQueue(new ClassIdMapping(reg));
    }

    private void prependMappings(ChannelHandlerContext ctx, CompositeByteBuf compOut) throws Exception {
        LinkedList<ClassIdMapping> queue = resetQueue();
        if (queue.isEmpty()) return;
        // removeLast plus insert at index 0 keeps queue order: for [m1, m2], the buffer becomes
        // m2,msg and then m1,m2,msg.
        while (!queue.isEmpty()) {
            ByteBuf out = ctx.alloc().directBuffer();
            encodeToBuffer(ctx, queue.removeLast(), out);
            compOut.addComponent(0, out);
            // addComponent does not move the composite's writer index, so it is advanced by the
            // frame length here.
            compOut.writerIndex(compOut.writerIndex() + out.writerIndex());
        }
    }

    private void encodeToBuffer(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
        int startIdx = out.writerIndex();

        ByteBufOutputStream bout = new ByteBufOutputStream(out);
        bout.write(LENGTH_PLACEHOLDER);
        Output output = new Output(bout);
        getKryo(ctx).writeClassAndObject(output, msg);
        output.flush();
        output.close();

        int endIdx = out.writerIndex();

        // Writes the payload length, excluding the 4 prefix bytes, over the placeholder: a start
        // of 0 and an end of 14 store 10.
        out.setInt(startIdx, endIdx - startIdx - 4);
    }

    @Override
    protected ByteBuf allocateBuffer(ChannelHandlerContext ctx, Object msg, boolean preferDirect) throws Exception {
        if (preferDirect) {
            return ctx.alloc().compositeDirectBuffer();
        } else {
            return ctx.alloc().compositeHeapBuffer();
        }
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
        // The message is written first, so mappings queued while writing it are included by
        // prependMappings.
        encodeToBuffer(ctx, msg, out);
        prependMappings(ctx, (CompositeByteBuf) out);
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        initKryo(ctx);
    }

}
