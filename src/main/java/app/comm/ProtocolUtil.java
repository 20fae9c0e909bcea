/*
 * Holds stateless static helpers that turn protocol ids into flag bits or values. applyParamValue
 * is the main path. A few parameter ids replace the whole word with a fixed code. The rest read
 * their bit field's position and range from CommHelper's AbType lookup, step the field and write
 * it back into the 64-bit word. The other helpers only test bits or lengths.
 */
package app.comm;

import app.evvidex.frame.AbType;
import app.evvidex.frame.DataBuffer;

import java.util.ArrayList;

public class ProtocolUtil {
    // flag bits for modes 0..2
    public static byte toModeBits(byte pmId) {
        // Mode 0 gives 0x20, mode 1 gives 0x10 and mode 2 gives both (0x30); any other id gives 0.
        switch (pmId) {
            case 0:
                return (byte)(0x01 << 5);
            case 1:
                return (byte)(0x01 << 4);
            case 2:
                return (byte)(0x01 << 4) | (byte)(0x01 << 5);
        }

        return 0;
    }

    /**
     * A new list is built on each call. The first eight ids get fixed results in applyParamValue,
     * and the last five take its AbType lookup path.
     */
    public static ArrayList<Short> getKnownParamIds() {
        ArrayList<Short> paramIds = new ArrayList<Short>();
        paramIds.add((short)0x01);
        paramIds.add((short)0x02);
        paramIds.add((short)0x06);
        paramIds.add((short)0x03);
        paramIds.add((short)0x07);
        paramIds.add((short)0x0065);
        paramIds.add((short)0x0066);
        paramIds.add((short)0x0067);
        paramIds.add((short)0x0014);
        paramIds.add((short)0x0273);
        paramIds.add((short)0x01FB);
        paramIds.add((short)0x01f6);
        paramIds.add((short)0x01f7);
        return paramIds;
    }

    /**
     * For the fixed ids the incoming word is discarded; for example, id 0x66 returns 2 whatever
     * bytes held. Only the default path keeps the other bits.
     */
    public static long applyParamValue(long bytes, short paramId) {
        switch (paramId) {
            case 0x01:
            case 0x06:
            case 0x0065:
            case 0x006F:
            case 0x0071:
                bytes = 0x01;
                break;
            case 0x02:
            case 0x07:
                bytes = 0x00;
                break;
            case 0x03:
            case 0x0066:
            case 0x0070:
                bytes = 0x02;
                break;
            case 0x0067:
            case 0x72:
                bytes = 0x03;
                break;
            case 0x08:
                bytes = 0x04;
                break;
            case 0x09:
                bytes = 0x05;
                break;
            default:
                // steps the parameter's bit field within its min/max range
                AbType info = CommHelper.getInstance().findCpById(paramId);
                // When no AbType is found, or its width is outside 1..16, or its offset is 64 or
                // more, bytes comes back unchanged.
                if (info != null && info.bitOffset < 64 && info.bitLength > 0 && info.bitLength <= 16) {
                    short offset = info.bitOffset;
                    // Gives bitLength low one bits; for example, width 4 gives 0x7FFFFFFF >> 27 =
                    // 0xF.
                    long mask = (Integer.MAX_VALUE >> (31 - info.bitLength));
                    long v = (bytes >> offset) & mask;
                    // Paired id ranges step up or down by 100, 10 or 1 and clamp at the far bound.
                    // For example, with min 0, max 500 and id 0x0123, 350 becomes 450, but 450 is
                    // not below 400 so it becomes 500.
                    if (paramId >= 0x0123 && paramId <= 0x0136) {
                        if (v < (info.maxValue - 100)) {
                            v += 100;
                            if (v < info.minValue) v = info.minValue;
                        } else v = info.maxValue;
                    } else if (paramId >= 0x0137 && paramId <= 0x014A) {
                        if (v > (info.minValue + 100)) {
                            v -= 100;
                            if (v > info.maxValue) v = info.maxValue;
                        } else v = info.minValue;
                    } else if (paramId >= 0xc9 && paramId <= 0xdc) {
                        if (v < (info.maxValue - 10)) {
                            v += 10;
                            if (v < info.minValue) v = info.minValue;
                        } else v = info.maxValue;
                    } else if (paramId >= 0xdd && paramId <= 0xf0) {
                        if (v > (info.minValue + 10)) {
                            v -= 10;
                            if (v > info.maxValue) v = info.maxValue;
                        } else v = info.minValue;
                    } else if (paramId >= 0xfb && paramId <= 0x010E) {
                        if (v < (info.maxValue - 1)) {
                            v += 1;
                            if (v < info.minValue) v = info.minValue;
                        } else v = info.maxValue;
                    } else if (paramId >= 0x010F && paramId <= 0x0122) {
                        if (v > (info.minValue + 1)) {
                            v -= 1;
                            if (v > info.maxValue) v = info.maxValue;
                        } else v = info.minValue;
                    } else {
                        // Other ids cycle: with min 1 and max 3, a value of 3 goes to 4, exceeds
                        // max and wraps to 1. When min equals max, the value stays at min.
                        if (info.minValue != info.maxValue && ++v <= info.maxValue) {
                            // do nothing
                        } else v = info.minValue;
                    }
                    // Clears the field and ORs in v; for example, offset 8 with width 4 replaces
                    // only bits 8..11.
                    bytes = (bytes & ~(mask << offset)) | (v << offset);
                }
        }

        return bytes;
    }

    // true for unlisted lengths, otherwise only for the listed type codes
    public static boolean isSpecialDevice(DataBuffer data) {
        // Length 5 masks data[2] with 0x70, so bit 7 is ignored and 0xC4 matches like 0x44. Length
        // 4 keeps only the high nibble, so the low four bits are ignored.
        if (data.length == 5) {
            if ((data.toInfo().data[2] & 0x70) == 0x40 && data.toInfo().code == 23) {
                return true;
            }
        } else if (data.length == 4) {
            if (((data.toInfo().data[2] & 0xf0) == 0x30
                    || (data.toInfo().data[2] & 0xf0) == 0xa0
                    || (data.toInfo().data[2] & 0xf0) == 0xe0
                    || (data.toInfo().data[2] & 0xf0) == 0x10
                    || (data.toInfo().data[2] & 0xf0) == 0x20
                    || (data.toInfo().data[2] & 0xf0) == 0x40
                    || (data.toInfo().data[2] & 0xf0) == 0x80
                    || (data.toInfo().data[2] & 0xf0) == 0x50)
                    && data.toInfo().code == 24) {
                return true;
            }
        } else if (data.length == 6) {
            if (data.toInfo().code == 65) {
                return true;
            }
        } else if (data.length == 7) {
            if (data.toInfo().type == 0x08) {
                return true;
            }
        } else return true;
        return false;
    }

    public static boolean isBit10Set(long bytes) {
        // Only bit 10 counts; for example, 0x400 gives true and 0x3FF gives false.
        return (bytes & ((long)0x01 << 10)) > 0;
    }
}
