/*
 * Stand-in for the cloud account server and relay (UDP, port 10293) and for the gateways (UDP,
 * port 10291) that the app talks to through app.comm.CommProtocol. It is neither the real server
 * nor a real gateway: one small UDP server on 127.0.0.1 that reads the frames CommProtocol builds
 * (app.evvidex.frame.ResultFrame, the request fields at the offsets FrameBuffer writes them, the
 * account payloads decoded with CommEncrypt as CommProtocol encodes them), keeps its state in
 * memory (accounts and their check codes, sessions, gateways with their users, share codes,
 * licCodes, devices, parameters, scenes, cameras and lock data), and answers each command with the
 * reply frame that CommProtocol's receive path parses for it, at the offsets FrameBuffer reads.
 * A frame whose target id is a gateway is handled as that gateway, whichever port it came in on
 * (the relay path). Verification codes are not sent by SMS: the check-code reply carries the code
 * and the server prints it.
 *
 * Start: in-process with new CloudServer(serverPort, gatewayPort) (0 picks free ports), then
 * point the app at it with -Dremotecontrol.serverIp=127.0.0.1 -Dremotecontrol.serverPort=...;
 * on its own with java -Djava.library.path=target/native -cp target/classes standin.CloudServer
 * [serverPort [gatewayPort]].
 */
package standin;

import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.ResultFrame;
import app.evvidex.frame.SaveData;

