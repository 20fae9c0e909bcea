/*
 * Pairs an int sequence value with a short retry count.
 */
package app.net.packet;

public class SequenceInfo {
    public int sequence;
    public short retries;
    public SequenceInfo(int sequence, short retries) {
        this.sequence = sequence;
        this.retries = retries;
    }
}
