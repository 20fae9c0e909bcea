package app.evvidex.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One entry of a door lock's operation log (not app.net.packet.Packet, the UDP datagram).
 * 44 bytes: date 4, time 4, user 20, opera 16, little-endian.
 */
public class Packet {
    public int date;
    public int time;
    public byte[] user = new byte[20];
    public byte[] opera = new byte[16];

    public int parse(byte[] bytes, int offset) {
        ByteBuffer in = ByteBuffer.wrap(bytes, offset, 44).order(ByteOrder.LITTLE_ENDIAN);
        date = in.getInt();
        time = in.getInt();
        in.get(user);
        in.get(opera);
        return offset + 44;
    }
}
