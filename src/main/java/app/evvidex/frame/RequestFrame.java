package app.evvidex.frame;

public class RequestFrame {
    public short id = 0;
    public byte type = 0;
    public Sequence clock = new Sequence();
    /**
     * 7 bytes: id little-endian, type, then the low 4 bytes of clock.count little-endian.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[7];
        byte idx = 0;
        for (byte i = 0; i < 2; i++) {
            bytes[idx++] = (byte) ((this.id >> i * 8) & 0xFF);
        }
        bytes[idx++] = this.type;
        for (byte i = 0; i < 4; i++) {
            bytes[(byte)idx++] = (byte)(this.clock.count >> i * 8);
        }
        return bytes;
    }

}
