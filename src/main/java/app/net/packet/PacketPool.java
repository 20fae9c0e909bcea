/*
 * Keeps a fixed ring of preallocated 1460-byte packets that are reused rather than reallocated.
 * push copies an outgoing packet into the next free slot, searching from a rotating cursor that
 * persists between calls. remove and clear mark slots free by zeroing their counters and length. A
 * slot counts as free when its overtime and repeat are both zero.
 */
package app.net.packet;

import app.expression.DebugFlags;

public class PacketPool {
    private Packet[] packets;
    private Packet spare;
    private Packet scratch;
    private byte size;
    private int head;
    private int tail;
    private int cursor;
    private int count;
    private static final boolean DEBUG = DebugFlags.DEBUG;

    /**
     * capacity is a byte, so the pool holds at most 127 slots; zero gives an empty pool, on which
     * push always returns -1.
     */
    public PacketPool(byte capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("error parameter!");
        }
        size = capacity;
        packets = new Packet[capacity];
        for (byte i = 0; i < capacity; i = (byte)(i + 1)) {
            packets[i] = new Packet(1460);
            packets[i].length = 0;
            packets[i].address = NetworkUtils.intToInetAddress(0);
            packets[i].port = 0;
            packets[i].setTimeout((short) 0);
            packets[i].overtime = 0;
            packets[i].repeat = 0;
        }

        spare = new Packet(1460);
        head = 0;
        tail = 0;
        cursor = 0;
        scratch = new Packet(1460);
        count = 0;
    }

    public void clear() {
        for (byte i = 0; i < size(); i = (byte)(i + 1)) {
            remove(i);
            head = 0;
            tail = 0;
        }
    }

    public Packet[] items() {
        return packets;
    }

    public Packet get(byte index) {
        return packets[index];
    }

    public byte size() {
        return size;
    }

    /**
     * Only overtime, repeat and length are reset, which is enough to make the slot free; the old
     * bytes and address stay until the slot is overwritten.
     */
    public void remove(int index) {
        if (index < size && size > 0) {
            if (packets[index] != null) {
                packets[index].overtime = 0;
                packets[index].repeat = 0;
                packets[index].length = 0;
            }
        }
    }

    /**
     * Scans one full round starting at cursor. For example, with capacity 4, cursor 2, slot 2 busy
     * and slot 3 free, it writes slot 3 and returns the wrapped cursor, 0. With no free slot, the
     * slot at cursor is overwritten anyway and -1 is returned. A packet with length 0 or less is
     * rejected with -1.
     */
    public int push(Packet packet, byte count) {
        if (packets == null || packets.length <= 0 || packet.length <= 0) {
            return -1;
        }
        for (int i = 0; i < packets.length; ++i) {
            if (this.packets[this.cursor].overtime == 0 && this.packets[this.cursor].repeat == 0) {
                packet.copyTo(this.packets[this.cursor]);
                ++this.cursor;
                if (this.cursor >= this.packets.length) {
                    this.cursor = 0;
                }
                return this.cursor;
            }
            ++this.cursor;
            if (this.cursor >= this.packets.length) {
                this.cursor = 0;
            }
        }
        packet.copyTo(this.packets[this.cursor]);
        ++this.cursor;
        if (this.cursor >= this.packets.length) {
            this.cursor = 0;
        }
        return -1;
    }
}
