/*
 * Bridges the app to a native meeting engine reached through JNA: the app-facing calls turn into
 * engine calls, and native events come back through onMsg and are handed to an
 * EZVideoMeetingCallBack. Each event's native struct is read into a Java object on the calling
 * thread, then most are posted to mHandler, so app callbacks run on the TaskManager looper. Local
 * media comes from recorders that are built lazily and push data only after setCanPushData(true):
 * the big and small camera streams share one MyRenderer, plus a microphone recorder and a screen
 * recorder. mStreamState records which camera streams are live and is sent to the engine whenever
 * it changes. Opening the mic and sharing the screen are two-step: the request goes to the engine,
 * and capture starts only when the result arrives as event 18 or 17; applyLock guards that
 * handoff.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.audio.NormalAudioController;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.videotalk.bean.RemoteViewData;
import com.oblatix.videotalk.custom.SoftAudioController;
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientMoveOut;
import com.oblatix.videotalk.jna.BavClientNetQuality;
import com.oblatix.videotalk.jna.BavClientOpenMic;
import com.oblatix.videotalk.jna.BavClientSBavCmd;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.jna.BavClientScreenShare;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientStatistics;
import com.oblatix.videotalk.jna.BavClientStructureConfluenceParam;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.jna.BavClientVolume;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;
import com.sun.jna.Pointer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Receives engine events through onMsg; one instance owns one native meeting handle.
 */
public class EZVideoMeetingImpl implements JNAApi.MsgCallback {
    private static final String TAG = "EZVideoMeetingImpl";
    private Context mContext;

    /**
     * Engine handle from ez_meeting_create and passed to every native call; 0 makes enterMeeting
     * return -1.
     */
    private long mNative;

    /**
     * Camera recorder for the big stream, tagged 1 in setHandler; it is also the camera behind the
     * local preview.
     */
    private EZCameraRecorder mVideoRecorder;
    /**
     * Camera recorder for the small stream, tagged 11; stopSmallVideo stops it but keeps the
     * instance for reuse.
     */
    private EZCameraRecorder mSmallVideoRecorder;

    private EZScreenRecorder mEzScreenRecorder;
    private EZMicPhoneRecorder mAudioRecorder;

    /**
     * INVALID means no camera stream is being pushed, BIG_VIDEO means only the big stream,
     * BOTH_VIDEO means the big and small streams; isVideoStarted reads it.
     */
    private ConstVideoMeeting.StreamState mStreamState = ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
    /**
     * Every posted runnable and recorder handler runs on this TaskManager looper, which release
     * quits.
     */
    private Handler mHandler;
    private TaskManager mTaskManager;

    private EZVideoMeetingCallBack mCallBack;

    private MyRenderer myRenderer;

    private VideoConfiguration videoConfiguration;
    private VideoConfiguration smallVideoConfiguration;
    private VideoConfiguration shareScreenConfig;
    private AudioConfiguration mAudioConfiguration;
    /**
     * Request code given to startShareScreen, matched against the code passed to onActivityResult.
     */
    private int requestMediaProjection;
    /**
     * Guards the audio and screen listeners and the screen recorder, which app calls and handler
     * runnables touch from different threads.
     */
    private final Object applyLock = new Object();
    private EZLogCallback mEZLogCallback;

    static {
            // Runs once when the class loads, before any instance or native handle exists, so the
            // log level applies from the first engine call.
            EZVideoTalk.getSdkVersionInfo();
        EZGlobalSDK.setBavLevel(ConstVideoMeeting.BavLogLevel.BAV_LOG_LEVEL_INFO);
    }


    /**
     * Field initializers such as mLogCallback and remoteViewDataMap run before this body, so
     * mLogCallback is already set when it goes to ez_meeting_create.
     */
    EZVideoMeetingImpl(Context context) {
        mContext = context;
        mTaskManager = new TaskManager();
        // The handler is built on the task manager's looper, so posted events never run on the
        // caller's thread.
        mHandler = new Handler(mTaskManager.getLooper());
        mNative = JNAApi.sJNAApi.ez_meeting_create(this, mLogCallback);
        myRenderer = new MyRenderer(mContext.getApplicationContext());
        // Only the interval is set for the big stream; size and bitrate keep the builder defaults
        // until setVideoConfig replaces this.
        videoConfiguration = new VideoConfiguration.Builder()
                .setIfi(2)
                .build();

        // Small-stream default: 320x240 with a bps range of 200*1024 to 800*1024, which is 204800
        // to 819200.
        smallVideoConfiguration = new VideoConfiguration.Builder()
                .setSize(320,240)
                .setBps(200 * 1024, 800 * 1024)
                .setIfi(2)
                .build();

        shareScreenConfig = new VideoConfiguration.Builder()
                .setIfi(2)
                .build();
    }

