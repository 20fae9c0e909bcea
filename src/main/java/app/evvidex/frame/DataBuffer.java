package app.evvidex.frame;

public class DataBuffer {
    public short length = 0;
    public byte[] data = new byte[1000];

    public DataBuffer() {

    }

    /**
     * A maxSize outside 2..999 falls back to 1000 bytes.
     */
    public DataBuffer(int maxSize) {
        if (maxSize < 2 || maxSize >= 1000) {
            maxSize = 1000;
        }

        length = 0;
        data = new byte[maxSize];
    }

    /**
     * Copies min(count, bytes.length) bytes and leaves length untouched. count must not exceed
     * data.length.
     */
    public int fill(byte[] bytes, int offset, int count) {
        for (short i = 0; i < bytes.length && i < count; i++) {
            data[i] = bytes[offset++];
        }
        return offset;
    }

    public DeviceInfo toInfo() {
        DeviceInfo info = new DeviceInfo();
        info.parse(data, 0);
        return info;
    }

    /**
     * A size outside 2..1001 becomes 1002. data must hold sizes - 2 bytes, e.g. sizes 10 gives 2
     * length bytes plus 8 data bytes.
     */
    public byte[] toBytes(short sizes) {
        if (sizes < 2 || sizes >= 1002) {
            sizes = 1002;
        }

        byte[] bytes = new byte[sizes];
        int index = 0;
        // little-endian length followed by the raw data
        for (byte i = 0; i < 2; i++) {
            bytes[index++] = (byte) (length >> i * 8 & 0xff);
        }
        for (short i = 0; i < sizes - 2; i++) {
            bytes[index++] = data[i];
        }
        return bytes;
    }
}
