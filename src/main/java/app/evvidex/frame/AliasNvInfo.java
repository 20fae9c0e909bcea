package app.evvidex.frame;

/**
 * One device of a gateway's alias list: its id, then a length byte and that many name bytes,
 * so the entries differ in size.
 */
public class AliasNvInfo {
    public short nvId;
    public byte[] name = new byte[0];

    public int parse(byte[] bytes, int offset) {
        nvId = (short) ((bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8);
        int length = bytes[offset + 2] & 0xff;
        name = new byte[length];
        System.arraycopy(bytes, offset + 3, name, 0, length);
        return offset + 3 + length;
    }
}
