package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Which device type (nvType, subType) a channel type (chType) belongs to, as in the CHNV table.
 * 8 bytes: chType 2, nvType 2, subType 2, version 2, little-endian.
 */
public class ChNvItem {
    public short chType;
    public short nvType;
    public short subType;
    public short version;

    public int read(byte[] bytes, int offset) {
        ByteBuffer in = ByteBuffer.wrap(bytes, offset, 8).order(ByteOrder.LITTLE_ENDIAN);
        chType = in.getShort();
        nvType = in.getShort();
        subType = in.getShort();
        version = in.getShort();
        return offset + 8;
    }
}
