package app.evvidex.frame;

public class AddressInfo {
    public int addressA;
    public int addressB;
    public short portA;
    public int addressC;
    public short portB;
    public byte flag;


    /**
     * 17 bytes: three ints and two shorts, little-endian, then flag. Values are ORed in, so parse
     * once per instance. For example, 01 00 00 0A gives addressA = 0x0A000001.
     */
    public int parse(byte[] data, int offset) {
        byte i;
        for (i = 0; i < 4; i++) {
            addressA = ((addressA) | (data[offset++] & 0xff) << i * 8);
        }
        for (i = 0; i < 4; i++) {
            addressB = ((addressB) | (data[offset++] & 0xff) << i * 8);
        }
        for (i = 0; i < 2; i++) {
            portA = ((short) ((portA) | (data[offset++] & 0xff) << i * 8));
        }
        for (i = 0; i < 4; i++) {
            addressC = ((addressC) | (data[offset++] & 0xff) << i * 8);
        }
        for (i = 0; i < 2; i++) {
            portB = ((short) ((portB) | (data[offset++] & 0xff) << i * 8));
        }
        flag = data[offset++];

        return offset;
    }
}