    /**
     * Returns true for event codes that must not reach the app: codes 7 and 8 when msg is 0, and
     * 50001, 50032, 60032 and 1001 when msg is not 0; any other code returns false and is
     * forwarded by onMsg.
     */
    private boolean filteredBySDK(int msg, int code) {
        boolean b = false;
        if (msg == 0) {
            switch (code) {
                case 7: {
                    b = true;
                    break;
                }
                case 8: {
                    b = true;
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            switch (code) {
                case 50001: {
                    b = true;
                    break;
                }
                case 50032: {
                    b = true;
                    break;
                }
                case 60032: {
                    b = true;
                    break;
                }
                case 1001: {
                    LogUtil.i("EZVideoMeetingImpl", "流头达到");
                    b = true;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return b;
    }

    /**
     * msg 0 reaches onNotify and msg 1 reaches onError; any other msg is dropped. The null check
     * runs twice because the callback can be cleared between posting and running.
     */
    private void sendEventCodeToApp(final int msg, final int code) {
        if (mCallBack == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack == null) {
                    return;
                }
                if (msg == 0) {
                    mCallBack.onNotify(code);
                } else if (msg == 1) {
                    mCallBack.onError(code);
                }
            }
        });
    }

    synchronized void dissolveMeeting() {
        JNAApi.sJNAApi.ez_meeting_dissolve(mNative);
    }

    /**
     * Copies the meeting parameters into the native struct and joins; -1 means no native handle.
     */
    synchronized int enterMeeting(VideoMeetingParam param) {
        LogUtil.d(TAG, "enterConfluence");
        if (mNative == 0) {
            return -1;
        }
        BavClientStructureConfluenceParam.ByReference param1 = new BavClientStructureConfluenceParam.ByReference();


        param1.m_iCltType = (byte) param.clientType;
        param1.m_iRoomId = param.roomId;
        param1.m_uClientId = param.clientId;
        // arraycopy copies only the string's bytes in the platform default charset; a string whose
        // bytes exceed the destination array makes it throw IndexOutOfBoundsException.
        System.arraycopy(param.password.getBytes(), 0, param1.m_szPassword, 0, param.password.getBytes().length);
        System.arraycopy(param.customerId.getBytes(), 0, param1.m_szCustomId, 0, param.customerId.getBytes().length);
        System.arraycopy(param.stsServer.getBytes(), 0, param1.m_szStsAddr, 0, param.stsServer.getBytes().length);
        System.arraycopy(param.vcServer.getBytes(), 0, param1.m_szVcAddr, 0, param.vcServer.getBytes().length);
        // The cast keeps the low 16 bits, so port 50000 is stored as -15536 with the same bit
        // pattern 0xC350.
        param1.m_iStsPort = (short)(param.stsPort);
        param1.m_iVcPort = (short)(param.vcPort);
        System.arraycopy(param.extensions.getBytes(), 0, param1.m_szExtensionParas, 0, param.extensions.getBytes().length);
        System.arraycopy(param.debugFilePath.getBytes(), 0, param1.m_szFilePath, 0, param.debugFilePath.getBytes().length);

        // setAudioConfiguration must run before joining for the engine to learn SDK capture; with
        // no configuration type 0 is sent.
        param1.m_audioType = mAudioConfiguration != null ?mAudioConfiguration.audioType: 0;     //音频采集类型 0->系统采集 1->SDK采集

        // write() copies the Java fields into the struct's native memory; without it the engine
        // would see the struct as it was before the assignments above.
        param1.write();
        LogUtil.d(TAG, "enterConfluence" + param1.toJson());

        //调用SDK进入房间
        return JNAApi.sJNAApi.ez_meeting_enter(mNative, param1);
    }

    synchronized void exitMeeting() {
        JNAApi.sJNAApi.ez_meeting_exit(mNative, 0);
    }

    synchronized String getStatistics() {
        return JNAApi.sJNAApi.ez_get_statistics(mNative);
    }

    /**
     * True while the big stream or both camera streams are being pushed, as set by startVideo and
     * startSmallVideo.
     */
    boolean isVideoStarted() {
        return mStreamState != ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
    }

    /**
     * The microphone recorder exists only after startAudioInner has run, which happens on a
     * successful event 18.
     */
    void muteLocal(boolean mute) {
        mAudioRecorder.mute(mute);
    }


    /**
     * Only the result matching the request code saved by startShareScreen is used. A denied
     * result for that request stops and drops the screen recorder so the next share builds a new
     * one; results for other requests are ignored. This holds applyLock, as the code 17 handler
     * does.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lock keeps the event 17 handler from starting the recorder while it is being set up
        // or dropped here.
        synchronized (applyLock) {
            if (mEzScreenRecorder != null && resultCode == Activity.RESULT_OK && requestCode == requestMediaProjection) {
                mEzScreenRecorder.createMediaProjection(data);
                if (null != shareScreenConfig) {
                    // The configuration returned by the recorder replaces shareScreenConfig; the
                    // bitrate call below and the size reported for event 24 share streams both
                    // read it.
                    shareScreenConfig = mEzScreenRecorder.setVideoConfiguration(shareScreenConfig);
                }

                // The final 1 turns sharing on in the engine; stopShareScreen sends 0. Capture
                // only starts once event 17 reports a result of 1.
                JNAApi.sJNAApi.ez_talk_shareScreen(mNative,  mEzScreenRecorder.getShareName(), 1);
                JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue(), shareScreenConfig.bps);
            } else if (requestCode == requestMediaProjection) {
                if (mEzScreenRecorder != null) {
                    mEzScreenRecorder.stop();
                }
                mEzScreenRecorder = null;
            }
        }
    }

    /**
     * msg 0 carries notifications and msg 1 errors. For each handled code the struct at data is
     * read with read(), which copies native memory into Java fields, while still inside this call,
     * so the posted runnable only touches the Java copy. Unhandled codes fall through to
     * filteredBySDK. Every path returns 0.
     */
    @Override
    public int onMsg(final int msg, final int code,
                     final Pointer data, int datalen, long bytes, final int clientId) {
        if (msg == 0) {
            if (code == 1) {
                LogUtil.i(TAG, "开始推流");
                return 0;
            } else if (code == 2) {
                // Event 2 is an encoder command: info type 0 sets the max bitrate on the recorder
                // of the named stream, and type 1 asks that recorder for a sync frame. Other types
                // are only logged.
                final BavClientSBavCmd cmd = new BavClientSBavCmd(data);
                cmd.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "meeting onMsg m_enInfoType = " + cmd.m_enInfoType);
                        switch (cmd.m_enInfoType) {
                            case 0: {//设置编码器参数
                                if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
                                    if (mVideoRecorder != null)
                                        mVideoRecorder.setVideoBps(cmd.m_struEncode.m_iMaxBitRate);
                                } else if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()) {
                                    if (mSmallVideoRecorder != null)
                                        mSmallVideoRecorder.setVideoBps(cmd.m_struEncode.m_iMaxBitRate);
                                } else if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()) {
                                    if (mEzScreenRecorder != null)
                                        mEzScreenRecorder.setScreenBps(cmd.m_struEncode.m_iMaxBitRate);
                                }
                                LogUtil.i(TAG, "调整编码器参数 m_iMaxBitRate = " + cmd.m_struEncode.m_iMaxBitRate);
                                break;
                            }
                            case 1://强制I帧
                                LogUtil.i(TAG, "强制I帧 m_eStreamType =" + cmd.m_eStreamType);
                                if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
                                    if (mVideoRecorder == null) {
                                        // This return only leaves the runnable; the native call
                                        // has already returned 0.
                                        return;
                                    }
                                    mVideoRecorder.requestSyncFrame();
                                } else if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()) {
                                    if (mSmallVideoRecorder == null) {
                                        return;
                                    }
                                    mSmallVideoRecorder.requestSyncFrame();
                                } else if (cmd.m_eStreamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()) {
                                    if (mEzScreenRecorder != null) {
                                        mEzScreenRecorder.requestSyncFrame();
                                    }
                                }
                                break;
                        }
                    }
                });
                return 0;
            } else if (code == 4) {
                final BavClientJoinInfo joinInfo = new BavClientJoinInfo(data);
                joinInfo.read();
                LogUtil.i(TAG, "onMsg----有客户端加入房间" + joinInfo.toString());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        mCallBack.onJoinRoom(joinInfo);
                    }
                });
                return 0;
            } else if (code == 5) {
                LogUtil.i(TAG, "onMsg----有客户端退出房间");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        // The room id is read from the engine when the runnable runs, not when the
                        // event arrived; clientId comes from the callback arguments.
                        int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId;
                        mCallBack.onQuitRoom(roomId, clientId);
                    }
                });
                return 0;
            } else if (code == 1003) {
                LogUtil.i(TAG, "onMsg----首帧显示");

                // The first frame's size is stored per client so event 26 can report remote stats
                // with a width and height.
                final BavClientVideoTalkVideoSize videoInfo = new BavClientVideoTalkVideoSize(data);
                videoInfo.read();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RemoteViewData remoteViewData = new RemoteViewData();
                        remoteViewData.clientId = clientId;
                        remoteViewData.height = videoInfo.height;
                        remoteViewData.width = videoInfo.width;
                        remoteViewDataMap.put(String.valueOf(clientId), remoteViewData);
                        if (mCallBack != null) {
                            mCallBack.onFirstFrameDisplayed(remoteViewData.width, remoteViewData.height, clientId);
                        }
                        LogUtil.i(TAG, "首帧显示:width = " + remoteViewData.width + ",height = " + remoteViewData.height);
                    }
                });
                return 0;
            } else if (code == 1004) {
                // Unlike most branches this calls the app directly on the thread that delivered
                // the event, passing datalen as the delay value that the log prints in ms.
                if (mCallBack != null) {
                    mCallBack.onBadNet(datalen, clientId);
                    LogUtil.w(TAG, "onMsg----onBadNet " + datalen + "ms");
                }
                return 0;
            } else if (code == 9) { //客户端信息变更
                final BavClientJoinInfo updateInfo = new BavClientJoinInfo(data);
                updateInfo.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        mCallBack.onClientUpdated(updateInfo);
                    }
                });
                return 0;
            } else if (code == 10) {
                final BavClientVolume clientVolume = new BavClientVolume(data);
                clientVolume.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        mCallBack.onClientVolume(clientVolume.m_uClientId, clientVolume.m_sVolume);
                    }
                });
                return 0;
            } else if (code == 11) { //音频是否可用
                final BavClientAudioAvailable audioAvailable = new BavClientAudioAvailable(data);
                audioAvailable.read();
                LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "音频状态变更[用户%d][%d]",
                        audioAvailable.m_uClientId, audioAvailable.m_sAvailable));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        mCallBack.onClientAudioAvailable(audioAvailable);
                    }
                });
                return 0;
            } else if (code == 12) {
                final BavClientVideoAvailable videoAvailable = new BavClientVideoAvailable(data);//视频是否可用
                videoAvailable.read();
                LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "视频状态变更[用户%d][%d]",
                        videoAvailable.m_uClientId, videoAvailable.m_sAvailable));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        mCallBack.onClientVideoAvailable(videoAvailable);
                    }
                });
                return 0;
            } else if (code == 13) { //分享的是否可用
                final BavClientShareAvailable shareAvailable = new BavClientShareAvailable(data);
                shareAvailable.read();
                LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "分享状态变更[用户%d][%d]",
                        shareAvailable.m_uClientId, shareAvailable.m_sAvailable));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        mCallBack.onShareStateChange(shareAvailable);
                    }
                });
                return 0;
            } else if (code == 19) { //网络质量变化通知
                final BavClientNetQuality netQuality = new BavClientNetQuality(data);
                netQuality.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        mCallBack.onClientNetQuality(netQuality.m_uClientId,
                                ConstVideoMeeting.NetQuality.make(netQuality.m_sType));
                    }
                });
                return 0;
            } else if (code == 20) { //网络信息变化通知
                final BavClientStatistics statistics = new BavClientStatistics(data);
                statistics.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        mCallBack.onNetStatistics(statistics);
                    }
                });
                return 0;
            } else if (code == 21) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //加入房间成功回调
                        if (mCallBack == null) return;
                        mCallBack.onJoinSucceed();
                    }
                });
                return 0;
            } else if (code == 22) {
                final BavClientMoveOut bavClientMoveOut = new BavClientMoveOut(data);
                bavClientMoveOut.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        mCallBack.onMoveOut(ConstVideoMeeting.MoveRoomReason.make(bavClientMoveOut.m_sReason));
                    }
                });
                return 0;
            } else if (code == 24) {
                final BavClientSBavLocalVideoStats bavLocalVideoStats = new BavClientSBavLocalVideoStats(data);
                bavLocalVideoStats.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        // Sizes come from the local configurations, not from the engine; a stream
                        // type not listed below reports 0x0.
                        int videoWidth = 0;
                        int videoHeight = 0;
                        if (bavLocalVideoStats.streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
                            videoWidth = videoConfiguration.width;
                            videoHeight = videoConfiguration.height;
                        } else if (bavLocalVideoStats.streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()) {
                            videoWidth = smallVideoConfiguration.width;
                            videoHeight = smallVideoConfiguration.height;
                        } else if(bavLocalVideoStats.streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()){
                            videoWidth = shareScreenConfig.width;
                            videoHeight = shareScreenConfig.height;
                        }
                        mCallBack.onLocalVideoStats(bavLocalVideoStats, videoWidth, videoHeight);
                    }
                });
                return 0;
            } else if (code == 25) {
                final BavClientSBavLocalAudioStats bavLocalAudioStats = new BavClientSBavLocalAudioStats(data);
                bavLocalAudioStats.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        mCallBack.onLocalAudioStats(bavLocalAudioStats);
                    }
                });
                return 0;
            } else if (code == 26) {
                final BavClientSBavRemoteVideoStats bavRemoteVideoStats = new BavClientSBavRemoteVideoStats(data);
                bavRemoteVideoStats.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        RemoteViewData remoteViewData;
                        // Share-screen stats are looked up under key "0", while camera stats use
                        // the sender's client id. Stats are dropped when no first frame was
                        // recorded for that key or no frames were received.
                        if(bavRemoteVideoStats.streamType == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()) {
                            remoteViewData = remoteViewDataMap.get(String.valueOf(0));
                        } else {
                            remoteViewData = remoteViewDataMap.get(String.valueOf(bavRemoteVideoStats.clientId));
                        }
                        if (null == remoteViewData ||  bavRemoteVideoStats.receivedFrameRate == 0) {
                            return;
                        }
                        mCallBack.onRemoteVideoStats(bavRemoteVideoStats, remoteViewData.width, remoteViewData.height);
                    }
                });
                return 0;
            } else if (code == 27) {
                final BavClientSBavRemoteAudioStats bavRemoteAudioStats = new BavClientSBavRemoteAudioStats(data);
                bavRemoteAudioStats.read();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack == null) return;
                        // Remote audio stats with a received bitrate of 0 are dropped.
                        if (bavRemoteAudioStats.receivedBitrate == 0) {
                            return;
                        }
                        mCallBack.onRemoteAudioStats(bavRemoteAudioStats);
                    }
                });
                return 0;
            } else if(code == 17){
                final BavClientScreenShare screenShare = new BavClientScreenShare(data);
                screenShare.read();
                // Nothing is posted if stopShareScreen has already cleared the listener, so a late
                // result neither starts capture nor reaches the app.
                if (null != onScreenStartListener) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (applyLock) {
                                // Result 1 lets the screen recorder push and starts it; any other
                                // result is only passed to the listener.
                                if (screenShare.m_sResult == 1) {
                                    mEzScreenRecorder.setCanPushData(true);
                                    mEzScreenRecorder.start();
                                }
                                if (null != onScreenStartListener) {
                                    onScreenStartListener.onScreenShareResult(screenShare.m_sResult);
                                }
                            }
                        }
                    });
                }
                return 0;
            } else if(code == 18) {
                final BavClientOpenMic openMic = new BavClientOpenMic(data);
                openMic.read();
                if (null != onAudioStartListener) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (applyLock) {
                                // Checked again under the lock because stopAudio may have cleared
                                // the listener after this was posted.
                                if (null == onAudioStartListener) {
                                    return;
                                }
                                LogUtil.i(TAG, "onMsg----openMic.m_sResult " + openMic.m_sResult);
                                if (openMic.m_sResult  == 1) {
                                    // The recorder is started before its session id is handed to
                                    // the engine with ez_talk_setSoundMode.
                                    startAudioInner();
                                    JNAApi.sJNAApi.ez_talk_setSoundMode(mNative, 0, mAudioRecorder.getSessionId());
                                }
                                onAudioStartListener.onAudioStartResult(openMic.m_sResult);
                            }
                        }
                    });
                }
                return 0;
            }
        } else if (msg == 1 && code == 50011) {
            LogUtil.i(TAG, "onMsg----房间号无效");
            // The code reaches the app two handler hops later, since sendEventCodeToApp posts
            // again.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendEventCodeToApp(msg, code);
                }
            });
            return 0;
        }
        // Only codes that no branch above handled get here, including msg 0 codes such as 3 and 6.
        if (!filteredBySDK(msg, code)) {
            LogUtil.i(TAG, "onMsg----msg type is: " + msg + ", msg code is " + code);
            sendEventCodeToApp(msg, code);
        }
        return 0;
    }

    /**
     * Detaches the preview surface before stopping the camera, microphone and screen recorders,
     * then quits the task looper. The native handle is left as it is: the engine has no call that
     * frees it.
     */
    public synchronized void release() {
        // Passing null detaches the preview surface and sets the preview size to 0x0 without
        // starting the camera.
        setLocalView(null, 0, 0);
        if (mSmallVideoRecorder != null) {
            mSmallVideoRecorder.stop();
            mSmallVideoRecorder = null;
        }
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
            mVideoRecorder = null;
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
            mAudioRecorder = null;
        }
        if (mEzScreenRecorder != null) {
            mEzScreenRecorder.stop();
            mEzScreenRecorder = null;
        }
        mTaskManager.quit();
    }

    /**
     * A null argument keeps the earlier configuration.
     */
    void setAudioConfiguration(AudioConfiguration audioConfig) {
        if (null != audioConfig) {
            mAudioConfiguration = audioConfig;
        }
    }

    /**
     * The size goes to the renderer first, and a non-null surface starts the big camera recorder
     * before being attached. That recorder captures without pushing until startVideo enables it.
     */
    void setLocalView(Surface surface, int width, int height) {
        myRenderer.setPreviewSize(width, height);
        if (surface != null) {
            startVideoDefault();
        }
        myRenderer.setPreviewSurface(surface);
    }

    /**
     * The callback goes to the global SDK and is also kept here, so this instance's native log
     * lines reach it through mLogCallback.
     */
    void setLogCallback(EZLogCallback callback) {
        EZGlobalSDK.setLogCallback(callback);
        mEZLogCallback = callback;
    }

    /**
     * Turns each native log line into a Java string and passes it on with level 1; nLogLevel and
     * nLogVal are not used.
     */
    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {
        @Override
        public void onLog(final Pointer pstring, final int nLogLevel, final long nLogVal) {
            final String logInfo = pstring.getString(0);
            if (null == logInfo) {
                return;
            }
            if (null != mEZLogCallback) {
                mEZLogCallback.onRcvLog(1, logInfo);
            }
        }
    };

    void setMsgCallBack(EZVideoMeetingCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Only affects a screen recorder that already exists; before startShareScreen the call does
     * nothing.
     */
    public void setPortrait(boolean isPortrait) {
        if(null != mEzScreenRecorder){
            mEzScreenRecorder.setPortrait(isPortrait);
        }
    }

    void setPreviewConfig(CameraConfiguration config) {
        if (config != null) {
            CameraHolder.instance().setConfiguration(config);
        }
    }

    /**
     * Returns -1 for a null display type; otherwise returns the result of NativeAPI.setDisplay for
     * that client and stream value.
     */
    int setRemoteWindow(Surface surface, int clientId, ConstVideoMeeting.StreamState displayType) {
        if (displayType == null) {
            return -1;
        }
        return NativeAPI.setDisplay(mNative, surface, clientId, displayType.getValue());
    }

    void setShareScreenConfig(VideoConfiguration config) {
        if (null != config) {
            shareScreenConfig = config;
        }
    }

    void setSmallVideoConfig(VideoConfiguration config) {
        if (config != null) {
            smallVideoConfiguration = config;
        }
    }

    void setVideoConfig(VideoConfiguration config) {
        if (config != null) {
            videoConfiguration = config;
        }
    }

    /**
     * Set by startAudio and cleared by stopAudio; the event 18 runnable reads it under applyLock.
     */
    private EZVideoMeeting.OnAudioStartListener onAudioStartListener;
    /**
     * Asks the engine to open the mic: unmutes it and sends the audio bitrate. This reads
     * mAudioConfiguration.bps, so setAudioConfiguration must come first. The microphone itself
     * starts only when event 18 brings a result of 1.
     */
    void startAudio(EZVideoMeeting.OnAudioStartListener onPublishListener) {
        synchronized (applyLock){
            onAudioStartListener = onPublishListener;
            JNAApi.sJNAApi.ez_talk_syncMuteStat(mNative, false);
            JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative,
                    ConstVideoMeeting.StreamState.BAV_SUB_STREAM_AUDIO.getValue(), mAudioConfiguration.bps);
        }
    }

    /**
     * Builds the microphone recorder once: audioType 1 selects SoftAudioController, and any other
     * type or a missing configuration selects NormalAudioController. Later calls reuse it and
     * restart pushing.
     */
    private int startAudioInner(){
        if (mAudioRecorder == null) {
            if (mAudioConfiguration != null && mAudioConfiguration.audioType == 1) {
                mAudioRecorder = new EZMicPhoneRecorder(mContext, new SoftAudioController(mContext));
            } else {
                mAudioRecorder = new EZMicPhoneRecorder(mContext, new NormalAudioController());
            }
            mAudioRecorder.setHandler(mNative, mHandler, 2, true);
            if (mAudioConfiguration != null) {
                mAudioRecorder.setAudioConfig(mAudioConfiguration);
            }
        }
        mAudioRecorder.setCanPushData(true);
        return mAudioRecorder.start();
    }

    /**
     * Creates missing parent directories and returns false if that fails. mVideoRecorder must
     * already exist, from startVideo or setLocalView with a surface.
     */
    synchronized boolean startLocalVideoRecord(String strFilePath) {
        File file = new File(strFilePath);
        File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            if (!fileParent.mkdirs()) {
                return false;
            }
        }
        return mVideoRecorder.startLocalVideoRecord(strFilePath);
    }

    /**
     * Same directory handling as local recording; the engine records the remote client's stream.
     */
    synchronized boolean startRemoteVideoRecord(String path, int clientId) {
        File file = new File(path);
        File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            if (!fileParent.mkdirs()) {
                return false;
            }
        }
        return JNAApi.sJNAApi.ez_talk_startRecordingRemote(mNative, path, clientId);
    }

    /**
     * Set by startShareScreen and cleared by stopShareScreen; the event 17 handling checks it both
     * before posting and inside the runnable.
     */
    private EZVideoMeeting.OnScreenStartListener onScreenStartListener;
    /**
     * Stores the request code so onActivityResult can match the permission result, and reuses any
     * existing screen recorder. The share begins only after the permission result and then event
     * 17.
     */
    void startShareScreen(Activity activity, int code, String shareName,
                          final EZVideoMeeting.OnScreenStartListener onPublishListener) {
        onScreenStartListener = onPublishListener;
        if (null == mEzScreenRecorder) {
           mEzScreenRecorder = new EZScreenRecorder(mNative, mHandler);
        }
        requestMediaProjection = code;
        mEzScreenRecorder.requestPermission(activity, code, shareName);
    }

    /**
     * The small recorder shares myRenderer with the big one. State becomes BOTH_VIDEO, and the
     * bitrate is sent under that state's value using the small configuration's bps.
     */
    synchronized int startSmallVideo() {
        if (mSmallVideoRecorder == null) {
            mSmallVideoRecorder = new EZCameraRecorder(myRenderer, true);
            mSmallVideoRecorder.setHandler(mNative, mHandler, 11);
            if (smallVideoConfiguration != null) {
                mSmallVideoRecorder.setVideoConfiguration(smallVideoConfiguration);
            }
        }
        mSmallVideoRecorder.setCanPushData(true);
        mSmallVideoRecorder.start();
        mStreamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BOTH_VIDEO;
        int ret = JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, mStreamState.getValue(), smallVideoConfiguration.bps);
        return ret;
    }

    /**
     * A new recorder comes from startVideoDefault; an existing one is asked for a sync frame so
     * the resumed stream can be decoded at once. State is set to BIG_VIDEO even if the small
     * stream is running.
     */
    synchronized int startVideo() {
        if (mVideoRecorder == null) {
            startVideoDefault();
        } else {
            mVideoRecorder.requestSyncFrame();
        }
        mVideoRecorder.setCanPushData(true);
        mStreamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
        int ret = JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, mStreamState.getValue(), videoConfiguration.bps);
        return ret;
    }

    /**
     * Creates and starts camera capture once, without enabling push, so the preview can run before
     * any video is sent.
     */
    void startVideoDefault() {
        if (mVideoRecorder == null) {
            mVideoRecorder = new EZCameraRecorder(myRenderer);
            mVideoRecorder.setHandler(mNative, mHandler, 1);
            if (videoConfiguration != null) {
                mVideoRecorder.setVideoConfiguration(videoConfiguration);
            }
            mVideoRecorder.start();
        }
    }

    /**
     * Clearing the listener drops a pending event 18 result. The recorder is stopped but kept, so
     * the next successful event 18 restarts the same instance.
     */
    void stopAudio() {
        synchronized (applyLock){
            onAudioStartListener = null;
            //设置静音SDK层不再发送音频数据
            JNAApi.sJNAApi.ez_talk_syncMuteStat(mNative, true);
            if(mAudioRecorder != null){
                mAudioRecorder.stop();
            }
        }
    }

    /**
     * Returns true whether or not a recording was running; mVideoRecorder must exist.
     */
    synchronized boolean stopLocalVideoRecord() {
        mVideoRecorder.stopLocalVideoRecord();
        return true;
    }

    synchronized boolean stopRemoteVideoRecord(int clientId) {
        return JNAApi.sJNAApi.ez_talk_stopRecordingRemote(mNative, clientId);
    }

    /**
     * Clearing the listener stops event 17 from restarting capture, and the final 0 turns sharing
     * off in the engine. The recorder is kept for the next startShareScreen.
     */
    void stopShareScreen() {
        synchronized (applyLock){
            onScreenStartListener = null;
            if(null != mEzScreenRecorder){
                mEzScreenRecorder.stop();
                JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mEzScreenRecorder.getShareName(), 0);
            }
        }
    }

    /**
     * Demotes BOTH_VIDEO to BIG_VIDEO and syncs the engine; with no small recorder nothing
     * changes. Always returns 0.
     */
    int stopSmallVideo() {
        if (mSmallVideoRecorder != null) {
            mSmallVideoRecorder.stop();
            if (mStreamState == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BOTH_VIDEO) {
                mStreamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
            }
            JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        }
        return 0;
    }

    /**
     * The big camera keeps capturing for the preview but stops pushing, and the state becomes
     * INVALID. The engine is only told when a big recorder exists.
     */
    synchronized int stopVideo() {
        if (mSmallVideoRecorder != null) {
            mSmallVideoRecorder.stop();
        }
        if (mVideoRecorder != null) {
            mVideoRecorder.setCanPushData(false);
            mStreamState = ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
            JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        }
        return 0;
    }

    /**
     * Remote frame sizes keyed by client id as text; filled by event 1003 and read by event 26,
     * both on the handler thread. Entries are never removed.
     */
    private Map<String, RemoteViewData> remoteViewDataMap = new HashMap<>();
}
