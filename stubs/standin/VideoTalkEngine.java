/*
 * Stand-in for the native video-talk engine behind JNAApi (a media engine that no registry
 * serves). It keeps handles, rooms and their members in memory and reports, on one engine thread
 * and through each handle's MsgCallback, what the native engine reports: room created (3), joins
 * (4), leaves (5), first frames (1003), start of the stream (1), audio/video/share changes (11, 12,
 * 13), answers to screen share (17) and microphone (18), join success (21), moved out (22), and
 * the results of calls as errors (msg 1). It moves no audio or video.
 */
package standin;

import com.oblatix.videotalk.JNAApi;
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientMoveOut;
import com.oblatix.videotalk.jna.BavClientOpenMic;
import com.oblatix.videotalk.jna.BavClientScreenShare;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientStructureConfluenceParam;
import com.oblatix.videotalk.jna.BavClientTalkStatus;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.jna.StructureRtcP2PParam;
import com.oblatix.videotalk.jna.VideoTalkLogCallback;
import com.oblatix.videotalk.p2ptalk.ByteArrayByReference;
import com.oblatix.videotalk.talk.TalkParam;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class VideoTalkEngine implements JNAApi {
    public static final VideoTalkEngine INSTANCE = new VideoTalkEngine();
    /** The size of the video that a first frame reports. */
    private static final int WIDTH = 640, HEIGHT = 360;
    private static final int CALL = 1, ANSWER = 2, VIDEO_TALK = 1, MEETING_DEVICE = 2, BIG_VIDEO = 1, SHARE = 4, AUDIO = 8;

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "video talk engine");
        t.setDaemon(true);
        return t;
    });
    private final Map<Long, Client> handles = new ConcurrentHashMap<>();
    private final Map<Integer, List<Client>> rooms = new ConcurrentHashMap<>();
    private long nextHandle = 1;
    private int nextRoom = 1001, nextClient = 100;
    private VideoTalkLogCallback logCallback;
    private boolean logPrint = true;
    private int logLevel;

    private static class Client {
        long handle;
        MsgCallback callback;
        int roomId, clientId, streamState, sentBytes;
        String name = "";
        boolean oneToOne, video, muted, p2pStarted, sharing;
        long peer;
        final Set<Integer> recording = new HashSet<>();
        final Set<Integer> displays = new HashSet<>();
    }

    private Client client(long handle) {
        Client c = handles.get(handle);
        if (c == null) throw new IllegalArgumentException("no engine handle " + handle);
        return c;
    }

    /** Reports to c on the engine thread; fill sets the fields of the structure of the code. */
    private <T extends Structure> void report(Client c, int msg, int code, Function<Pointer, T> struct,
                                              java.util.function.Consumer<T> fill, int datalen, int fromClient) {
        if (c.callback == null) return;
        thread.execute(() -> {
            Pointer data = null;
            if (struct != null) {
                T s = struct.apply(new Memory(1024));
                fill.accept(s);
                s.write();
                data = s.getPointer();
            }
            c.callback.onMsg(msg, code, data, datalen, c.handle, fromClient);
        });
    }

    private void notice(Client c, int code, int fromClient) {
        report(c, 0, code, null, null, 0, fromClient);
    }

    private void joined(Client to, Client who) {
        report(to, 0, 4, BavClientJoinInfo::new, s -> {
            s.m_uClientId = who.clientId;
            s.m_uRoomId = who.roomId;
            byte[] n = who.name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(n, 0, s.m_szUserName, 0, Math.min(n.length, s.m_szUserName.length - 1));
        }, 0, who.clientId);
    }

    private void firstFrame(Client to, Client who) {
        report(to, 0, 1003, BavClientVideoTalkVideoSize::new, s -> {
            s.width = WIDTH;
            s.height = HEIGHT;
        }, 0, who.clientId);
    }

    private void log(String line) {
        if (logCallback != null && logPrint && logLevel <= 1) {
            Memory m = new Memory(line.length() * 3L + 1);
            m.setString(0, line, "UTF-8");
            thread.execute(() -> logCallback.onLog(m));
        }
    }

    /** c enters room: each side learns of the other, sees its video, and the stream starts. */
    private synchronized void enter(Client c, int roomId, boolean startStream) {
        c.roomId = roomId;
        List<Client> members = rooms.computeIfAbsent(roomId, k -> new ArrayList<>());
        for (Client m : members) {
            joined(m, c);
            joined(c, m);
            if (c.video) firstFrame(m, c);
            if (m.video) firstFrame(c, m);
        }
        if (startStream && !members.isEmpty()) {
            notice(c, 1, 0);
            if (members.size() == 1) notice(members.get(0), 1, 0);
        }
        members.add(c);
        log("client " + c.clientId + " entered room " + roomId);
    }

    /** c leaves its room: a call's other side hears a hang-up (50201), a meeting's a quit (5). */
    private synchronized void leave(Client c) {
        List<Client> members = rooms.get(c.roomId);
        if (members == null || !members.remove(c)) return;
        for (Client m : members) {
            if (c.oneToOne) report(m, 1, 50201, null, null, 0, c.clientId);
            else notice(m, 5, c.clientId);
        }
        if (members.isEmpty()) rooms.remove(c.roomId);
        log("client " + c.clientId + " left room " + c.roomId);
    }

    @Override
    public String ez_get_version() {
        return "video talk engine stand-in 1";
    }

    @Override
    public synchronized long ez_meeting_create(MsgCallback msgCallback, LogCallback logCallback) {
        Client c = new Client();
        c.handle = nextHandle++;
        c.callback = msgCallback;
        handles.put(c.handle, c);
        return c.handle;
    }

    @Override
    public synchronized int ez_talk_start(long handle, TalkParam p) {
        Client c = client(handle);
        c.oneToOne = p.m_iStreamType == VIDEO_TALK;
        c.clientId = p.m_iClientId > 0 ? p.m_iClientId : nextClient++;
        c.name = Native.toString(p.m_szSelfId);
        c.video = p.m_iVideo == 1;
        if (p.m_iCltRole == CALL) {
            enter(c, p.m_iRoomId > 0 ? p.m_iRoomId : nextRoom++, true);
            notice(c, 3, c.clientId);
            String other = Native.toString(p.m_szOterId);
            if (p.m_iOtherCltType == MEETING_DEVICE && !other.isEmpty()) deviceJoin(c.roomId, other);
        } else if (!rooms.containsKey(p.m_iRoomId)) {
            report(c, 1, 50011, null, null, 0, c.clientId);
        } else if (p.m_iCltRole == ANSWER) {
            enter(c, p.m_iRoomId, true);
        } else {
            for (Client m : rooms.get(p.m_iRoomId)) report(m, 1, p.m_iReason, null, null, 0, c.clientId);
        }
        return 0;
    }

    @Override
    public void ez_talk_stop(long handle) {
        leave(client(handle));
    }

    /** A device (no handle) enters a room, as when it is invited or called. */
    public synchronized void deviceJoin(int roomId, String serial) {
        Client d = new Client();
        d.clientId = nextClient++;
        d.name = serial;
        d.video = true;
        enter(d, roomId, false);
    }

    /** False when no device of that serial is in the room. */
    public synchronized boolean deviceLeave(int roomId, String serial) {
        for (Client m : rooms.getOrDefault(roomId, List.of())) {
            if (m.callback == null && m.name.equals(serial)) {
                leave(m);
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized int ez_meeting_enter(long handle, BavClientStructureConfluenceParam.ByReference p) {
        Client c = client(handle);
        if (p.m_iRoomId <= 0) {
            report(c, 1, 50011, null, null, 0, 0);
            return -1;
        }
        c.clientId = p.m_uClientId > 0 ? p.m_uClientId : nextClient++;
        c.name = Native.toString(p.m_szCustomId);
        notice(c, 21, c.clientId);
        enter(c, p.m_iRoomId, false);
        return 0;
    }

    @Override
    public void ez_meeting_exit(long handle, int mode) {
        leave(client(handle));
    }

    /** Everyone else in the room is moved out (reason 1, dissolved), then c leaves. */
    @Override
    public synchronized void ez_meeting_dissolve(long handle) {
        Client c = client(handle);
        for (Client m : new ArrayList<>(rooms.getOrDefault(c.roomId, List.of()))) {
            if (m == c) continue;
            report(m, 0, 22, BavClientMoveOut::new, s -> s.m_sReason = 1, 0, c.clientId);
            rooms.get(c.roomId).remove(m);
        }
        leave(c);
    }

    @Override
    public synchronized String ez_get_statistics(long handle) {
        Client c = client(handle);
        return "{\"roomId\":" + c.roomId + ",\"clientId\":" + c.clientId + ",\"members\":"
                + rooms.getOrDefault(c.roomId, List.of()).size() + ",\"streamState\":" + c.streamState
                + ",\"sentBytes\":" + c.sentBytes + "}";
    }

    /** Answers an audio bitrate with the microphone reply (18, result 1). */
    @Override
    public void ez_meeting_send_transport_bitrate(long handle, int streamState, int bps) {
        if (streamState == AUDIO) report(client(handle), 0, 18, BavClientOpenMic::new, s -> s.m_sResult = bps > 0 ? 1 : 0, 0, 0);
    }

    /** A change of video tells the others (12); video that comes on shows them a first frame. */
    @Override
    public synchronized int ez_meeting_sync_stream_state(long handle, int streamState) {
        Client c = client(handle);
        boolean video = (streamState & 3) != 0;
        c.streamState = streamState;
        if (video != c.video) {
            c.video = video;
            for (Client m : rooms.getOrDefault(c.roomId, List.of())) {
                if (m == c) continue;
                report(m, 0, 12, BavClientVideoAvailable::new, s -> {
                    s.m_uClientId = c.clientId;
                    s.m_sAvailable = video ? 1 : 0;
                }, 0, c.clientId);
                if (video) firstFrame(m, c);
            }
        }
        return 0;
    }

    @Override
    public synchronized void ez_talk_shareScreen(long handle, String shareName, int on) {
        Client c = client(handle);
        c.sharing = on == 1;
        if (c.sharing) report(c, 0, 17, BavClientScreenShare::new, s -> s.m_sResult = 1, 0, c.clientId);
        for (Client m : rooms.getOrDefault(c.roomId, List.of())) {
            if (m != c) report(m, 0, 13, BavClientShareAvailable::new, s -> {
                s.m_uClientId = c.clientId;
                s.m_sAvailable = on;
            }, 0, c.clientId);
        }
        log("client " + c.clientId + (c.sharing ? " shares " : " stops sharing ") + shareName);
    }

    @Override
    public synchronized void ez_talk_syncMuteStat(long handle, boolean mute) {
        Client c = client(handle);
        if (c.muted == mute) return;
        c.muted = mute;
        for (Client m : rooms.getOrDefault(c.roomId, List.of())) {
            if (m != c) report(m, 0, 11, BavClientAudioAvailable::new, s -> {
                s.m_uClientId = c.clientId;
                s.m_sAvailable = mute ? 0 : 1;
            }, 0, c.clientId);
        }
    }

    @Override
    public void ez_talk_mute(long handle, boolean mute, int clientId) {
        client(handle);
    }

    @Override
    public synchronized int ez_talk_inputData(long handle, int type, byte[] data, int len) {
        client(handle).sentBytes += len;
        return 0;
    }

    @Override
    public BavClientTalkStatus ez_talk_getStatusParam(long handle) {
        BavClientTalkStatus s = new BavClientTalkStatus();
        s.iRoomId = client(handle).roomId;
        return s;
    }

    @Override
    public void ez_talk_setSoundMode(long handle, int mode, int audioSessionId) {
        client(handle);
    }

    /** Writes the recording file; false when the client is not in the room. */
    @Override
    public synchronized boolean ez_talk_startRecordingRemote(long handle, String path, int clientId) {
        Client c = client(handle);
        boolean present = rooms.getOrDefault(c.roomId, List.of()).stream().anyMatch(m -> m.clientId == clientId);
        try {
            if (!present || !new File(path).createNewFile() && !new File(path).isFile()) return false;
        } catch (IOException e) {
            return false;
        }
        return c.recording.add(clientId);
    }

    @Override
    public synchronized boolean ez_talk_stopRecordingRemote(long handle, int clientId) {
        return client(handle).recording.remove(clientId);
    }

    public synchronized int setDisplay(long handle, int clientId, boolean bind) {
        Client c = handles.get(handle);
        if (c == null) return -1;
        if (bind) c.displays.add(clientId);
        else c.displays.remove(clientId);
        return 0;
    }

    /** The punch info names this handle and its role. */
    @Override
    public int ez_p2p_getPunchInfo(long handle, int role, ByteArrayByReference info, IntByReference size) {
        client(handle);
        byte[] text = ("p2p " + handle + " " + role).getBytes(StandardCharsets.UTF_8);
        if (text.length > size.getValue()) return -1;
        info.getPointer().write(0, text, 0, text.length);
        size.setValue(text.length);
        return 0;
    }

    @Override
    public void ez_p2p_set_local_ip(long handle, String ip) {
        client(handle);
    }

    @Override
    public synchronized int ez_p2p_setPeerConnectInfo(long handle, Pointer info, int len) {
        String[] parts = new String(info.getByteArray(0, len), StandardCharsets.UTF_8).split(" ");
        if (parts.length != 3 || !parts[0].equals("p2p") || !handles.containsKey(Long.parseLong(parts[1]))) return -1;
        client(handle).peer = Long.parseLong(parts[1]);
        return 0;
    }

    /** When both sides have started, each learns of the other, sees its video, and streams. */
    @Override
    public synchronized int ez_p2p_start(long handle, StructureRtcP2PParam.ByReference p) {
        Client c = client(handle);
        c.clientId = p.m_uClientId;
        c.roomId = p.m_iRoomId;
        c.name = Native.toString(p.m_szCustomId);
        c.video = true;
        c.p2pStarted = true;
        Client peer = handles.get(c.peer);
        if (peer != null && peer.p2pStarted && peer.peer == handle) {
            for (Client[] pair : new Client[][]{{c, peer}, {peer, c}}) {
                notice(pair[0], 1, 0);
                joined(pair[0], pair[1]);
                firstFrame(pair[0], pair[1]);
            }
        }
        return 0;
    }

    @Override
    public synchronized void ez_p2p_stop(long handle, int stopMode) {
        Client c = client(handle);
        if (!c.p2pStarted) return;
        c.p2pStarted = false;
        Client peer = handles.get(c.peer);
        if (peer != null && peer.p2pStarted) notice(peer, 5, c.clientId);
    }

    @Override
    public void ez_set_bavLogLevel(int level) {
        logLevel = level;
    }

    @Override
    public void ez_talk_setLogCallback(VideoTalkLogCallback callback) {
        logCallback = callback;
    }

    @Override
    public void ez_talk_setLogPrintEnable(boolean enable) {
        logPrint = enable;
    }
}
