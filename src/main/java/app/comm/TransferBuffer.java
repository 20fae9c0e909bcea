/*
 * Reassembles one chunked transfer. start allocates the buffer, and writeChunk copies chunks at
 * their offsets and records each covered range in segments, which is kept sorted by start.
 * getFirstGap walks that list to find the first uncovered offset. Until start succeeds, data and
 * segments are null and writeChunk returns false.
 */
package app.comm;

import java.util.ArrayList;

public class TransferBuffer {

    private int transferId = -1;
    private short transferType = -1;
    private int receivedBytes = 0;
    public byte[] data;
    public ArrayList<Segment> segments;

    /**
     * Inserts before the first segment with a larger start. A segment with identical start and
     * length returns false, so its bytes are not counted or copied again.
     */
    private boolean addSegment(int start, int length) {
        for (int i = 0; i < segments.size(); i++) {
            Segment x = segments.get(i);
            if (x.length == length && x.start == start) {
                return false;
            } else if (start < x.start) {
                segments.add(i, new Segment(start, length));
                return true;
            }
        }

        segments.add(new Segment(start, length));
        return true;
    }

    /**
     * Result is in bytes: maximum heap minus the heap in use.
     */
    private long availableMemory() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory());
        long maxHeapSizeInMB = runtime.maxMemory();
        return (long)(maxHeapSizeInMB - usedMemInMB);
    }

    public boolean writeChunk(int index, byte[] data, int count) {
        if (this.data != null && this.segments != null && index >= 0 && index < this.data.length && data != null
                && count >= 0 && count <= data.length && count <= this.data.length - index) {
            // A repeated chunk still returns true, and receivedBytes stays unchanged.
            if (addSegment(index, count)) {
                receivedBytes += count;
                System.arraycopy(data, 0, this.data, index, count);
            }

            return true;
        } else return false;
    }

    public void reset() {
        receivedBytes = 0;
        transferId = -1;
        transferType = -1;
        data = null;
        segments = null;
    }

    public int getTransferId() {
        return transferId;
    }

    public short getTransferType() {
        return transferType;
    }

    public int getFirstGap() {
        if (segments == null) return -1;

        int end = 0;
        for (int i = 0; i < segments.size(); i++) {
            Segment x = segments.get(i);
            if (i == 0) {
                if (x.start != 0) {
                    return 0;
                }
            } else if (end != x.start) return end;
            end = x.start + x.length;
        }

        // -1 means not started and -2 means every byte is covered. For example, [0,100) and
        // [100,150) on a 200-byte buffer give 150.
        return end < data.length ? end : -2;
    }

    public byte[] getData() {
        return data;
    }

    public int getReceivedBytes() {
        return receivedBytes;
    }

    public boolean start(int transferId, short type, int blockSize) {
        // Refuses unless blockSize is below 80% of free heap; for example, the limit is just under
        // 8 MB when 10 MB is free. A refusal leaves the earlier state untouched.
        if (blockSize < availableMemory() * 0.8) {
            receivedBytes = 0;
            this.transferId = transferId;
            transferType = type;
            data = new byte[blockSize];
            segments = new ArrayList<Segment>();
            return true;
        } else return false;
    }

    public class Segment {
        public int start;
        public int length;

        public Segment(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }
}
