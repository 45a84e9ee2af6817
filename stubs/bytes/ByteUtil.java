// Stand-in for a byte helper: writes a long big-endian into a block.
package bytes;

public final class ByteUtil {
    public static void putLong(long value, byte[] block, int offset) {
        for (int i = 7; i >= 0; i--) {
            block[offset + i] = (byte) value;
            value >>>= 8;
        }
    }
}
