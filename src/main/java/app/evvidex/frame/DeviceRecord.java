/*
 * Holds one device's identity, status and sensor data, and converts it to and from a fixed
 * 165-byte little-endian layout. The constructor sets the array sizes: 20-byte text fields, 5
 * thresholds and 30 readings. copyFrom, readFrom and toBytes all index by those same counts.
 * readFrom visits the fields in the order toBytes writes them, so reading a toBytes result from
 * offset 0 returns 165.
 */
package app.evvidex.frame;

/* 设备信息 */
public class DeviceRecord {
    public short    vendor;             /* 设备商代码 */
    public short    model;              /* 设备型号 */
    public short    version;            /* 设备版本 */
    public short    revision;           /* 设备修订版本 */
    public int      code;               /* 类别 */
    /**
     * name, alias and location are raw 20-byte buffers: no charset or terminator is applied, and
     * bytes are copied as they are.
     */
    public byte[]   name;               /* 设备名称 */
    public long     timestamp;          /* 上电时间 */
    public long     mac;                /* 设备MAC */
    public short    battery;            /* 电池电量 */
    public byte[]   alias;              /* 名称 */
    public byte     zone;               /* 位置 */
    public byte[]   location;           /* 用途 */
    public byte     mode;               /* 抽象状态模式 */
    public byte     level;              /* 激活溢出值（满水准） */
    /**
     * thresholds and readings are 16-bit on the wire but stored as signed short, so wire value
     * 0xFFFF reads back as -1.
     */
    public short[]  thresholds;         /* 阈值 */
    public byte     priority;           /* 上传优先级 */
    public byte     state;              /* 状态 */
    public short[]  readings;           /* 读数 */

    /**
     * Every numeric field starts at zero, which readFrom depends on because it ORs bytes into the
     * current values.
     */
    public DeviceRecord() {
        vendor = 0;
        model = 0;
        version = 0;
        revision = 0;
        code = 0;
        name = new byte[20];
        timestamp = 0;
        mac = 0;
        battery = 0;
        alias = new byte[20];
        zone = 0;
        location = new byte[20];
        mode = 0;
        level = 0;
        thresholds = new short[5];
        priority = 0;
        state = 0;
        readings = new short[30];
    }

    /**
     * Copies into this record's own arrays instead of sharing the source's arrays. Source text
     * arrays shorter than 20 are padded with zeros here. thresholds and readings copy exactly 5
     * and 30 entries, so the source needs arrays at least that long. A null source leaves this
     * record unchanged.
     */
    public void copyFrom(DeviceRecord record) {
        if (record == null) return;
        code = record.code;
        vendor = record.vendor;
        model = record.model;
        version = record.version;
        revision = record.revision;
        for (byte i=0; i<20; i++) {
            if (i < record.name.length)
                name[i] = record.name[i];
            else
                name[i] = 0;
        }
        timestamp = record.timestamp;
        mac = record.mac;
        battery = record.battery;
        for (byte i=0; i<20; i++) {
            if (i < record.alias.length)
                alias[i] = record.alias[i];
            else
                alias[i] = 0;
        }
        zone = record.zone;
        for (byte i=0; i<20; i++) {
            if (i < record.location.length)
                location[i] = record.location[i];
            else
                location[i] = 0;
        }
        mode = record.mode;
        level = record.level;
        for (byte i=0; i<5; i++)
            thresholds[i] = record.thresholds[i];
        priority = record.priority;
        state = record.state;
        for (byte i=0; i<30; i++)
            readings[i] = record.readings[i];
    }

