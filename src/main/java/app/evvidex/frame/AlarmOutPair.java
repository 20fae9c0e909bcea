package app.evvidex.frame;

/**
 * One alarm output of a camera entry: the device (gwId, nvId) that the camera's alarm drives.
 * Six bytes on the wire inside AvCp: gwId 4, nvId 2, little-endian.
 */
public class AlarmOutPair {
    public int gwId;
    public short nvId;

    public void copyFrom(AlarmOutPair pair) {
        this.gwId = pair.gwId;
        this.nvId = pair.nvId;
    }
}
