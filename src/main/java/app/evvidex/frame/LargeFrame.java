package app.evvidex.frame;

public class LargeFrame {
    public short subTypeId = 0;
    public long subCpFlags = 0L;
    public short subPp = 0;
    public byte[] mac = new byte[20];
    public byte[] dataA = new byte[255];
    public byte[] dataB = new byte[255];

    /**
     * Wire order differs from field order: subTypeId 2, mac 20, subPp 2, subCpFlags 8, dataA 255,
     * dataB 255, 542 bytes in all. Short input is caught, fields stay partly filled, and the
     * offset reached is returned.
     */
    public int read(byte[] bytes, int offset){
        try {
            for(byte i = 0;i < 2;i++){
                subTypeId = (short)((bytes[offset++] & 0xff) << i * 8 | subTypeId);
            }
            for(byte i = 0;i < 20;i++){
                mac[i] = bytes[offset++];
            }
            for(byte i = 0;i < 2;i++){
                subPp = (short)((bytes[offset++] & 0xff) << i * 8 | subPp);
            }
            for(byte i = 0;i < 8;i++){
                // The 0xffL mask keeps shifts up to 56 in long arithmetic, since int shifts would
                // wrap.
                subCpFlags = ((bytes[offset++] & 0xffL) << i * 8 | subCpFlags);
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
