package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A password registered on a door lock; password holds it as CommEncrypt.LockPwEncode wrote it (9
 * bytes). 46 bytes: userId 2, userType 1, validType 1, unlockTimes 1, password 9, startTime 6,
 * endTime 6 (year % 100, month, day, hour, minute, second, as the panel writes and shows them),
 * name 20. type is the validity type as the lock reports it: the panel sets validType and shows type.
 */
public class LockPacket {
    public byte[] userId = new byte[2];
    public byte type;
    public byte userType;
    public byte validType;
    public byte unlockTimes;
    public byte[] password = new byte[9];
    public byte[] startTime = new byte[6];
    public byte[] endTime = new byte[6];
    public byte[] name = new byte[20];

    public int parse(byte[] bytes, int offset) {
        ByteBuffer in = ByteBuffer.wrap(bytes, offset, 46).order(ByteOrder.LITTLE_ENDIAN);
        in.get(userId);
        userType = in.get();
        type = validType = in.get();
        unlockTimes = in.get();
        in.get(password);
        in.get(startTime);
        in.get(endTime);
        in.get(name);
        return offset + 46;
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(46).order(ByteOrder.LITTLE_ENDIAN).put(Arrays.copyOf(userId, 2))
                .put(userType).put(validType).put(unlockTimes).put(Arrays.copyOf(password, 9))
                .put(Arrays.copyOf(startTime, 6)).put(Arrays.copyOf(endTime, 6)).put(Arrays.copyOf(name, 20)).array();
    }
}
