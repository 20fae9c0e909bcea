package app.net.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A frame goes out through libJPLNetwork to a UDP socket on 127.0.0.1 and the reply comes back. */
@RunWith(RobolectricTestRunner.class)
public class AsyncUdpSocketTest {

    @Test
    public void frameArrivesAndReplyReachesListener() throws Exception {
        BlockingQueue<Object[]> received = new ArrayBlockingQueue<>(4);
        AsyncUdpSocket socket = new AsyncUdpSocket((data, n, host, port) -> {
            if (n > 0) received.add(new Object[]{Arrays.copyOf(data, n), host, port});
        });
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            assertTrue(socket.start());
            byte[] frame = new byte[30];
            for (int i = 0; i < frame.length; i++) frame[i] = (byte) (i * 7);
            socket.send(Packet.create((short) 3, (byte) 1, NetworkUtils.ipStringToInt("127.0.0.1"),
                    (short) server.getLocalPort(), frame.length, frame));

            DatagramPacket in = new DatagramPacket(new byte[1460], 1460);
            server.receive(in);
            assertArrayEquals(frame, Arrays.copyOf(in.getData(), in.getLength()));
            assertEquals(socket.localPort, in.getPort());

            byte[] reply = {0x31, 0x61, 5, 6, 7};
            server.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            Object[] got = received.poll(5, TimeUnit.SECONDS);
            assertArrayEquals(reply, (byte[]) got[0]);
            assertEquals("127.0.0.1", got[1]);
            assertEquals(server.getLocalPort(), got[2]);
        } finally {
            socket.stop();
        }
    }
}
