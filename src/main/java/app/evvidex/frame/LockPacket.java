package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A password registered on a door lock; password holds it as CommEncrypt.LockPwEncode wrote it.
 * 46 bytes: userId 2, type 1, userType 1, validType 1, unlockTimes 1, password 10, startTime 5,
 * endTime 5, name 20.
 */
public class LockPacket {
    public byte[] userId = new byte[2];
    public byte type;
    public byte userType;
    public byte validType;
    public byte unlockTimes;
    public byte[] password = new byte[10];
    public byte[] startTime = new byte[5];
    public byte[] endTime = new byte[5];
    public byte[] name = new byte[20];

    public int parse(byte[] bytes, int offset) {
        ByteBuffer in = ByteBuffer.wrap(bytes, offset, 46).order(ByteOrder.LITTLE_ENDIAN);
        in.get(userId);
        type = in.get();
        userType = in.get();
        validType = in.get();
        unlockTimes = in.get();
        in.get(password);
        in.get(startTime);
        in.get(endTime);
        in.get(name);
        return offset + 46;
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(46).order(ByteOrder.LITTLE_ENDIAN).put(Arrays.copyOf(userId, 2)).put(type)
                .put(userType).put(validType).put(unlockTimes).put(Arrays.copyOf(password, 10))
                .put(Arrays.copyOf(startTime, 5)).put(Arrays.copyOf(endTime, 5)).put(Arrays.copyOf(name, 20)).array();
    }
}
