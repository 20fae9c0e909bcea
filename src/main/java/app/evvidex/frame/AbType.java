package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * An ability type: a field of count bits at bit pos of a device's value, ranging min..max, with
 * its name, icon and hint. 313 bytes: type, min, max, pos, count 2 each, cp 8, name 20, icon 20,
 * hint 255, little-endian.
 */
public class AbType {
    public short type;
    public short min;
    public short max;
    public short pos;
    public short count;
    public long cp;
    public byte[] name = new byte[20];
    public byte[] icon = new byte[20];
    public byte[] hint = new byte[255];

    /**
     * Returns the offset after the record, or -1 when the buffer ends early.
     */
    public int read(byte[] bytes, int offset) {
        try {
            ByteBuffer in = ByteBuffer.wrap(bytes, offset, 313).order(ByteOrder.LITTLE_ENDIAN);
            type = in.getShort();
            min = in.getShort();
            max = in.getShort();
            pos = in.getShort();
            count = in.getShort();
            cp = in.getLong();
            in.get(name);
            in.get(icon);
            in.get(hint);
            return offset + 313;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public boolean equals(AbType other) {
        return other != null && type == other.type && min == other.min && max == other.max && pos == other.pos
                && count == other.count && cp == other.cp && Arrays.equals(name, other.name)
                && Arrays.equals(icon, other.icon) && Arrays.equals(hint, other.hint);
    }
}
