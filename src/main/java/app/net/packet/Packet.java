/*
 * Holds one datagram's payload with its destination address, port and retry counters. create
 * builds a packet from raw fields, and copyTo moves every field into an existing packet, such as a
 * pool slot.
 */
package app.net.packet;

import java.net.InetAddress;

public class Packet {
    public byte[] data;
    public int length;
    public InetAddress address;
    public short port;
    public short timeout;
    public short overtime;
    public byte repeat;

    public Packet(int i) {
        this.data = new byte[i];
    }


    /**
     * The data array is sized to length, but bytes are copied only when length is between 0 and
     * 1460, so source must hold at least length bytes.
     */
    public static Packet create(short timeout, byte resends, int address, short port, int length, byte[] source) {
        Packet packet = new Packet(length);
        packet.length = length;
        if (length >= 0 && length <= 1460) {
            System.arraycopy(source, 0, packet.data, 0, length);
        }
        packet.address = NetworkUtils.intToInetAddress(address);
        packet.port = port;
        packet.setTimeout(timeout);
        packet.repeat = resends;
        return packet;
    }

    /**
     * Returns false only when the target's data array is null; that array must be at least length
     * bytes long for the copy to succeed.
     */
    public boolean copyTo(Packet packet) {
        if (packet == null) {
            packet = new Packet(1460);
        }
        byte[] dest = packet.data;
        if (dest == null) {
            return false;
        }
        if (length >= 0 && length <= 1460) {
            System.arraycopy(data, 0, dest, 0, length);
        }

        packet.address = address;
        packet.port    = port;
        packet.timeout = timeout;
        packet.overtime = overtime;
        packet.repeat = repeat;
        packet.length = length;
        return true;
    }

    /**
     * overtime starts equal to timeout; PacketPool treats a slot whose overtime and repeat are
     * both zero as free.
     */
    public void setTimeout(short timeout) {
        this.timeout = timeout;
        this.overtime = timeout;
    }



}
