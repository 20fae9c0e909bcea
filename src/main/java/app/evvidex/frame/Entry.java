package app.evvidex.frame;

/**
 * One step of a multi-command record (Record): the device (key = gwId, rank = nvId) and the
 * value (score) sent to it. Ten bytes on the wire: key 4, rank 2, score 4, little-endian.
 */
public class Entry {
    public int key;
    public short rank;
    public int score;

    public void copyFrom(Entry entry) {
        this.key = entry.key;
        this.rank = entry.rank;
        this.score = entry.score;
    }
}
