package app.evvidex.frame;

/**
 * A 2-byte count plus always 10 records, 2 + 10 × 6 = 62 bytes.
 */
public class ApList {

    public short count = 0;
    public ApRecord[] entries = new ApRecord[10];

    public ApList() {
        for (byte idx = 0;idx < 10;idx++) {
            this.entries[idx] = new ApRecord();
        }
    }

    /**
     * Only the first count entries, capped at 10, are copied. The rest stay zero, and a negative
     * count copies none.
     */
    public ApList copy()
    {
        ApList apList = new ApList();
        apList.count = this.count;
        for (byte idx = 0;idx < apList.count && idx < 10; idx++) {
            apList.entries[idx].first = this.entries[idx].first;
            apList.entries[idx].second = this.entries[idx].second;
            apList.entries[idx].third = this.entries[idx].third;
        }
        return apList;
    }

    /**
     * All 10 records are read whatever count says, so 62 bytes are always consumed. Fields are
     * ORed, so use a fresh list.
     */
    public int parse(byte[] bytes, int offset){
        for(byte i = 0;i < 2;i++){
            this.count = ((short)((bytes[offset++] & 0xff) << i * 8 | this.count));
        }
        for(byte i = 0;i < 10;i++){
            offset = this.entries[i].parse(bytes,offset);
        }
        return offset;
    }

    /**
     * Unlike copy, this copies all 10 entries.
     */
    public void copyFrom(ApList apList){
        this.count = apList.count;
        for(byte i = 0;i < 10;i++){
            this.entries[i].copyFrom(apList.entries[i]);
        }
    }

    /**
     * Always 62 bytes, in the same layout parse reads.
     */
    public byte[] toBytes() {
        byte[] bysBuffer = new byte[62];
        byte idx = 0;

        for (byte i = 0; i < 2; i++) {
            bysBuffer[idx++] = (byte) (this.count >> i * 8 & 0xff);
        }

        for (byte i = 0; i < 10; i++) {
            byte[] entryBytes = this.entries[i].toBytes();
            for (byte j = 0; j < 6; j++) {
                bysBuffer[idx++] = entryBytes[j];
            }
        }

        return bysBuffer;

    }

}
