/*
 * Stand-in for a gateway in Wi-Fi set-up mode (a device). It listens on a UDP port of 127.0.0.1
 * for the smart-config datagrams of app.evvidex.task.EvviDexExecutorImpl, keeps the network name,
 * BSSID and password it read, and answers the sender with its own BSSID and address.
 */
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SmartConfigGateway implements Runnable {
    private final DatagramSocket socket;
    private final byte[] mac;
    public volatile String ssid;
    public volatile String password;
    public volatile byte[] routerBssid;

    /** Listens on 127.0.0.1 at a free port; mac is the 6-byte BSSID it reports. */
    public SmartConfigGateway(byte[] mac) throws Exception {
        this.mac = mac;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this, "SmartConfigGateway");
        t.setDaemon(true);
        t.start();
    }

    /** The value for the remotecontrol.evvidexTarget setting. */
    public String target() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                byte[] d = Arrays.copyOf(in.getData(), in.getLength());
                int n = d[0] & 0xff;
                ssid = new String(d, 1, n, StandardCharsets.ISO_8859_1);
                routerBssid = Arrays.copyOfRange(d, 1 + n, 7 + n);
                password = new String(d, 8 + n, d[7 + n] & 0xff, StandardCharsets.UTF_8);
                byte[] reply = Arrays.copyOf(mac, 10);
                System.arraycopy(socket.getLocalAddress().getAddress(), 0, reply, 6, 4);
                socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (Exception e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    public void stop() {
        socket.close();
    }
}
