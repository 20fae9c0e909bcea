package app.evvidex.frame;

public class ApName {
    public short checksum = 0;
    public byte[] ssid = new byte[10];
    /**
     * 12 bytes: 10 ssid bytes then a little-endian checksum. The checksum is ORed, so parse a
     * fresh instance.
     */
    public int parse(byte[] bytes, int offset) {
        for (byte i = 0; i < 10; i = (byte) (i + 1)) {
            ssid[i] = bytes[offset++];
        }
        for (byte i = 0; i < 2; i = (byte) (i + 1)) {
            checksum = (short) (checksum | (bytes[offset++] & 0xFF) << i * 8);
        }
        return offset;
    }
}
