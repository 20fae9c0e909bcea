package app.evvidex.frame;

public class ExtendedHeader {
    public short version;
    public int sequence;
    public int crc;
    public long time;
    public int size;
    public short flag;

    /**
     * 24 bytes little-endian: version 2, sequence 4, crc 4, time 8, size 4, flag 2. Every field is
     * ORed, so use a fresh instance. time masks with 0xffL so shifts up to 56 stay in long
     * arithmetic.
     */
    public int parse(byte[] bytes, int offset){
        for(byte i = 0;i < 2;i++){
            this.version = ((short)((bytes[offset++] & 0xff) << i * 8 | this.version));
        }
        for(byte i = 0;i < 4;i++){
            this.sequence = ((bytes[offset++] & 0xff) << i * 8 | this.sequence);
        }
        for(byte i = 0;i < 4;i++){
            this.crc = ((bytes[offset++] & 0xff) << i * 8 | this.crc);
        }
        for(byte i = 0;i < 8;i++){
            this.time = ((bytes[offset++] & 0xffL) << i * 8 | this.time);
        }
        for(byte i = 0;i < 4;i++){
            this.size = ((bytes[offset++] & 0xff) << i * 8 | this.size);
        }
        for(byte i = 0;i < 2;i++){
            this.flag = ((short)((bytes[offset++] & 0xff) << i * 8 | this.flag));
        }
        return offset;
    }
}
