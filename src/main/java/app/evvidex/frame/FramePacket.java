package app.evvidex.frame;

public class FramePacket {
    public byte[] prefix = new byte[2];
    public byte flag;
    public byte[] payload = new byte[20];
    public byte suffix;

   /**
    * 24 bytes: prefix 2, flag, payload 20, suffix. Short input returns -1, not the start offset,
    * so callers must check before reusing the result as an offset.
    */
   public int parse(byte[] bytes, int offset)
    {
        try
        {
            for (byte i = 0; i < 2; i = (byte)(i + 1)) this.prefix[i] = bytes[offset++];
            this.flag = bytes[offset++];
            for (byte i = 0; i < 20; i = (byte)(i + 1)) this.payload[i] = bytes[offset++];
            this.suffix = bytes[offset++];
            return offset;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes the same 24-byte layout that parse reads.
     */
    public byte[] toBytes()
    {
        byte[] bytes = new byte[24];
        byte index = 0;
        for (byte i = 0; i < 2; i = (byte)(i + 1)) bytes[index++] = this.prefix[i];
        bytes[index++] = this.flag;
        // payload is padded with zeros up to 20 bytes
        for (byte i = 0; i < 20; i = (byte)(i + 1)) {
            // Only matters if payload was replaced by a shorter array. A longer one is cut to 20
            // bytes.
            if (i < this.payload.length)
                bytes[index++] = this.payload[i];
            else {
                bytes[index++] = 0;
            }
        }
        bytes[index] = this.suffix;
        return bytes;
    }
}
