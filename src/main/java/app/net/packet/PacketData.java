package app.net.packet;

/**
 * A zero-filled byte array of the requested length.
 */
public class PacketData {
    public byte[] bytes;
    public PacketData(int len){
        this.bytes = new byte[len];
    }
}
