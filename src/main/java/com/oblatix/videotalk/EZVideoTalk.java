package com.oblatix.videotalk;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.audio.NormalAudioController;
import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.talk.TalkParam;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.sun.jna.Pointer;

import java.util.HashMap;
import java.util.Map;

/**
 * One talk (a call, or a meeting talk) on an engine handle. It starts and stops the talk, starts
 * camera and microphone capture when the engine asks for the stream (notice 1), binds the remote
 * windows, and reports the engine's events to its listener on the engine's thread: notice 3 room
 * created, 4 join, 5 quit, 9 client updated, 1003 first frame, 1004 bad net; errors through
 * onResult(type, code). Other notices have no event here.
 */
public class EZVideoTalk implements JNAApi.MsgCallback {
    private final Context mContext;
    private final long mNative;
    private final TaskManager mTaskManager = new TaskManager();
    private final Handler mHandler = new Handler(mTaskManager.getLooper());
    private final MyRenderer mRenderer;
    private final Map<Integer, Surface> mDisplays = new HashMap<>();
    private volatile EZMessageCallBack mListener;
    private VideoConfiguration mVideoConfiguration;
    private EZCameraRecorder mVideoRecorder;
    private EZMicPhoneRecorder mAudioRecorder;
    private boolean mAudioEnable = true;
    private boolean mVideoEnable = true;

    /** view shows the local camera. */
    public EZVideoTalk(CameraLivingView view, Context context) {
        mContext = context;
        mRenderer = new MyRenderer(context);
        mNative = JNAApi.sJNAApi.ez_meeting_create(this, null);
    }

    public static String getSdkVersionInfo() {
        return JNAApi.sJNAApi.ez_get_version();
    }

    public void setCameraConfiguration(CameraConfiguration configuration) {
        CameraHolder.instance().setConfiguration(configuration);
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
        mVideoConfiguration = configuration;
    }

    /** null stops the reports. */
    public void setOnTalkStatusChangeListener(EZMessageCallBack listener) {
        mListener = listener;
    }

    public synchronized void configAV(boolean audio, boolean video) {
        mAudioEnable = audio;
        mVideoEnable = video;
    }

    public void start(TalkParam param) {
        JNAApi.sJNAApi.ez_talk_start(mNative, param);
    }

    public void stop() {
        mHandler.removeCallbacks(mStartAVTask);
        stopAV();
        JNAApi.sJNAApi.ez_talk_stop(mNative);
    }

    /** Stops the talk and the task thread; the object is not used again. */
    public void release() {
        stop();
        mTaskManager.quit();
    }

    public void mute(boolean mute, int clientId) {
        JNAApi.sJNAApi.ez_talk_mute(mNative, mute, clientId);
    }

    public synchronized void muteLocal(boolean mute) {
        JNAApi.sJNAApi.ez_talk_syncMuteStat(mNative, mute);
        if (mAudioRecorder != null) {
            mAudioRecorder.mute(mute);
        }
    }

    public synchronized void refreshWindow(int clientId) {
        NativeAPI.setDisplay(mNative, mDisplays.get(clientId), clientId, 0);
    }

    public synchronized void setDisplay(Surface surface, int clientId) {
        if (surface == null) {
            mDisplays.remove(clientId);
        } else {
            mDisplays.put(clientId, surface);
        }
        NativeAPI.setDisplay(mNative, surface, clientId, 0);
    }

    public synchronized void startVideo() {
        if (mVideoRecorder != null) {
            mVideoRecorder.setCanPushData(true);
            mVideoRecorder.requestSyncFrame();
        }
        JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue());
    }

    public synchronized void stopVideo() {
        if (mVideoRecorder != null) {
            mVideoRecorder.setCanPushData(false);
        }
        JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, ConstVideoMeeting.StreamState.BAV_STREAM_INVALID.getValue());
    }

    public void switchCamera() {
        CameraHolder.instance().switchCamera();
    }

    public void setLogPrintEnable(boolean enable) {
        EZGlobalSDK.setLogPrintEnable(enable);
    }

    /** Capture of what configAV turned on; recorders are made once and reused. */
    private synchronized void startAV() {
        if (mVideoEnable) {
            if (mVideoRecorder == null) {
                mVideoRecorder = new EZCameraRecorder(mRenderer);
                mVideoRecorder.setHandler(mNative, mHandler, 1);
                if (mVideoConfiguration != null) {
                    mVideoRecorder.setVideoConfiguration(mVideoConfiguration);
                }
            }
            mVideoRecorder.setCanPushData(true);
            mVideoRecorder.start();
        }
        if (mAudioEnable) {
            if (mAudioRecorder == null) {
                mAudioRecorder = new EZMicPhoneRecorder(mContext, new NormalAudioController());
                mAudioRecorder.setHandler(mNative, mHandler, 2, false);
            }
            mAudioRecorder.setCanPushData(true);
            mAudioRecorder.start();
        }
    }

    private synchronized void stopAV() {
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
        }
    }

    private final Runnable mStartAVTask = new Runnable() {
        @Override
        public void run() {
            startAV();
        }
    };

    @Override
    public int onMsg(int msg, int code, Pointer data, int datalen, long userData, int clientId) {
        if (msg == 0 && code == 1) {
            mHandler.post(mStartAVTask);
            return 0;
        }
        EZMessageCallBack listener = mListener;
        if (listener == null) {
            return 0;
        }
        if (msg != 0) {
            listener.onResult(msg, code);
            return 0;
        }
        switch (code) {
            case 3:
                listener.onRoomCreated(JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId);
                break;
            case 4:
            case 9:
                BavClientJoinInfo info = new BavClientJoinInfo(data);
                info.read();
                if (code == 4) {
                    listener.onJoinRoom(info);
                } else {
                    listener.onClientUpdated(info);
                }
                break;
            case 5:
                listener.onQuitRoom(JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId, clientId);
                break;
            case 1003:
                BavClientVideoTalkVideoSize size = new BavClientVideoTalkVideoSize(data);
                size.read();
                listener.onFirstFrameDisplayed(size.width, size.height, clientId);
                break;
            case 1004:
                listener.onBadNet(datalen);
                break;
            default:
        }
        return 0;
    }
}
