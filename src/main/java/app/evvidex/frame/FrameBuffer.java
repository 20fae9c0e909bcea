/*
 * Encodes request payloads into, and decodes reply and report payloads from, one reusable
 * 1420-byte array, with multi-byte numbers stored low byte first. Setters write one field at a
 * fixed offset. Scalar getters read one field back. List getters either step through fixed-size
 * slots or chain offsets returned by each element's parse or read. They build fixed-capacity
 * arrays and leave unused slots null. Block setters copy a fixed count of bytes from an object's
 * toBytes. The named methods at the end give each command's fields, and each one calls exactly one
 * offset method. No method resets the whole array, so a request carries leftover bytes from
 * earlier frames wherever its own setters write nothing.
 */
package app.evvidex.frame;

import app.iot.comm.frame.AirkissConfig;
import app.iot.core.model.ActionInfo;

/**
 * Packet buffer with little-endian field accessors at fixed offsets in a shared
 * 1420-byte backing array.
 */
public class FrameBuffer {

    /**
     * The one buffer behind every accessor. It is public, so a caller can fill it with a received
     * frame before calling getters, or send it after calling setters. Getters trust whatever bytes
     * are there, and only getShortPairList and getCountedBytesAt16 check their stored count or
     * length before using it.
     */
    public byte[] data = new byte[1420];

    /**
     * Builds the short from byte 0 as the low half and byte 1 as the high half. The & 0xff stops a
     * byte's sign from spreading into higher bits, and the compound |= narrows the result back to
     * short. For example, bytes 0x34,0x12 give 0x1234, and bytes 0xFF,0xFF give -1.
     */
    public short getShortAt0() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Same decoding as getShortAt0, used for the result of the wifi reply.
     */
    public short getShortAt0v2() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * The count comes from byte 8 as 0..255 and is capped at 27 slots, so the array length is
     * always 27. Record i is parsed from 9 + 37*i; for example, record 2 starts at 83. Slots at or
     * past the count stay null, so callers must stop at the count or check for null.
     */
    public ActionInfo[] getRecord37List() {
        int count = data[8] & 0xff;
        ActionInfo[] records = new ActionInfo[27];
        for (int i = 0; i < count && i < 27; i++) {
            records[i] = new ActionInfo();
            records[i].parse(data, i * 37 + 9);
        }
        return records;
    }

    /**
     * Like getRecord37List but with 44-byte slots, at most 22 of them, again counted by byte 8.
     * For example, record 3 is parsed from 9 + 132 = 141.
     */
    public Packet[] getRecord44List() {
        int count = data[8] & 0xff;
        Packet[] records = new Packet[22];
        for (int i = 0; i < count && i < 22; i++) {
            records[i] = new Packet();
            records[i].parse(data, i * 44 + 9);
        }
        return records;
    }

