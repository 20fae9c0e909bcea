package app.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import app.evvidex.frame.SaveData;
import app.util.PeriodicTimer;

import com.calmelin.communicator.ndk.CommEncrypt;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** CommHelper with the server on 127.0.0.1: the login (A1) and the gateway heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class CommHelperTest {
    private static final int SERVER_ID = 1609998348;
    private final DatagramSocket server;
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private CommHelper helper;

    public CommHelperTest() throws Exception {
        server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
    }

    private static int intAt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    @Before
    public void setUp() {
        System.setProperty("remotecontrol.serverIp", "127.0.0.1");
        System.setProperty("remotecontrol.serverPort", String.valueOf(server.getLocalPort()));
        // a phone on Wi-Fi, with the Android id the helper makes its own id from
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12b4d678");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        helper = CommHelper.getInstance();
        helper.init(context, 1);
        helper.setInterfaceType(CommHelper.INTERFACE_USER);
        helper.setHelperListener((AppEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("HandleLoginResult")) results.add(Arrays.toString(args));
                    return null;
                }));
    }

    @After
    public void tearDown() {
        // the helper is a singleton: its link and the timer the login started stop here
        ((CommProtocol) ReflectionHelpers.getField(helper, "transport")).shutdown();
        ((PeriodicTimer) ReflectionHelpers.getField(helper, "handler")).stop();
        server.close();
    }

    private DatagramPacket receive() throws Exception {
        DatagramPacket in = new DatagramPacket(new byte[1460], 1460);
        server.receive(in);
        return in;
    }

    @Test
    public void loginReachesTheServerAndItsReplyTheScreen() throws Exception {
        byte[] account = Arrays.copyOf("13900001111".getBytes(), 30);
        helper.login(account, Arrays.copyOf("secret".getBytes(), 20));

        DatagramPacket in = receive();
        byte[] request = in.getData();
        assertEquals(26 + 0x33, in.getLength());
        assertEquals((byte) 0x44, request[18]);
        assertEquals(SERVER_ID, intAt(request, 10));
        byte[] body = Arrays.copyOfRange(request, 27, 27 + 0x32);
        CommEncrypt.EncodeBuf(body, 0x32, request[26]);
        assertArrayEquals(account, Arrays.copyOf(body, 30));

        // the server's answer: result 0, account id, licence code, the phone's address as seen
        byte[] reply = Arrays.copyOf(request, 26 + 18);
        System.arraycopy(request, 14, reply, 10, 4);
        System.arraycopy(request, 10, reply, 14, 4);
        reply[23] = 1;
        reply[24] = 18;
        reply[25] = 0;
        Arrays.fill(reply, 26, reply.length, (byte) 0);
        reply[28] = 0x2A;
        server.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));

        assertEquals("[0, true]", results.poll(10, TimeUnit.SECONDS));
        assertEquals(0x2AL, helper.getStatusLong());
    }

    @Test
    public void heartbeatAsksTheServerWhereAnOfflineGatewayIs() throws Exception {
        SaveData gateway = new SaveData();
        gateway.flags = 0x0A0B0C0D;
        helper.addGwCp(gateway, (byte) 0);
        helper.onTick((PeriodicTimer) ReflectionHelpers.getField(helper, "gwTimer"));
        ShadowLooper.idleMainLooper();

        byte[] request = receive().getData();
        assertEquals((byte) 0x41, request[18]);
        assertEquals(SERVER_ID, intAt(request, 10));
        assertEquals(1, request[26]);
        assertEquals(0x0A0B0C0D, intAt(request, 28));
    }
}
