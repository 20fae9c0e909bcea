package app.evvidex.task;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcasts the Wi-Fi settings on the LAN every SEND_INTERVAL_MS until enough gateways answer.
 * The datagram: SSID length, SSID octets, the router's 6-byte BSSID, password length, password.
 * A gateway answers to the sender with its 6-byte BSSID and its 4-byte IPv4 address.
 */
public class EvviDexExecutorImpl implements EvviDexExecutor {
    private static final int PORT = 10295;
    private static final int SEND_INTERVAL_MS = 200;
    private static final long TIMEOUT_MS = 60000;

    private final String ssid;
    private final String bssid;
    private final String password;
    private final String target;
    private volatile boolean interrupted;
    private volatile DatagramSocket socket;

    /**
     * ssid holds the network's octets as ISO-8859-1 chars (NetworkUtils.getScannedSsid); bssid is
     * the router's "aa:bb:cc:dd:ee:ff" or null; target is "host[:port]", null for the LAN broadcast
     * (setting remotecontrol.evvidexTarget).
     */
    public EvviDexExecutorImpl(String ssid, String bssid, String password, String target, Context context) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
        this.target = target != null ? target
                : System.getProperty("remotecontrol.evvidexTarget", "255.255.255.255:" + PORT);
    }

    byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] name = ssid.getBytes(StandardCharsets.ISO_8859_1);
        out.write(name.length);
        out.write(name, 0, name.length);
        String hex = bssid == null ? "" : bssid.replace(":", "");
        for (int i = 0; i < 6; i++) {
            out.write(hex.length() >= 12 ? Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16) : 0);
        }
        byte[] pass = password.getBytes(StandardCharsets.UTF_8);
        out.write(pass.length);
        out.write(pass, 0, pass.length);
        return out.toByteArray();
    }

    @Override
    public List<EvviDexResult> executeForResults(int expectCount) {
        Map<String, InetAddress> found = new LinkedHashMap<>();
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            s.setBroadcast(true);
            s.setSoTimeout(SEND_INTERVAL_MS);
            int colon = target.lastIndexOf(':');
            InetAddress host = InetAddress.getByName(colon < 0 ? target : target.substring(0, colon));
            int port = colon < 0 ? PORT : Integer.parseInt(target.substring(colon + 1));
            byte[] data = encode();
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (!interrupted && found.size() < expectCount && System.currentTimeMillis() < end) {
                s.send(new DatagramPacket(data, data.length, host, port));
                DatagramPacket in = new DatagramPacket(new byte[64], 64);
                try {
                    s.receive(in);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (in.getLength() < 10) continue;
                byte[] b = in.getData();
                StringBuilder id = new StringBuilder();
                for (int i = 0; i < 6; i++) id.append(String.format("%02x", b[i] & 0xff));
                byte[] ip = {b[6], b[7], b[8], b[9]};
                found.put(id.toString(), InetAddress.getByAddress(ip));
            }
        } catch (Exception e) {
            if (!interrupted) e.printStackTrace();
        }
        List<EvviDexResult> results = new ArrayList<>();
        if (interrupted) {
            results.add(new EvviDexResult(false, true, null, null));
        } else if (found.isEmpty()) {
            results.add(new EvviDexResult(false, false, null, null));
        } else {
            for (Map.Entry<String, InetAddress> e : found.entrySet()) {
                results.add(new EvviDexResult(true, false, e.getKey(), e.getValue()));
            }
        }
        return results;
    }

    /** Ends a running executeForResults, which then returns one cancelled result. */
    @Override
    public void interrupt() {
        interrupted = true;
        DatagramSocket s = socket;
        if (s != null) s.close();
    }
}
