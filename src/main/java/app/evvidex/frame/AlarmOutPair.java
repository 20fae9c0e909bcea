package app.evvidex.frame;

/**
 * One alarm output: the device that an alarm drives, named as DeviceRecord names it (code = its
 * gateway, vendor = its id). Six bytes on the wire: code 4, vendor 2, little-endian.
 */
public class AlarmOutPair {
    public int code;
    public short vendor;

    public void copyFrom(AlarmOutPair pair) {
        this.code = pair.code;
        this.vendor = pair.vendor;
    }
}
