package app.evvidex.frame;

public class LargeFrame {
    public short header = 0;
    public long timestamp = 0L;
    public short status = 0;
    public byte[] mac = new byte[20];
    public byte[] dataA = new byte[255];
    public byte[] dataB = new byte[255];

    /**
     * Wire order differs from field order: header 2, mac 20, status 2, timestamp 8, dataA 255,
     * dataB 255, 542 bytes in all. Short input is caught, fields stay partly filled, and the
     * offset reached is returned.
     */
    public int parse(byte[] bytes, int offset){
        try {
            for(byte i = 0;i < 2;i++){
                header = (short)((bytes[offset++] & 0xff) << i * 8 | header);
            }
            for(byte i = 0;i < 20;i++){
                mac[i] = bytes[offset++];
            }
            for(byte i = 0;i < 2;i++){
                status = (short)((bytes[offset++] & 0xff) << i * 8 | status);
            }
            for(byte i = 0;i < 8;i++){
                // The 0xffL mask keeps shifts up to 56 in long arithmetic, since int shifts would
                // wrap.
                timestamp = ((bytes[offset++] & 0xffL) << i * 8 | timestamp);
            }
            for(int i = 0;i < 255;i++){
                dataA[i] = bytes[offset++];
            }
            for(int i = 0;i < 255;i++){
                dataB[i] = bytes[offset++];
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return offset;
    }
}
