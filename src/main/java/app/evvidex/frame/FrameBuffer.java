package app.evvidex.frame;

/**
 * Packet buffer with little-endian field accessors at fixed offsets in a shared
 * 1420-byte backing array.
 */
public class FrameBuffer {

    public byte[] data = new byte[1420];

    public short getShortAt0() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public short getShortAt0v2() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i] & 0xff) << i * 8;
        }
        return value;
    }

    public Record37[] getRecord37List() {
        int count = data[8] & 0xff;
        Record37[] records = new Record37[27];
        for (int i = 0; i < count && i < 27; i++) {
            records[i] = new Record37();
            records[i].parse(data, i * 37 + 9);
        }
        return records;
    }

    public Record44[] getRecord44List() {
        int count = data[8] & 0xff;
        Record44[] records = new Record44[22];
        for (int i = 0; i < count && i < 22; i++) {
            records[i] = new Record44();
            records[i].parse(data, i * 44 + 9);
        }
        return records;
    }

    public void setShortPairAt1(ShortPair pair) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (pair.first >> i * 8 & 0xff);
        }
        for (int i = 0; i < 2; i++) {
            data[i + 3] = (byte) (pair.second >> i * 8 & 0xff);
        }
    }

    public void setPaddedBytesAt8(byte[] bytes) {
        for (int i = 0; i < 30; i++) {
            if (i < bytes.length) {
                data[i + 8] = bytes[i];
            } else {
                data[i + 8] = 0;
            }
        }
    }

    public void setByteAt0(byte value) {
        data[0] = value;
    }

    public void setLongAt4(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 4] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public byte getByteAt2() {
        return data[2];
    }

    public short getShortAt1() {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value |= (data[i + 1] & 0xff) << i * 8;
        }
        return value;
    }

    public byte getByteAt8() {
        return data[8];
    }

    public Block1020 getBlock1020At3() {
        Block1020 block = new Block1020();
        block.parse(data, 3);
        return block;
    }

    public void setByteAt0v2(byte value) {
        data[0] = value;
    }

    public void setIntAt0(int value) {
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setShortAt1(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 1] = (byte) (value >> i * 8);
        }
    }

    public void setLongAt5(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 5] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public byte getByteAt3() {
        return data[3];
    }

    public byte getByteAt3v2() {
        return data[3];
    }

    public byte getByteAt5() {
        return data[5];
    }

    public Block165 getBlock165At5() {
        Block165 block = new Block165();
        block.parse(data, 5);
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

    public short getShortFromByteAt5() {
        return (short) data[5];
    }

    public void setBytesAt1(byte[] bytes) {
        for (int i = 0; i < 30; i++) {
            data[i + 1] = bytes[i];
        }
    }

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

    public void setShortAt17(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 17] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public byte getByteAt2v2() {
        return data[2];
    }

    public Record24 getRecord24At4() {
        Record24 record = new Record24();
        record.parse(data, 4);
        return record;
    }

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

    public void setShortAt2(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 2] = (byte) (value >> i * 8 & 0xff);
        }
    }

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

    public VarRecord[] getVarRecordList() {
        VarRecord[] records = new VarRecord[100];
        int offset = 5;
        for (int i = 0; i < (data[4] & 0xff) && i < 100; i++) {
            records[i] = new VarRecord();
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

    public Record24[] getRecord24List() {
        int count = data[8] & 0xff;
        Record24[] records = new Record24[41];
        for (int i = 0; i < count && i < 41; i++) {
            records[i] = new Record24();
            records[i].parse(data, i * 24 + 9);
        }
        return records;
    }

    public VarEntry[] getVarEntryList() {
        VarEntry[] entries = new VarEntry[41];
        int offset = 6;
        for (int i = 0; i < 41; i++) {
            entries[i] = new VarEntry();
            offset = entries[i].parse(data, offset);
        }
        return entries;
    }

    public void setLongAt4v2(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 4] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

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

    public Entry24 getEntry24At4() {
        Entry24 entry = new Entry24();
        entry.parse(data, 4);
        return entry;
    }

    public byte getByteAt8v2() {
        return data[8];
    }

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

    public void setBytesFromSourceAt2(ByteSource source, short length) {
        byte[] bytes = source.getBytes(length);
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

    public Entry24[] getEntry24List() {
        int count = data[8] & 0xff;
        Entry24[] entries = new Entry24[41];
        for (int i = 0; i < count && i < 41; i++) {
            entries[i] = new Entry24();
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

    public void setByteAt9(byte value) {
        data[9] = value;
    }

    public void setShortAt0v9(short value) {
        for (int i = 0; i < 2; i++) {
            data[i] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setBytesAt6(byte[] bytes) {
        for (int i = 0; i < 9; i++) {
            data[i + 6] = bytes[i];
        }
    }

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

    public Block312 getBlock312At3() {
        Block312 block = new Block312();
        block.parse(data, 3);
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

    public byte[] getBytesAt5() {
        byte[] bytes = new byte[2];
        for (int i = 0; i < 2; i++) {
            bytes[i] = data[i + 5];
        }
        return bytes;
    }

    public Record46[] getRecord46List() {
        int count = data[8] & 0xff;
        Record46[] records = new Record46[41];
        for (int i = 0; i < count && i < 41; i++) {
            records[i] = new Record46();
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

    public void setBlock103At1(Block103 block) {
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

    public Record22[] getRecord22List() {
        Record22[] records = new Record22[45];
        short count = (short) ((data[5] & 0xff) << 8 | data[4] & 0xff);
        for (int i = 0; i < count && i < 45; i++) {
            records[i] = new Record22();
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

    public Block1020 getBlock1020At3v2() {
        Block1020 block = new Block1020();
        block.parse(data, 3);
        return block;
    }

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

    public Record46 getRecord46At5() {
        Record46 record = new Record46();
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

    public void setLongAt0(long value) {
        for (int i = 0; i < 8; i++) {
            data[i] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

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

    public Block1020 getBlock1020At1() {
        Block1020 block = new Block1020();
        block.parse(data, 1);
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

    public RawBlock getRawBlockAt4() {
        RawBlock block = new RawBlock();
        int length = (data[3] & 0xff) * (data[2] + 3);
        for (int i = 0; i < length && i < 1000; i++) {
            block.data[i] = data[i + 4];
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

    public void setRecord37At3(Record37 record) {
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
        short length = (short) ((data[17] & 0xff) << 8 | data[16] & 0xff);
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

    public Item24[] getItem24List() {
        Item24[] items = new Item24[41];
        short count = (short) ((data[5] & 0xff) << 8 | data[4] & 0xff);
        for (int i = 0; i < count && i < 41; i++) {
            items[i] = new Item24();
            items[i].parse(data, i * 24 + 6);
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

    public VarItem[] getVarItemList() {
        short count = (short) ((data[8] & 0xff) << 8 | data[7] & 0xff);
        VarItem[] items = new VarItem[34];
        int offset = 9;
        for (int i = 0; i < count && i < 34; i++) {
            items[i] = new VarItem();
            offset = items[i].parse(data, offset);
        }
        return items;
    }

    public void setShortAt6v2(short value) {
        for (int i = 0; i < 2; i++) {
            data[i + 6] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setRecord24At3(Record24 record) {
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

    public byte[] getBytesAt5v2() {
        byte[] bytes = new byte[20];
        for (int i = 0; i < 20; i++) {
            bytes[i] = data[i + 5];
        }
        return bytes;
    }

    public RawBlock getRawBlockAt4v2() {
        RawBlock block = new RawBlock();
        int length = (data[3] & 0xff) * (data[2] + 3);
        for (int i = 0; i < length && i < 1000; i++) {
            block.data[i] = data[i + 4];
        }
        return block;
    }

    public Block312 getBlock312At3v2() {
        Block312 block = new Block312();
        block.parse(data, 3);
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

    public void setBlock354At1(Block354 block) {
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

    public void setEntry24At3(Entry24 entry) {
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

    public void setBlock312At1(Block312 block) {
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

    public int getIntAt30() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[i + 30] & 0xff) << i * 8;
        }
        return value;
    }

    public RawBlock getRawBlockAt2() {
        RawBlock block = new RawBlock();
        int length = (data[1] & 0xff) * (data[0] + 3);
        for (int i = 0; i < length && i < 1000; i++) {
            block.data[i] = data[i + 2];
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

    public long getLongAt2() {
        long value = 0L;
        for (int i = 0; i < 8; i++) {
            value |= (data[i + 2] & 0xffL) << i * 8;
        }
        return value;
    }

    public void setBlock360At1(Block360 block) {
        byte[] bytes = block.toBytes();
        for (int i = 0; i < 360; i++) {
            data[i + 1] = bytes[i];
        }
    }

    public void setRecord46At3(Record46 record) {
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

    public void setIntAt361(int value) {
        for (int i = 0; i < 4; i++) {
            data[i + 361] = (byte) (value >> i * 8 & 0xff);
        }
    }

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

    public Block312 getBlock312At3v3() {
        Block312 block = new Block312();
        block.parse(data, 3);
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

    public void setBlock1020At1(Block1020 block) {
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

    public Record17[] getRecord17List() {
        Record17[] records = new Record17[58];
        short count = (short) ((data[3] & 0xff) << 8 | data[2] & 0xff);
        for (int i = 0; i < count && i < 58; i++) {
            records[i] = new Record17();
            records[i].parse(data, i * 17 + 4);
        }
        return records;
    }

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
        for (int i = 0; i < 2; i++) {
            data[i + 17] = (byte) (value >> i * 8 & 0xff);
        }
    }

    public void setBlock165At1(Block165 block) {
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

    public VarElement[] getVarElementList() {
        VarElement[] elements = new VarElement[83];
        short count = (short) ((data[3] & 0xff) << 8 | data[2] & 0xff);
        int offset = 4;
        for (int i = 0; i < count && i < 83; i++) {
            elements[i] = new VarElement();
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

    public void setLongAt9(long value) {
        for (int i = 0; i < 8; i++) {
            data[i + 9] = (byte) (int) (value >> i * 8 & 0xffL);
        }
    }

    public void setPaddedBytesAt38(byte[] bytes) {
        for (int i = 0; i < 20; i++) {
            if (i < bytes.length) {
                data[i + 38] = bytes[i];
            } else {
                data[i + 38] = 0;
            }
        }
    }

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

    public void setPaddedBytesAt58(byte[] bytes) {
        for (int i = 0; i < 20; i++) {
            if (i < bytes.length) {
                data[i + 58] = bytes[i];
            } else {
                data[i + 58] = 0;
            }
        }
    }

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

    public VarNode[] getVarNodeList() {
        VarNode[] nodes = new VarNode[10];
        int offset = 4;
        for (int i = 0; i < (data[3] & 0xff) && i < 10; i++) {
            nodes[i] = new VarNode();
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
}
