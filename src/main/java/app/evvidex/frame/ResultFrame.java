package app.evvidex.frame;

/**
 * A 26-byte little-endian header (4+4+2+4+4+1+2+2+1+2) then up to 1420 payload bytes, matching
 * build's 1446. The header holds, in order, the fields that DeviceStatus carries for the
 * destination (frameType, targetIp, targetPort, targetId = the gateway, sourceId), then cmd, sn,
 * licCode, cp (0x01 marks a reply) and payloadLen.
 */
public class ResultFrame {
    public int frameType;
    public int targetIp;
    public short targetPort;
    public int targetId;
    public int sourceId;
    public byte cmd;
    public short sn;
    public short licCode;
    public byte cp;
    public short payloadLen;
    public FrameBuffer payload = new FrameBuffer();

    public ResultFrame() {
    }

    /**
     * parse ORs into the fields, so call this before reusing a frame. payload.data must hold at
     * least 1420 bytes.
     */
    public void clear() {
        this.frameType = 0;
        this.targetIp = 0;
        this.targetPort = 0;
        this.targetId = 0;
        this.sourceId = 0;
        this.cmd = 0;
        this.sn = 0;
        this.licCode = 0;
        this.cp = 0;
        this.payloadLen = 0;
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
                frameType = ((frameType) | (arrayBytes[offset++] & 0xff) << i * 8);
            }
            for (byte i = 0; i < 4; i++) {
                targetIp = ((targetIp) | (arrayBytes[offset++] & 0xff) << i * 8);
            }
            for (byte i = 0; i < 2; i++) {
                targetPort = ((short) ((targetPort) | (arrayBytes[offset++] & 0xff) << i * 8));
            }
            for (byte i = 0; i < 4; i++) {
                targetId = ((targetId) | (arrayBytes[offset++] & 0xff) << i * 8);
            }
            for (byte i = 0; i < 4; i++) {
                sourceId = ((sourceId) | (arrayBytes[offset++] & 0xff) << i * 8);
            }
            cmd = arrayBytes[offset++];
            for (byte i = 0; i < 2; i++) {
                sn = ((short) ((sn) | (arrayBytes[offset++] & 0xff) << i * 8));
            }
            for (byte i = 0; i < 2; i++) {
                licCode = ((short) ((licCode) | (arrayBytes[offset++] & 0xff) << i * 8));
            }
            cp = arrayBytes[offset++];
            for (byte i = 0; i < 2; i++) {
                payloadLen = ((short) ((payloadLen) | (arrayBytes[offset++] & 0xff) << i * 8));
            }
            // payloadLen is signed, so a length of 0x8000 or more copies nothing. A length beyond
            // the payload capacity throws, which returns start.
            for (int i = 0; i < payloadLen; i++) {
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
     * Always 1446 bytes whatever payloadLen is, with unused tail bytes left zero.
     */
    public byte[] build() {
        byte[] byteArray = new byte[1446];
        int idx = 0;
        for (byte i = 0; i < 4; i++, idx++) {
            byteArray[idx] = (byte) ((this.frameType >> i * 8) & 0xff);
        }
        for (byte i = 0; i < 4; i++, idx++) {
            byteArray[idx] = (byte) ((this.targetIp >> i * 8) & 0xff);
        }
        for (byte i = 0; i < 2; i++, idx++) {
            byteArray[idx] = (byte) ((this.targetPort >> i * 8) & 0xff);
        }
        for (byte i = 0; i < 4; i++, idx++) {
            byteArray[idx] = (byte) ((this.targetId >> i * 8) & 0xff);
        }
        for (byte i = 0; i < 4; i++, idx++) {
            byteArray[idx] = (byte) ((this.sourceId >> i * 8) & 0xff);
        }
        byteArray[idx++] = this.cmd;

        for (byte i = 0; i < 2; i++, idx++) {
            byteArray[idx] = (byte) ((this.sn >> i * 8) & 0xff);
        }
        for (byte i = 0; i < 2; i++, idx++) {
            byteArray[idx] = (byte) ((this.licCode >> i * 8) & 0xff);
        }
        byteArray[idx++] = this.cp;

        for (byte i = 0; i < 2; i++, idx++) {
            byteArray[idx] = (byte) ((this.payloadLen >> i * 8) & 0xff);
        }
        // The 1420 cap keeps idx within 26 + 1420.
        for (short i = 0; i < this.payloadLen && i < 1420; i++, idx++) {
            byteArray[idx] = this.payload.data[i];
        }

        return byteArray;
    }
}
