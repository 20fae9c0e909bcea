package app.evvidex.frame;

/**
 * Plain field holder with no parse or toBytes of its own.
 */
public class MessageHeader {
    public short nvId = 0;
    public byte state = 0;
    public long data = 0;
}
