package app.evvidex.frame;

public class AddressInfo {
    public int gwId;
    public int wanIp;
    public short wanPort;
    public int lanIp;
    public short lanPort;
    public byte state;


    /**
     * 17 bytes: three ints and two shorts, little-endian, then state. Values are ORed in, so parse
     * once per instance. For example, 01 00 00 0A gives gwId = 0x0A000001.
     */
    public int parse(byte[] data, int offset) {
        byte i;
        for (i = 0; i < 4; i++) {
            gwId = ((gwId) | (data[offset++] & 0xff) << i * 8);
        }
        for (i = 0; i < 4; i++) {
            wanIp = ((wanIp) | (data[offset++] & 0xff) << i * 8);
        }
        for (i = 0; i < 2; i++) {
            wanPort = ((short) ((wanPort) | (data[offset++] & 0xff) << i * 8));
        }
        for (i = 0; i < 4; i++) {
            lanIp = ((lanIp) | (data[offset++] & 0xff) << i * 8);
        }
        for (i = 0; i < 2; i++) {
            lanPort = ((short) ((lanPort) | (data[offset++] & 0xff) << i * 8));
        }
        state = data[offset++];

        return offset;
    }
}