    /**
     * Puts first into bytes 1..2 and second into bytes 3..4, low byte first. For example, first =
     * 0x0102 writes 0x02 then 0x01. Byte 0 is left for the key type that setKeyType writes.
     */
    public void setShortPairAt1(ShortPair pair) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (pair.first >> i * 8 & 0xff);
        }
        for (int i = 0; i < 2; i++) {
            data[i + 3] = (byte) (pair.second >> i * 8 & 0xff);
        }
    }

    /**
     * Writes exactly 30 bytes, 8..37, whatever the input length. A 5-byte input fills 8..12 and
     * zeroes 13..37, and input past 30 bytes is dropped. Zeroing the tail keeps an earlier, longer
     * value from showing through.
     */
    public void setPaddedBytesAt8(byte[] bytes) {
        for (int i = 0; i < 30; i++) {
            if (i < bytes.length) {
                data[i + 8] = bytes[i];
            } else {
                data[i + 8] = 0;
            }
        }
    }

    /**
     * Single-byte write at offset 0, where most requests keep their key, type or sub-command byte.
     */
    public void setByteAt0(byte value) {
        data[0] = value;
    }

    /**
     * Writes the long into bytes 4..11, low byte first. The mask is taken in long arithmetic
     * before the int cast. For example, 0x0102030405060708 puts 0x08 in byte 4 and 0x01 in byte
     * 11.
     */
    public void setLongAt4(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 4] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    /**
     * Returns the raw signed byte, so stored values 0x80..0xFF come back negative; a caller that
     * wants 0..255 must apply & 0xff itself.
     */
    public byte getByteAt2() {
        return data[2];
    }

    /**
     * Decodes bytes 1..2 low byte first. Report frames, which have no result code, keep their
     * first short here, after the id or sub-command byte at 0.
     */
    public short getShortAt1() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 1] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Byte 8 is also the record count used by the list getters with 24-, 37-, 44- and 46-byte
     * slots.
     */
    public byte getByteAt8() {
        return data[8];
    }

    /**
     * Hands offset 3 to NvPara.read, which skips the 2-byte result and byte 2. Each call builds a
     * new NvPara.
     */
    public NvPara getBlock1020At3() {
        NvPara block = new NvPara();
        block.read(data, 3);
        return block;
    }

    public void setByteAt0v2(byte value) {
        data[0] = value;
    }

    /**
     * Writes the int into bytes 0..3, low byte first. For example, 0x11223344 is stored as
     * 0x44,0x33,0x22,0x11.
     */
    public void setIntAt0(int value) {
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * No & 0xff is needed, because the byte cast already keeps only the low 8 bits. For example,
     * -2 (0xFFFE) writes 0xFE to byte 1 and 0xFF to byte 2.
     */
    public void setShortAt1(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    /**
     * Bytes 5..12. In the WrSvr request this sits right after the gateway id at 1..4 and before
     * the ack key at 13.
     */
    public void setLongAt5(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 5] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    /**
     * Raw signed byte 3; it holds the level in the wifi reply.
     */
    public byte getByteAt3() {
        return data[3];
    }

    public byte getByteAt3v2() {
        return data[3];
    }

    public byte getByteAt5() {
        return data[5];
    }

    /**
     * Hands offset 5 to DeviceRecord.readFrom. In the Nv reply, bytes 3..4 lie between the index
     * byte at 2 and this record, and no accessor here reads them.
     */
    public DeviceRecord getBlock165At5() {
        DeviceRecord block = new DeviceRecord();
        block.readFrom(data, 5);
        return block;
    }

    public void setByteAt0v3(byte value) {
        data[0] = value;
    }

    public void setIntAt0v2(int value) {
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt0v4(byte value) {
        data[0] = value;
    }

    /**
     * Bytes 13..16, followed by the short at 17..18 in the WrSvr request.
     */
    public void setIntAt13(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 13] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public short getShortAt0v3() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt0() {
        return data[0];
    }

    public short getShortAt6() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 6] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * The cast sign-extends, so a stored 0xF0 becomes -16, not 240.
     */
    public short getShortFromByteAt5() {
        return (short) data[5];
    }

    /**
     * Copies exactly 30 bytes into 1..30 without checking the input length. The input must hold at
     * least 30 bytes or the copy throws ArrayIndexOutOfBoundsException. Extra bytes are ignored.
     */
    public void setBytesAt1(byte[] bytes) {
        for (int i = 0; i < 30; i++) {
            data[i + 1] = bytes[i];
        }
    }

    /**
     * Bytes 8..11, low byte first.
     */
    public void setIntAt8(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 8] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt1v2(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    /**
     * Bytes 17..18; the WrSvr request ends here.
     */
    public void setShortAt17(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 17] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public byte getByteAt2v2() {
        return data[2];
    }

    /**
     * Hands offset 4 to FramePacket.parse, after the report's id byte 0, type short 1..2 and time
     * byte 3.
     */
    public FramePacket getRecord24At4() {
        FramePacket record = new FramePacket();
        record.parse(data, 4);
        return record;
    }

    /**
     * Bytes 3..4. In the key list reply this is the count, the same bytes getShortPairList clamps.
     */
    public short getShortAt3() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v3() {
        return data[2];
    }

    /**
     * Copies exactly 20 bytes into 31..50. A shorter input throws, and extra bytes are ignored.
     */
    public void setBytesAt31(byte[] bytes) {
        for (int i = 0; i < 20; i++) {
            data[i + 31] = bytes[i];
        }
    }

    public void setIntAt4(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 4] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt0v5(byte value) {
        data[0] = value;
    }

    /**
     * Bytes 1..4, right after a one-byte key or type at 0.
     */
    public void setIntAt1(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 1] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public byte getByteAt3v3() {
        return data[3];
    }

    public short getShortAt1v2() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 1] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v4() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt3v2() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Bytes 2..3, low byte first.
     */
    public void setShortAt2(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 2] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * Bytes 12..13, low byte first.
     */
    public void setShortAt12(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 12] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt3(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 3] = (byte) (value >> i * 8);
        }
    }

    public void setByteAt0v6(byte value) {
        data[0] = value;
    }

    /**
     * The count is byte 4 as 0..255, capped at 100, and the first record starts at 5. The records
     * have variable length, so each start depends on every record before it. Byte 4 is also what
     * getFlagId returns.
     */
    public AliasNvInfo[] getVarRecordList() {
        AliasNvInfo[] records = new AliasNvInfo[100];
        int offset = 5;
        for (int i = 0; i < (data[4] & 0xff) && i < 100; i++) {
            records[i] = new AliasNvInfo();
            // parse returns the offset of the next record
            offset = records[i].parse(data, offset);
        }
        return records;
    }

    public byte getByteAt3v4() {
        return data[3];
    }

    public byte getByteAt2v4() {
        return data[2];
    }

    public short getShortAt0v5() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public void setShortAt12v2(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 12] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt0(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt1v3(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public void setIntAt1v2(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 1] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public byte getByteAt4() {
        return data[4];
    }

    public byte getByteAt0v2() {
        return data[0];
    }

    /**
     * The count is byte 8, capped at 41, and slots are 24 bytes from 9. For example, record 1
     * starts at 33. Slots past the count stay null.
     */
    public FramePacket[] getRecord24List() {
        int count = data[8] & 0xff;
        FramePacket[] records = new FramePacket[41];
        for (int i = 0; i < count && i < 41; i++) {
            records[i] = new FramePacket();
            records[i].parse(data, i * 24 + 9);
        }
        return records;
    }

    /**
     * The count is the signed short at 4..5. Zero or a negative count leaves all 41 slots null.
     * Entries are chained from offset 6 using the offset each read returns.
     */
    public ChNvItem[] getVarEntryList() {
        ChNvItem[] entries = new ChNvItem[41];
        short count = getShortAt4v2();
        int offset = 6;
        for (int i = 0; i < count && i < 41; i++) {
            entries[i] = new ChNvItem();
            offset = entries[i].read(data, offset);
        }
        return entries;
    }

    public void setLongAt4v2(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 4] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    /**
     * Bytes 2..9, after a 2-byte fetch type at 0..1.
     */
    public void setLongAt2(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 2] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public void setByteAt0v7(byte value) {
        data[0] = value;
    }

    public void setByteAt0v8(byte value) {
        data[0] = value;
    }

    public short getShortAt0v6() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Hands offset 4 to CardGwData.parse, with the same layout as getRecord24At4.
     */
    public CardGwData getEntry24At4() {
        CardGwData entry = new CardGwData();
        entry.parse(data, 4);
        return entry;
    }

    public byte getByteAt8v2() {
        return data[8];
    }

    /**
     * Bytes 6..9. Shifting byte 9 left by 24 sets the int's sign, so 00 00 00 80 decodes to
     * Integer.MIN_VALUE.
     */
    public int getIntAt6() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 6] & 0xff) << i * 8;
        }
        return value;
    }

    public void setShortAt0v2(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt0v3(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt3v2(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 3] = (byte) (value >> i * 8);
        }
    }

    /**
     * Bytes 9..12. In the Bind request these follow the cp id long at 1..8.
     */
    public void setIntAt9(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 9] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public byte getByteAt2v5() {
        return data[2];
    }

    public short getShortAt1v3() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 1] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt5v2() {
        return data[5];
    }

    /**
     * Bytes 2..5, right after a 2-byte result.
     */
    public int getIntAt2() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public void setShortAt0v4(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setLongAt2v2(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 2] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public void setShortAt1v4(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public void setByteAt0v9(byte value) {
        data[0] = value;
    }

    public short getShortAt0v7() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt3v5() {
        return data[3];
    }

    public short getShortAt6v2() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 6] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v8() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Calls source.toBytes(length) once. It copies min(length, 1002) bytes into 2..1003, so a
     * length of 1500 stops at 1002. The returned array must hold at least that many bytes. A zero
     * or negative length copies nothing.
     */
    public void setBytesFromSourceAt2(DataBuffer source, short length) {
        byte[] bytes = source.toBytes(length);
        for (int i = 0; i < length && i < 1002; i++) {
            data[i + 2] = bytes[i];
        }
    }

    public void setShortAt0v5(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt0v10(byte value) {
        data[0] = value;
    }

    /**
     * Bytes 1..8, right after a one-byte key or id.
     */
    public void setLongAt1(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 1] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public byte getByteAt2v6() {
        return data[2];
    }

    public byte getByteAt0v3() {
        return data[0];
    }

    public short getShortAt3v3() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Bytes 10..11; in the login reply this is the cp short after the cp id long at 2..9.
     */
    public short getShortAt10() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 10] & 0xff) << i * 8;
        }
        return value;
    }

    public void setShortAt0v6(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setLongAt2v3(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 2] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public void setShortAt3v3(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 3] = (byte) (value >> i * 8);
        }
    }

    /**
     * Bytes 13..14; the Bind request ends here.
     */
    public void setShortAt13(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 13] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public short getShortAt0v9() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Returns a new 1000-byte copy of bytes 2..1001, whatever the frame's real length. The device
     * report carries no length field in this class.
     */
    public byte[] getBytesAt2() {
        byte[] bytes = new byte[1000];
        for (int i = 0; i < 1000; i++) {
            bytes[i] = data[i + 2];
        }
        return bytes;
    }

    public short getShortAt0v10() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Bytes 4..7, low byte first.
     */
    public int getIntAt4() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 4] & 0xff) << i * 8;
        }
        return value;
    }

    public void setIntAt0v3(int value) {
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt0v7(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt1v5(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public void setByteAt0v11(byte value) {
        data[0] = value;
    }

    public byte getByteAt2v7() {
        return data[2];
    }

    public short getShortAt0v11() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v8() {
        return data[2];
    }

    /**
     * Bytes 0..3; in a scan report this is the gateway id.
     */
    public int getIntAt0() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public void setLongAt4v3(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 4] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    /**
     * Bytes 2..5.
     */
    public void setIntAt2(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 2] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt0v12(byte value) {
        data[0] = value;
    }

    public void setBytesAt1v2(byte[] bytes) {
        for (int i = 0; i < 30; i++) {
            data[i + 1] = bytes[i];
        }
    }

    public short getShortAt0v12() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt2() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Same 24-byte slot layout and byte-8 count as getRecord24List, parsed as CardGwData.
     */
    public CardGwData[] getEntry24List() {
        int count = data[8] & 0xff;
        CardGwData[] entries = new CardGwData[41];
        for (int i = 0; i < count && i < 41; i++) {
            entries[i] = new CardGwData();
            entries[i].parse(data, i * 24 + 9);
        }
        return entries;
    }

    public int getIntAt8() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 8] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Bytes 12..19; the BindRead request ends here.
     */
    public void setLongAt12(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 12] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public void setShortAt0v8(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt3v4(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 3] = (byte) (value >> i * 8);
        }
    }

    public void setBytesAt31v2(byte[] bytes) {
        for (int i = 0; i < 20; i++) {
            data[i + 31] = bytes[i];
        }
    }

    public byte getByteAt2v9() {
        return data[2];
    }

    public byte getByteAt5v3() {
        return data[5];
    }

    public byte getByteAt8v3() {
        return data[8];
    }

    public short getShortAt12() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 12] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Writes byte 0 and the short at 1..2 in one call, the same bytes setAliAliasSubCmd and
     * setAliAliasNum write one at a time.
     */
    public void setByteAt0AndShortAt1(byte first, short second) {
        data[0] = first;
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (second >> i * 8 & 0xff);
        }
    }

    public void setIntAt2v2(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 2] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt1v6(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public void setByteAt0v13(byte value) {
        data[0] = value;
    }

    public short getShortAt0v13() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt4v2() {
        return data[4];
    }

    public byte getByteAt5v4() {
        return data[5];
    }

    /**
     * Decodes 32 ints. Int i comes from bytes 2+4i..5+4i, so int 1 is at 6..9 and int 31 ends at
     * 129, just before the long that getLongAt130 reads.
     */
    public int[] getIntArrayAt2() {
        int[] values = new int[32];
        for (int i = 0; i < 32; i++) {
            for (int j = 0; j < 4; j++) {
                values[i] |= (data[i * 4 + 2 + j] & 0xff) << j * 8;
            }
        }
        return values;
    }

    public void setByteAt0v14(byte value) {
        data[0] = value;
    }

    public void setShortAt6(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 6] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt0v15(byte value) {
        data[0] = value;
    }

    public void setIntAt1v3(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 1] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public byte getByteAt2v10() {
        return data[2];
    }

    public short getShortAt0v14() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt6v3() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 6] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v15() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Byte 9 holds the action in the Av request, after the key long at 1..8.
     */
    public void setByteAt9(byte value) {
        data[9] = value;
    }

    public void setShortAt0v9(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * Copies exactly 9 bytes into 6..14. A shorter input throws.
     */
    public void setBytesAt6(byte[] bytes) {
        for (int i = 0; i < 9; i++) {
            data[i + 6] = bytes[i];
        }
    }

    /**
     * Bytes 55..58, right after the 20-byte phone field at 35..54.
     */
    public void setIntAt55(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 55] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public short getShortAt0v16() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt3v4() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt3v5() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * The 0xffL mask keeps each shift in 64-bit arithmetic. In int arithmetic a shift of 32 or
     * more is taken modulo 32, so the upper four bytes would land on the low bits. This reads
     * bytes 130..137.
     */
    public long getLongAt130() {
        long value = 0L;
        for (int i = 0; i < 8; i++) {
            value |= (data[i + 130] & 0xffL) << i * 8;
        }
        return value;
    }

    public void setByteAt0v16(byte value) {
        data[0] = value;
    }

    public void setByteAt0v17(byte value) {
        data[0] = value;
    }

    public void setShortAt1v7(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    /**
     * Copies min(length, 30) bytes into 5..34 and does not zero-fill. A shorter input leaves the
     * rest of the field as it was, unlike setPaddedBytesAt8.
     */
    public void setBytesAt5(byte[] bytes) {
        for (int i = 0; i < bytes.length && i < 30; i++) {
            data[i + 5] = bytes[i];
        }
    }

    public byte getByteAt2v11() {
        return data[2];
    }

    public short getShortAt0v17() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v18() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Hands offset 3 to SaveData.read, after the result and byte 2.
     */
    public SaveData getBlock312At3() {
        SaveData block = new SaveData();
        block.read(data, 3);
        return block;
    }

    public void setLongAt1v2(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 1] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public void setByteAt1(byte value) {
        data[1] = value;
    }

    public void setByteAt5(byte value) {
        data[5] = value;
    }

    /**
     * Copies at most 20 bytes into 35..54 and stops before the user cp at 55. Unwritten bytes of
     * the field keep their old content.
     */
    public void setBytesAt35(byte[] bytes) {
        for (int i = 0; i < bytes.length && i < 20; i++) {
            data[i + 35] = bytes[i];
        }
    }

    public short getShortAt0v19() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v12() {
        return data[2];
    }

    public byte getByteAt2v13() {
        return data[2];
    }

    public short getShortAt0v20() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public void setByteAt9v2(byte value) {
        data[9] = value;
    }

    public void setIntAt2v3(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 2] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt0v18(byte value) {
        data[0] = value;
    }

    public void setByteAt0v19(byte value) {
        data[0] = value;
    }

    public int getIntAt2v2() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Returns a new 2-byte copy of bytes 5..6.
     */
    public byte[] getBytesAt5() {
        byte[] bytes = new byte[2];
        for (int i = 0; i < 2; i++) {
            bytes[i] = data[i + 5];
        }
        return bytes;
    }

    /**
     * The count is byte 8, capped at 41, and records are 46 bytes apart starting at 9. For
     * example, record 1 starts at 55. Slots past the count stay null.
     */
    public LockPacket[] getRecord46List() {
        int count = data[8] & 0xff;
        LockPacket[] records = new LockPacket[41];
        for (int i = 0; i < count && i < 41; i++) {
            records[i] = new LockPacket();
            records[i].parse(data, i * 46 + 9);
        }
        return records;
    }

    public byte getByteAt2v14() {
        return data[2];
    }

    public void setIntAt10(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 10] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * Copies exactly 30 bytes into 6..35. A shorter input throws.
     */
    public void setBytesAt6v2(byte[] bytes) {
        for (int i = 0; i < 30; i++) {
            data[i + 6] = bytes[i];
        }
    }

    public void setShortAt3v5(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 3] = (byte) (value >> i * 8);
        }
    }

    /**
     * Copies the first 103 bytes of toBytes into 1..103. toBytes must return at least 103 bytes,
     * and any more are ignored.
     */
    public void setBlock103At1(AirkissConfig block) {
        byte[] bytes = block.toBytes();
        for (int i = 0; i < 103; i++) {
            data[i + 1] = bytes[i];
        }
    }

    public short getShortAt0v21() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v22() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v23() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public int getIntAt2v3() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public void setByteAt0v20(byte value) {
        data[0] = value;
    }

    public void setShortAt0v10(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt3v6(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 3] = (byte) (value >> i * 8);
        }
    }

    public int getIntAt2v4() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v15() {
        return data[2];
    }

    public byte getByteAt2v16() {
        return data[2];
    }

    public short getShortAt0v24() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public void setLongAt1v3(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 1] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    /**
     * Writes min(length, 58) ints, int i at 2+4i. With 58 ints the last one fills 230..233.
     */
    public void setIntArrayAt2(int[] values) {
        for (int i = 0; i < values.length && i < 58; i++) {
            for (int j = 0; j < 4; j++) {
                data[i * 4 + 2 + j] = (byte) (values[i] >> j * 8 & 0xff);
            }
        }
    }

    public void setShortAt1v8(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public int getIntAt10() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 10] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v25() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt4() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 4] & 0xff) << i * 8;
        }
        return value;
    }

    public int getIntAt2v5() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public void setIntAt1v4(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 1] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setIntAt0v4(int value) {
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt0v21(byte value) {
        data[0] = value;
    }

    public int getIntAt6v2() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 6] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v17() {
        return data[2];
    }

    /**
     * The count is assembled low byte first from bytes 4..5, the same as getShortAt4. A high bit
     * set makes it negative, and then nothing is parsed. There are 45 slots of 22 bytes from 6;
     * for example, record 1 starts at 28.
     */
    public Header[] getRecord22List() {
        Header[] records = new Header[45];
        short count = (short) ((data[5] & 0xff) << 8 | data[4] & 0xff);
        for (int i = 0; i < count && i < 45; i++) {
            records[i] = new Header();
            records[i].parse(data, i * 22 + 6);
        }
        return records;
    }

    public short getShortAt0v26() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public void setShortAt5(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 5] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setIntAt0v5(int value) {
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt10(byte value) {
        data[10] = value;
    }

    public NvPara getBlock1020At3v2() {
        NvPara block = new NvPara();
        block.read(data, 3);
        return block;
    }

    /**
     * The count comes from bytes 14..15 and the data from 16. The array is always 1000 bytes long,
     * with zeroes past the count, so callers need getFetchDataCount to know how many bytes are
     * real. A negative count gives all zeroes.
     */
    public byte[] getCountedBytesAt14() {
        byte[] bytes = new byte[1000];
        short count = (short) ((data[15] & 0xff) << 8 | data[14] & 0xff);
        for (int i = 0; i < count && i < 1000; i++) {
            bytes[i] = data[i + 16];
        }
        return bytes;
    }

    public short getShortAt3v6() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt2v2() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public int getIntAt3() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    public void setByteAt0v22(byte value) {
        data[0] = value;
    }

    public void setShortAt4(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 4] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setLongAt2v4(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 2] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public short getShortAt0v27() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Bytes 14..15; the same bytes give the length inside getCountedBytesAt14.
     */
    public short getShortAt14() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 14] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v28() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v29() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v18() {
        return data[2];
    }

    public void setIntAt1v5(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 1] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * Copies exactly 6 bytes into 9..14, right after the from-cp byte at 8.
     */
    public void setBytesAt9(byte[] bytes) {
        for (int i = 0; i < 6; i++) {
            data[i + 9] = bytes[i];
        }
    }

    public void setShortAt0v11(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public byte getByteAt2v19() {
        return data[2];
    }

    public short getShortAt0v30() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v20() {
        return data[2];
    }

    public short getShortAt0v31() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v32() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public void setShortAt5v2(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 5] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt8(byte value) {
        data[8] = value;
    }

    public void setByteAt0v23(byte value) {
        data[0] = value;
    }

    public short getShortAt0v33() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public int getIntAt4v2() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 4] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Parses a single 46-byte-slot record at 5, whatever count bytes 3..4 hold.
     */
    public LockPacket getRecord46At5() {
        LockPacket record = new LockPacket();
        record.parse(data, 5);
        return record;
    }

    public byte getByteAt2v21() {
        return data[2];
    }

    public int getIntAt3v2() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    public void setByteAt0v24(byte value) {
        data[0] = value;
    }

    /**
     * Bytes 0..7, low byte first.
     */
    public void setLongAt0(long value) {
        for (int i = 0; i < 8; i++) {
            data[i] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    /**
     * Writes min(length, 250) shorts, short i at 1+2i, low byte then high byte. For example, short
     * 3 fills 7..8, and with 250 shorts the last one fills 499..500.
     */
    public void setShortArrayAt1(short[] values) {
        for (int i = 0; i < values.length && i < 250; i++) {
            int offset = i * 2 + 1;
            data[offset] = (byte) (values[i] & 0xff);
            data[offset + 1] = (byte) (values[i] >> 8 & 0xff);
        }
    }

    public short getShortAt2v3() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public int getIntAt12() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 12] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v34() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v22() {
        return data[2];
    }

    public byte getByteAt2v23() {
        return data[2];
    }

    public void setByteAt0v25(byte value) {
        data[0] = value;
    }

    public void setShortAt1v9(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public void setShortAt0v12(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public short getShortAt0v35() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public int getIntAt8v2() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 8] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v24() {
        return data[2];
    }

    public byte getByteAt3v6() {
        return data[3];
    }

    public short getShortAt0v36() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public void setByteAt1v2(byte value) {
        data[1] = value;
    }

    public void setByteAt0v26(byte value) {
        data[0] = value;
    }

    public void setIntAt0v6(int value) {
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public NvPara getBlock1020At1() {
        NvPara block = new NvPara();
        block.read(data, 1);
        return block;
    }

    public short getShortAt2v4() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v37() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * The block size is byte 3 (0..255) times (byte 2 + 3), and byte 2 is taken signed. For
     * example, byte 2 = 5 and byte 3 = 10 copy 80 bytes from 4..83 into buffer[0..79]. The copy is
     * capped at 1000 bytes. A zero or negative product copies nothing.
     */
    public FrameBuffer2 getRawBlockAt4() {
        FrameBuffer2 block = new FrameBuffer2();
        int length = (data[3] & 0xff) * (data[2] + 3);
        for (int i = 0; i < length && i < 1000; i++) {
            block.buffer[i] = data[i + 4];
        }
        return block;
    }

    public short getShortAt7() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 7] & 0xff) << i * 8;
        }
        return value;
    }

    public void setByteAt0v27(byte value) {
        data[0] = value;
    }

    /**
     * Copies every byte toBytes returns, starting at 3. The record's own length sets how far the
     * write reaches.
     */
    public void setRecord37At3(ActionInfo record) {
        byte[] bytes = record.toBytes();
        for (int i = 0; i < bytes.length; i++) {
            data[i + 3] = bytes[i];
        }
    }

    public void setShortAt4v2(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 4] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public byte getByteAt0v4() {
        return data[0];
    }

    /** Returns the bytes whose length is stored at offset 16, or null if the length is out of range. */
    public byte[] getCountedBytesAt16() {
        // These are the same bytes getShortAt16 reads.
        short length = (short) ((data[17] & 0xff) << 8 | data[16] & 0xff);
        // The upper bound keeps the copy inside the array: the largest length, 1401, ends at index
        // 18 + 1400 = 1418, within 1420 bytes.
        if (length >= 0 && length < 1402) {
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                bytes[i] = data[i + 18];
            }
            return bytes;
        }
        return null;
    }

    public byte getByteAt2v25() {
        return data[2];
    }

    public short getShortAt0v38() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public int getIntAt3v3() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    public void setByteAt1v3(byte value) {
        data[1] = value;
    }

    public void setShortAt1v10(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public void setIntAt6(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 6] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * The count comes from bytes 4..5, low byte first, and is capped at 41. Items are 24 bytes
     * apart from 6; for example, item 2 starts at 54. Unread slots stay null.
     */
    public Pair[] getItem24List() {
        Pair[] items = new Pair[41];
        short count = (short) ((data[5] & 0xff) << 8 | data[4] & 0xff);
        for (int i = 0; i < count && i < 41; i++) {
            items[i] = new Pair();
            items[i].read(data, i * 24 + 6);
        }
        return items;
    }

    public short getShortAt16() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 16] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v39() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v26() {
        return data[2];
    }

    public short getShortAt0v40() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public void setIntAt2v4(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 2] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt0v28(byte value) {
        data[0] = value;
    }

    public void setShortAt10(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 10] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public short getShortAt2v5() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v41() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v27() {
        return data[2];
    }

    public byte getByteAt3v7() {
        return data[3];
    }

    /**
     * The count comes from bytes 7..8, the same bytes getShortAt7 returns as the warn index. It is
     * capped at 34, and items are chained from offset 9 using each parse's returned offset.
     */
    public ExtendedHeader[] getVarItemList() {
        short count = (short) ((data[8] & 0xff) << 8 | data[7] & 0xff);
        ExtendedHeader[] items = new ExtendedHeader[34];
        int offset = 9;
        for (int i = 0; i < count && i < 34; i++) {
            items[i] = new ExtendedHeader();
            offset = items[i].parse(data, offset);
        }
        return items;
    }

    public void setShortAt6v2(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 6] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * Copies all of toBytes from offset 3, after the sub-command byte and the id short at 1..2.
     */
    public void setRecord24At3(FramePacket record) {
        byte[] bytes = record.toBytes();
        for (int i = 0; i < bytes.length; i++) {
            data[i + 3] = bytes[i];
        }
    }

    public void setByteAt0v29(byte value) {
        data[0] = value;
    }

    public short getShortAt4v2() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 4] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v42() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Returns a new 20-byte copy of 5..24, ending just before the event time byte at 25.
     */
    public byte[] getBytesAt5v2() {
        byte[] bytes = new byte[20];
        for (int i = 0; i < 20; i++) {
            bytes[i] = data[i + 5];
        }
        return bytes;
    }

    /**
     * Same sizing as getRawBlockAt4. For NvRd replies, bytes 2 and 3 are the values getNvRdSum and
     * getNvRdIds return.
     */
    public FrameBuffer2 getRawBlockAt4v2() {
        FrameBuffer2 block = new FrameBuffer2();
        int length = (data[3] & 0xff) * (data[2] + 3);
        for (int i = 0; i < length && i < 1000; i++) {
            block.buffer[i] = data[i + 4];
        }
        return block;
    }

    /**
     * Same read at offset 3 as getBlock312At3; it serves the bind reply.
     */
    public SaveData getBlock312At3v2() {
        SaveData block = new SaveData();
        block.read(data, 3);
        return block;
    }

    public void setByteAt0v30(byte value) {
        data[0] = value;
    }

    public void setShortAt1v11(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public void setIntAt1v6(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 1] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public short getShortAt0v43() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public int getIntAt3v4() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt3v7() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v44() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v45() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Copies the first 354 bytes of toBytes into 1..354; toBytes must return at least that many.
     */
    public void setBlock354At1(AvCp block) {
        byte[] bytes = block.toBytes();
        for (int i = 0; i < 354; i++) {
            data[i + 1] = bytes[i];
        }
    }

    public void setByteAt0v31(byte value) {
        data[0] = value;
    }

    public void setIntAt55v2(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 55] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public short getShortAt0v46() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v47() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt25() {
        return data[25];
    }

    public byte getByteAt0v5() {
        return data[0];
    }

    public byte getByteAt2v28() {
        return data[2];
    }

    public void setByteAt0v32(byte value) {
        data[0] = value;
    }

    public void setEntry24At3(CardGwData entry) {
        byte[] bytes = entry.toBytes();
        for (int i = 0; i < bytes.length; i++) {
            data[i + 3] = bytes[i];
        }
    }

    public void setBytesAt5v2(byte[] bytes) {
        for (int i = 0; i < bytes.length && i < 30; i++) {
            data[i + 5] = bytes[i];
        }
    }

    public short getShortAt0v48() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v29() {
        return data[2];
    }

    /**
     * Bytes 26..29; the event value follows the time byte at 25.
     */
    public int getIntAt26() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 26] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt1() {
        return data[1];
    }

    public short getShortAt10v2() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 10] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Copies the first 312 bytes of toBytes into 1..312, after the table flag at 0.
     */
    public void setBlock312At1(SaveData block) {
        byte[] bytes = block.toBytes();
        for (int i = 0; i < 312; i++) {
            data[i + 1] = bytes[i];
        }
    }

    public void setShortAt1v12(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public void setBytesAt35v2(byte[] bytes) {
        for (int i = 0; i < bytes.length && i < 20; i++) {
            data[i + 35] = bytes[i];
        }
    }

    public short getShortAt3v8() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt3v8() {
        return data[3];
    }

    /**
     * Bytes 30..33; the event reply ends here.
     */
    public int getIntAt30() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 30] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Sized like getRawBlockAt4 but from byte 1 (count) and byte 0 (item size minus 3), with the
     * copy starting at 2. For example, byte 0 = 1 and byte 1 = 6 copy 24 bytes. Those two bytes
     * are also what getNvUpId and getNvUpStatus return.
     */
    public FrameBuffer2 getRawBlockAt2() {
        FrameBuffer2 block = new FrameBuffer2();
        int length = (data[1] & 0xff) * (data[0] + 3);
        for (int i = 0; i < length && i < 1000; i++) {
            block.buffer[i] = data[i + 2];
        }
        return block;
    }

    public short getShortAt0v49() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public void setByteAt0v33(byte value) {
        data[0] = value;
    }

    public void setByteAt0v34(byte value) {
        data[0] = value;
    }

    public void setIntAt1v7(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 1] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public short getShortAt0v50() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v51() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v52() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v53() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Bytes 2..9 use the long mask so the high four bytes keep their place; in the login reply
     * this is the cp id.
     */
    public long getLongAt2() {
        long value = 0L;
        for (int i = 0; i < 8; i++) {
            value |= (data[i + 2] & 0xffL) << i * 8;
        }
        return value;
    }

    /**
     * Copies 360 bytes of toBytes into 1..360; the record's av id goes next, at 361.
     */
    public void setBlock360At1(Record block) {
        byte[] bytes = block.toBytes();
        for (int i = 0; i < 360; i++) {
            data[i + 1] = bytes[i];
        }
    }

    public void setRecord46At3(LockPacket record) {
        byte[] bytes = record.toBytes();
        for (int i = 0; i < bytes.length; i++) {
            data[i + 3] = bytes[i];
        }
    }

    public void setByteAt0v35(byte value) {
        data[0] = value;
    }

    public byte getByteAt2v30() {
        return data[2];
    }

    public byte getByteAt2v31() {
        return data[2];
    }

    public byte getByteAt2v32() {
        return data[2];
    }

    public short getShortAt0v54() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public int getIntAt12v2() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 12] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Bytes 361..364, directly after the 360-byte block.
     */
    public void setIntAt361(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 361] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * Copies exactly 3 bytes into 3..5.
     */
    public void setBytesAt3(byte[] bytes) {
        for (int i = 0; i < 3; i++) {
            data[i + 3] = bytes[i];
        }
    }

    public void setShortAt3v7(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 3] = (byte) (value >> i * 8);
        }
    }

    /**
     * The count is the signed short at 3..4. Unlike the other list getters, the array length
     * equals the clamped count, so there are no null slots. Pair i is parsed from 5 + 4i, so 250
     * pairs end at 1004.
     */
    public ShortPair[] getShortPairList() {
        short count = getShortAt3v8();
        // clamp the stored count to what the buffer can hold
        if (count > 250) {
            count = 250;
        } else if (count < 0) {
            count = 0;
        }
        ShortPair[] pairs = new ShortPair[count];
        for (int i = 0; i < count; i++) {
            pairs[i] = new ShortPair();
            pairs[i].parse(data, i * 4 + 5);
        }
        return pairs;
    }

    public short getShortAt2v6() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v55() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public SaveData getBlock312At3v3() {
        SaveData block = new SaveData();
        block.read(data, 3);
        return block;
    }

    public short getShortAt16v2() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 16] & 0xff) << i * 8;
        }
        return value;
    }

    public void setByteAt0v36(byte value) {
        data[0] = value;
    }

    public void setShortAt1v13(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public void setShortAt1v14(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    /**
     * Reads first from 3..4 and second from 5..6. That is two bytes further on than
     * setShortPairAt1 writes them, because the reply puts a 2-byte result and a type byte first.
     */
    public ShortPair getShortPairAt3() {
        ShortPair pair = new ShortPair();
        for (int i = 0; i < 2; i++) {
            pair.first |= (data[i + 3] & 0xff) << i * 8;
        }
        for (int i = 0; i < 2; i++) {
            pair.second |= (data[i + 5] & 0xff) << i * 8;
        }
        return pair;
    }

    public short getShortAt0v56() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v33() {
        return data[2];
    }

    public short getShortAt0v57() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v58() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Copies 1020 bytes of toBytes into 1..1020.
     */
    public void setBlock1020At1(NvPara block) {
        byte[] bytes = block.toBytes();
        for (int i = 0; i < 1020; i++) {
            data[i + 1] = bytes[i];
        }
    }

    public void setByteAt0v37(byte value) {
        data[0] = value;
    }

    public void setByteAt0v38(byte value) {
        data[0] = value;
    }

    public short getShortAt0v59() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * The count comes from bytes 2..3, the same bytes getShortAt2v8 returns as the gateway wip
     * count. There are 58 slots of 17 bytes from 4; for example, record 1 starts at 21.
     */
    public AddressInfo[] getRecord17List() {
        AddressInfo[] records = new AddressInfo[58];
        short count = (short) ((data[3] & 0xff) << 8 | data[2] & 0xff);
        for (int i = 0; i < count && i < 58; i++) {
            records[i] = new AddressInfo();
            records[i].parse(data, i * 17 + 4);
        }
        return records;
    }

    /**
     * Returns a new 9-byte copy of 3..11.
     */
    public byte[] getBytesAt3() {
        byte[] bytes = new byte[9];
        for (int i = 0; i < 9; i++) {
            bytes[i] = data[i + 3];
        }
        return bytes;
    }

    public byte getByteAt2v34() {
        return data[2];
    }

    public short getShortAt0v60() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public void setByteAt0v39(byte value) {
        data[0] = value;
    }

    public void setShortAt1v15(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    /**
     * Bytes 7..14, after the short id part at 5..6.
     */
    public void setLongAt7(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 7] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public byte getByteAt2v35() {
        return data[2];
    }

    public short getShortAt2v7() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt8v4() {
        return data[8];
    }

    public byte getByteAt8v5() {
        return data[8];
    }

    public void setShortAt7(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 7] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * Bytes 166..167, right after the 165-byte record at 1..165.
     */
    public void setShortAt166(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 166] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt3(byte value) {
        data[3] = value;
    }

    public void setShortAt0v13(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public short getShortAt2v8() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v61() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt5v5() {
        return data[5];
    }

    public byte getByteAt5v6() {
        return data[5];
    }

    /** Writes the low two bytes of the value at offset 17. */
    public void setInt16At17(int value) {
        // The high 16 bits are dropped: 0x12345 writes 0x45 then 0x23.
        for (int i = 0; i < 2; i++) {
            data[i + 17] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * Copies 165 bytes of toBytes into 1..165; the record count goes after them, at 166.
     */
    public void setBlock165At1(DeviceRecord block) {
        byte[] bytes = block.toBytes();
        for (int i = 0; i < 165; i++) {
            data[i + 1] = bytes[i];
        }
    }

    public void setByteAt0v40(byte value) {
        data[0] = value;
    }

    public void setShortAt0v14(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public short getShortAt0v62() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v63() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt6v4() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 6] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt6v5() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 6] & 0xff) << i * 8;
        }
        return value;
    }

    public void setIntAt1v8(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 1] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setByteAt0v41(byte value) {
        data[0] = value;
    }

    /**
     * Copies exactly 9 bytes into 4..12, after the flag byte at 3.
     */
    public void setBytesAt4(byte[] bytes) {
        for (int i = 0; i < 9; i++) {
            data[i + 4] = bytes[i];
        }
    }

    public void setShortAt0v15(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * The count comes from bytes 2..3, capped at 83, and elements are chained from 4. Byte 2 is
     * also what getDataVersionFlag returns.
     */
    public ApName[] getVarElementList() {
        ApName[] elements = new ApName[83];
        short count = (short) ((data[3] & 0xff) << 8 | data[2] & 0xff);
        int offset = 4;
        for (int i = 0; i < count && i < 83; i++) {
            elements[i] = new ApName();
            offset = elements[i].parse(data, offset);
        }
        return elements;
    }

    public byte getByteAt8v6() {
        return data[8];
    }

    public short getShortAt3v9() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt3v10() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 3] & 0xff) << i * 8;
        }
        return value;
    }

    /**
     * Bytes 9..16, between the count short at 7..8 and the value at 17..18.
     */
    public void setLongAt9(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 9] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    /**
     * Writes exactly 20 bytes, 38..57, zero-filling past the input. For example, an 8-byte input
     * leaves 46..57 zero.
     */
    public void setPaddedBytesAt38(byte[] bytes) {
        for (int i = 0; i < 20; i++) {
            if (i < bytes.length) {
                data[i + 38] = bytes[i];
            } else {
                data[i + 38] = 0;
            }
        }
    }

    /**
     * The target offset 3 + 9 = 12 sits right after the 9-byte field at 3..11. This copies at most
     * 9 bytes into 12..20 and does not zero-fill.
     */
    public void setBytesAt12(byte[] bytes) {
        for (int i = 0; i < bytes.length && i < 9; i++) {
            data[i + 3 + 9] = bytes[i];
        }
    }

    public void setIntAt8v2(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 8] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public byte getByteAt3v9() {
        return data[3];
    }

    public int getIntAt2v6() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 2] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v64() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v65() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public void setShortAt5v3(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 5] = (byte) (value >> i * 8 & 0xff);
        }
    }

    /**
     * Writes exactly 20 bytes, 58..77, zero-filled like the two password fields before it.
     */
    public void setPaddedBytesAt58(byte[] bytes) {
        for (int i = 0; i < 20; i++) {
            if (i < bytes.length) {
                data[i + 58] = bytes[i];
            } else {
                data[i + 58] = 0;
            }
        }
    }

    /**
     * Copies at most 9 bytes into 3..11 and does not zero-fill.
     */
    public void setBytesAt3v2(byte[] bytes) {
        for (int i = 0; i < bytes.length && i < 9; i++) {
            data[i + 3] = bytes[i];
        }
    }

    public void setLongAt0v2(long value) {
        for (int i = 0; i < 8; i++) {
            data[i] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    /**
     * The count is byte 3 (0..255), capped at 10, and nodes are chained from 4. Byte 3 is also
     * what getBasicId returns.
     */
    public ConfigFrame[] getVarNodeList() {
        ConfigFrame[] nodes = new ConfigFrame[10];
        int offset = 4;
        for (int i = 0; i < (data[3] & 0xff) && i < 10; i++) {
            nodes[i] = new ConfigFrame();
            offset = nodes[i].parse(data, offset);
        }
        return nodes;
    }

    public short getShortAt6v6() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 6] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt2v36() {
        return data[2];
    }

    public byte getByteAt2v37() {
        return data[2];
    }

    public void setByteAt0v42(byte value) {
        data[0] = value;
    }

    public void setLongAt0v3(long value) {
        for (int i = 0; i < 8; i++) {
            data[i] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public void setShortAt1v16(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public void setIntAt0v7(int value) {
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    // The payload fields by the names CommProtocol uses; each reads or writes the bytes of its
    // offset-named twin above. Request fields first.
    public void setTmWipGwId(int value) { setIntAt0(value); }
    /**
     * TmWip request: the gateway id fills 0..3 and the sn sum fills 4..5.
     */
    public void setTmWipSnSum(short value) { setShortAt4(value); }
    /**
     * WrSvr request: license byte 0, gateway id 1..4, cp id 5..12, write-ack key 13..16, ack key
     * 17..18.
     */
    public void setWrSvrLicCode(byte value) { setByteAt0(value); }
    public void setWrSvrGwId(int value) { setIntAt1(value); }
    public void setWrSvrCpId(long value) { setLongAt5(value); }
    public void setWrSvrWrAckKey(int value) { setIntAt13(value); }
    public void setWrSvrAckKey(short value) { setShortAt17(value); }
    /**
     * A 2-byte result at 0..1 is the whole RpWrSvr payload.
     */
    public void setRpWrSvrResult(short value) { setShortAt0(value); }
    /**
     * Bind request: license byte 0, cp id 1..8, gateway mac 9..12, sn sum 13..14.
     */
    public void setBindLicCode(byte value) { setByteAt0v2(value); }
    public void setBindCpId(long value) { setLongAt1(value); }
    public void setBindGwMac(int value) { setIntAt9(value); }
    public void setBindSnSum(short value) { setShortAt13(value); }
    /**
     * BindRead request: type int 0..3, cp id 4..11, info 12..19.
     */
    public void setBindReadType(int value) { setIntAt0v2(value); }
    public void setBindReadCpId(long value) { setLongAt4(value); }
    public void setBindReadInfo(long value) { setLongAt12(value); }
    /**
     * BindState request: type byte 0, then the id int at 1..4.
     */
    public void setBindStateType(byte value) { setByteAt0v3(value); }
    public void setBindStateId(int value) { setIntAt1v2(value); }
    /**
     * ShareReq: gateway mac 0..3, cp id 4..11. Share: code long 0..7, gateway mac 8..11.
     */
    public void setShareReqGwMac(int value) { setIntAt0v3(value); }
    public void setShareReqCpId(long value) { setLongAt4v2(value); }
    public void setShareCode(long value) { setLongAt0(value); }
    public void setShareGwMac(int value) { setIntAt8(value); }
    /**
     * Register request: key 0, source id 1..4, sid up to 30 bytes at 5..34, phone up to 20 at
     * 35..54, user cp 55..58. Sid and phone are not zero-filled.
     */
    public void setRegisterKey(byte value) { setByteAt0v4(value); }
    public void setRegisterSourceId(int value) { setIntAt1v3(value); }
    public void setRegisterSid(byte[] bytes) { setBytesAt5(bytes); }
    public void setRegisterPhone(byte[] bytes) { setBytesAt35(bytes); }
    public void setRegisterUserCp(int value) { setIntAt55(value); }
    /**
     * Reset uses the same layout as Register.
     */
    public void setResetKey(byte value) { setByteAt0v5(value); }
    public void setResetSourceId(int value) { setIntAt1v4(value); }
    public void setResetSid(byte[] bytes) { setBytesAt5v2(bytes); }
    public void setResetPhone(byte[] bytes) { setBytesAt35v2(bytes); }
    public void setResetUserCp(int value) { setIntAt55v2(value); }
    /**
     * Login request: key 0, sid exactly 30 bytes at 1..30, phone exactly 20 at 31..50. Shorter
     * arrays throw.
     */
    public void setLoginKey(byte value) { setByteAt0v6(value); }
    public void setLoginSid(byte[] bytes) { setBytesAt1(bytes); }
    public void setLoginPhone(byte[] bytes) { setBytesAt31(bytes); }
    /**
     * Cancel uses the Login layout and has the same exact-length arrays.
     */
    public void setCancelKey(byte value) { setByteAt0v7(value); }
    public void setCancelSid(byte[] bytes) { setBytesAt1v2(bytes); }
    public void setCancelPhone(byte[] bytes) { setBytesAt31v2(bytes); }
    /**
     * Password change: cp id 0..7, old 8..37, new 38..57, encrypt data 58..77. The three byte
     * fields are zero-padded.
     */
    public void setPassCpId(long value) { setLongAt0v2(value); }
    public void setOldPass(byte[] bytes) { setPaddedBytesAt8(bytes); }
    public void setNewPass(byte[] bytes) { setPaddedBytesAt38(bytes); }
    public void setPassEncryptData(byte[] bytes) { setPaddedBytesAt58(bytes); }
    /**
     * CheckCode request: key 0, destination 1, source id 2..5, sid exactly 30 bytes at 6..35.
     */
    public void setCheckCodeKey(byte value) { setByteAt0v8(value); }
    public void setCheckCodeDst(byte value) { setByteAt1(value); }
    public void setCheckCodeSourceId(int value) { setIntAt2(value); }
    public void setCheckCodeSid(byte[] bytes) { setBytesAt6v2(bytes); }
    /**
     * RdNv request: type 0, id parts at 1..4 and 5..6.
     */
    public void setRdNvType(byte value) { setByteAt0v9(value); }
    public void setRdNvId0(int value) { setIntAt1v5(value); }
    public void setRdNvId1(short value) { setShortAt5(value); }
    /**
     * RdNvPara adds the cp id at 7..14 to the RdNv layout.
     */
    public void setRdNvParaType(byte value) { setByteAt0v10(value); }
    public void setRdNvParaId0(int value) { setIntAt1v6(value); }
    public void setRdNvParaId1(short value) { setShortAt5v2(value); }
    public void setRdNvParaCpId(long value) { setLongAt7(value); }
    /**
     * GeneraPara request: type 0, id 1..4, index 5..6, count 7..8, cp id 9..16, value's low 16
     * bits at 17..18.
     */
    public void setGeneraParaType(byte value) { setByteAt0v11(value); }
    public void setGeneraParaId(int value) { setIntAt1v7(value); }
    public void setGeneraParaIndex(short value) { setShortAt5v3(value); }
    public void setGeneraParaCount(short value) { setShortAt7(value); }
    public void setGeneraParaCpId(long value) { setLongAt9(value); }
    public void setGeneraParaValue(int value) { setInt16At17(value); }
    /**
     * NvUp id short 0..1; the basic request is just its type byte at 0.
     */
    public void setNvUpId(short value) { setShortAt0v2(value); }
    public void setBasicType(byte value) { setByteAt0v12(value); }
    /**
     * Misc request: opcode 0, type 1, nv id 2..5, port 6..7.
     */
    public void setMiscOpcode(byte value) { setByteAt0v13(value); }
    public void setMiscType(byte value) { setByteAt1v2(value); }
    public void setMiscNvId(int value) { setIntAt2v2(value); }
    public void setMiscPort(short value) { setShortAt6(value); }
    /**
     * Flag request: type byte 0, flag byte 1.
     */
    public void setFlagType(byte value) { setByteAt0v14(value); }
    public void setFlag(byte value) { setByteAt1v3(value); }
    /**
     * AliLevel request: level 0, nv id 1..2, reserved 3..4.
     */
    public void setAliLevel(byte value) { setByteAt0v15(value); }
    public void setAliLevelNvId(short value) { setShortAt1(value); }
    public void setAliLevelReserved(short value) { setShortAt3(value); }
    /**
     * Link request: first id 0..3, first count 4..5, second id 6..9, second count 10..11.
     */
    public void setLinkFirstId(int value) { setIntAt0v4(value); }
    public void setLinkFirstNum(short value) { setShortAt4v2(value); }
    public void setLinkSecondId(int value) { setIntAt6(value); }
    public void setLinkSecondNum(short value) { setShortAt10(value); }
    /**
     * Av request: id 0, key 1..8, action 9.
     */
    public void setAvId(byte value) { setByteAt0v16(value); }
    public void setAvKey(long value) { setLongAt1v2(value); }
    public void setAvAction(byte value) { setByteAt9(value); }
    /**
     * AvCp request: cp id byte 0, block 1..354.
     */
    public void setAvCpId(byte value) { setByteAt0v17(value); }
    public void setAvCp(AvCp block) { setBlock354At1(block); }
    /**
     * Mcmd request: id 0, key 1..8, action 9, av id 10..13.
     */
    public void setMcmdId(byte value) { setByteAt0v18(value); }
    public void setMcmdKey(long value) { setLongAt1v3(value); }
    public void setMcmdAction(byte value) { setByteAt9v2(value); }
    public void setMcmdAvId(int value) { setIntAt10(value); }
    /**
     * Mcmd record request: record id 0, record 1..360, av id 361..364.
     */
    public void setMcmdRecId(byte value) { setByteAt0v19(value); }
    public void setMcmdRecord(Record block) { setBlock360At1(block); }
    public void setMcmdRecAvId(int value) { setIntAt361(value); }
    public void setSensorIndex(short value) { setShortAt0v3(value); }
    /**
     * Gateway table request: flag byte 0, save data 1..312.
     */
    public void setGwTableFlag(byte value) { setByteAt0v20(value); }
    public void setGwData(SaveData block) { setBlock312At1(block); }
    /**
     * Nv request: index 0, device record 1..165, record count 166..167.
     */
    public void setNvIndex(byte value) { setByteAt0v21(value); }
    public void setNvRecord(DeviceRecord block) { setBlock165At1(block); }
    public void setNvRecNum(short value) { setShortAt166(value); }
    /**
     * NvPara request: index byte 0, block 1..1020.
     */
    public void setNvParaIndex(byte value) { setByteAt0v22(value); }
    public void setNvPara(NvPara block) { setBlock1020At1(block); }
    /**
     * AliAlias: sub-command 0, count 1..2. setWindow writes these same three bytes in one call.
     */
    public void setAliAliasSubCmd(byte value) { setByteAt0v23(value); }
    public void setAliAliasNum(short value) { setShortAt1v2(value); }
    public void setWindow(byte first, short second) { setByteAt0AndShortAt1(first, second); }
    /**
     * Code, group, slot, mask, command and range requests share one shape: sub-command byte 0, a
     * short at 1..2, and often a second short at 3..4.
     */
    public void setAliCodeSubCmd(byte value) { setByteAt0v24(value); }
    public void setAliCodeId(short value) { setShortAt1v3(value); }
    public void setAliCode(short value) { setShortAt3v2(value); }
    public void setAliGroupSubCmd(byte value) { setByteAt0v25(value); }
    public void setAliGroup(short value) { setShortAt1v4(value); }
    public void setAliGroupId(short value) { setShortAt3v3(value); }
    public void setAliSlotSubCmd(byte value) { setByteAt0v26(value); }
    public void setAliSlot(short value) { setShortAt1v5(value); }
    public void setAliSlotId(short value) { setShortAt3v4(value); }
    public void setMaskSubCmd(byte value) { setByteAt0v27(value); }
    public void setMaskStatus(short value) { setShortAt1v6(value); }
    public void setMask(short value) { setShortAt3v5(value); }
    public void setAliCmdInfo(byte value) { setByteAt0v28(value); }
    public void setAliCmd(short value) { setShortAt1v7(value); }
    /**
     * AliNum request: sub-command 0, shorts at 1..2 and 3..4, flag 5, exactly 9 data bytes at
     * 6..14.
     */
    public void setAliNumSubCmd(byte value) { setByteAt0v29(value); }
    public void setAliNumFirst(short value) { setShortAt1v8(value); }
    public void setAliNumSecond(short value) { setShortAt3v6(value); }
    public void setAliNumFlag(byte value) { setByteAt5(value); }
    public void setAliNumData(byte[] bytes) { setBytesAt6(bytes); }
    public void setAliRangeSubCmd(byte value) { setByteAt0v30(value); }
    public void setAliRangeStart(short value) { setShortAt1v9(value); }
    public void setAliRangeEnd(short value) { setShortAt3v7(value); }
    /**
     * AliData request: sub-command 0, id 1..2, exactly 3 bytes at 3..5.
     */
    public void setAliDataSubCmd(byte value) { setByteAt0v31(value); }
    public void setAliDataId(short value) { setShortAt1v10(value); }
    public void setAliData(byte[] bytes) { setBytesAt3(bytes); }
    /**
     * AliBytes request: sub-command 0, id 1..2, flag 3, exactly 9 bytes at 4..12.
     */
    public void setAliBytesSubCmd(byte value) { setByteAt0v32(value); }
    public void setAliBytesId(short value) { setShortAt1v11(value); }
    public void setAliBytesFlag(byte value) { setByteAt3(value); }
    public void setAliBytes(byte[] bytes) { setBytesAt4(bytes); }
    /**
     * AliPair request: sub-command 0, id 1..2, first part up to 9 bytes at 3..11, second part up
     * to 9 at 12..20.
     */
    public void setAliPairSubCmd(byte value) { setByteAt0v33(value); }
    public void setAliPairId(short value) { setShortAt1v12(value); }
    public void setAliPairFirst(byte[] bytes) { setBytesAt3v2(bytes); }
    public void setAliPairSecond(byte[] bytes) { setBytesAt12(bytes); }
    /**
     * User, key, code and rule record requests use sub-command 0 and id 1..2, then copy the whole
     * record from 3.
     */
    public void setUserRecordSubCmd(byte value) { setByteAt0v34(value); }
    public void setUserRecordId(short value) { setShortAt1v13(value); }
    public void setUserRecord(ActionInfo record) { setRecord37At3(record); }
    public void setKeyRecordSubCmd(byte value) { setByteAt0v35(value); }
    public void setKeyRecordId(short value) { setShortAt1v14(value); }
    public void setKeyRecord(FramePacket record) { setRecord24At3(record); }
    public void setCodeRecordSubCmd(byte value) { setByteAt0v36(value); }
    public void setCodeRecordId(short value) { setShortAt1v15(value); }
    public void setCodeRecord(CardGwData entry) { setEntry24At3(entry); }
    public void setRuleRecordSubCmd(byte value) { setByteAt0v37(value); }
    public void setRuleRecordId(short value) { setShortAt1v16(value); }
    public void setRuleRecord(LockPacket record) { setRecord46At3(record); }
    /**
     * Key request: type byte 0, then the pair at 1..4.
     */
    public void setKeyType(byte value) { setByteAt0v38(value); }
    public void setKey(ShortPair pair) { setShortPairAt1(pair); }
    public void setWarnNvId(short value) { setShortAt0v4(value); }
    /**
     * Gateway code request: type 0, code 1..4.
     */
    public void setGwCodeType(byte value) { setByteAt0v39(value); }
    public void setGwCode(int value) { setIntAt1v8(value); }
    /**
     * Channel request: count 0..1, then up to 1002 bytes from the source at 2.
     */
    public void setChannelCount(short value) { setShortAt0v5(value); }
    public void setChannelData(DataBuffer source, short length) { setBytesFromSourceAt2(source, length); }
    /**
     * Learn request: id 0..1, index 2..3, cp id 4..11, code type 12..13. The learn result goes
     * alone at 0..1.
     */
    public void setLearnId(short value) { setShortAt0v6(value); }
    public void setLearnIndex(short value) { setShortAt2(value); }
    public void setLearnCpId(long value) { setLongAt4v3(value); }
    public void setLearnCodeType(short value) { setShortAt12(value); }
    public void setLearnResult(short value) { setShortAt0v7(value); }
    /**
     * Airkiss request: type byte 0, config 1..103.
     */
    public void setAirkissType(byte value) { setByteAt0v40(value); }
    public void setAirkissConfig(AirkissConfig block) { setBlock103At1(block); }
    /**
     * Each fetch request starts with a 2-byte type; the cp id long follows at 2..9, or an int id
     * at 2..5.
     */
    public void setGwCpFetchType(short value) { setShortAt0v8(value); }
    public void setGwCpFetchCpId(long value) { setLongAt2(value); }
    public void setMcmdFetchType(short value) { setShortAt0v9(value); }
    public void setMcmdFetchCpId(long value) { setLongAt2v2(value); }
    public void setNvCpFetchType(short value) { setShortAt0v10(value); }
    public void setNvCpFetchId(int value) { setIntAt2v3(value); }
    public void setNvParaFetchType(short value) { setShortAt0v11(value); }
    public void setNvParaFetchId(int value) { setIntAt2v4(value); }
    /**
     * The NvPara fetch index sits at 6..7, after the int id at 2..5.
     */
    public void setNvParaFetchIndex(short value) { setShortAt6v2(value); }
    public void setXxFetchType(short value) { setShortAt0v12(value); }
    public void setAvCpFetchType(short value) { setShortAt0v13(value); }
    public void setAvCpFetchCpId(long value) { setLongAt2v3(value); }
    /**
     * The fetch reach and the new nv id table are each a single int at 0..3.
     */
    public void setFetchReach(int value) { setIntAt0v5(value); }
    public void setNewNvIdTable(int value) { setIntAt0v6(value); }
    /**
     * NvDn request: id 0..1, data long 2..9, status byte 10.
     */
    public void setNvDnId(short value) { setShortAt0v14(value); }
    public void setNvDnData(long value) { setLongAt2v4(value); }
    public void setNvDnStatus(byte value) { setByteAt10(value); }
    /**
     * NvRd request: count byte 0, then up to 250 ids from 1. The count is not derived from the
     * array.
     */
    public void setNvRdSum(byte value) { setByteAt0v41(value); }
    public void setNvRdIds(short[] values) { setShortArrayAt1(values); }
    /**
     * License request: cp id 0..7, from-cp byte 8, exactly 6 key bytes at 9..14.
     */
    public void setLicCpId(long value) { setLongAt0v3(value); }
    public void setLicFromCp(byte value) { setByteAt8(value); }
    public void setLicKey(byte[] bytes) { setBytesAt9(bytes); }
    /**
     * GatewayWip request: count 0..1, up to 58 ids from 2. The count is written separately from
     * the array.
     */
    public void setGwWipCount(short value) { setShortAt0v15(value); }
    public void setGwWipIds(int[] values) { setIntArrayAt2(values); }
    /**
     * Fetch request: gateway id 0..3, order type 4..7, start 8..11, sn sum 12..13.
     */
    public void setFetchGwId(int value) { setIntAt0v7(value); }
    public void setFetchOrderType(int value) { setIntAt4(value); }
    public void setFetchStart(int value) { setIntAt8v2(value); }
    public void setFetchSnSum(short value) { setShortAt12v2(value); }
    public void setDataVersionFlag(byte value) { setByteAt0v42(value); }

    // Reply fields: a reply to a request starts with its result, a short at 0.
    public short getLicResult() { return getShortAt0(); }
    /**
     * License reply: code 2..3, from-cp byte 4, status byte 5.
     */
    public short getLicCode() { return getShortAt2(); }
    public byte getLicFromCp() { return getByteAt4(); }
    public byte getLicStatus() { return getByteAt5(); }
    /**
     * Wifi reply: status byte 2, level byte 3.
     */
    public short getWifiResult() { return getShortAt0v2(); }
    public byte getWifiStatus() { return getByteAt2(); }
    public byte getWifiLevel() { return getByteAt3(); }
    /**
     * Av reply: the id byte follows the result.
     */
    public short getAvResult() { return getShortAt0v3(); }
    public byte getAvResultId() { return getByteAt2v2(); }
    public short getCommand73Data() { return getShortAt0v4(); }
    /**
     * WrSvr reply: gateway id int 2..5.
     */
    public short getWrSvrResult() { return getShortAt0v5(); }
    public int getWrSvrGwId() { return getIntAt2(); }
    public short getLinkResult() { return getShortAt0v6(); }
    /**
     * Gateway reply: flag byte 2, save data from 3.
     */
    public short getGwResult() { return getShortAt0v7(); }
    public byte getGwResultFlag() { return getByteAt2v3(); }
    public SaveData getGwResultData() { return getBlock312At3(); }
    /**
     * Nv reply: index byte 2, device record from 5.
     */
    public short getNvResult() { return getShortAt0v8(); }
    public byte getNvResultIndex() { return getByteAt2v4(); }
    public DeviceRecord getNvResultRecord() { return getBlock165At5(); }
    public short getCancelResult() { return getShortAt0v9(); }
    /**
     * Airkiss report reply: type byte 2, data int 3..6.
     */
    public short getAirkissReportResult() { return getShortAt0v10(); }
    public byte getAirkissReportType() { return getByteAt2v5(); }
    public int getAirkissReportData() { return getIntAt3(); }
    public short getChannelResult() { return getShortAt0v11(); }
    /**
     * LearnReady reply: code type short 2..3.
     */
    public short getLearnReadyResult() { return getShortAt0v12(); }
    public short getLearnReadyCodeType() { return getShortAt2v2(); }
    /**
     * NvDn reply: the flag (byte 2) and status (byte 3) also size the raw block read from 4.
     */
    public short getNvDnResult() { return getShortAt0v13(); }
    public byte getNvDnFlag() { return getByteAt2v6(); }
    public byte getNvDnStatus() { return getByteAt3v2(); }
    public FrameBuffer2 getNvDnData() { return getRawBlockAt4(); }
    /**
     * NvRd reply: the count (byte 2) and ids byte (3) likewise size the block read from 4.
     */
    public short getNvRdResult() { return getShortAt0v14(); }
    public byte getNvRdSum() { return getByteAt2v7(); }
    public byte getNvRdIds() { return getByteAt3v3(); }
    public FrameBuffer2 getNvRdData() { return getRawBlockAt4v2(); }
    /**
     * Warn reply: nv id byte 2, count int 3..6, index 7..8. The records' count is read from the
     * same bytes as the index, not from the count int.
     */
    public short getWarnResult() { return getShortAt0v15(); }
    public byte getWarnNvId() { return getByteAt2v8(); }
    public int getWarnCount() { return getIntAt3(); }
    public short getWarnIndex() { return getShortAt7(); }
    public ExtendedHeader[] getWarnRecords() { return getVarItemList(); }
    /**
     * Sensor reply: 32 index ints at 2..129, states long at 130..137.
     */
    public short getSensorResult() { return getShortAt0v16(); }
    public int[] getSensorIndex() { return getIntArrayAt2(); }
    public long getSensorStates() { return getLongAt130(); }
    public short getFirmwareResult() { return getShortAt0v17(); }
    public byte getKeyType() { return getByteAt2v9(); }
    /**
     * KeyList reply: type byte 2, count 3..4. getKeyList clamps that count to 0..250.
     */
    public short getKeyListResult() { return getShortAt0v18(); }
    public byte getKeyListType() { return getByteAt2v10(); }
    public short getKeyListCount() { return getShortAt3(); }
    public ShortPair[] getKeyList() { return getShortPairList(); }
    /**
     * Key reply: the pair is at 3..6.
     */
    public short getKeyResult() { return getShortAt0v19(); }
    public ShortPair getKey() { return getShortPairAt3(); }
    public byte getLockSubCmd() { return getByteAt2v11(); }
    /**
     * Event reply: sub-command 2, id 3..4, type 20 bytes 5..24, time 25, value 26..29, data
     * 30..33.
     */
    public short getEventResult() { return getShortAt0v20(); }
    public byte getEventSubCmd() { return getByteAt2v12(); }
    public short getEventId() { return getShortAt3v2(); }
    public byte[] getEventType() { return getBytesAt5v2(); }
    public byte getEventTime() { return getByteAt25(); }
    public int getEventValue() { return getIntAt26(); }
    public int getEventData() { return getIntAt30(); }
    public short getAliDataResult() { return getShortAt0v21(); }
    public byte getAliDataSubCmd() { return getByteAt2v13(); }
    public short getLockResult() { return getShortAt0v22(); }
    public short getLockStatusResult() { return getShortAt0v23(); }
    public byte getLockStatus() { return getByteAt2v11(); } // the card edit answered (4, 7, 10), as getLockSubCmd
    /**
     * LockRecord reply: sub-command 2, count 3..4, then one record parsed at 5.
     */
    public short getLockRecordResult() { return getShortAt0v24(); }
    public byte getLockRecordSubCmd() { return getByteAt2v14(); }
    public short getLockRecordCount() { return getShortAt3v3(); }
    public LockPacket getLockRecords() { return getRecord46At5(); }
    /**
     * Code list reply: sub-command 2, list id 3..4, start 5, count short 6..7, total byte 8. The
     * list size comes from the total byte, not the count short.
     */
    public short getAliCodeResult() { return getShortAt0v25(); }
    public byte getAliCodeSubCmd() { return getByteAt2v15(); }
    public short getAliCodeListId() { return getShortAt3v4(); }
    public byte getAliCodeStart() { return getByteAt5v2(); }
    public short getAliCodeCount() { return getShortAt6(); }
    public byte getAliCodeTotal() { return getByteAt8(); }
    public FramePacket[] getAliCodeList() { return getRecord24List(); }
    /**
     * The slot, group, mask and range list replies use the same layout; their element types differ
     * in slot size: 24, 46, 44 and 37 bytes.
     */
    public short getAliSlotResult() { return getShortAt0v26(); }
    public byte getAliSlotSubCmd() { return getByteAt2v16(); }
    public short getAliSlotListId() { return getShortAt3v5(); }
    public byte getAliSlotStart() { return getByteAt5v3(); }
    public short getAliSlotCount() { return getShortAt6v2(); }
    public byte getAliSlotTotal() { return getByteAt8v2(); }
    public CardGwData[] getAliSlotList() { return getEntry24List(); }
    public short getAliGroupResult() { return getShortAt0v27(); }
    public byte getAliGroupSubCmd() { return getByteAt2v17(); }
    public short getAliGroupListId() { return getShortAt3v6(); }
    public byte getAliGroupStart() { return getByteAt5v4(); }
    public short getAliGroupCount() { return getShortAt6v3(); }
    public byte getAliGroupTotal() { return getByteAt8v3(); }
    public LockPacket[] getAliGroupList() { return getRecord46List(); }
    public short getAliMaskResult() { return getShortAt0v28(); }
    public byte getAliMaskSubCmd() { return getByteAt2v18(); }
    public short getAliMaskListId() { return getShortAt3v7(); }
    public byte getAliMaskStart() { return getByteAt5v5(); }
    public short getAliMaskCount() { return getShortAt6v4(); }
    public byte getAliMaskTotal() { return getByteAt8v4(); }
    public Packet[] getAliMaskList() { return getRecord44List(); }
    public short getAliNumResult() { return getShortAt0v29(); }
    public byte getAliNumSubCmd() { return getByteAt2v19(); }
    /**
     * AliAlias reply: sub-command 2, then 9 bytes at 3..11.
     */
    public short getAliAliasResult() { return getShortAt0v30(); }
    public byte getAliAliasSubCmd() { return getByteAt2v20(); }
    public byte[] getAliAliasNum() { return getBytesAt3(); }
    public short getAliRangeResult() { return getShortAt0v31(); }
    public byte getAliRangeSubCmd() { return getByteAt2v21(); }
    public short getAliRangeListId() { return getShortAt3v8(); }
    public byte getAliRangeStart() { return getByteAt5v6(); }
    public short getAliRangeCount() { return getShortAt6v5(); }
    public byte getAliRangeTotal() { return getByteAt8v5(); }
    public ActionInfo[] getAliRangeList() { return getRecord37List(); }
    public short getAliPairResult() { return getShortAt0v32(); }
    public byte getAliPairSubCmd() { return getByteAt2v22(); }
    public short getAliBytesResult() { return getShortAt0v33(); }
    public byte getAliBytesSubCmd() { return getByteAt2v23(); }
    /**
     * LockNotice reply: sub-command 2, id 3..4, two data bytes 5..6.
     */
    public short getLockNoticeResult() { return getShortAt0v34(); }
    public byte getLockNoticeSubCmd() { return getByteAt2v24(); }
    public short getLockNoticeId() { return getShortAt3v9(); }
    public byte[] getLockNoticeData() { return getBytesAt5(); }
    public short getAliLevelResult() { return getShortAt0v35(); }
    public byte getAliLevelValue() { return getByteAt2v25(); }
    public byte getNvParaSubCmd() { return getByteAt2v26(); }
    /**
     * Genera reply: id byte 2, content from 3. The NvPara reply reads its block from 3 as well.
     */
    public short getGeneraResult() { return getShortAt0v36(); }
    public byte getGeneraId() { return getByteAt2v27(); }
    public NvPara getGeneraContent() { return getBlock1020At3(); }
    public short getNvParaResult() { return getShortAt0v37(); }
    public NvPara getNvParaData() { return getBlock1020At3v2(); }
    public short getNewNvIdResult() { return getShortAt0v38(); }
    public byte getNewNvId() { return getByteAt2v28(); }
    /**
     * FetchReady reply: type 2..3, cp id 4..7, count 8..11, id 12..15, index 16..17. Its data
     * length is those same index bytes, with the data from 18.
     */
    public short getFetchReadyResult() { return getShortAt0v39(); }
    public short getFetchReadyType() { return getShortAt2v3(); }
    public int getFetchReadyCpId() { return getIntAt4(); }
    public int getFetchReadyCount() { return getIntAt8(); }
    public int getFetchReadyId() { return getIntAt12(); }
    public short getFetchReadyIndex() { return getShortAt16(); }
    public byte[] getFetchReadyData() { return getCountedBytesAt16(); }
    /**
     * FetchData reply: gateway id 2..5, order 6..9, start 10..13, count 14..15, list from 16.
     */
    public short getFetchDataResult() { return getShortAt0v40(); }
    public int getFetchDataGwId() { return getIntAt2v2(); }
    public int getFetchDataOrder() { return getIntAt6(); }
    public int getFetchDataStart() { return getIntAt10(); }
    public short getFetchDataCount() { return getShortAt14(); }
    public byte[] getFetchDataList() { return getCountedBytesAt14(); }
    public short getFetchCompleteResult() { return getShortAt0v41(); }
    public int getFetchCompleteReach() { return getIntAt2v3(); }
    /**
     * Command18 reply: id 2..3, count 4..5, 24-byte items from 6.
     */
    public short getCommand18Result() { return getShortAt0v42(); }
    public short getCommand18Id() { return getShortAt2v4(); }
    public short getCommand18Count() { return getShortAt4(); }
    public Pair[] getCommand18Data() { return getItem24List(); }
    /**
     * Command19 reply: same header, with variable-length entries chained from 6.
     */
    public short getCommand19Result() { return getShortAt0v43(); }
    public short getCommand19Id() { return getShortAt2v5(); }
    public short getCommand19Count() { return getShortAt4v2(); }
    public ChNvItem[] getCommand19Data() { return getVarEntryList(); }
    /**
     * DataVersion reply: flag byte 2, which is also the low byte of the element count at 2..3.
     */
    public short getDataVersionResult() { return getShortAt0v44(); }
    public byte getDataVersionFlag() { return getByteAt2v29(); }
    public ApName[] getDataVersion() { return getVarElementList(); }
    public short getShareReqResult() { return getShortAt0v45(); }
    public int getShareReqCode() { return getIntAt2v4(); }
    /**
     * ShareBind reply: gateway id byte 2, save data from 3.
     */
    public short getShareBindResult() { return getShortAt0v46(); }
    public byte getShareBindGwId() { return getByteAt2(); }
    public SaveData getShareBindInfo() { return getBlock312At3v3(); }
    public short getMcmdResult() { return getShortAt0v47(); }
    public byte getMcmdResultId() { return getByteAt2v30(); }
    public short getChangePassResult() { return getShortAt0v48(); }
    public short getBindReadResult() { return getShortAt0v49(); }
    public byte getBasicType() { return getByteAt2v31(); }
    /**
     * Basic reply: getBasicType and getBasicSubCmd both read byte 2. The id byte 3 is also the
     * node count.
     */
    public short getBasicResult() { return getShortAt0v50(); }
    public byte getBasicSubCmd() { return getByteAt2v32(); }
    public byte getBasicId() { return getByteAt3v5(); }
    public ConfigFrame[] getBasicData() { return getVarNodeList(); }
    public short getBasicListResult() { return getShortAt0v51(); }
    public byte getBasicList() { return getByteAt3v4(); }
    public byte getMiscType() { return getByteAt2v33(); }
    /**
     * Flag reply: sub-command 2, value 3, id byte 4, which also counts the records from 5.
     */
    public short getFlagResult() { return getShortAt0v52(); }
    public byte getFlagSubCmd() { return getByteAt2v34(); }
    public byte getFlagValue() { return getByteAt3v6(); }
    public byte getFlagId() { return getByteAt4v2(); }
    public AliasNvInfo[] getFlagData() { return getVarRecordList(); }
    public short getMiscResult() { return getShortAt0v53(); }
    /**
     * TmWip reply: gateway id 2..5, sn sum 6..7, data byte 8.
     */
    public short getTmWipResult() { return getShortAt0v54(); }
    public int getTmWipGwId() { return getIntAt2v5(); }
    public short getTmWipSnSum() { return getShortAt6v6(); }
    public byte getTmWipData() { return getByteAt8v6(); }
    /**
     * GatewayWip reply: count 2..3, the same bytes getRecord17List uses, with records from 4.
     */
    public short getGwWipResult() { return getShortAt0v55(); }
    public short getGwWipCount() { return getShortAt2v8(); }
    public AddressInfo[] getGwWipData() { return getRecord17List(); }
    public short getRegisterResult() { return getShortAt0v56(); }
    /**
     * Login reply: cp id 2..9, cp 10..11, sid 12..15, data 16..17.
     */
    public short getLoginResult() { return getShortAt0v57(); }
    public long getLoginCpId() { return getLongAt2(); }
    public short getLoginCp() { return getShortAt10(); }
    public int getLoginSid() { return getIntAt12v2(); }
    public short getLoginData() { return getShortAt16v2(); }
    public short getLogoutResult() { return getShortAt0v58(); }
    public byte getBindType() { return getByteAt2v35(); }
    /**
     * BindState reply: the id byte 3 widens with its sign, so 0xFF becomes -1. The count is at
     * 4..5, with 22-byte records from 6.
     */
    public short getBindStateResult() { return getShortAt0v59(); }
    public short getBindStateId() { return getByteAt3(); }
    public short getBindStateCount() { return getShortAt4(); }
    public Header[] getBindStateData() { return getRecord22List(); }
    public short getBindResult() { return getShortAt0v60(); }
    public SaveData getBindData() { return getBlock312At3v2(); }
    /**
     * CheckCode reply: destination byte 2, code int 3..6.
     */
    public short getCheckCodeResult() { return getShortAt0v61(); }
    public byte getCheckCodeDst() { return getByteAt2v36(); }
    public int getCheckCode() { return getIntAt3v4(); }
    public short getResetResult() { return getShortAt0v62(); }
    /**
     * Airkiss reply: type byte 2, data int 3..6.
     */
    public short getAirkissResult() { return getShortAt0v63(); }
    public byte getAirkissType() { return getByteAt2v37(); }
    public int getAirkissData() { return getIntAt3v2(); }
    /**
     * Report frames have no result; they start with their own id or sub-command at byte 0.
     */
    public byte getLockReportSubCmd() { return getByteAt0(); }
    public short getLockReportId() { return getShortAt1(); }
    public byte getLockReportData() { return getByteAt3v7(); }
    /**
     * Record report: id 0, type 1..2, time 3, packet from 4. The status report uses the same
     * layout with a CardGwData.
     */
    public byte getRecordReportId() { return getByteAt0v2(); }
    public short getRecordReportType() { return getShortAt1v2(); }
    public byte getRecordReportTime() { return getByteAt3v8(); }
    public FramePacket getRecordReportData() { return getRecord24At4(); }
    public byte getStatusReportId() { return getByteAt0v3(); }
    public short getStatusReportType() { return getShortAt1v3(); }
    public byte getStatusReportTime() { return getByteAt3v9(); }
    public CardGwData getStatusReportData() { return getEntry24At4(); }
    /**
     * Device report: id 0..1, then a fixed 1000-byte copy from 2.
     */
    public short getDeviceReportId() { return getShortAt0v64(); }
    public byte[] getDeviceReportData() { return getBytesAt2(); }
    /**
     * Scan report: gateway id 0..3, mac 4..7, ip 8..11, port 12..13.
     */
    public int getScanGwId() { return getIntAt0(); }
    public int getScanMac() { return getIntAt4v2(); }
    public int getScanIp() { return getIntAt8v2(); }
    public short getScanPort() { return getShortAt12(); }
    /**
     * Channel learn report: a one-byte result at 0, then the NvPara block from 1.
     */
    public byte getChLearnResult() { return getByteAt0v4(); }
    public NvPara getChLearnData() { return getBlock1020At1(); }
    /**
     * NvUp report: id byte 0 and status byte 1 also size the raw block copied from 2.
     */
    public byte getNvUpId() { return getByteAt0v5(); }
    public byte getNvUpStatus() { return getByteAt1(); }
    public FrameBuffer2 getNvUpData() { return getRawBlockAt2(); }
    /**
     * RpWrSvr report: cp id short 0..1, gateway id 2..5, result int 6..9, data 10..11.
     */
    public short getRpWrSvrCpId() { return getShortAt0v65(); }
    public int getRpWrSvrGwId() { return getIntAt2v6(); }
    public int getRpWrSvrResult() { return getIntAt6v2(); }
    public short getRpWrSvrData() { return getShortAt10v2(); }
}
