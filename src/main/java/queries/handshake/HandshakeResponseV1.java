/*
 * Version 1 handshake response: a 4-byte API version followed by one state byte. State pairs each
 * outcome with a display name and a wire byte. valueOf(byte) scans the states and returns Unknown
 * for any byte that matches none of them.
 */
package queries.handshake;

import io.netty.buffer.ByteBuf;

public class HandshakeResponseV1 implements HandshakeMessage {

    public enum State {
        Fine("Erfolgreich", (byte) 0b0),
        ClientTooOld("Client zu alt", (byte) 0b1),
        ClientTooNew("Client zu neu", (byte) 0b10),
        /**
         * The cast stores Unknown as -1, so valueOf((byte) -1) matches Unknown directly, while an
         * unlisted byte such as 5 reaches the fallback.
         */
        Unknown("Unbekannt", (byte) 0b11111111);

        private final String name;
        private final byte b;

        State(String name, byte b) {
            this.name = name;
            this.b = b;
        }

        public static State valueOf(byte b) {

            for (State state : State.values()) {
                if (state.b == b) {
                    return state;
                }
            }

            return Unknown;
        }

        public byte byteValue() {
            return b;
        }

        public String getName() {
            return name;
        }
    }

    private int apiVersion;
    private State state;

    public HandshakeResponseV1() {
    }

    /**
     * apiVersion stays 0 with this constructor, so write() sends 0 for it.
     */
    public HandshakeResponseV1(State state) {

        this.state = state;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public State getState() {
        return state;
    }

    @Override
    public void read(ByteBuf in) {

        apiVersion = in.readInt();
        state = State.valueOf(in.readByte());
    }

    @Override
    public void write(ByteBuf out) {

        out.writeInt(apiVersion);
        // Throws NullPointerException if no state was ever set, as with the no-argument
        // constructor before read().
        out.writeByte(state.byteValue());
    }
}
