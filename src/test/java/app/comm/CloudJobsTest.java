package app.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.evvidex.frame.AddressInfo;
import app.evvidex.frame.FrameBuffer2;
import app.evvidex.frame.MessageHeader;
import app.evvidex.frame.Packet;
import app.evvidex.frame.SaveData;

import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.communicator.parameters.DeviceStatus;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

/** The account and gateway jobs through CommProtocol against the cloud stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    private static final int LOCALHOST = 127 | 1 << 24, PHONE = 4242;
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    private CloudServer server;
    private CommProtocol protocol;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0, 0);
        protocol = new CommProtocol((DeviceCommandListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceCommandListener.class}, (proxy, method, args) -> {
                    Object[] call = Arrays.copyOf(new Object[]{method.getName()}, 1 + (args == null ? 0 : args.length));
                    if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    return null;
                }));
    }

    @After
    public void tearDown() {
        protocol.shutdown();
        server.close();
    }

    private DeviceStatus to(int id, int port, short licCode) {
        DeviceStatus status = new DeviceStatus();
        status.socketIp = LOCALHOST;
        status.socketPort = (short) port;
        status.gwId = id;
        status.sourceId = PHONE;
        status.licCode = licCode;
        return status;
    }

    private DeviceStatus cloud() {
        return to(CloudServer.SERVER_ID, server.getServerPort(), (short) 0);
    }

    private Object[] next(String method) throws InterruptedException {
        Object[] call = calls.poll(10, TimeUnit.SECONDS);
        assertEquals(method, call == null ? null : call[0]);
        return call;
    }

    private static byte[] field(String text, int length) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), length);
    }

    private long login(String name, String password) throws InterruptedException {
        protocol.login(field(name, 30), field(password, 20), cloud());
        Object[] reply = next("onLongAck");
        assertEquals((short) 0, reply[1]);
        return (Long) reply[2];
    }

    @Test
    public void registerNeedsTheCheckCodeThenLogsIn() throws Exception {
        protocol.getCheckCode((byte) 1, field("13911112222", 30), cloud());
        Object[] code = next("onCountResult");
        assertEquals((short) 0, code[1]);
        assertEquals(server.checkCodeOf("13911112222"), (int) (Integer) code[3]);

        protocol.userRegister(field("13911112222", 30), field("secret", 20), (Integer) code[3] + 1, cloud());
        assertEquals((short) 3, next("onEmptyAck")[1]);
        protocol.userRegister(field("13911112222", 30), field("secret", 20), (Integer) code[3], cloud());
        assertEquals((short) 0, next("onEmptyAck")[1]);
        protocol.userRegister(field("13911112222", 30), field("secret", 20), (Integer) code[3], cloud());
        assertEquals((short) 2, next("onEmptyAck")[1]);

        assertTrue(login("13911112222", "secret") > CloudServer.ACCOUNT_ID);
    }

    @Test
    public void loginChecksThePasswordAndGivesTheAccountAndAddress() throws Exception {
        protocol.login(field(CloudServer.ACCOUNT, 30), field("wrong", 20), cloud());
        assertEquals((short) 6, next("onLongAck")[1]);
        protocol.login(field("10000000000", 30), field("wrong", 20), cloud());
        assertEquals((short) 1, next("onLongAck")[1]);

        protocol.login(field(CloudServer.ACCOUNT, 30), field(CloudServer.PASSWORD, 20), cloud());
        Object[] reply = next("onLongAck");
        assertEquals((short) 0, reply[1]);
        assertEquals(CloudServer.ACCOUNT_ID, reply[2]);
        assertEquals(LOCALHOST, reply[4]);
        assertEquals(protocol.getLocalPort(), reply[5]);
    }

    @Test
    public void gatewayListIsFetchedAfterLogin() throws Exception {
        protocol.getGwWip((short) 0, new int[0], cloud());
        assertEquals((short) 4, next("onGwListReply")[1]);
        long account = login(CloudServer.ACCOUNT, CloudServer.PASSWORD);

        protocol.getGwWip((short) 0, new int[0], cloud());
        Object[] wips = next("onGwListReply");
        assertEquals((short) 1, wips[2]);
        AddressInfo wip = ((AddressInfo[]) wips[3])[0];
        assertEquals(CloudServer.GATEWAY_ID, wip.gwId);
        assertEquals((short) server.getGatewayPort(), wip.lanPort);

        protocol.fetchReadyGwCp(account, cloud());
        Object[] ready = next("onChunkData");
        int id = (Integer) ready[3], total = (Integer) ready[4];
        assertEquals(313, total);
        protocol.fetchData(id, total, 0, (short) 1350, cloud());
        byte[] data = (byte[]) next("onBulkPayload")[6];
        assertEquals(0, data[0]); // the permission byte: 0, the owner (the app's category 0, full rights)
        SaveData gw = new SaveData();
        gw.read(data, 1);
        assertEquals(CloudServer.GATEWAY_ID, gw.flags);
        assertEquals("Home gateway", new String(gw.name, StandardCharsets.UTF_8).trim());
    }

    @Test
    public void deviceControlNeedsTheLicCodeAndIsReadBack() throws Exception {
        long account = login(CloudServer.ACCOUNT, CloudServer.PASSWORD);
        DeviceStatus gateway = to(CloudServer.GATEWAY_ID, server.getGatewayPort(), (short) 0);
        protocol.setNvDataDn((short) 2, 77L, (byte) 1, gateway);
        assertEquals((short) 0x0E, next("onNvDataDown")[1]);

        protocol.getLicCode(account, (byte) 0, new byte[6], gateway);
        Object[] lic = next("onGwLicCodeResult");
        assertEquals((short) 0, lic[1]);
        gateway.licCode = (Short) lic[3];
        protocol.setNvDataDn((short) 2, 77L, (byte) 1, gateway);
        assertEquals((short) 0, next("onNvDataDown")[1]);

        protocol.getNvDataRd((byte) 1, new short[]{2}, gateway);
        Object[] read = next("onNvDataRead");
        MessageHeader state = ((FrameBuffer2) read[5]).parseRecords((Byte) read[4], (Byte) read[3])[0];
        assertEquals(2, state.nvId);
        assertEquals(77L, state.data);
    }

    @Test
    public void lockOpensWithTheChallengeAndAStoredPasswordAndKeepsARecord() throws Exception {
        long account = login(CloudServer.ACCOUNT, CloudServer.PASSWORD);
        DeviceStatus gateway = to(CloudServer.GATEWAY_ID, server.getGatewayPort(), (short) 0);
        protocol.getLicCode(account, (byte) 0, new byte[6], gateway);
        gateway.licCode = (Short) next("onGwLicCodeResult")[3];

        for (String password : new String[]{"9999", CloudServer.LOCK_PASSWORD}) {
            protocol.editAliIdAlias((short) 4, gateway);
            byte[] challenge = (byte[]) next("onBinaryData")[3];
            byte[] encoded = new byte[9];
            CommEncrypt.LockPwEncode(encoded, password.getBytes(StandardCharsets.US_ASCII), (byte) (challenge[5] - 41));
            protocol.editAliIdBytes((short) 4, challenge[7], encoded, gateway);
            assertEquals(password.equals("9999") ? (short) 6 : (short) 0, next("onStateAck")[1]);
        }
        protocol.editAliIdMask((short) 4, (short) 0, gateway);
        Object[] records = next("onRecordList");
        assertEquals((byte) 1, records[6]);
        assertEquals("Owner", new String(((Packet[]) records[7])[0].user, StandardCharsets.UTF_8).trim());
    }
}
