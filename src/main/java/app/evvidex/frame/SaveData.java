package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A gateway as the account stores it: flags is the gateway's id, code and sequence the values
 * its frames are sent with, ip its address, meta its access points, store its alarm settings
 * (NvCpInfo). 312 bytes: flags 4, code 4, sequence 4, ip 4, level 1, count 1, name 20, meta 62
 * (ApList), store 212, little-endian.
 */
public class SaveData {
    public int flags;
    public int code;
    public int sequence;
    public int ip;
    public byte level;
    public byte count;
    public byte[] name = new byte[20];
    public ApList meta = new ApList();
    public GwStore store = new GwStore();

    /**
     * Returns the offset after the record, or -1 when the buffer ends early.
     */
    public int read(byte[] bytes, int offset) {
        try {
            ByteBuffer in = ByteBuffer.wrap(bytes, offset, 312).order(ByteOrder.LITTLE_ENDIAN);
            flags = in.getInt();
            code = in.getInt();
            sequence = in.getInt();
            ip = in.getInt();
            level = in.get();
            count = in.get();
            in.get(name);
            meta = new ApList();
            meta.parse(bytes, offset + 38);
            in.position(in.position() + 62);
            in.get(store.code);
            return offset + 312;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(312).order(ByteOrder.LITTLE_ENDIAN).putInt(flags).putInt(code)
                .putInt(sequence).putInt(ip).put(level).put(count).put(Arrays.copyOf(name, 20)).put(meta.toBytes())
                .put(Arrays.copyOf(store.code, 212)).array();
    }

    public SaveData copy() {
        SaveData data = new SaveData();
        data.read(toBytes(), 0);
        return data;
    }

    public void copyFrom(SaveData data) {
        read(data.toBytes(), 0);
    }

    public boolean equals(SaveData other) {
        return other != null && Arrays.equals(toBytes(), other.toBytes());
    }
}
