package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A multi-command (scene) of an account: stamp is the account (UserId), mode the scene id
 * (McmdId), height the gateway it runs on (GwId), and entries the steps it sends. 360 bytes:
 * stamp 8, mode 1, height 4, avId 4, label 20, count 1, 32 entries of 10 (Entry), width 2,
 * little-endian.
 */
public class Record {
    public long stamp;
    public byte mode;
    public int height;
    public int avId;
    public byte[] label = new byte[20];
    public byte count;
    public Entry[] entries = new Entry[32];
    public short width;

    public Record() {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Entry();
        }
    }

    /**
     * Returns the offset after the record, or -1 when the buffer ends early.
     */
    public int read(byte[] bytes, int offset) {
        try {
            ByteBuffer in = ByteBuffer.wrap(bytes, offset, 360).order(ByteOrder.LITTLE_ENDIAN);
            stamp = in.getLong();
            mode = in.get();
            height = in.getInt();
            avId = in.getInt();
            in.get(label);
            count = in.get();
            for (Entry entry : entries) {
                entry.key = in.getInt();
                entry.rank = in.getShort();
                entry.score = in.getInt();
            }
            width = in.getShort();
            return offset + 360;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public byte[] toBytes() {
        ByteBuffer out = ByteBuffer.allocate(360).order(ByteOrder.LITTLE_ENDIAN);
        out.putLong(stamp).put(mode).putInt(height).putInt(avId).put(Arrays.copyOf(label, 20)).put(count);
        for (Entry entry : entries) {
            out.putInt(entry.key).putShort(entry.rank).putInt(entry.score);
        }
        return out.putShort(width).array();
    }

    public void copyFrom(Record record) {
        read(record.toBytes(), 0);
    }

    public boolean equals(Record other) {
        return other != null && Arrays.equals(toBytes(), other.toBytes());
    }
}
