package app.evvidex.frame;

/**
 * Three 16-bit values, stored little-endian, in 6 bytes.
 */
public class ApRecord {
    public short first;
    public short second;
    public short third;

    /**
     * Each field is ORed into its current value, so parse only a fresh or zeroed record. For
     * example, bytes 34 12 give first = 0x1234.
     */
    public int parse(byte[] bytes, int offset)
    {
        for (byte i = 0; i < 2; i++) {
            this.first = ((short)((bytes[(offset++)] & 0xFF) << i * 8 | this.first));
        }
        for (byte i = 0; i < 2; i++) {
            this.second = ((short)((bytes[(offset++)] & 0xFF) << i * 8 | this.second));
        }
        for (byte i = 0; i < 2; i++) {
            this.third = ((short)((bytes[(offset++)] & 0xFF) << i * 8 | this.third));
        }
        return offset;
    }

    public void copyFrom(ApRecord apRecord)
    {
        this.first = apRecord.first;
        this.second = apRecord.second;
        this.third = apRecord.third;
    }

    /**
     * Writes the same 6-byte layout that parse reads.
     */
    public byte[] toBytes()
    {
        byte[] bytes = new byte[6];
        byte i = 0;
        for (byte i2 = 0; i2 < 2; i2++) {
            bytes[(byte)i++] = ((byte)(this.first >> i2 * 8 & 0xFF));
        }
        for (byte i2 = 0; i2 < 2; i2++) {
            bytes[(byte)i++] = ((byte)(this.second >> i2 * 8 & 0xFF));
        }
        for (byte i2 = 0; i2 < 2; i2++) {
            bytes[(byte)i++] = ((byte)(this.third >> i2 * 8 & 0xFF));
        }
        return bytes;
    }
}
