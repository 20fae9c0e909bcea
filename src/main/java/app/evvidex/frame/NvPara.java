package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A parameter of a device (gwId, nvId): its code type (type), the value it belongs to (nvData)
 * and its content, e.g. a learnt infrared code, held in buffer. 1020 bytes: gwId 4, nvId 2,
 * type 2, nvData 8, size 2, then buffer as DataBuffer.toBytes writes it (length 2, data 1000).
 */
public class NvPara {
    public int gwId;
    public short nvId;
    public short type;
    public long nvData;
    public short size;
    public DataBuffer buffer = new DataBuffer();

    /**
     * Returns the offset after the record, or -1 when the buffer ends early.
     */
    public int read(byte[] bytes, int offset) {
        try {
            ByteBuffer in = ByteBuffer.wrap(bytes, offset, 1020).order(ByteOrder.LITTLE_ENDIAN);
            gwId = in.getInt();
            nvId = in.getShort();
            type = in.getShort();
            nvData = in.getLong();
            size = in.getShort();
            buffer.length = in.getShort();
            in.get(buffer.data, 0, 1000);
            return offset + 1020;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(1020).order(ByteOrder.LITTLE_ENDIAN).putInt(gwId).putShort(nvId).putShort(type)
                .putLong(nvData).putShort(size).put(buffer.toBytes((short) 1002)).array();
    }

    public boolean equals(NvPara other) {
        return other != null && Arrays.equals(toBytes(), other.toBytes());
    }
}
