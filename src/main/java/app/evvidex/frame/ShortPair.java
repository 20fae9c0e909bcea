package app.evvidex.frame;

public class ShortPair {
    public short port;
    public short count;

    public ShortPair() {
        this.port = 0;
        this.count = 0;
    }

    public ShortPair(short port, short count) {
        this.port = port;
        this.count = count;
    }

    /**
     * With fewer than 4 bytes from offset, fields are left unchanged. Otherwise two little-endian
     * shorts overwrite them, and no offset is returned.
     */
    public void parse(byte[] bytes, int offset) {
        if (bytes.length < offset + 4) {
            return;
        }
        this.port = (short) ((bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8);
        this.count = (short) ((bytes[offset + 2] & 0xFF) | (bytes[offset + 3] & 0xFF) << 8);
    }
}
