package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * An ability type (id): a field of bitLength bits at bit bitOffset of a device's value, ranging
 * minValue..maxValue, with its flags, name, icon name prefix and hint. 313 bytes: id, minValue,
 * maxValue, bitOffset, bitLength 2 each, flags 8, name 20, iconPrefix 20, hint 255, little-endian.
 */
public class AbType {
    public short id;
    public short minValue;
    public short maxValue;
    public short bitOffset;
    public short bitLength;
    public long flags;
    public byte[] name = new byte[20];
    public byte[] iconPrefix = new byte[20];
    public byte[] hint = new byte[255];

    /**
     * Returns the offset after the record, or -1 when the buffer ends early.
     */
    public int read(byte[] bytes, int offset) {
        try {
            ByteBuffer in = ByteBuffer.wrap(bytes, offset, 313).order(ByteOrder.LITTLE_ENDIAN);
            id = in.getShort();
            minValue = in.getShort();
            maxValue = in.getShort();
            bitOffset = in.getShort();
            bitLength = in.getShort();
            flags = in.getLong();
            in.get(name);
            in.get(iconPrefix);
            in.get(hint);
            return offset + 313;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public boolean equals(AbType other) {
        return other != null && id == other.id && minValue == other.minValue && maxValue == other.maxValue && bitOffset == other.bitOffset
                && bitLength == other.bitLength && flags == other.flags && Arrays.equals(name, other.name)
                && Arrays.equals(iconPrefix, other.iconPrefix) && Arrays.equals(hint, other.hint);
    }
}
