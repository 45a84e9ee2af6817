package app.adb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** One controller state slot; written as a 20-byte little-endian packet by {@link #writeTo}. */
public final class Frame {
    /**
     * Only the fields up to rightY are serialized by writeTo; hatBits and spare never reach the
     * packet.
     */
    public int buttons;
    public int leftTrigger;
    public int rightTrigger;
    public int dpadFlag;
    public int leftX;
    public int leftY;
    public int rightX;
    public int rightY;
    public int hatBits;
    public int spare;

    public final void copyFrom(Frame other) {
        this.buttons = other.buttons;
        this.leftTrigger = other.leftTrigger;
        this.rightTrigger = other.rightTrigger;
        this.dpadFlag = other.dpadFlag;
        this.leftX = other.leftX;
        this.leftY = other.leftY;
        this.rightX = other.rightX;
        this.rightY = other.rightY;
    }

    /**
     * Rewrites the buffer from position 0. It needs at least 20 bytes of room. Ints are cut to
     * their low 16 or 8 bits, so buttons 70000 goes out as 4464.
     */
    public final void writeTo(ByteBuffer buf, int sequence, int slot, byte sessionType) {
        buf.clear();
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(sessionType);
        buf.put((byte) 2);
        buf.putInt(sequence);
        buf.putShort((short) buttons);
        buf.put((byte) leftTrigger);
        buf.put((byte) rightTrigger);
        buf.put((byte) dpadFlag);
        // Only the low two bits of slot are kept, e.g. 7 becomes 3.
        buf.put((byte) (slot & 3));
        buf.putShort((short) leftX);
        buf.putShort((short) leftY);
        buf.putShort((short) rightX);
        buf.putShort((short) rightY);
    }
}
