package app.evvidex.frame;

/**
 * Plain field holder with no parse or toBytes of its own.
 */
public class MessageHeader {
    public short id = 0;
    public byte type = 0;
    public long timestamp = 0;
}
