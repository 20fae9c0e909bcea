package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A device type: its number (nvType), its NvPp, name, icon, hint and default value (nvData).
 * 307 bytes: nvType 2, nvPp 2, name 20, icon 20, hint 255, nvData 8, little-endian.
 */
public class NvType {
    public short nvType;
    public short nvPp;
    public byte[] name = new byte[20];
    public byte[] icon = new byte[20];
    public byte[] hint = new byte[255];
    public long nvData;

    /**
     * Returns the offset after the record, or -1 when the buffer ends early.
     */
    public int read(byte[] bytes, int offset) {
        try {
            ByteBuffer in = ByteBuffer.wrap(bytes, offset, 307).order(ByteOrder.LITTLE_ENDIAN);
            nvType = in.getShort();
            nvPp = in.getShort();
            in.get(name);
            in.get(icon);
            in.get(hint);
            nvData = in.getLong();
            return offset + 307;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public boolean equals(NvType other) {
        return other != null && nvType == other.nvType && nvPp == other.nvPp && nvData == other.nvData
                && Arrays.equals(name, other.name) && Arrays.equals(icon, other.icon)
                && Arrays.equals(hint, other.hint);
    }
}
