package app.evvidex.frame;

public class RequestFrame {
    public short nvId = 0;
    public byte kind = 0;
    public Sequence payload = new Sequence();
    /**
     * 7 bytes: nvId little-endian, kind, then the low 4 bytes of payload.value little-endian.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[7];
        byte idx = 0;
        for (byte i = 0; i < 2; i++) {
            bytes[idx++] = (byte) ((this.nvId >> i * 8) & 0xFF);
        }
        bytes[idx++] = this.kind;
        for (byte i = 0; i < 4; i++) {
            bytes[(byte)idx++] = (byte)(this.payload.value >> i * 8);
        }
        return bytes;
    }

}
