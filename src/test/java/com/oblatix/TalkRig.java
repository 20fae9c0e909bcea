package com.oblatix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.oblatix.sdk.videotalk.EvcMsgCallback;
import com.oblatix.sdk.videotalk.sdk.EZMeetingCall;
import com.oblatix.videotalk.EZEZRtcP2PCallback;
import com.oblatix.videotalk.EZVideoMeetingCallBack;
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientStatistics;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.sun.jna.Native;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.HttpStandIn;
import standin.VideoTalkServer;

/**
 * The video-talk jobs' setting for the example and the tests: the conference server stand-in on
 * 127.0.0.1 and the settings that point the library at it, the permissions a call asks for, an
 * account with an access token and two cameras (CAM002 encrypts). Callbacks made here record
 * their events, such as "A room 1001", in order.
 */
public class TalkRig {
    private static HttpStandIn http;
    private final List<String> events = new ArrayList<>();
    private final boolean print;

    public TalkRig(boolean print) throws IOException {
        this.print = print;
        synchronized (TalkRig.class) {
            if (http == null) {
                http = new HttpStandIn(0);
                new VideoTalkServer(http);
            }
        }
        System.setProperty("remotecontrol.ezvizApiUrl", http.baseUrl());
        System.setProperty("remotecontrol.vtmHost", "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        EZOpenSDK.initLib(app, "app-key", "");
        EZOpenSDK.getInstance().setAccessToken("token-1");
        EZOpenSDK.getInstance().putDevice(new EZDeviceInfo("CAM001", 0));
        EZOpenSDK.getInstance().putDevice(new EZDeviceInfo("CAM002", 1));
    }

    public synchronized void add(String event) {
        if (print) System.out.println("    event: " + event);
        events.add(event);
        notifyAll();
    }

    /** Takes the first event, in the order they came, that starts with prefix; waits up to 5 s. */
    public synchronized String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (long left; (left = end - System.currentTimeMillis()) > 0; wait(left)) {
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    events.remove(e);
                    return e;
                }
            }
        }
        throw new AssertionError("no event \"" + prefix + "\" in " + events);
    }

    /** The number at the end of the next event that starts with prefix. */
    public int awaitNumber(String prefix) throws InterruptedException {
        String e = await(prefix);
        return Integer.parseInt(e.substring(e.lastIndexOf(' ') + 1));
    }

    private static String name(BavClientJoinInfo info) {
        return Native.toString(info.m_szUserName) + " " + info.m_uClientId;
    }

    public EvcMsgCallback call(String who) {
        return new EvcMsgCallback() {
            @Override public void onMessage(int code, String desc) { add(who + " message " + code + " " + desc); }
            @Override public void onOtherRefused() { add(who + " refused"); }
            @Override public void onOtherNoneAnswered() { add(who + " not answered"); }
            @Override public void onOtherHangedUp() { add(who + " hung up"); }
            @Override public void onRoomCreated(int roomId) { add(who + " room " + roomId); }
            @Override public void onCallEstablished(int width, int height, int clientId) { add(who + " established " + width + "x" + height + " " + clientId); }
        };
    }

    public EZMeetingCall.CallBack meeting(String who) {
        return new EZMeetingCall.CallBack() {
            @Override public void onBadNet(int level) { add(who + " bad net " + level); }
            @Override public void onClientStat(int bitrate, int framerate) { add(who + " stat " + bitrate + " " + framerate); }
            @Override public void onFirstFrameDisplayed(int w, int h, int clientId) { add(who + " first frame " + clientId); }
            @Override public void onError(int errorCode, String errorMsg) { add(who + " error " + errorMsg + " " + errorCode); }
            @Override public void onClientUpdated(BavClientJoinInfo info) { add(who + " updated " + name(info)); }
            @Override public void onJoinRoom(BavClientJoinInfo info, String customId) { add(who + " join " + name(info)); }
            @Override public void onQuitRoom(int roomID, int clientID) { add(who + " quit " + clientID); }
            @Override public void onRoomCreated(int roomId, int clientID, String customId) { add(who + " room " + roomId); }
        };
    }

    public EZVideoMeetingCallBack videoMeeting(String who) {
        return new EZVideoMeetingCallBack() {
            @Override public void onNotify(int code) { add(who + " notify " + code); }
            @Override public void onError(int code) { add(who + " error " + code); }
            @Override public void onJoinRoom(BavClientJoinInfo info) { add(who + " join " + name(info)); }
            @Override public void onQuitRoom(int roomId, int clientId) { add(who + " quit " + clientId); }
            @Override public void onFirstFrameDisplayed(int width, int height, int clientId) { add(who + " first frame " + clientId); }
            @Override public void onBadNet(int delayMs, int clientId) { add(who + " bad net " + clientId); }
            @Override public void onClientUpdated(BavClientJoinInfo info) { add(who + " updated " + name(info)); }
            @Override public void onClientVolume(int clientId, int volume) { }
            @Override public void onClientAudioAvailable(BavClientAudioAvailable a) { add(who + " audio of " + a.m_uClientId + " " + a.m_sAvailable); }
            @Override public void onClientVideoAvailable(BavClientVideoAvailable a) { add(who + " video of " + a.m_uClientId + " " + a.m_sAvailable); }
            @Override public void onShareStateChange(BavClientShareAvailable a) { add(who + " share of " + a.m_uClientId + " " + a.m_sAvailable); }
            @Override public void onClientNetQuality(int clientId, ConstVideoMeeting.NetQuality quality) { }
            @Override public void onNetStatistics(BavClientStatistics statistics) { }
            @Override public void onJoinSucceed() { add(who + " joined"); }
            @Override public void onMoveOut(ConstVideoMeeting.MoveRoomReason reason) { add(who + " moved out " + reason); }
            @Override public void onLocalVideoStats(BavClientSBavLocalVideoStats stats, int width, int height) { }
            @Override public void onLocalAudioStats(BavClientSBavLocalAudioStats stats) { }
            @Override public void onRemoteVideoStats(BavClientSBavRemoteVideoStats stats, int width, int height) { }
            @Override public void onRemoteAudioStats(BavClientSBavRemoteAudioStats stats) { }
        };
    }

    public EZEZRtcP2PCallback p2p(String who) {
        return new EZEZRtcP2PCallback() {
            @Override public void onNotify(int code) { add(who + " notify " + code); }
            @Override public void onError(int code) { add(who + " error " + code); }
            @Override public void onJoinRoom(BavClientJoinInfo.Info info) { add(who + " join " + info.userName + " " + info.clientId); }
            @Override public void onQuitRoom(int roomId, int clientId) { add(who + " quit " + clientId); }
            @Override public void onFirstFrameDisplayed(int width, int height, int clientId) { add(who + " first frame " + clientId); }
            @Override public void onBadNet(int delayMs, int clientId) { add(who + " bad net " + clientId); }
        };
    }
}
