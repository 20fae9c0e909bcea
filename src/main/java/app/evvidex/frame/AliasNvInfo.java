package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One device of a gateway's alias list: its id and its alias. 14 bytes: nvId 2 little-endian,
 * name 12.
 */
public class AliasNvInfo {
    public short nvId;
    public byte[] name = new byte[12];

    public int parse(byte[] bytes, int offset) {
        ByteBuffer in = ByteBuffer.wrap(bytes, offset, 14).order(ByteOrder.LITTLE_ENDIAN);
        nvId = in.getShort();
        in.get(name);
        return offset + 14;
    }
}
