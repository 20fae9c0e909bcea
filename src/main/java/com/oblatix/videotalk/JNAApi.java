package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientStructureConfluenceParam;
import com.oblatix.videotalk.jna.BavClientTalkStatus;
import com.oblatix.videotalk.jna.StructureRtcP2PParam;
import com.oblatix.videotalk.jna.VideoTalkLogCallback;
import com.oblatix.videotalk.p2ptalk.ByteArrayByReference;
import com.oblatix.videotalk.talk.TalkParam;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * The functions of the video-talk engine. Its native library is not to be had: sJNAApi is the
 * stand-in engine of stubs/standin.
 */
public interface JNAApi extends Library {
    JNAApi sJNAApi = standin.VideoTalkEngine.INSTANCE;

    /** An event of a handle: msg 0 a notice, 1 an error; data holds the structure of the code. */
    interface MsgCallback extends Callback {
        int onMsg(int msg, int code, Pointer data, int datalen, long userData, int clientId);
    }

    interface LogCallback extends Callback {
        void onLog(Pointer info, int level, long userData);
    }

    String ez_get_version();

    long ez_meeting_create(MsgCallback msgCallback, LogCallback logCallback);

    void ez_meeting_dissolve(long handle);

    int ez_meeting_enter(long handle, BavClientStructureConfluenceParam.ByReference param);

    void ez_meeting_exit(long handle, int mode);

    String ez_get_statistics(long handle);

    void ez_meeting_send_transport_bitrate(long handle, int streamState, int bps);

    int ez_meeting_sync_stream_state(long handle, int streamState);

    /** Starts a call or a meeting talk. */
    int ez_talk_start(long handle, TalkParam param);

    void ez_talk_stop(long handle);

    /** Mutes or unmutes the audio of a remote client. */
    void ez_talk_mute(long handle, boolean mute, int clientId);

    /** Sends encoded data: type 0 video, 1 audio. */
    int ez_talk_inputData(long handle, int type, byte[] data, int len);

    void ez_talk_shareScreen(long handle, String shareName, int on);

    BavClientTalkStatus ez_talk_getStatusParam(long handle);

    void ez_talk_setSoundMode(long handle, int mode, int audioSessionId);

    void ez_talk_syncMuteStat(long handle, boolean mute);

    boolean ez_talk_startRecordingRemote(long handle, String path, int clientId);

    boolean ez_talk_stopRecordingRemote(long handle, int clientId);

    int ez_p2p_getPunchInfo(long handle, int role, ByteArrayByReference info, IntByReference size);

    void ez_p2p_set_local_ip(long handle, String ip);

    int ez_p2p_setPeerConnectInfo(long handle, Pointer info, int len);

    int ez_p2p_start(long handle, StructureRtcP2PParam.ByReference param);

    void ez_p2p_stop(long handle, int stopMode);

    void ez_set_bavLogLevel(int level);

    void ez_talk_setLogCallback(VideoTalkLogCallback callback);

    void ez_talk_setLogPrintEnable(boolean enable);
}
