package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One gateway binding as the gateway lists it: the bound account (value), the binding kind and
 * the account's name. 22 bytes: value 8, kind 1, payload 13, little-endian.
 */
public class Header {
    public long value;
    public byte kind;
    public byte[] payload = new byte[13];

    public int parse(byte[] bytes, int offset) {
        ByteBuffer in = ByteBuffer.wrap(bytes, offset, 22).order(ByteOrder.LITTLE_ENDIAN);
        value = in.getLong();
        kind = in.get();
        in.get(payload);
        return offset + 22;
    }
}
