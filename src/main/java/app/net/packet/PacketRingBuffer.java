/*
 * Fixed-size buffer of PacketData that fills slots in order, then overwrites the oldest slot once
 * full. push returns the index it wrote, and callers pass that index to pop to read the packet's
 * bytes. pop removes nothing and changes neither head nor count.
 */
package app.net.packet;

import android.util.Log;

import java.util.Arrays;

public class PacketRingBuffer {
    public PacketData[] slots;
    public byte head;  // head 指向队列头
    public byte count;  // count 记录队列中元素个数
    public final int capacity;
    public PacketRingBuffer(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Num is negative");
        }
        this.head = 0;
        this.count = 0;
        this.slots = new PacketData[capacity];
        this.capacity = capacity;
    }
    public void clear() {
        if (null != this.slots) {
            Arrays.fill(this.slots, null);
        }
        this.head = 0;
        this.count = 0;
    }

    /**
     * With capacity 3, the first three pushes fill slots 0 to 2. The fourth overwrites slot 0 and
     * moves head to 1, and the fifth overwrites slot 1.
     */
    public int push(PacketData packet) {
        byte ret_idx;
        if (count >= this.slots.length) {
            Log.d("rx_push", "push_mRxHead:" + head);
            ret_idx = head;
            slots[ret_idx] = null;
            slots[ret_idx]  = packet;
            head = (byte)((ret_idx + 1) % slots.length);
        } else { // 队列没有满，就直接添加
            Log.d("rx_push", "push_mRxNum:" + count);
            ret_idx = count;
            slots[ret_idx] = packet;
            count += 1;
        }
        return ret_idx;
    }

    /**
     * idx must name a filled slot; an index past the array end gives null.
     */
    public byte[] pop(int idx) {
        if (idx >= this.slots.length){
            return null;
        } else {
           return this.slots[idx].data;
        }
    }
}
