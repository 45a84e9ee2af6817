package app.adb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** One controller state slot; written as a 20-byte little-endian packet by {@link #writeTo}. */
public final class Frame {
    /**
     * Only the fields up to bottom are serialized by writeTo; extra and spare never reach the
     * packet.
     */
    public int type;
    public int count;
    public int kind;
    public int mode;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int extra;
    public int spare;

    public final void copyFrom(Frame other) {
        this.type = other.type;
        this.count = other.count;
        this.kind = other.kind;
        this.mode = other.mode;
        this.left = other.left;
        this.top = other.top;
        this.right = other.right;
        this.bottom = other.bottom;
    }

    /**
     * Rewrites the buffer from position 0. It needs at least 20 bytes of room. Ints are cut to
     * their low 16 or 8 bits, so type 70000 goes out as 4464.
     */
    public final void writeTo(ByteBuffer buf, int action, int metastate, byte buttons) {
        buf.clear();
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(buttons);
        buf.put((byte) 2);
        buf.putInt(action);
        buf.putShort((short) type);
        buf.put((byte) count);
        buf.put((byte) kind);
        buf.put((byte) mode);
        // Only the low two bits of metastate are kept, e.g. 7 becomes 3.
        buf.put((byte) (metastate & 3));
        buf.putShort((short) left);
        buf.putShort((short) top);
        buf.putShort((short) right);
        buf.putShort((short) bottom);
    }
}
