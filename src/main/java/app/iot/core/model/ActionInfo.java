package app.iot.core.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * An app user registered on a door lock. key is the CRC16 of the user's account id, low byte
 * first. 37 bytes: key 2, name 20, flags 1, pwData 14.
 */
public class ActionInfo {
    public byte[] key = new byte[2];
    public byte[] name = new byte[20];
    public byte flags;
    public byte[] pwData = new byte[14];

    public int parse(byte[] bytes, int offset) {
        ByteBuffer in = ByteBuffer.wrap(bytes, offset, 37).order(ByteOrder.LITTLE_ENDIAN);
        in.get(key);
        in.get(name);
        flags = in.get();
        in.get(pwData);
        return offset + 37;
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(37).order(ByteOrder.LITTLE_ENDIAN).put(Arrays.copyOf(key, 2))
                .put(Arrays.copyOf(name, 20)).put(flags).put(Arrays.copyOf(pwData, 14)).array();
    }
}
