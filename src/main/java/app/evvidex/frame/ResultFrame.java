package app.evvidex.frame;

/**
 * A 26-byte little-endian header (4+4+2+4+4+1+2+2+1+2) then up to 1420 payload bytes, matching
 * toBytes' 1446.
 */
public class ResultFrame {
    public int sourceId;
    public int targetId;
    public short sequence;
    public int seed;
    public int size;
    public byte flag;
    public short count1;
    public short count2;
    public byte mode;
    public short dataLength;
    public FrameBuffer payload = new FrameBuffer();

    public ResultFrame() {
    }

    /**
     * parse ORs into the fields, so call this before reusing a frame. payload.data must hold at
     * least 1420 bytes.
     */
    public void reset() {
        this.sourceId = 0;
        this.targetId = 0;
        this.sequence = 0;
        this.seed = 0;
        this.size = 0;
        this.flag = 0;
        this.count1 = 0;
        this.count2 = 0;
        this.mode = 0;
        this.dataLength = 0;
        for (int i = 0; i < 1420; i++) {
            payload.data[i] = 0;
        }
    }

    /**
     * On any exception, fields keep whatever was parsed before the failure.
     */
    public int parse(byte[] arrayBytes, int offset) {
        int start = offset;
        try {
            for (byte i = 0; i < 4; i++) {
                sourceId = ((sourceId) | (arrayBytes[offset++] & 0xff) << i * 8);
            }
            for (byte i = 0; i < 4; i++) {
                targetId = ((targetId) | (arrayBytes[offset++] & 0xff) << i * 8);
            }
            for (byte i = 0; i < 2; i++) {
                sequence = ((short) ((sequence) | (arrayBytes[offset++] & 0xff) << i * 8));
            }
            for (byte i = 0; i < 4; i++) {
                seed = ((seed) | (arrayBytes[offset++] & 0xff) << i * 8);
            }
            for (byte i = 0; i < 4; i++) {
                size = ((size) | (arrayBytes[offset++] & 0xff) << i * 8);
            }
            flag = arrayBytes[offset++];
            for (byte i = 0; i < 2; i++) {
                count1 = ((short) ((count1) | (arrayBytes[offset++] & 0xff) << i * 8));
            }
            for (byte i = 0; i < 2; i++) {
                count2 = ((short) ((count2) | (arrayBytes[offset++] & 0xff) << i * 8));
            }
            mode = arrayBytes[offset++];
            for (byte i = 0; i < 2; i++) {
                dataLength = ((short) ((dataLength) | (arrayBytes[offset++] & 0xff) << i * 8));
            }
            // dataLength is signed, so a length of 0x8000 or more copies nothing. A length beyond
            // the payload capacity throws, which returns start.
            for (int i = 0; i < dataLength; i++) {
                payload.data[i] = arrayBytes[offset++];
            }
            return offset;
        } catch (Exception e) {
            e.printStackTrace();
            // malformed input: report the starting offset
            return start;
        }
    }

    /**
     * Always 1446 bytes whatever dataLength is, with unused tail bytes left zero.
     */
    public byte[] toBytes() {
        byte[] byteArray = new byte[1446];
        int idx = 0;
        for (byte i = 0; i < 4; i++, idx++) {
            byteArray[idx] = (byte) ((this.sourceId >> i * 8) & 0xff);
        }
        for (byte i = 0; i < 4; i++, idx++) {
            byteArray[idx] = (byte) ((this.targetId >> i * 8) & 0xff);
        }
        for (byte i = 0; i < 2; i++, idx++) {
            byteArray[idx] = (byte) ((this.sequence >> i * 8) & 0xff);
        }
        for (byte i = 0; i < 4; i++, idx++) {
            byteArray[idx] = (byte) ((this.seed >> i * 8) & 0xff);
        }
        for (byte i = 0; i < 4; i++, idx++) {
            byteArray[idx] = (byte) ((this.size >> i * 8) & 0xff);
        }
        byteArray[idx++] = this.flag;

        for (byte i = 0; i < 2; i++, idx++) {
            byteArray[idx] = (byte) ((this.count1 >> i * 8) & 0xff);
        }
        for (byte i = 0; i < 2; i++, idx++) {
            byteArray[idx] = (byte) ((this.count2 >> i * 8) & 0xff);
        }
        byteArray[idx++] = this.mode;

        for (byte i = 0; i < 2; i++, idx++) {
            byteArray[idx] = (byte) ((this.dataLength >> i * 8) & 0xff);
        }
        // The 1420 cap keeps idx within 26 + 1420.
        for (short i = 0; i < this.dataLength && i < 1420; i++, idx++) {
            byteArray[idx] = this.payload.data[i];
        }

        return byteArray;
    }
}
