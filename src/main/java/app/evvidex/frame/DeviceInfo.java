package app.evvidex.frame;

public class DeviceInfo {
    public byte type = 0;
    public byte version = 0;
    public byte code = 0;
    public byte flags = 0;
    public byte reserved1 = 0;
    public byte reserved2 = 0;
    public byte length = 0;
    public byte[] data = new byte[13];

    /**
     * Seven single-byte fields then 13 data bytes, 20 in all, so offset 4 returns 24.
     */
    public int parse(byte[] bytes, int offset) {
        type = bytes[offset++];
        version = bytes[offset++];
        code = bytes[offset++];
        flags = bytes[offset++];
        reserved1 = bytes[offset++];
        reserved2 = bytes[offset++];
        length = bytes[offset++];
        for (byte i = 0; i < 13; i++) {
            data[i] = bytes[offset++];
        }
        return offset;
    }
}
