package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Two shorts: in the NVAB table the NvPp of a device type (first) and one of its ability types
 * (second). On the wire the pair takes the first 4 bytes of its 24-byte slot.
 */
public class Pair {
    public short first;
    public short second;

    public int read(byte[] bytes, int offset) {
        ByteBuffer in = ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN);
        first = in.getShort();
        second = in.getShort();
        return offset + 4;
    }
}
