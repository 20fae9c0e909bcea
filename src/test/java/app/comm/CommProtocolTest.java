package app.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.net.packet.NetworkUtils;

import com.calmelin.communicator.parameters.DeviceStatus;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames through CommProtocol and AsyncUdpSocket to a gateway socket on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CommProtocolTest {
    private static final int GW_ID = 0x01020304, SOURCE_ID = 77;
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private DatagramSocket gateway;
    private CommProtocol protocol;

    @Before
    public void setUp() throws Exception {
        gateway = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        protocol = new CommProtocol((DeviceCommandListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceCommandListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.deepToString(args));
                    return null;
                }));
        protocol.setHeartbeat(false);
    }

    /** Runs the resend timer's task by hand, as the 2 ms timer would. */
    private void tick(int times) {
        CommProtocol.RetryTask task = protocol.new RetryTask();
        for (int i = 0; i < times; i++) task.run();
    }

    @After
    public void tearDown() {
        protocol.shutdown();
        gateway.close();
    }

    private DeviceStatus gatewayStatus() {
        DeviceStatus status = new DeviceStatus();
        status.socketIp = NetworkUtils.ipStringToInt("127.0.0.1");
        status.socketPort = (short) gateway.getLocalPort();
        status.gwId = GW_ID;
        status.sourceId = SOURCE_ID;
        return status;
    }

    private DatagramPacket receive(int timeoutMs) throws Exception {
        gateway.setSoTimeout(timeoutMs);
        DatagramPacket in = new DatagramPacket(new byte[1460], 1460);
        gateway.receive(in);
        return in;
    }

    private static int intAt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    /** The gateway's answer to a request: same cmd, sn moved by snDelta, ids swapped, cp 1, then the payload. */
    private void reply(DatagramPacket request, int fromId, int snDelta, byte... payload) throws Exception {
        byte[] frame = Arrays.copyOf(request.getData(), 26 + payload.length);
        frame[19] += snDelta;
        for (int i = 0; i < 4; i++) {
            frame[10 + i] = (byte) (SOURCE_ID >> 8 * i);
            frame[14 + i] = (byte) (fromId >> 8 * i);
        }
        frame[23] = 0x01;
        frame[24] = (byte) payload.length;
        frame[25] = 0;
        System.arraycopy(payload, 0, frame, 26, payload.length);
        gateway.send(new DatagramPacket(frame, frame.length, request.getSocketAddress()));
    }

    @Test
    public void requestCarriesHeaderAndPayloadAndReplyReachesCallback() throws Exception {
        protocol.getNewNvId(0x0A0B0C0D, gatewayStatus());
        tick(1);
        DatagramPacket request = receive(5000);
        byte[] data = request.getData();
        assertEquals(30, request.getLength());
        assertEquals((byte) 0x14, data[18]);
        assertEquals(GW_ID, intAt(data, 10));
        assertEquals(SOURCE_ID, intAt(data, 14));
        assertEquals(0x0A0B0C0D, intAt(data, 26));

        reply(request, GW_ID, 0, (byte) 0, (byte) 0, (byte) 5, (byte) 0);
        assertEquals("onPairAck[0, 5]", calls.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void unansweredRequestIsResentThreeTimesThenReportedFailed() throws Exception {
        // cmd 0x14 waits 2000 ticks for a reply and is resent up to 3 times, each with the next sn
        protocol.getNewNvId(1, gatewayStatus());
        tick(1);
        byte sn = receive(5000).getData()[19];
        for (int resend = 1; resend <= 3; resend++) {
            tick(2000);
            try {
                receive(300);
                throw new AssertionError("resent early");
            } catch (SocketTimeoutException expected) {
            }
            tick(1);
            byte[] frame = receive(5000).getData();
            assertEquals((byte) 0x14, frame[18]);
            assertEquals(++sn, frame[19]);
        }
        assertNull(calls.poll(300, TimeUnit.MILLISECONDS));
        tick(1999);
        assertEquals("onExtraBundle[20, null]", calls.poll(5, TimeUnit.SECONDS));
        tick(5000);
        try {
            receive(300);
            throw new AssertionError("sent after giving up");
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void replyCountsOnlyFromTheAddressedGatewayWithTheSameSn() throws Exception {
        protocol.getNewNvId(1, gatewayStatus());
        tick(1);
        DatagramPacket request = receive(5000);
        reply(request, GW_ID + 1, 0, (byte) 0, (byte) 0, (byte) 5, (byte) 0);
        reply(request, GW_ID, 1, (byte) 0, (byte) 0, (byte) 5, (byte) 0);
        assertNull(calls.poll(1, TimeUnit.SECONDS));
        reply(request, GW_ID, 0, (byte) 0, (byte) 0, (byte) 6, (byte) 0);
        assertEquals("onPairAck[0, 6]", calls.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void repeatedFrameIsHandledOnce() throws Exception {
        byte[] announce = new byte[26];
        announce[14] = 4; announce[15] = 3; announce[16] = 2; announce[17] = 1;
        announce[18] = 0x75;
        announce[19] = 9;
        DatagramPacket out = new DatagramPacket(announce, 26, InetAddress.getByName("127.0.0.1"), protocol.getLocalPort());
        gateway.send(out);
        gateway.send(out);
        assertEquals("onGwP2PTest[" + GW_ID + ", " + NetworkUtils.ipStringToInt("127.0.0.1") + ", "
                + (short) gateway.getLocalPort() + "]", calls.poll(5, TimeUnit.SECONDS));
        assertNull(calls.poll(1, TimeUnit.SECONDS));
    }
}
