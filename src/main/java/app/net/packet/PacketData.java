/*
 * Wraps a byte array allocated to a given length.
 */
package app.net.packet;

public class PacketData {
    public byte[] data;
    public PacketData(int len){
        this.data = new byte[len];
    }
}
