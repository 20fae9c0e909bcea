package app.util;

/**
 * Packed BCD of a lock code of up to six digits: three bytes, the highest two digits first.
 */
public class BcdCodec {
    /** 123456 gives {0x12, 0x34, 0x56}. */
    public static byte[] toBcd3(int value) {
        byte[] bcd = new byte[3];
        for (int i = 2; i >= 0; i--) {
            bcd[i] = (byte) ((value % 10) | ((value / 10 % 10) << 4));
            value /= 100;
        }
        return bcd;
    }

    public static int decodeBcd3(byte[] bcd) {
        int value = 0;
        for (int i = 0; i < 3; i++) {
            value = value * 100 + ((bcd[i] >> 4) & 0x0F) * 10 + (bcd[i] & 0x0F);
        }
        return value;
    }
}