import com.calmelin.communicator.ndk.CommEncrypt;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class CloudServer {
    /** The id the app gives the server in its frames. */
    public static final int SERVER_ID = 1609998348;
    /** The id a local gateway scan (0xA0) is addressed to. */
    static final int SCAN_ID = 1609998339;
    /** The account and the gateway held at start. */
    public static final String ACCOUNT = "13800000000", PASSWORD = "123456", LOCK_PASSWORD = "1234";
    public static final long ACCOUNT_ID = 10001L;
    public static final int GATEWAY_ID = 0x00A1B2C3;
    /** Gateways no account holds at start: a cellular one (its QR code is its id) and one in Wi-Fi set-up mode (known by its BSSID). */
    public static final int GPRS_GATEWAY_ID = 0x0100C0DE, WIFI_GATEWAY_ID = 0x00E5F601;
    public static final byte[] WIFI_GATEWAY_MAC = {0x18, (byte) 0xfe, 0x34, 0x0a, 0x0b, 0x0c};
    /** 127.0.0.1 as the app's frames carry addresses (first byte lowest). */
    static final int LOCALHOST = 127 | 1 << 24;

    /** Result codes: 0 done, else the error the app gets. */
    static final short OK = 0, NOT_FOUND = 1, EXISTS = 2, BAD_CODE = 3, NOT_LOGGED_IN = 4,
            BAD_PASSWORD = 6, NO_ITEM = 7, BAD_LIC = 0x0E;

    static class Account {
        long id;
        String name;
        String password;
        final List<Integer> gateways = new ArrayList<>();
        final Map<Byte, byte[]> scenes = new LinkedHashMap<>();   // Record, 360 bytes
        final Map<Byte, byte[]> cameras = new LinkedHashMap<>();  // AvCp, 354 bytes
    }

    static class Device {
        DeviceRecord cp;
        byte state;  // as the app reads a state: 0 answers, 1 invalid, 2 offline
        long data;
        byte controlMode; // its local/full control mode as last set (0xCA), 0 while never set
    }

    static class Gateway {
        SaveData cp = new SaveData();
        long owner;
        final Map<Long, byte[]> users = new LinkedHashMap<>();    // account id -> name (13 bytes)
        final Map<Short, Device> devices = new LinkedHashMap<>();
        final Map<String, byte[]> paras = new LinkedHashMap<>();  // "nvId/nvData" -> NvPara, 1020 bytes
        final Map<Integer, Short> licCodes = new HashMap<>();     // source id -> licCode
        final Map<Integer, SocketAddress> listeners = new HashMap<>();
        /** Per lock and list (0x0C fingers, 0x0D cards, 0x0E passwords, 0x0F records, 0x15 users): id -> record. */
        final Map<String, Map<Short, byte[]>> lockLists = new HashMap<>();
        final Map<Short, byte[]> challenges = new HashMap<>();
        /** Per lock: its admin password (BCD, 3 bytes), 123456 from the factory. */
        final Map<Short, byte[]> adminPasswords = new HashMap<>();
        /** Per lock: the check code (six digits) it waits for on its keypad after a bind request. */
        final Map<Short, String> lockBinds = new HashMap<>();
        /** Per lock: the finger (3) or card (4) add from the app it waits to take, that sub-command, then the record. */
        final Map<Short, byte[]> lockAdds = new HashMap<>();
        final long started = System.currentTimeMillis() / 1000;
        final List<String> sentCodes = new ArrayList<>();
        final Set<Integer> links = new LinkedHashSet<>();          // linked devices: first nvId << 16 | second
        long[] learning;                                           // in learn mode: nvId, index, value, code type
        int shareCode;
        byte[] mac = new byte[6];
        boolean offline; // lost its connection: it answers nothing, the server reports it offline
        /** Alarm records (ExtendedHeader, 24 bytes: value, day, second of the day, user, gwId, nvId), oldest first. */
        final List<byte[]> alarms = new ArrayList<>();
        /** Per sensor, its changes (second of the day, value), newest first. */
        final Map<Short, List<long[]>> triggers = new HashMap<>();
        /** The units waiting on its RS485 bus (rows of BUS) until its add mode adds them. */
        final List<Object[]> bus = new ArrayList<>(Arrays.asList(BUS));

        Map<Short, byte[]> lockList(short nvId, int list) {
            return lockLists.computeIfAbsent(nvId + "/" + list, k -> new LinkedHashMap<>());
        }
    }

    private final DatagramSocket serverSocket, gatewaySocket;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> checkCodes = new HashMap<>();
    private final Map<Integer, Account> sessions = new HashMap<>();       // source id -> account
    private final Map<Integer, Gateway> gateways = new LinkedHashMap<>();
    private final Map<Integer, Gateway> unbound = new LinkedHashMap<>();  // bound to no account yet
    private final Map<Long, Integer> wifiJoined = new HashMap<>();        // account id -> the gateway its smart config brought on line
    /** The newest gateway firmware (its version number) the firmware host offers; 0 for none. */
    public volatile int firmware;
    private final Map<Integer, byte[]> transfers = new HashMap<>();
    private final Random random = new Random();
    private long nextAccountId = ACCOUNT_ID;
    private int nextTransfer = 1;
    private short reportSn = 1;
    private volatile boolean running = true;

    public CloudServer(int serverPort, int gatewayPort) throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        serverSocket = new DatagramSocket(new InetSocketAddress(local, serverPort));
        gatewaySocket = new DatagramSocket(new InetSocketAddress(local, gatewayPort));
        holdStartState();
        listen(serverSocket);
        listen(gatewaySocket);
    }

    /** Starts on free ports and points the app's server settings (remotecontrol.server*) at it. */
    public static CloudServer startForApp() throws Exception {
        CloudServer server = new CloudServer(0, 0);
        System.setProperty("remotecontrol.serverIp", "127.0.0.1");
        System.setProperty("remotecontrol.serverIp2", "127.0.0.1");
        System.setProperty("remotecontrol.serverPort", String.valueOf(server.getServerPort()));
        return server;
    }

    public int getServerPort() {
        return serverSocket.getLocalPort();
    }

    public int getGatewayPort() {
        return gatewaySocket.getLocalPort();
    }

    /** The check code last handed out for an account name, or -1. */
    public synchronized int checkCodeOf(String name) {
        Integer code = checkCodes.get(name);
        return code == null ? -1 : code;
    }

    public void close() {
        running = false;
        serverSocket.close();
        gatewaySocket.close();
    }

    public static void main(String[] args) throws Exception {
        int serverPort = args.length > 0 ? Integer.parseInt(args[0]) : 10293;
        int gatewayPort = args.length > 1 ? Integer.parseInt(args[1]) : 10291;
        CloudServer server = new CloudServer(serverPort, gatewayPort);
        System.out.println("CloudServer on 127.0.0.1:" + server.getServerPort() + " (gateways on "
                + server.getGatewayPort() + "); account " + ACCOUNT + " / " + PASSWORD);
        Thread.currentThread().join();
    }

    /** One account bound to one gateway with a switch, a lamp and a door sensor. */
    private void holdStartState() {
        Account account = new Account();
        account.id = nextAccountId++;
        account.name = ACCOUNT;
        account.password = PASSWORD;
        accounts.put(ACCOUNT, account);
        Gateway gw = new Gateway();
        gw.cp.flags = GATEWAY_ID;
        gw.cp.code = GATEWAY_ID;
        gw.cp.sequence = SERVER_ID; // the server a gateway record names (the tag CommHelper.fixGwPara keeps)
        gw.cp.ip = LOCALHOST;
        gw.cp.level = 1;
        gw.cp.meta.count = 1; // its one channel, of type 1, which hosts the catalogue's types (ch_nv)
        gw.cp.meta.entries[0].first = 1;
        putText(gw.cp.name, "Home gateway");
        gw.owner = account.id;
        gw.users.put(account.id, Arrays.copyOf(ACCOUNT.getBytes(StandardCharsets.US_ASCII), 13));
        gateways.put(GATEWAY_ID, gw);
        account.gateways.add(GATEWAY_ID);
        addDevice(gw, (short) 1, (short) 1, "Switch", 0);
        addDevice(gw, (short) 2, (short) 2, "Lamp", 0);
        // the switch (on/off, version 1) and the lamp (on/off with brightness, 35) can be scene steps (attribute bit 2)
        gw.devices.get((short) 1).cp.version = 1;
        gw.devices.get((short) 2).cp.version = 35;
        gw.devices.get((short) 1).cp.mac = gw.devices.get((short) 2).cp.mac = 4;
        // the switch turns itself off after a delay (byte 5: 8, the delay in the top byte)
        gw.devices.get((short) 1).cp.mac |= 8L << 40;
        addDevice(gw, (short) 3, (short) 3, "Door sensor", 0);
        addDevice(gw, (short) 4, (short) 4, "Door lock", 0);
        // each a device of its own in a room, with the abilities of its type (the catalogue's nv_ab)
        gw.devices.get((short) 3).cp.version = 3;
        gw.devices.get((short) 4).cp.version = 13; // a door lock (the version its open, bind and panel code go by)
        for (Device d : gw.devices.values()) abilities(d.cp, d.cp.vendor < 3 ? "Living room" : "Hall");
        byte[] user = new byte[46], password = new byte[10];
        user[0] = 1;
        CommEncrypt.LockPwEncode(password, LOCK_PASSWORD.getBytes(StandardCharsets.US_ASCII), (byte) 7);
        System.arraycopy(password, 0, user, 5, 9); // LockPacket: the encoded password at 5
        putText(user, 26, "Owner");
        gw.lockList((short) 4, 0x0E).put((short) 1, user);
        holdUnbound(GPRS_GATEWAY_ID, "Cellular gateway").cp.code |= 0x20000; // it relays broadcasts: its settings choose the gateway (code bit 0x20000)
        holdUnbound(WIFI_GATEWAY_ID, "Wi-Fi gateway").mac = WIFI_GATEWAY_MAC.clone();
    }

    private Gateway holdUnbound(int id, String name) {
        Gateway gw = new Gateway();
        gw.cp.flags = gw.cp.code = id;
        gw.cp.sequence = SERVER_ID;
        gw.cp.ip = LOCALHOST;
        gw.cp.level = 1;
        putText(gw.cp.name, name);
        unbound.put(id, gw);
        return gw;
    }

    private static void addDevice(Gateway gw, short nvId, short model, String name, long data) {
        Device device = new Device();
        device.cp = new DeviceRecord();
        device.cp.code = gw.cp.flags;
        device.cp.vendor = nvId;
        device.cp.model = model;
        putText(device.cp.name, name);
        device.data = data;
        gw.devices.put(nvId, device);
    }

    /**
     * The catalogue (tables 7 ab_tp, 8 ch_nv, 9 nv_ab) for the start devices' types: ability id, min, max,
     * bit offset, bit length, flags (0x10000: a state text whose hint is the expression), name, icon prefix, hint.
     */
    private static final Object[][] AB_TYPES = {
            {1, 1, 1, 0, 8, 0L, "On", "ic1_on", ""},
            {2, 0, 0, 0, 8, 0L, "Off", "ic2_off", ""},
            {20, 1, 1, 0, 8, 0L, "Unlock", "ic20_unlock", ""},
            {21, 0, 0, 0, 0, 0L, "Settings", "ic21_setting", ""},
            {25, 0, 1, 0, 8, 0L, "Start", "ic25_start", ""},
            {26, 0, 1, 0, 8, 0L, "Stop", "ic26_stop", ""},
            {27, 0, 1, 0, 8, 0L, "Camera", "ic27_camera", ""},
            // the first state text is a security sensor's, in the bit form the panels strip their alarm words by
            {100, 0, 1, 0, 8, 0x10000L, "Door", "ic100_door", "BIT0-1:0=Closed,1=Open+BIT4-5:2=Tampered+BIT6-7:2=Battery+BIT8-9:3=Offline"},
            {101, 0, 1, 0, 8, 0x10000L, "State", "ic101_state", "ENUM:0=Off,1=On"},
            {102, 0, 1, 0, 8, 0x10000L, "Lock", "ic102_lock", "ENUM:0=Locked,1=Unlocked"},
            {103, 0, 1, 0, 8, 0x10000L, "Bell", "ic103_bell", "ENUM:0=Idle,1=Ringing"},
            // a motion sensor's five states: active, triggered, tampered, battery, mains
            {107, 0, 1, 0, 8, 0x10000L, "Motion", "ic107_motion", "BIT0-1:1=Active+BIT2-3:1=Triggered+BIT4-5:1=Tampered+BIT6-7:1=Low battery+BIT8-9:1=Mains lost"},
            // the security host (arm, disarm, its settings, its alarm records)
            {6, 1, 1, 0, 8, 0L, "Arm", "ic6_arm", ""},
            {7, 0, 0, 0, 8, 0L, "Disarm", "ic7_disarm", ""},
            {104, 0, 0, 0, 0, 0L, "Security", "ic104_security", ""},
            {106, 0, 0, 0, 0, 0L, "Alarms", "ic106_alarm", ""},
            // an infrared air conditioner's value: power bit 0, mode 8-11, fan 12-15, temperature 16-23, swings 24-27 and 28-31
            {507, 0, 1, 0, 1, 0L, "Power", "ic507_power", ""},
            {500, 0, 4, 8, 4, 0L, "Mode", "ic500_mode", ""},
            {502, 16, 30, 16, 8, 0L, "Temp +", "ic502_up", ""},
            {501, 0, 3, 12, 4, 0L, "Fan", "ic501_fan", ""},
            {503, 16, 30, 16, 8, 0L, "Temp -", "ic503_down", ""},
            {504, 0, 1, 24, 4, 0L, "Swing", "ic504_swing", ""},
            {505, 0, 1, 28, 4, 0L, "Swing LR", "ic505_swing", ""},
            {508, 0, 1, 0, 1, 0x10000L, "AC", "ic508_ac", "ENUM:0=Off,1=On"},
            // TV and set-top box keys: the key's code in bits 8-15
            {610, 1, 1, 8, 8, 0L, "Power", "ic610_power", ""},
            {611, 2, 2, 8, 8, 0L, "Vol +", "ic611_vol", ""},
            {612, 3, 3, 8, 8, 0L, "Vol -", "ic612_vol", ""},
            {613, 4, 4, 8, 8, 0L, "Ch +", "ic613_ch", ""},
            {614, 5, 5, 8, 8, 0L, "Ch -", "ic614_ch", ""},
    };
    /** nv_ab: a type's NvPp (the device's version), then its ability ids. */
    private static final short[][] NV_ABS = {{1, 1, 2, 101}, {35, 1, 2, 101}, {3, 106, 100}, {7, 106, 107}, {13, 20, 21, 102}, {23, 106, 103}, // the sensor and the doorbell: their alarm records (106) and state
            {5, 6, 7, 104, 106}, {14, 507, 500, 502, 501, 503, 504, 505, 508}, {15, 610, 611, 612, 613}, {16, 610, 613, 614, 611},
            {63, 507, 500, 502, 501, 503, 504, 505, 508}}; // 63: a central-AC unit (an AC's value and panel, not infrared)

    private static short[] abilitiesOf(short nvPp) {
        for (short[] abs : NV_ABS) if (abs[0] == nvPp) return Arrays.copyOfRange(abs, 1, abs.length);
        return new short[0];
    }

    private static boolean isText(short abId) {
        for (Object[] ab : AB_TYPES) if (((Integer) ab[0]).shortValue() == abId) return ((Long) ab[5] & 0x10000L) != 0;
        return false;
    }

    /** A device of its own (battery -1) in room, its abilities split as CommHelper.generateNvCp splits them. */
    private static void abilities(DeviceRecord cp, String room) {
        cp.battery = -1;
        cp.mac |= 0x48; // its state is read and reported (bits 8 and 0x40)
        putText(cp.location, room);
        cp.mode = 1;
        cp.priority = 1;
        for (short id : abilitiesOf(cp.version)) {
            if (!isText(id) && cp.level < 3) cp.thresholds[cp.level++] = id;
            else cp.readings[cp.state++] = id;
        }
    }

    private static void putText(byte[] into, String text) {
        putText(into, 0, text);
    }

    private static void putText(byte[] into, int at, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, into, at, Math.min(bytes.length, into.length - at));
    }

    private void listen(final DatagramSocket socket) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1500];
            while (running) {
                try {
                    DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                    socket.receive(in);
                    if (in.getLength() >= 26) {
                        handle(Arrays.copyOf(in.getData(), in.getLength()), in.getSocketAddress(), socket);
                    }
                } catch (Exception e) {
                    if (running) e.printStackTrace();
                }
            }
        }, "CloudServer-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    // ---- frames ----

    /** A request as received: the header, and its payload with little-endian readers. */
    static class Request {
        final ResultFrame frame = new ResultFrame();
        ByteBuffer in;
        SocketAddress from;

        int i(int at) { return in.getInt(at); }
        short s(int at) { return in.getShort(at); }
        long l(int at) { return in.getLong(at); }
        byte b(int at) { return in.get(at); }
        String text(int at, int length) {
            int end = at;
            while (end < at + length && in.get(end) != 0) end++;
            byte[] bytes = new byte[end - at];
            in.position(at);
            in.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
        byte[] bytes(int at, int length) {
            byte[] bytes = new byte[length];
            in.position(at);
            in.get(bytes);
            return bytes;
        }
    }

    /** A reply payload written little-endian from offset 0. */
    static class Reply {
        final ByteBuffer out = ByteBuffer.allocate(1420).order(ByteOrder.LITTLE_ENDIAN);

        Reply(short result) { out.putShort(result); }
        Reply b(int v) { out.put((byte) v); return this; }
        Reply s(int v) { out.putShort((short) v); return this; }
        Reply i(int v) { out.putInt(v); return this; }
        Reply l(long v) { out.putLong(v); return this; }
        Reply bytes(byte[] v) { out.put(v); return this; }
    }

    private synchronized void handle(byte[] data, SocketAddress from, DatagramSocket socket) {
        Request r = new Request();
        r.frame.parse(data, 0);
        r.from = from;
        r.in = ByteBuffer.wrap(r.frame.payload.data).order(ByteOrder.LITTLE_ENDIAN);
        if (r.frame.cp == 1) return; // an answer (e.g. to a report), nothing to do
        Reply reply = r.frame.targetId == SERVER_ID ? server(r) : gateway(r);
        if (reply != null) send(socket, from, r.frame, reply);
    }

    private void send(DatagramSocket socket, SocketAddress to, ResultFrame request, Reply reply) {
        ResultFrame frame = new ResultFrame();
        frame.frameType = request.frameType;
        frame.targetIp = request.targetIp;
        frame.targetPort = request.targetPort;
        frame.targetId = request.sourceId;
        frame.sourceId = request.targetId;
        frame.cmd = request.cmd;
        frame.sn = request.sn;
        frame.licCode = request.licCode;
        frame.cp = 1;
        frame.payloadLen = (short) reply.out.position();
        System.arraycopy(reply.out.array(), 0, frame.payload.data, 0, frame.payloadLen);
        try {
            socket.send(new DatagramPacket(frame.build(), 26 + frame.payloadLen, to));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Decodes an account payload: byte 0 is the key, the next length bytes are encoded. */
    private static void decode(Request r, int length) {
        byte[] buf = Arrays.copyOfRange(r.frame.payload.data, 1, 1 + length);
        CommEncrypt.EncodeBuf(buf, length, r.frame.payload.data[0]);
        System.arraycopy(buf, 0, r.frame.payload.data, 1, length);
    }

    // ---- the account server ----

    private Reply server(Request r) {
        Account account = sessions.get(r.frame.sourceId);
        switch (r.frame.cmd) {
            case 0x47: return checkCode(r);
            case 0x42: return register(r);
            case 0x48: return resetPassword(r);
            case 0x44: return login(r);
            case 0x50: return cancel(r);
            case 0x40: { // keep-alive: the address the client is seen at, and 1 while it is logged in
                InetSocketAddress from = (InetSocketAddress) r.from;
                return new Reply(OK).i(ipOf(from)).s(from.getPort()).b(account == null ? 0 : 1);
            }
            default:
                break;
        }
        if (account == null) return new Reply(NOT_LOGGED_IN);
        switch (r.frame.cmd) {
            case 0x45:
                sessions.remove(r.frame.sourceId);
                return new Reply(OK);
            case 0x1E: return changePassword(r, account);
            case 0x46: return bind(r, account);
            case 0x49: return wifiConfig(r, account);
            case 0x1B: return shareCode(r, account);
            case 0x1C: return bindWithShareCode(r, account);
            case 0x1F: return transferAdmin(r, account);
            case 0x41: return gatewayAddresses(r, account);
            case 0x10: return editGateway(r, account);
            case 0x11: return editDevice(r, account);
            case 0x13: return editPara(r, account);
            case 0x14: return newDeviceId(r, account);
            case 0x15: return fetchReady(r, account);
            case 0x16: return fetchData(r);
            case 0x17:
                transfers.remove(r.i(0));
                return new Reply(OK).i(r.i(0));
            case 0x1A: return dataVersions();
            case 0x1D: return editScene(r, account);
            case 0x23: return editCamera(r, account);
            default:
                return null;
        }
    }

    private Reply checkCode(Request r) {
        decode(r, 0x23);
        byte dst = r.b(1);
        String name = r.text(6, 30);
        int code = 100000 + random.nextInt(900000);
        checkCodes.put(name, code);
        System.out.println("CloudServer: check code for " + name + ": " + code);
        return new Reply(OK).b(dst).i(code);
    }

    private boolean codeMatches(String name, int code) {
        Integer expected = checkCodes.get(name);
        return expected != null && expected == code;
    }

    private Reply register(Request r) {
        decode(r, 0x3A);
        String name = r.text(5, 30), password = r.text(35, 20);
        if (accounts.containsKey(name)) return new Reply(EXISTS);
        if (!codeMatches(name, r.i(55))) return new Reply(BAD_CODE);
        checkCodes.remove(name);
        Account account = new Account();
        account.id = nextAccountId++;
        account.name = name;
        account.password = password;
        accounts.put(name, account);
        return new Reply(OK);
    }

    private Reply resetPassword(Request r) {
        decode(r, 0x3A);
        String name = r.text(5, 30);
        Account account = accounts.get(name);
        if (account == null) return new Reply(NOT_FOUND);
        if (!codeMatches(name, r.i(55))) return new Reply(BAD_CODE);
        checkCodes.remove(name);
        account.password = r.text(35, 20);
        return new Reply(OK);
    }

    private Reply login(Request r) {
        decode(r, 0x32);
        Account account = accounts.get(r.text(1, 30));
        if (account == null) return new Reply(NOT_FOUND);
        if (!account.password.equals(r.text(31, 20))) return new Reply(BAD_PASSWORD);
        sessions.put(r.frame.sourceId, account);
        InetSocketAddress from = (InetSocketAddress) r.from;
        int ip = ipOf(from);
        short session = (short) (1 + random.nextInt(0x7ffe));
        return new Reply(OK).l(account.id).s(session).i(ip).s(from.getPort());
    }

    private static int ipOf(InetSocketAddress address) {
        byte[] a = address.getAddress().getAddress();
        return (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
    }

    private Reply cancel(Request r) {
        decode(r, 0x32);
        Account account = accounts.get(r.text(1, 30));
        if (account == null) return new Reply(NOT_FOUND);
        if (!account.password.equals(r.text(31, 20))) return new Reply(BAD_PASSWORD);
        for (int gwId : account.gateways) {
            Gateway gw = gateways.get(gwId);
            gw.users.remove(account.id);
            if (gw.owner == account.id) gw.owner = 0;
        }
        accounts.remove(account.name);
        sessions.values().removeIf(a -> a == account);
        return new Reply(OK);
    }

    private Reply changePassword(Request r, Account account) {
        if (r.l(0) != account.id || !account.name.equals(r.text(8, 30))) return new Reply(NOT_FOUND);
        if (!account.password.equals(r.text(38, 20))) return new Reply(BAD_PASSWORD);
        account.password = r.text(58, 20);
        return new Reply(OK);
    }

    /** Binds a gateway to the account (0x46), or lists its bound accounts (type 4). */
    private Reply bind(Request r, Account account) {
        byte type = r.b(0);
        if (type == 4) {
            Gateway gw = ownGateway(account, r.i(1));
            if (gw == null) return new Reply(NOT_FOUND).b(type);
            // the id's low byte at 3, the count at 4-5 (FrameBuffer reads the list from 6)
            Reply reply = new Reply(OK).b(type).b(r.i(1)).s(gw.users.size());
            for (Map.Entry<Long, byte[]> user : gw.users.entrySet()) {
                reply.l(user.getKey()).b(user.getKey() == gw.owner ? 0 : 1).bytes(user.getValue());
            }
            return reply;
        }
        Gateway gw = gateways.get(r.i(9));
        if (gw == null && type != 9 && unbound.containsKey(r.i(9))) gateways.put(r.i(9), gw = unbound.remove(r.i(9)));
        if (gw == null) return new Reply(NOT_FOUND).b(type);
        if (type == 9 && r.l(1) != account.id) { // the admin removes another user
            if (gw.owner != account.id || gw.users.remove(r.l(1)) == null) return new Reply(NOT_FOUND).b(type);
            for (Account a : accounts.values()) if (a.id == r.l(1)) a.gateways.remove((Integer) gw.cp.flags);
            return new Reply(OK).b(type);
        }
        if (type == 9) { // the account leaves the gateway (the admin deletes it): the app takes result 9 as done
            if (gw.users.remove(account.id) == null) return new Reply(NOT_FOUND).b(type);
            account.gateways.remove((Integer) gw.cp.flags);
            if (gw.owner == account.id) gw.owner = 0;
            return new Reply((short) 9).b(type);
        }
        if (gw.owner != 0 && gw.owner != account.id) return new Reply(EXISTS).b(type);
        gw.owner = account.id;
        addUser(gw, account);
        return new Reply(OK).b(type).bytes(gw.cp.toBytes());
    }

    private void addUser(Gateway gw, Account account) {
        gw.users.put(account.id, Arrays.copyOf(account.name.getBytes(StandardCharsets.UTF_8), 13));
        if (!account.gateways.contains(gw.cp.flags)) account.gateways.add(gw.cp.flags);
    }

    private Gateway ownGateway(Account account, int gwId) {
        return account.gateways.contains(gwId) ? gateways.get(gwId) : null;
    }

    private Reply shareCode(Request r, Account account) {
        Gateway gw = ownGateway(account, r.i(0));
        if (gw == null || gw.owner != account.id) return new Reply(NOT_FOUND).i(0);
        // the app takes 33554432 to 2147483647 as a share code (below that, a gateway's own code)
        gw.shareCode = 33554432 + random.nextInt(Integer.MAX_VALUE - 33554432);
        return new Reply(OK).i(gw.shareCode);
    }

    /** The account (its id at 0) joins the gateway whose share code (at 8) it scanned. */
    private Reply bindWithShareCode(Request r, Account account) {
        Gateway gw = null;
        for (Gateway g : gateways.values()) if (g.shareCode != 0 && g.shareCode == r.i(8)) gw = g;
        if (gw == null) return new Reply(BAD_CODE);
        addUser(gw, account);
        return new Reply(OK).b(gw.cp.flags).bytes(gw.cp.toBytes());
    }

    /** The admin (at 4) hands the gateway (at 0) to another of its users (at 12). */
    private Reply transferAdmin(Request r, Account account) {
        Gateway gw = ownGateway(account, r.i(0));
        long user = r.l(12);
        if (gw == null || !gw.users.containsKey(user)) return new Reply(NOT_FOUND);
        if (gw.owner != account.id || r.l(4) != account.id) return new Reply(BAD_PASSWORD);
        gw.owner = user;
        return new Reply(OK);
    }

    /**
     * Wi-Fi set-up (0x49, type at 0, the network at 1: mode, ssid 32, password 64, BSSID 6): type 0
     * hands the network to the gateway whose BSSID it names, which comes on line for the account;
     * type 1 asks whether it has: 0x47 with the gateway's id (status 255 if an account holds it).
     */
    private Reply wifiConfig(Request r, Account account) {
        byte type = r.b(0);
        if (type == 0) {
            List<Gateway> all = new ArrayList<>(unbound.values());
            all.addAll(gateways.values());
            byte[] bssid = r.bytes(98, 6);
            for (Gateway gw : all) {
                if (!Arrays.equals(bssid, new byte[6]) && Arrays.equals(gw.mac, bssid)) wifiJoined.put(account.id, gw.cp.flags);
            }
            return new Reply(OK).b(type).i(0);
        }
        Integer id = wifiJoined.get(account.id);
        if (id == null) return new Reply(OK).b(type).i(0);
        return new Reply((short) 0x47).b(gateways.containsKey(id) ? 255 : 0).i(id);
    }

    /** The addresses and state of the gateways asked for (all of the account's for none). */
    private Reply gatewayAddresses(Request r, Account account) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < r.s(0); i++) ids.add(r.i(2 + i * 4));
        if (ids.isEmpty()) ids.addAll(account.gateways);
        List<Integer> known = new ArrayList<>();
        for (int id : ids) if (account.gateways.contains(id)) known.add(id);
        Reply reply = new Reply(OK).s(known.size());
        int ip = LOCALHOST, port = gatewaySocket.getLocalPort();
        for (int id : known) reply.i(id).i(ip).s(port).i(ip).s(port).b(gateways.get(id).offline ? 2 : 0); // 0 online, 2 offline
        return reply;
    }

    private Reply editGateway(Request r, Account account) {
        byte type = r.b(0);
        if (r.frame.payloadLen == 5) { // type 4 reads the gateway's record (its id at 1)
            Gateway gw = ownGateway(account, r.i(1));
            return gw == null ? new Reply(NOT_FOUND).b(type) : new Reply(OK).b(type).bytes(gw.cp.toBytes());
        }
        SaveData data = new SaveData();
        data.read(r.frame.payload.data, 1);
        Gateway gw = ownGateway(account, data.flags);
        if (gw == null) return new Reply(NOT_FOUND).b(type);
        if (type == 3) {
            gw.users.remove(account.id);
            account.gateways.remove((Integer) data.flags);
            if (gw.owner == account.id) gw.owner = 0;
        } else {
            gw.cp.copyFrom(data);
        }
        return new Reply(OK).b(type).bytes(gw.cp.toBytes());
    }

    /** Adds, changes, reads or deletes a device record (0x11); the record's code is its gateway. */
    private Reply editDevice(Request r, Account account) {
        byte type = r.b(0);
        if (r.frame.payloadLen == 7) {
            Gateway gw = ownGateway(account, r.i(1));
            Device device = gw == null ? null : gw.devices.get(r.s(5));
            if (device == null) return new Reply(NO_ITEM).b(type);
            if (type == 3 || type == 9) gw.devices.remove(r.s(5)); // 7, 8, 9: as 1, 2, 3, the gateway told too
            return new Reply(OK).b(type).s(0).bytes(device.cp.toBytes());
        }
        DeviceRecord record = new DeviceRecord();
        record.readFrom(r.frame.payload.data, 1);
        Gateway gw = ownGateway(account, record.code);
        if (gw == null) return new Reply(NOT_FOUND).b(type);
        Device device = gw.devices.get(record.vendor);
        if (type == 3 || type == 9) {
            if (device == null) return new Reply(NO_ITEM).b(type);
            gw.devices.remove(record.vendor);
        } else if (device == null) {
            addDevice(gw, record.vendor, record.model, "", 0);
            gw.devices.get(record.vendor).cp = record;
        } else {
            device.cp = record;
        }
        return new Reply(OK).b(type).s(r.s(166)).bytes(record.toBytes());
    }

    /** Stores, reads or deletes a device parameter (0x13, NvPara: gwId, nvId, nvData at 0, 4, 8). */
    private Reply editPara(Request r, Account account) {
        byte type = r.b(0);
        if (type == 6 && r.frame.payloadLen == 19) return r.s(5) == -1 ? addMode(r, account) : r.s(17) == -1 ? codeMode(r, account) : makeCode(r, account);
        if (r.frame.payloadLen == 7) { // a device's parameters cleared (3: gwId at 1, nvId at 5)
            Gateway gw = ownGateway(account, r.i(1));
            if (gw == null) return new Reply(NOT_FOUND).b(type);
            return new Reply(gw.paras.keySet().removeIf(k -> k.startsWith(r.s(5) + "/")) ? OK : NO_ITEM).b(type);
        }
        if (r.frame.payloadLen == 15 || r.frame.payloadLen == 19) {
            Gateway gw = ownGateway(account, r.i(1));
            if (gw == null) return new Reply(NOT_FOUND).b(type);
            String prefix = r.s(5) + "/";
            for (Map.Entry<String, byte[]> para : gw.paras.entrySet()) {
                if (para.getKey().startsWith(prefix)) {
                    if (type == 3) gw.paras.remove(para.getKey());
                    return new Reply(OK).b(type).bytes(para.getValue());
                }
            }
            return new Reply(NO_ITEM).b(type);
        }
        byte[] para = r.bytes(1, 1020);
        ByteBuffer p = ByteBuffer.wrap(para).order(ByteOrder.LITTLE_ENDIAN);
        Gateway gw = ownGateway(account, p.getInt(0));
        if (gw == null || !gw.devices.containsKey(p.getShort(4))) return new Reply(NOT_FOUND).b(type);
        String key = p.getShort(4) + "/" + p.getLong(8); // one per device and value, as the app keeps them
        if (type == 3 && gw.paras.remove(key) == null) return new Reply(NO_ITEM).b(type);
        if (type != 3) gw.paras.put(key, para);
        return new Reply(OK).b(type).bytes(para);
    }

    /**
     * A code made for a device (0x13 sub 6: gwId at 1, nvId at 5, the code's index at 7, its value at
     * 9, its code type at 17): six random hex digits, kept as the device's parameter for that value
     * and answered (sub 6 at 2, the NvPara from 3).
     */
    private Reply makeCode(Request r, Account account) {
        Gateway gw = ownGateway(account, r.i(1));
        if (gw == null || !gw.devices.containsKey(r.s(5))) return new Reply(NO_ITEM).b(6);
        byte[] code = String.format("%06X", random.nextInt(0x1000000)).getBytes(StandardCharsets.US_ASCII);
        byte[] para = ByteBuffer.allocate(1020).order(ByteOrder.LITTLE_ENDIAN).putInt(r.i(1)).putShort(r.s(5)).putShort(r.s(7))
                .putLong(r.l(9)).putShort((short) (2 + code.length)).putShort(r.s(17)).put(code).array();
        gw.paras.put(r.s(5) + "/" + r.l(9), para);
        return new Reply(OK).b(6).bytes(para);
    }

    /**
     * A device's code mode (0x13 sub 6 with code type -1 at 17: custom (1) or preset (0) at 7, the mode at 9):
     * taken for a device the gateway holds; no code is made, its learnt codes stay. The answer carries the code type,
     * as the add mode's does.
     */
    private Reply codeMode(Request r, Account account) {
        Gateway gw = ownGateway(account, r.i(1));
        return new Reply(gw == null || !gw.devices.containsKey(r.s(5)) ? NO_ITEM : OK).s(r.s(17));
    }

    /** What each gateway's RS485 bus holds: the code type that adds a unit (301 RS485 devices, 351 a scan for central-AC units), its type, NvPp, name and room. */
    private static final Object[][] BUS = {{(short) 301, (short) 27, (short) 1, "RS485 switch", "Hall"},
            {(short) 351, (short) 28, (short) 63, "AC unit 1", "Living room"}, {(short) 351, (short) 28, (short) 63, "AC unit 2", "Bedroom"}};

    /**
     * The gateway's add mode (0x13 sub 6 for no device, -1 at 5; the code type at 17), for its admin only:
     * 301 adds the RS485 units waiting on its bus, 351 scans and adds the central-AC units not yet added,
     * -1 ends the mode. Each added unit is a device of the gateway, reported to its clients by one 0x85
     * (info type 1, its name). The answer carries no code: the code type after the result, as the learn
     * mode's does (the app takes byte 2 as the sub-command; 6 would hand it to the RF code's path).
     */
    private Reply addMode(Request r, Account account) {
        Gateway gw = ownGateway(account, r.i(1));
        short codeType = r.s(17);
        if (gw == null || gw.owner != account.id) return new Reply(NOT_FOUND).s(codeType);
        for (Object[] unit : new ArrayList<>(gw.bus)) {
            if ((Short) unit[0] != codeType) continue;
            gw.bus.remove(unit);
            short id = 1;
            while (gw.devices.containsKey(id)) id++;
            install(gw.cp.flags, id, (Short) unit[1], (Short) unit[2], (String) unit[3], (String) unit[4]);
            gw.devices.get(id).cp.revision = (Short) unit[1];
            gw.devices.get(id).cp.mac |= 4; // switched from the app, as the start switch
            byte[] name = ((String) unit[3]).getBytes(StandardCharsets.UTF_8);
            push(gw, null, (byte) 0x85, ByteBuffer.allocate(3 + name.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1).put(name).array());
        }
        return new Reply(OK).s(codeType);
    }

    private Reply newDeviceId(Request r, Account account) {
        Gateway gw = ownGateway(account, r.i(0));
        if (gw == null) return new Reply(NOT_FOUND).b(0);
        short id = 1;
        while (gw.devices.containsKey(id)) id++;
        if (id > 255) return new Reply(NO_ITEM).b(0);
        return new Reply(OK).b(id).b(0);
    }

    /** Prepares a list for fetching (0x15): its type, transfer id and size; 0x16 reads it in parts. */
    private Reply fetchReady(Request r, Account account) {
        short type = r.s(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Set<Short> types = new HashSet<>();
        switch (type) {
            case 1: // the account's gateways, each after its permission byte (the app's category): 0 owner, 1 shared
                for (int id : account.gateways) {
                    Gateway gw = gateways.get(id);
                    out.write(gw.owner == account.id ? 0 : 1);
                    out.write(gw.cp.toBytes(), 0, 312);
                }
                break;
            case 2: { // the devices of a gateway
                Gateway gw = ownGateway(account, r.i(2));
                if (gw == null) return new Reply(NOT_FOUND).s(type).i(0).i(0);
                for (Device d : gw.devices.values()) out.write(d.cp.toBytes(), 0, 165);
                break;
            }
            case 3: { // the parameters of a device
                Gateway gw = ownGateway(account, r.i(2));
                if (gw == null) return new Reply(NOT_FOUND).s(type).i(0).i(0);
                for (Map.Entry<String, byte[]> para : gw.paras.entrySet()) {
                    if (para.getKey().startsWith(r.s(6) + "/")) out.write(para.getValue(), 0, 1020);
                }
                break;
            }
            case 6: // the device types of the devices held (NvType, 307 bytes: type, pp, name 20, icon 20, ...)
                for (Object[] t : TYPES) types.add((Short) t[0]); // the catalogue's own types keep their names, whatever an added device is called
                for (Gateway gw : gateways.values()) {
                    for (Device d : gw.devices.values()) {
                        if (types.add(d.cp.model)) {
                            ByteBuffer entry = ByteBuffer.allocate(307).order(ByteOrder.LITTLE_ENDIAN);
                            entry.putShort(d.cp.model).putShort(d.cp.version).put(Arrays.copyOf(d.cp.name, 20)).put(icon(d.cp.model, new String(d.cp.name, StandardCharsets.UTF_8)));
                            out.write(entry.array(), 0, 307);
                        }
                    }
                }
                for (Object[] t : TYPES) { // and the catalogue's other types: type, pp (the version its devices have), name
                    ByteBuffer entry = ByteBuffer.allocate(307).order(ByteOrder.LITTLE_ENDIAN);
                    entry.putShort((Short) t[0]).putShort((Short) t[1]).put(Arrays.copyOf(((String) t[2]).getBytes(StandardCharsets.UTF_8), 20)).put(icon((Short) t[0], (String) t[2]));
                    out.write(entry.array(), 0, 307);
                }
                break;
            case 10: // the sub types of the devices held (542 bytes: id, name 20, pp, flags 8, two texts of 255)
                for (Gateway gw : gateways.values()) {
                    for (Device d : gw.devices.values()) {
                        if (types.add((short) (0x4000 | d.cp.revision))) {
                            ByteBuffer entry = ByteBuffer.allocate(542).order(ByteOrder.LITTLE_ENDIAN);
                            entry.putShort(d.cp.revision).put(Arrays.copyOf(d.cp.name, 20)).putShort((short) 0).putLong(SUB_FLAGS.getOrDefault(d.cp.revision, 0L));
                            out.write(entry.array(), 0, 542);
                        }
                    }
                }
                for (Object[] t : TYPES) {
                    ByteBuffer entry = ByteBuffer.allocate(542).order(ByteOrder.LITTLE_ENDIAN);
                    entry.putShort((Short) t[3]).put(Arrays.copyOf(((String) t[2]).getBytes(StandardCharsets.UTF_8), 20)).putShort(t.length > 6 ? (Short) t[6] : 0).putLong((Long) t[4]);
                    if (types.add((short) (0x4000 | (Short) t[3]))) out.write(entry.array(), 0, 542);
                }
                break;
            case 7: // the ability types (AbType, 313 bytes)
                for (Object[] ab : AB_TYPES) {
                    ByteBuffer entry = ByteBuffer.allocate(313).order(ByteOrder.LITTLE_ENDIAN);
                    for (int i = 0; i < 5; i++) entry.putShort(((Integer) ab[i]).shortValue());
                    entry.putLong((Long) ab[5]);
                    for (int i = 6; i < 9; i++) entry.put(Arrays.copyOf(((String) ab[i]).getBytes(StandardCharsets.US_ASCII), i == 8 ? 255 : 20));
                    out.write(entry.array(), 0, 313);
                }
                break;
            case 8: // ch_nv (ChNvItem, 8 bytes): the gateway's channel type 1 hosts the types held
                for (Gateway gw : gateways.values()) {
                    for (Device d : gw.devices.values()) {
                        if (types.add(d.cp.model)) {
                            ByteBuffer entry = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                            entry.putShort((short) 1).putShort(d.cp.model).putShort(d.cp.revision).putShort((short) 1);
                            out.write(entry.array(), 0, 8);
                        }
                    }
                }
                for (Object[] t : TYPES) {
                    out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1).putShort((Short) t[0]).putShort((Short) t[3]).putShort((short) 1).array(), 0, 8);
                }
                break;
            case 9: // nv_ab (Pair, 4 bytes): NvPp, ability id
                for (short[] abs : NV_ABS) {
                    for (int i = 1; i < abs.length; i++) {
                        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort(abs[0]).putShort(abs[i]).array(), 0, 4);
                    }
                }
                for (Object[] t : TYPES) { // the catalogue's own types, by type as the add screen asks (findCpsByNv)
                    for (short ab : t.length > 5 ? (short[]) t[5] : new short[0]) {
                        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((Short) t[0]).putShort(ab).array(), 0, 4);
                    }
                }
                break;
            case 13:
                for (byte[] camera : account.cameras.values()) out.write(camera, 0, camera.length);
                break;
            case 14:
                for (byte[] scene : account.scenes.values()) out.write(scene, 0, scene.length);
                break;
            default: // lists this stand-in holds no entries of
                break;
        }
        int id = nextTransfer++;
        transfers.put(id, out.toByteArray());
        return new Reply(OK).s(type).i(id).i(out.size());
    }

    private Reply fetchData(Request r) {
        byte[] data = transfers.get(r.i(0));
        int start = r.i(8), size = r.s(12) & 0xffff;
        if (data == null || start < 0 || start >= data.length) {
            return new Reply(NO_ITEM).i(r.i(0)).i(r.i(4)).i(start).s(0);
        }
        // a part holds at most the 1000 bytes that the app's frame buffer takes; the app asks for the rest
        int length = Math.min(Math.min(size, 1000), data.length - start);
        return new Reply(OK).i(r.i(0)).i(data.length).i(start).s(length)
                .bytes(Arrays.copyOfRange(data, start, start + length));
    }

    /** Device types beside those of the devices held (table 6): type, pp, name, sub type, the sub type's flags. */
    private static final Object[][] TYPES = {{(short) 9, (short) 1, "Socket", (short) 9, 4L}, // and its sub type (tables 8, 10) with its flags (4: switched from the app)
            {(short) 10, (short) 10, "RF remote", (short) 10, 0x80L | 0x400L, new short[]{1, 2}}, // one learnt code (0x80, 0x400); abilities (9)
            {(short) 11, (short) 11, "RF switch", (short) 11, 0x100L | 0x400L, new short[]{1, 2}, (short) 0x400}, // one code the server makes (0x100); sub pp
            {(short) 21, (short) 21, "Custom IR remote", (short) 50, 0x80L}, // the infrared sub type (50), its codes learnt (0x80)
            {(short) 27, (short) 1, "RS485 device", (short) 27, 0L}, {(short) 28, (short) 63, "Central AC", (short) 28, 0L}, // added by the gateway's add mode (BUS)
            // the code library's appliances (InfraredView), sub type 50; NvPp 14 to 16 hold the AC's, TV's and set-top box's keys (nv_ab)
            {(short) 12, (short) 14, "Air conditioner", (short) 50, 0x80L}, {(short) 13, (short) 15, "TV", (short) 50, 0x80L},
            {(short) 14, (short) 16, "Set-top box", (short) 50, 0x80L}, {(short) 15, (short) 17, "Net box", (short) 50, 0x80L},
            {(short) 17, (short) 18, "Projector", (short) 50, 0x80L}, {(short) 18, (short) 19, "Audio", (short) 50, 0x80L},
            {(short) 19, (short) 12, "Fan", (short) 50, 0x80L}};
    /** A type's icon name (20 bytes): "dev", the type, "_" and its name's letters and digits in lower case; the lists add the state ("dev2_lamp_1"). */
    private static byte[] icon(short type, String name) {
        return Arrays.copyOf(("dev" + type + "_" + name.replaceAll("[^A-Za-z0-9]", "").toLowerCase()).getBytes(StandardCharsets.UTF_8), 20);
    }

    /** Sub type flags (table 10): 0 (the start devices') can be linked (0x2000) and set to local or full control (0x8000). */
    private static final Map<Short, Long> SUB_FLAGS = Map.of((short) 0, 0x2000L | 0x8000L);

    /** The catalogue tables and their versions (0x1A): the count at 2, then 10-byte names and a version. */
    private static final String[] TABLES = {"ch_tp", "nv_tp", "ab_tp", "ch_nv", "nv_ab", "sub_tp"};

    private Reply dataVersions() {
        Reply reply = new Reply(OK).s(TABLES.length);
        for (String table : TABLES) reply.bytes(Arrays.copyOf(table.getBytes(StandardCharsets.US_ASCII), 10)).s(1);
        return reply;
    }

    /** Scenes (0x1D): 9 deletes the scene (id at 9), 8 stores the record under its id (the slot the app picked); the reply echoes the sub-command. */
    private Reply editScene(Request r, Account account) {
        byte sub = r.b(0);
        if (r.frame.payloadLen == 14) {
            byte id = r.b(9);
            byte[] scene = account.scenes.get(id);
            if (scene == null) return new Reply(NO_ITEM).b(sub);
            if (sub == 9) account.scenes.remove(id);
            return new Reply(OK).b(sub);
        }
        byte[] record = r.bytes(1, 360);
        account.scenes.put(record[8], record); // Record.mode
        return new Reply(OK).b(sub);
    }

    /**
     * Cameras (0x23): 3 deletes; others store the entry under the avId the app chose (its free
     * slot). The reply names the sub command, which the app's result dispatch goes by.
     */
    private Reply editCamera(Request r, Account account) {
        byte sub = r.b(0);
        if (r.frame.payloadLen == 10) {
            byte id = r.b(9);
            if (!account.cameras.containsKey(id)) return new Reply(NO_ITEM).b(sub);
            if (sub == 3) account.cameras.remove(id);
            return new Reply(OK).b(sub);
        }
        byte[] camera = r.bytes(1, 354);
        account.cameras.put(camera[8], camera);
        return new Reply(OK).b(sub);
    }

    // ---- the gateways ----

    private Reply gateway(Request r) {
        if (r.frame.cmd == (byte) 0xA0 && r.frame.targetId == SCAN_ID) {
            scanAnswer(r);
            return null;
        }
        Gateway gw = gateways.get(r.frame.targetId);
        if (gw == null || gw.offline) return null; // no such gateway, or one off line: nothing answers
        if (r.frame.cmd == (byte) 0xA1) return licCode(r, gw);
        if (r.frame.cmd == (byte) 0xC7) return firmwareUpdate(r, gw);
        Short lic = gw.licCodes.get(r.frame.sourceId);
        if (lic == null || lic != r.frame.licCode) return new Reply(BAD_LIC);
        switch (r.frame.cmd) {
            case (byte) 0xC2: return control(r, gw);
            case (byte) 0xC3: return readStates(r, gw);
            case (byte) 0xC9: return lock(r, gw);
            case (byte) 0xC0: return infrared(r, gw);
            case (byte) 0xCA: return controlMode(r, gw);
            case (byte) 0xC8: return links(r, gw);
            case (byte) 0xC1: return learn(r, gw);
            case (byte) 0xC4: return alarmRecords(r, gw);
            case (byte) 0xC6: return sensorStates(r, gw);
            case (byte) 0x81: return null; // the app's answer to a report
            default: return null;
        }
    }

    /** Each gateway answers a local scan (0xA0) with its id, mac, address and port. */
    private void scanAnswer(Request r) {
        for (Gateway gw : gateways.values()) {
            ResultFrame frame = new ResultFrame();
            frame.targetId = r.frame.sourceId;
            frame.sourceId = gw.cp.flags;
            frame.cmd = (byte) 0xA0;
            frame.sn = r.frame.sn;
            frame.payloadLen = 14;
            ByteBuffer.wrap(frame.payload.data).order(ByteOrder.LITTLE_ENDIAN).putInt(gw.cp.flags)
                    .putInt(gw.cp.flags).putInt(LOCALHOST).putShort((short) gatewaySocket.getLocalPort());
            try {
                gatewaySocket.send(new DatagramPacket(frame.build(), 26 + frame.payloadLen, r.from));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The licCode a client uses with this gateway (0xA1), for accounts bound to it. */
    private Reply licCode(Request r, Gateway gw) {
        if (!gw.users.containsKey(r.l(0))) return new Reply(NOT_FOUND).s(0).b(r.b(8)).b(0);
        // a client keeps its licCode (a heartbeat's request must not void the commands already under way)
        short lic = gw.licCodes.computeIfAbsent(r.frame.sourceId, k -> (short) (1 + random.nextInt(0x7ffe)));
        gw.listeners.put(r.frame.sourceId, r.from);
        // the status byte is the account's permission on the gateway, as the list gives it: 0 admin, 1 shared
        return new Reply(OK).s(lic).b(r.b(8)).b(gw.owner == r.l(0) ? 0 : 1);
    }

    /**
     * A firmware update (0xC7, sent through the server for a logged-in user of the gateway): the
     * gateway takes the newest firmware offered, its version becoming the record's level.
     */
    private Reply firmwareUpdate(Request r, Gateway gw) {
        Account account = sessions.get(r.frame.sourceId);
        if (account == null || !gw.users.containsKey(account.id)) return new Reply(NOT_LOGGED_IN);
        if (firmware <= (gw.cp.level & 0xff)) return new Reply(NO_ITEM);
        gw.cp.level = (byte) firmware;
        return new Reply(OK);
    }

    /** Sets a device's value and state (0xC2), answers with the new state and reports it to the others. */
    private Reply control(Request r, Gateway gw) {
        Device device = gw.devices.get(r.s(0));
        if (device == null) return new Reply(NO_ITEM).b(8).b(0);
        device.data = r.l(2);
        device.state = r.b(10);
        recordEvent(gw, r.s(0), device);
        byte[] state = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(r.s(0)).put(device.state).putLong(device.data).array();
        report(gw, r.frame.sourceId, state);
        return new Reply(OK).b(8).b(1).bytes(state);
    }

    private Reply readStates(Request r, Gateway gw) {
        int sum = r.b(0) & 0xff;
        List<Short> ids = new ArrayList<>();
        for (int i = 0; i < sum; i++) ids.add(r.s(1 + i * 2));
        if (ids.isEmpty()) ids.addAll(gw.devices.keySet());
        ByteBuffer states = ByteBuffer.allocate(ids.size() * 11).order(ByteOrder.LITTLE_ENDIAN);
        int count = 0;
        for (short id : ids) {
            Device device = gw.devices.get(id);
            if (device == null) continue;
            states.putShort(id).put(device.state).putLong(device.data);
            count++;
        }
        if (count == 0) return new Reply(NO_ITEM).b(8).b(0);
        return new Reply(OK).b(8).b(count).bytes(Arrays.copyOf(states.array(), count * 11));
    }

    /**
     * Door locks (0xC9): sub command, the lock's nvId at 1, then a list start or a record whose
     * first two bytes are its id. Lists: 0x0C fingers, 0x0D cards, 0x0E passwords, 0x0F records,
     * 0x15 users; edits add (3, 4, 5), delete (6, 7, 8) or change (9, 10, 11) a finger, card or
     * password; a user record (40-byte frame) is stored under its id.
     */
    private Reply lock(Request r, Gateway gw) {
        byte sub = r.b(0);
        short nvId = r.s(1);
        if (sub == 0x40 || sub == 0x41) return ctei(gw, nvId, sub);
        if (!gw.devices.containsKey(nvId)) return new Reply(NO_ITEM).b(sub);
        switch (sub) {
            case 0x0C: return lockPage(gw.lockList(nvId, sub), sub, nvId, r.s(3), 24, 41);
            case 0x0D: return lockPage(gw.lockList(nvId, sub), sub, nvId, r.s(3), 24, 41);
            case 0x0E: return lockPage(gw.lockList(nvId, sub), sub, nvId, r.s(3), 46, 30);
            case 0x0F: return lockPage(gw.lockList(nvId, sub), sub, nvId, r.s(3), 44, 22);
            case 0x15: return lockPage(gw.lockList(nvId, sub), sub, nvId, r.s(3), 37, 27);
            default: break;
        }
        if (sub == 0x11) { // a random challenge; byte 7 is the token the unlock must carry (a resent request gets the pending one)
            byte[] challenge = gw.challenges.computeIfAbsent(nvId, k -> new byte[9]);
            if (challenge[7] == 0) random.nextBytes(challenge);
            return new Reply(OK).b(sub).bytes(challenge);
        }
        if (sub == 0x17) return unlock(r, gw, nvId);
        if (sub == 0x10) return openForUser(r, gw, nvId);
        if (sub == 0x16) return changeAdminPassword(r, gw, nvId);
        if (sub == 1) { // a bind: the check code (BCD at 3) that the lock then waits for on its keypad
            gw.lockBinds.put(nvId, String.format("%02x%02x%02x", r.b(3), r.b(4), r.b(5)));
            return new Reply(OK).b(sub);
        }
        if (sub == 2) { // an unbind: the lock's value no longer says bound (1 in its third byte)
            gw.lockBinds.remove(nvId);
            gw.devices.get(nvId).data &= ~0xFF0000L;
            return new Reply(OK).b(sub);
        }
        if (r.frame.payloadLen == 40) {
            byte[] user = r.bytes(3, 37);
            Map<Short, byte[]> users = gw.lockList(nvId, 0x15);
            if (sub == 51) { // the app user leaves the lock
                users.remove((short) ((user[0] & 0xff) | (user[1] & 0xff) << 8));
                return new Reply(OK).b(sub).s(nvId).s(0);
            }
            short id = storeLockItem(users, user, users.containsKey((short) ((user[0] & 0xff) | (user[1] & 0xff) << 8)) ? 4 : 3);
            return new Reply(OK).b(sub).s(nvId).s(id);
        }
        if (sub < 3 || sub > 11) return null; // not held by this stand-in
        int kind = (sub - 3) % 3, action = new int[]{3, 5, 4}[(sub - 3) / 3]; // kind: finger, card, password; add, delete, change
        int size = kind == 2 ? 46 : 24;
        byte[] record = r.bytes(3, size);
        if (sub == 3 || sub == 4) { // a finger or card is added once it is laid on or presented at the lock (lockTakes)
            gw.lockAdds.put(nvId, ByteBuffer.allocate(25).put(sub).put(record).array());
            return new Reply(OK).b(sub);
        }
        Map<Short, byte[]> list = gw.lockList(nvId, 0x0C + kind);
        short id = storeLockItem(list, record, action);
        if (id < 0) return new Reply(NO_ITEM).b(sub).b(0);
        return kind == 2 ? new Reply(OK).b(sub).s(list.size()).bytes(record) : new Reply(OK).b(sub);
    }

    /**
     * Unlocks (0x17: token at 3, the password as LockPwEncode wrote it at 4) when the token is the
     * last challenge's and the password is one of the lock's; an unlock is added to its records.
     */
    private Reply unlock(Request r, Gateway gw, short nvId) {
        byte[] challenge = gw.challenges.remove(nvId);
        if (challenge == null || challenge[7] != r.b(3)) return new Reply(BAD_CODE).b(0x17);
        byte[] given = new byte[8];
        CommEncrypt.LockPwDecode(given, r.bytes(4, 9));
        for (byte[] user : gw.lockList(nvId, 0x0E).values()) {
            byte[] stored = new byte[8];
            CommEncrypt.LockPwDecode(stored, Arrays.copyOfRange(user, 5, 14));
            if (trim(stored).length > 0 && Arrays.equals(trim(stored), trim(given))) {
                Device lock = gw.devices.get(nvId);
                lock.state = 1;
                lock.data = 1;
                addLockRecord(gw, nvId, Arrays.copyOfRange(user, 26, 46), 30);
                return new Reply(OK).b(0x17);
            }
        }
        return new Reply(BAD_PASSWORD).b(0x17);
    }

    /**
     * Opens the lock for an app user (0x10: the CRC16 of the user's account id at 3, the token
     * at 5) when the token is the last challenge's and the lock holds that app user (list 0x15).
     */
    private Reply openForUser(Request r, Gateway gw, short nvId) {
        byte[] challenge = gw.challenges.remove(nvId);
        if (challenge == null || challenge[7] != r.b(5)) return new Reply(BAD_CODE).b(0x10);
        byte[] user = gw.lockList(nvId, 0x15).get(r.s(3));
        if (user == null) return new Reply((short) 0x43).b(0x10); // not an app user of the lock: no permission
        Device lock = gw.devices.get(nvId);
        lock.state = 1;
        lock.data = 1;
        addLockRecord(gw, nvId, Arrays.copyOfRange(user, 2, 22), 30);
        return new Reply(OK).b(0x10);
    }

    /**
     * A lock's (0x40) or the gateway's (0x41) NB-IoT (CTEI) registration: its module's serial (20
     * bytes at 5), 1 (registered) at 25, the day (26) and second (30) it registered, when the gateway came up.
     */
    private Reply ctei(Gateway gw, short nvId, byte sub) {
        String serial = String.format("CTEI%08X%04X", gw.cp.flags, sub == 0x40 ? nvId : 0);
        return new Reply(OK).b(sub).s(nvId).bytes(Arrays.copyOf(serial.getBytes(StandardCharsets.US_ASCII), 20))
                .b(1).i((int) (gw.started / 86400)).i((int) (gw.started % 86400));
    }

    /** Changes a lock's admin password (0x16: the old one at 3, the new one at 12, each as LockPwEncode wrote it) when the old one is right. */
    private Reply changeAdminPassword(Request r, Gateway gw, short nvId) {
        byte[] old = new byte[3], now = new byte[3];
        CommEncrypt.LockPwDecode(old, r.bytes(3, 9));
        CommEncrypt.LockPwDecode(now, r.bytes(12, 9));
        byte[] held = gw.adminPasswords.computeIfAbsent(nvId, k -> new byte[]{0x12, 0x34, 0x56});
        if (!Arrays.equals(held, old)) return new Reply(BAD_PASSWORD).b(0x16);
        gw.adminPasswords.put(nvId, now);
        return new Reply(OK).b(0x16);
    }

    /** An entry of the lock's records (0x0F): day and second, the user's name, the operation at 3 of its 16 bytes (30 open), 0 at 4 for done. */
    private static void addLockRecord(Gateway gw, short nvId, byte[] name, int operation) {
        Map<Short, byte[]> records = gw.lockList(nvId, 0x0F);
        long now = System.currentTimeMillis() / 1000;
        byte[] opera = new byte[16];
        opera[3] = (byte) operation;
        records.put((short) (records.size() + 1), ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) (now / 86400)).putInt((int) (now % 86400)).put(name).put(opera).array());
    }

    private static byte[] trim(byte[] text) {
        int end = 0;
        while (end < text.length && text[end] != 0) end++;
        return Arrays.copyOf(text, end);
    }

    /** Adds (3), changes (4) or deletes (5) a record by its leading id (a new one for 0, 0xFFFF or a held id); returns the id, -1 if missing. */
    private static short storeLockItem(Map<Short, byte[]> list, byte[] record, int action) {
        short id = (short) ((record[0] & 0xff) | (record[1] & 0xff) << 8);
        if (action == 3 && (id == 0 || id == -1 || list.containsKey(id))) { // the app leaves 0xFFFF for the lock to choose
            id = 1;
            while (list.containsKey(id)) id++;
            record[0] = (byte) id;
            record[1] = (byte) (id >> 8);
        } else if (action != 3 && !list.containsKey(id)) {
            return -1;
        }
        if (action == 5) list.remove(id);
        else list.put(id, record);
        return id;
    }

    /** A page of a lock list from start: 1 at 5 when it is the last page, its start at 6, its count at 8, the records from 9. */
    private static Reply lockPage(Map<Short, byte[]> list, byte sub, short nvId, short start, int size, int page) {
        List<byte[]> items = new ArrayList<>(list.values());
        int from = Math.max(0, Math.min(start, items.size())), to = Math.min(items.size(), from + page);
        Reply reply = new Reply(OK).b(sub).s(nvId).b(to == items.size() ? 1 : 0).s(from).b(to - from);
        for (byte[] item : items.subList(from, to)) reply.bytes(Arrays.copyOf(item, size));
        return reply;
    }

    /** Sends a 0x81 state report to every other client holding a licCode of the gateway. */
    private void report(Gateway gw, int except, byte[] state) {
        byte[] payload = new byte[2 + state.length];
        payload[0] = 8;
        payload[1] = 1;
        System.arraycopy(state, 0, payload, 2, state.length);
        push(gw, except, (byte) 0x81, payload);
    }

    /** Sends a frame of its own (cmd, payload) to every client holding a licCode of the gateway but except (null: all). */
    private void push(Gateway gw, Integer except, byte cmd, byte[] payload) {
        for (Map.Entry<Integer, SocketAddress> client : gw.listeners.entrySet()) {
            if (client.getKey().equals(except)) continue;
            ResultFrame frame = new ResultFrame();
            frame.targetId = client.getKey();
            frame.sourceId = gw.cp.flags;
            frame.cmd = cmd;
            frame.sn = reportSn++;
            frame.licCode = gw.licCodes.get(client.getKey());
            frame.payloadLen = (short) payload.length;
            System.arraycopy(payload, 0, frame.payload.data, 0, payload.length);
            try {
                gatewaySocket.send(new DatagramPacket(frame.build(), 26 + frame.payloadLen, client.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Infrared codes sent out (0xC0): the length at 0, the code type at 2, the code's text from 4; the gateway keeps the texts. */
    private Reply infrared(Request r, Gateway gw) {
        if (r.s(0) <= 0) return new Reply(NO_ITEM);
        gw.sentCodes.add(r.text(4, r.s(0) - 2));
        return new Reply(OK);
    }

    /** A device's local (112) or full (96) control mode (0xCA: the mode at 0, the nvId at 1); the reply echoes the mode. */
    private Reply controlMode(Request r, Gateway gw) {
        Device device = gw.devices.get(r.s(1));
        if (device == null) return new Reply(NO_ITEM).b(r.b(0));
        device.controlMode = r.b(0);
        return new Reply(OK).b(device.controlMode);
    }

    /**
     * Linked devices (0xC8): 4 lists the devices linked to the nvId at 1 (the count at 3, the
     * pairs from 5); 7 links and 9 unlinks the pair at 1 (first, second), which the reply echoes at 3.
     */
    private Reply links(Request r, Gateway gw) {
        byte type = r.b(0);
        if (type == 4) {
            List<Integer> pairs = new ArrayList<>();
            for (int link : gw.links) if ((short) (link >> 16) == r.s(1)) pairs.add(link);
            Reply reply = new Reply(OK).b(type).s(pairs.size());
            for (int link : pairs) reply.s(link >> 16).s(link);
            return reply;
        }
        short first = r.s(1), second = r.s(3);
        if (!gw.devices.containsKey(first) || !gw.devices.containsKey(second)) return new Reply(NO_ITEM).b(type).s(first).s(second);
        int link = first << 16 | second & 0xffff;
        if (type == 7) gw.links.add(link);
        else if (type == 9 && !gw.links.remove(link)) return new Reply(NO_ITEM).b(type).s(first).s(second);
        return new Reply(OK).b(type).s(first).s(second);
    }

    /** Learn mode (0xC1: the device's nvId at 0, index at 2, the code's value at 4, its type at 12; type -1 ends it); the reply echoes the type. */
    private Reply learn(Request r, Gateway gw) {
        gw.learning = r.s(12) == -1 || !gw.devices.containsKey(r.s(0)) ? null : new long[]{r.s(0), r.s(2), r.l(4), r.s(12)};
        return new Reply(gw.learning == null && r.s(12) != -1 ? NO_ITEM : OK).s(r.s(12));
    }

    /**
     * A remote's key pressed by the gateway: in learn mode it reports (0x80: result 0, then the
     * NvPara: the index as its type, the value, the size of the code with its 2-byte code type
     * before it) the code it received as the learning device's parameter, and leaves learn mode.
     */
    public synchronized void keyPressed(int gwId, byte[] code) {
        Gateway gw = gateways.get(gwId);
        if (gw.learning == null) return;
        long[] l = gw.learning;
        gw.learning = null;
        ByteBuffer para = ByteBuffer.allocate(1021).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0).putInt(gwId)
                .putShort((short) l[0]).putShort((short) l[1]).putLong(l[2]).putShort((short) (2 + code.length)).putShort((short) l[3]).put(code);
        push(gw, null, (byte) 0x80, para.array());
    }

    /**
     * The check code keyed in on a lock's keypad: the code of its pending bind (0xC9 sub 1) binds
     * it (1 in its value's third byte) and the gateway reports its new value; any other is refused.
     */
    public synchronized boolean lockKeyIn(int gwId, short nvId, String code) {
        Gateway gw = gateways.get(gwId);
        if (!code.equals(gw.lockBinds.remove(nvId))) return false;
        Device lock = gw.devices.get(nvId);
        lock.data |= 0x10000L;
        report(gw, 0, ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN).putShort(nvId).put(lock.state).putLong(lock.data).array());
        push(gw, 0, (byte) 0x84, new byte[]{(byte) 0x81, (byte) nvId, (byte) (nvId >> 8), 0}); // the lock's bind result: 0 done
        return true;
    }

    /**
     * A finger laid (card null) or a card presented (its number) at a lock whose add from the app waits
     * (0xC9 sub 3, 4): the lock stores it under a new id and reports it (0x84: 0x83 a finger, 0x84 a card,
     * the lock's id, result 0, the record); with no such add waiting it takes nothing.
     */
    public synchronized boolean lockTakes(int gwId, short nvId, String card) {
        Gateway gw = gateways.get(gwId);
        byte[] add = gw.lockAdds.get(nvId);
        if (add == null || (add[0] == 4) != (card != null)) return false;
        gw.lockAdds.remove(nvId);
        byte[] record = Arrays.copyOfRange(add, 1, 25);
        if (card != null) putText(record, 4, card); // CardGwData: the card's number at 4 (10 bytes)
        storeLockItem(gw.lockList(nvId, 0x0C + add[0] - 3), record, 3);
        push(gw, 0, (byte) 0x84, ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN).put((byte) (0x80 | add[0])).putShort(nvId).put((byte) 0).put(record).array());
        return true;
    }

    /** The parameters (NvPara) stored for a device. */
    public synchronized List<byte[]> parasOf(int gwId, short nvId) {
        List<byte[]> list = new ArrayList<>();
        for (Map.Entry<String, byte[]> para : gateways.get(gwId).paras.entrySet()) if (para.getKey().startsWith(nvId + "/")) list.add(para.getValue());
        return list;
    }

    public synchronized boolean linked(int gwId, short first, short second) {
        return gateways.get(gwId).links.contains(first << 16 | second & 0xffff);
    }

    public synchronized byte controlMode(int gwId, short nvId) {
        return gateways.get(gwId).devices.get(nvId).controlMode;
    }

    /** The security types: the host (NvPp 5) and its sensors (NvPp 3 and 7, the sensor rows a panel opens). */
    private static boolean isSensor(Device d) {
        return d.cp.version == 3 || d.cp.version == 7;
    }

    /**
     * Keeps a sensor's change in its history; an alarm record is kept for each arm or disarm of the
     * host and for a sensor's trip, when the gateway is armed or the sensor alarms at home too (mac
     * bit 0x10000 clear).
     */
    private static void recordEvent(Gateway gw, short nvId, Device device) {
        long now = System.currentTimeMillis() / 1000;
        if (isSensor(device)) {
            List<long[]> history = gw.triggers.computeIfAbsent(nvId, k -> new ArrayList<>());
            history.add(0, new long[]{now % 86400, device.data});
            if (history.size() > 32) history.remove(32);
        }
        boolean armed = false;
        for (Device d : gw.devices.values()) armed |= d.cp.version == 5 && d.data != 0;
        if (device.cp.version == 5 || isSensor(device) && device.data != 0 && (armed || (device.cp.mac & 0x10000L) == 0)) {
            gw.alarms.add(ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putShort((short) device.data)
                    .putInt((int) (now / 86400)).putInt((int) (now % 86400)).putLong(0).putInt(gw.cp.flags).putShort(nvId).array());
        }
    }

    /** Alarm records (0xC4) from the start at 0, newest first: 1 at 2 on the last page, the start at 3, the count at 7, records from 9. */
    private static Reply alarmRecords(Request r, Gateway gw) {
        int start = r.s(0), count = Math.max(0, Math.min(10, gw.alarms.size() - start));
        if (start > 0 && count == 0) return new Reply((short) 11); // nothing more
        Reply reply = new Reply(OK).b(start + count == gw.alarms.size() ? 1 : 0).i(start).s(count);
        for (int i = 0; i < count; i++) reply.bytes(gw.alarms.get(gw.alarms.size() - 1 - start - i));
        return reply;
    }

    /** A sensor's history (0xC6, its nvId at 0): 32 times (second of the day each state began) from 2, two state bits each at 130 (1 tripped, 2 not). */
    private static Reply sensorStates(Request r, Gateway gw) {
        if (!gw.devices.containsKey(r.s(0))) return new Reply(NO_ITEM);
        List<long[]> history = gw.triggers.getOrDefault(r.s(0), new ArrayList<>());
        Reply reply = new Reply(OK);
        long states = 0;
        for (int i = 0; i < 32; i++) {
            reply.i(i < history.size() ? (int) history.get(i)[0] : 0);
            if (i < history.size()) states |= (history.get(i)[1] != 0 ? 1L : 2L) << (i * 2);
        }
        return reply.l(states);
    }

    /** A gateway's record, with the security settings it stores. */
    public synchronized SaveData gatewayRecord(int gwId) {
        return gateways.get(gwId).cp;
    }

    /** A gateway loses (false) or regains its connection. */
    public synchronized void setOnline(int gwId, boolean online) {
        gateways.get(gwId).offline = !online;
    }

    /** The infrared codes a gateway has sent out, oldest first. */
    public synchronized List<String> sentCodes(int gwId) {
        return new ArrayList<>(gateways.get(gwId).sentCodes);
    }

    /** A device a gateway holds (null if none) and the parameters stored for it. */
    public synchronized DeviceRecord device(int gwId, short nvId) {
        Device device = gateways.get(gwId).devices.get(nvId);
        return device == null ? null : device.cp;
    }

    /** A device's value (0 if none). */
    public synchronized long dataOf(int gwId, short nvId) {
        Device device = gateways.get(gwId).devices.get(nvId);
        return device == null ? 0 : device.data;
    }

    /** A device changes by itself (a sensor trips, a switch is pressed): its gateway reports the new value to its clients. */
    public synchronized void deviceChanged(int gwId, short nvId, long data) {
        Gateway gw = gateways.get(gwId);
        Device device = gw.devices.get(nvId);
        device.data = data;
        recordEvent(gw, nvId, device);
        report(gw, 0, ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN).putShort(nvId).put(device.state).putLong(data).array());
    }

    /** A device of its own installed on a gateway in room (a doorbell, a security host ...), as the app's next fetch finds it. */
    public synchronized void install(int gwId, short nvId, short model, short version, String name, String room) {
        Gateway gw = gateways.get(gwId);
        addDevice(gw, nvId, model, name, 0);
        gw.devices.get(nvId).cp.version = version;
        abilities(gw.devices.get(nvId).cp, room);
    }

    public synchronized int paraCount(int gwId, short nvId) {
        int count = 0;
        for (String key : gateways.get(gwId).paras.keySet()) if (key.startsWith(nvId + "/")) count++;
        return count;
    }
}
