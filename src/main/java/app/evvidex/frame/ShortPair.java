package app.evvidex.frame;

public class ShortPair {
    public short first;
    public short second;

    public ShortPair() {
        this.first = 0;
        this.second = 0;
    }

    public ShortPair(short first, short second) {
        this.first = first;
        this.second = second;
    }

    /**
     * With fewer than 4 bytes from offset, fields are left unchanged. Otherwise two little-endian
     * shorts overwrite them, and no offset is returned.
     */
    public void parse(byte[] bytes, int offset) {
        if (bytes.length < offset + 4) {
            return;
        }
        this.first = (short) ((bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8);
        this.second = (short) ((bytes[offset + 2] & 0xFF) | (bytes[offset + 3] & 0xFF) << 8);
    }
}
