package app.evvidex.frame;

public class ConfigFrame {

    public byte type = 0;
    public byte[] payload = new byte[20];
    public byte flag1 = 0;
    public byte flag2 = 0;


    /**
     * Reads 23 bytes (type, 20 payload bytes, flag1, flag2) and returns the offset after them.
     */
    public int parse(byte[] bytes, int offset) {
        type = bytes[offset++];
        for (byte i = 0; i < 20; i++) {
            payload[i] = bytes[offset++];
        }
        flag1 = bytes[offset++];
        flag2 = bytes[offset++];
        return offset;
    }
}
