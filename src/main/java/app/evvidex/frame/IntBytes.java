package app.evvidex.frame;

/**
 * An int split into its four bytes, lowest first.
 */
public class IntBytes {
    public byte lowByte;
    public byte midLowByte;
    public byte midHighByte;
    public byte highByte;

    public void setInt(int value) {
        lowByte = (byte) value;
        midLowByte = (byte) (value >> 8);
        midHighByte = (byte) (value >> 16);
        highByte = (byte) (value >> 24);
    }
}
