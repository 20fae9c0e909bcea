package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A camera entry of an account (userId): its id (avId), kind, channel, login (account, password),
 * device serial and verify code, and the devices its alarm drives (nvPairs, nvCount of them).
 * 354 bytes, little-endian: userId 8, avId, type, channel, group, level, zone 1 each, name 20,
 * account 32, password 32, serial 32, verifyCode 16, title 20, extra 43, nvCount 1, then 24
 * nvPairs of code 4 and vendor 2.
 */
public class AvCp {
    public long userId;
    public byte avId;
    public byte type;
    public byte channel;
    public byte group;
    public byte level;
    public byte zone;
    public byte[] name = new byte[20];
    public byte[] account = new byte[32];
    public byte[] password = new byte[32];
    public byte[] serial = new byte[32];
    public byte[] verifyCode = new byte[16];
    public byte[] title = new byte[20];
    public byte[] extra = new byte[43];
    public byte nvCount;
    public AlarmOutPair[] nvPairs = new AlarmOutPair[24];

    public AvCp() {
        for (int i = 0; i < nvPairs.length; i++) {
            nvPairs[i] = new AlarmOutPair();
        }
    }

    /**
     * Returns the offset after the record, or -1 when the buffer ends early.
     */
    public int read(byte[] bytes, int offset) {
        try {
            ByteBuffer in = ByteBuffer.wrap(bytes, offset, 354).order(ByteOrder.LITTLE_ENDIAN);
            userId = in.getLong();
            avId = in.get();
            type = in.get();
            channel = in.get();
            group = in.get();
            level = in.get();
            zone = in.get();
            for (byte[] field : new byte[][] {name, account, password, serial, verifyCode, title, extra}) {
                in.get(field);
            }
            nvCount = in.get();
            for (AlarmOutPair pair : nvPairs) {
                pair.code = in.getInt();
                pair.vendor = in.getShort();
            }
            return offset + 354;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public byte[] toBytes() {
        ByteBuffer out = ByteBuffer.allocate(354).order(ByteOrder.LITTLE_ENDIAN);
        out.putLong(userId).put(avId).put(type).put(channel).put(group).put(level).put(zone);
        out.put(Arrays.copyOf(name, 20)).put(Arrays.copyOf(account, 32)).put(Arrays.copyOf(password, 32))
                .put(Arrays.copyOf(serial, 32)).put(Arrays.copyOf(verifyCode, 16)).put(Arrays.copyOf(title, 20))
                .put(Arrays.copyOf(extra, 43)).put(nvCount);
        for (AlarmOutPair pair : nvPairs) {
            out.putInt(pair.code).putShort(pair.vendor);
        }
        return out.array();
    }

    public void copyFrom(AvCp cp) {
        read(cp.toBytes(), 0);
    }

    public boolean equals(AvCp other) {
        return other != null && Arrays.equals(toBytes(), other.toBytes());
    }

    public byte[] getUid() {
        return serial;
    }

    public byte[] getAccount() {
        return account;
    }

    public byte[] getPassword() {
        return password;
    }

    public byte[] getName() {
        return name;
    }

    public byte getChannel() {
        return channel;
    }

    public int getCameraNo() {
        return channel & 0xff;
    }
}