    /**
     * Decodes 165 bytes from index and returns the index just past them. It returns -1 if any
     * access throws, for example when fewer than 165 bytes remain; fields read before the failure
     * keep their new values. Numbers are ORed into their fields, so they come out right only when
     * those fields start at zero.
     */
    public int readFrom(byte[] buffer, int index) {
        try {
            for (int i=0; i<4; i++)
                code |= (buffer[index++] & 0xFF) << i*8;
            for (int i=0; i<2; i++)
                vendor |= (buffer[index++] & 0xFF) << i*8;
            for (int i=0; i<2; i++)
                model |= (buffer[index++] & 0xFF) << i*8;
            for (int i=0; i<2; i++)
                version |= (buffer[index++] & 0xFF) << i*8;
            for (int i=0; i<2; i++)
                revision |= (buffer[index++] & 0xFF) << i*8;
            for (byte i=0; i<20; i++)
                name[i] = buffer[index++];
            // The mask is a long so that shifts of 32 to 56 bits act on 64 bits; an int shift
            // count wraps modulo 32.
            for (int i=0; i<8; i++)
                timestamp |= (0xFFL & buffer[index++]) << i*8;
            for (int i=0; i<8; i++)
                mac |= (0xFFL & buffer[index++]) << i*8;
            for (int i=0; i<2; i++)
                battery |= (buffer[index++] & 0xFF) << i*8;
            for (byte i=0; i<20; i++)
                alias[i] = buffer[index++];
            // zone, mode, level, priority and state are single bytes copied raw, keeping their
            // sign.
            zone = buffer[index++];
            for (byte i=0; i<20; i++)
                location[i] = buffer[index++];
            mode = buffer[index++];
            level = buffer[index++];
            for (byte i=0; i<5; i++) {
                // Low byte first: bytes 0x64 0x01 give 0x0164 = 356.
                thresholds[i] = (short)(buffer[index++] & 0xFF);
                thresholds[i] |= (short)((buffer[index++] & 0xFF) << 8);
            }
            priority = buffer[index++];
            state = buffer[index++];
            for (byte i=0; i<30; i++) {
                readings[i] = (short)(buffer[index++] & 0xFF);
                readings[i] |= (short)((buffer[index++] & 0xFF) << 8);
            }
            return index;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes the fields in readFrom's order, low byte first, into a new array, so readFrom on the
     * result restores them.
     */
    public byte[] toBytes() {
        int index = 0;
        // Sums to 165 bytes, the same count readFrom consumes.
        byte[] buffer = new byte[4 + 2*4 + 20 + 8 + 8 + 2 + 20 + 1 + 20 + 1 + 1 + 2*5 + 1 + 1 + 2*30];
        for (byte i=0; i<4; i++)
            buffer[index++] = (byte)((code >> (i*8)) & 0xFF);
        for (byte i=0; i<2; i++)
            buffer[index++] = (byte)((vendor >> (i*8)) & 0xFF);
        for (byte i=0; i<2; i++)
            buffer[index++] = (byte)((model >> (i*8)) & 0xFF);
        for (byte i=0; i<2; i++)
            buffer[index++] = (byte)((version >> (i*8)) & 0xFF);
        for (byte i=0; i<2; i++)
            buffer[index++] = (byte)((revision >> (i*8)) & 0xFF);
        for (byte i=0; i<20; i++) {
            // Longer names are cut at 20 bytes and shorter ones are padded with zeros.
            if (i < name.length) buffer[index++] = name[i];
            else buffer[index++] = 0;
        }
        for (byte i=0; i<8; i++)
            buffer[index++] = (byte)(timestamp >> (i*8) & 0xFF);
        for (byte i=0; i<8; i++)
            buffer[index++] = (byte)(mac >> (i*8) & 0xFF);
        for (byte i=0; i<2; i++)
            buffer[index++] = (byte)((battery >> (i*8)) & 0xFF);
        for (byte i=0; i<20; i++) {
            if (i < alias.length) buffer[index++] = alias[i];
            else buffer[index++] = 0;
        }
        // This loop runs once, so it writes the zone byte unchanged.
        for (byte i=0; i<1; i++)
            buffer[index++] = (byte)((zone >> (i*8)) & 0xFF);
        for (byte i=0; i<20; i++) {
            if (i < location.length) buffer[index++] = location[i];
            else buffer[index++] = 0;
        }
        buffer[index++] = mode;
        buffer[index++] = level;
        for (byte i=0; i<5; i++) {
            // A threshold of 356 (0x0164) is written as 0x64 then 0x01.
            buffer[index++] = (byte)(thresholds[i] & 0xFF);
            buffer[index++] = (byte)(thresholds[i] >> 8 & 0xFF);
        }
        buffer[index++] = priority;
        buffer[index++] = state;
        for (byte i=0; i<30; i++) {
            buffer[index++] = (byte)(readings[i] & 0xFF);
            buffer[index++] = (byte)(readings[i] >> 8 & 0xFF);
        }
        return buffer;
    }
}
