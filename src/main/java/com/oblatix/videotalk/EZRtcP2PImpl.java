/*
 * Runs a one-to-one call session in native code through JNA. The constructor creates a native
 * handle with this object as the message sink, and start() packs P2PTalkParam into a native
 * structure. Punch info and peer data are exchanged through getPunchInfo and setPeerConnection.
 * Native events arrive in onMsg, and most are reposted to the mHandler looper thread before they
 * reach the app callback. Event 1 there triggers startAV, which lazily builds the camera and
 * microphone recorders that push into the same native handle; stop() cancels a pending start,
 * stops both recorders, then stops the native session.
 */
package com.oblatix.videotalk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.audio.NormalAudioController;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.jna.StructureRtcP2PParam;
import com.oblatix.videotalk.p2ptalk.ByteArrayByReference;
import com.oblatix.videotalk.p2ptalk.P2PPunchInfoResp;
import com.oblatix.videotalk.p2ptalk.P2PTalkParam;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.File;

public class EZRtcP2PImpl implements JNAApi.MsgCallback {
    private static final String TAG = "EZRtcP2PImpl";
    /**
     * Client id from the latest join event (type 0, event 4). It stays 0 until one arrives, so a
     * remote window set earlier is bound with id 0.
     */
    private int mPeerClientId;
    /**
     * Zero means native creation gave no handle. In that case setLocalIP, setPeerConnection,
     * setRemoteWindow, start and stop skip their native calls.
     */
    private long mNativeHandle;// 持有的native指针
    /**
     * Only startAV reads these two flags and only configAV sets them, so a change takes effect on
     * the next capture start, not on running recorders.
     */
    private boolean videoEnable = true;
    private boolean audioEnable = true;

    private EZCameraRecorder mVideoRecorder;
    private EZMicPhoneRecorder mAudioRecorder;
    private VideoConfiguration videoConfiguration;
    private Surface mRemoteSurface;
    private Surface mLocalSurface;
    private EZEZRtcP2PCallback mCallBack;
    private TaskManager mTaskManager;
    private Handler mHandler;
    private Context mContext;
    private MyRenderer myRenderer;
    private EZLogCallback mEZLogCallback;


    // 必须先初始化sdk
    static {
        // Runs once when the class loads, before any constructor creates a native handle, so the
        // SDK is touched and its log level set first.
        EZVideoTalk.getSdkVersionInfo();
        EZGlobalSDK.setBavLevel(ConstVideoMeeting.BavLogLevel.BAV_LOG_LEVEL_INFO);
    }

    EZRtcP2PImpl(Context context) {
        mContext = context.getApplicationContext();
        mTaskManager = new TaskManager();
        // Every task this class posts, including app callbacks and startAV, runs on the
        // TaskManager's looper thread rather than on the native caller's thread.
        mHandler = new Handler(mTaskManager.getLooper());
        // Field initializers run before this body, so mLogCallback, declared further down, is
        // already set when it is passed here. This object then receives events through onMsg.
        mNativeHandle = JNAApi.sJNAApi.ez_meeting_create(EZRtcP2PImpl.this, mLogCallback);
        myRenderer = new MyRenderer(context);
    }

    /**
     * 判断事件是否由SDK内部处理，不回调给app
     */
    private boolean filteredBySDK(final int type, final int result) {
        // Example: onMsg(0, 7) matches no case there and reaches this check, which returns true,
        // so the app never sees it. onMsg(1, 50032) is swallowed the same way, and any non-zero
        // type uses the second table.
        boolean ret = false;
        if (type == 0) {
            switch (result) {
                case 7:
                case 8:
                    ret = true;
                    break;
                default:
                    break;
            }
        } else {
            switch (result) {
                case 1001:
                    LogUtil.i(TAG, "流头达到");
                    ret = true;
                    break;
                case 50001:
                case 50032:
                case 60032:
                    ret = true;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * 回调信息给app
     *
     * @param type      0 通知，1 错误
     * @param eventCode 事件码
     */
    private void sendEventCodeToApp(final int type, final int eventCode) {
        // The early return avoids posting when nothing listens. The check is repeated inside the
        // task because the callback may be replaced or cleared before the task runs.
        if (mCallBack == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    // A type other than 0 or 1 is dropped without notice.
                    if (type == 0) {
                        mCallBack.onNotify(eventCode);
                    } else if (type == 1) {
                        mCallBack.onError(eventCode);
                    }
                }
            }
        });
    }

    void configAV(boolean withAudio, boolean withVideo) {
        audioEnable = withAudio;
        videoEnable = withVideo;
    }

    P2PPunchInfoResp getPunchInfo(EZRtcP2P.EZ_P2P_ROLE role) {
        P2PPunchInfoResp resp = new P2PPunchInfoResp();
        // Fixed 128-byte buffer. byteSize carries that capacity in and the written length back
        // out.
        ByteArrayByReference byteArrayByReference = new ByteArrayByReference(128);

        IntByReference byteSize = new IntByReference(128);
        int ret = JNAApi.sJNAApi.ez_p2p_getPunchInfo(mNativeHandle, role.ordinal(), byteArrayByReference, byteSize);
        resp.ret = ret;
        resp.len = byteSize.getValue();
        // On a non-zero result or a zero length, resp.data stays unset and callers see only ret
        // and len.
        if (ret == 0 && resp.len > 0) {
            resp.data = byteArrayByReference.getPointer().getByteArray(0, resp.len);
        }
        return resp;
    }

    /**
     * Called from native code for each event and always returns 0. Type 0 events 1, 2, 4, 5, 1003
     * and 1004 and type 1 event 50011 are handled here and return early. Every other event goes
     * through filteredBySDK and, if not filtered, to the app through sendEventCodeToApp.
     */
    @Override
    public int onMsg(final int type, final int eventCode, Pointer pointer, final int usResult, final long pUserData, final int clientId) {
        if (type == 0) {
            switch (eventCode) {
                case 1:
                    //开始推流
                    LogUtil.i(TAG, "开始推流");
                    // Posting the shared mStartAVTask instance lets stop() remove it with
                    // removeCallbacks if capture has not started yet.
                    mHandler.post(mStartAVTask);
                    return 0;
                case 2:
                    return 0;
                case 4:
                    final BavClientJoinInfo joinInfo = new BavClientJoinInfo(pointer);
                    // The structure is read now, before posting, so the posted task uses Java-side
                    // fields rather than the native pointer.
                    joinInfo.read();
                    LogUtil.i(TAG, "onMsg----有客户端加入房间" + joinInfo.toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onJoinRoom(joinInfo.toInfo());
                            }
                        }
                    });
                    // Recorded after posting. setRemoteWindow reads this id to pick which remote
                    // stream to draw.
                    mPeerClientId = joinInfo.m_uClientId;
                    return 0;
                case 5:
                    LogUtil.i(TAG, "onMsg----有客户端退出房间");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                // The room id is fetched from native status when the task runs,
                                // not when the event arrived.
                                int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNativeHandle).iRoomId;
                                mCallBack.onQuitRoom(roomId, clientId);
                            }
                        }
                    });
                    return 0;
                case 1003:
                    LogUtil.i(TAG, "onMsg----首帧显示");
                    final BavClientVideoTalkVideoSize videoSize = new BavClientVideoTalkVideoSize(pointer);
                    videoSize.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = videoSize.width;
                            int height = videoSize.height;
                            if (mCallBack != null) {
                                mCallBack.onFirstFrameDisplayed(width, height, clientId);
                            }
                            LogUtil.i(TAG, "首帧显示:" + "width = " + width + ",height = " + height);
                        }
                    });
                    return 0;
                case 1004:
                    // Unlike the other cases, this callback runs directly on the native calling
                    // thread and is not posted to mHandler.
                    if (mCallBack != null) {
                        mCallBack.onBadNet(usResult, clientId);
                        LogUtil.w(TAG, "onMsg----onBadNet " + usResult + "ms");
                    }
                    return 0;
                default:
                    break;
            }
        } else if (type == 1) {
            switch (eventCode) {
                case 50011:
                    LogUtil.i(TAG, "onMsg----房间号无效");
                    // This posts a task that posts again through sendEventCodeToApp, so the app
                    // callback runs two hops later on the same looper.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendEventCodeToApp(type, eventCode);
                        }
                    });
                    return 0;
                default:
                    break;
            }
        }
        if (!filteredBySDK(type, eventCode)) {
            LogUtil.i(TAG, "onMsg----msg type is: " + type + ", msg code is " + eventCode);
            sendEventCodeToApp(type, eventCode);
        }

        return 0;
    }

    void release() {
        mTaskManager.quit();
    }

    void setCameraConfiguration(CameraConfiguration configuration) {
        CameraHolder.instance().setConfiguration(configuration);
    }

    void setLocalIP(String localIp) {
        if (mNativeHandle != 0) {
            JNAApi.sJNAApi.ez_p2p_set_local_ip(mNativeHandle, localIp);
        }
    }

    void setLocalWindow(Surface surface, int width, int height) {
        mLocalSurface = surface;
        myRenderer.setPreviewSize(width, height);
        myRenderer.setPreviewSurface(surface);
    }

    void setLogCallback(EZLogCallback callback) {
        EZGlobalSDK.setLogCallback(callback);
        mEZLogCallback = callback;
    }

    void setMsgCallBack(EZEZRtcP2PCallback callBack) {
        this.mCallBack = callBack;
    }

    int setPeerConnection(byte[] data) {
        int ret = -1;
        if (mNativeHandle != 0) {
            // Copies the bytes into native memory of exactly their length, so the native side gets
            // a pointer and size pair. Returns -1 when there is no handle.
            Pointer ptr = new Memory(data.length);
            ptr.write(0, data, 0, data.length);
            LogUtil.d(TAG, "setPeerConnection " + new String(data));
            ret = JNAApi.sJNAApi.ez_p2p_setPeerConnectInfo(mNativeHandle, ptr, data.length);
        }
        return ret;
    }

    /**
     * Synchronized with startAV and stopAV on this object. The surface is stored even when no
     * handle exists.
     */
    synchronized void setRemoteWindow(Surface remoteSurface) {
        mRemoteSurface = remoteSurface;
        if (mNativeHandle != 0) {
            NativeAPI.setDisplay(mNativeHandle, remoteSurface, mPeerClientId, 0);
        }
    }

    // 配置视频参数
    void setVideoConfiguration(VideoConfiguration configuration) {
        videoConfiguration = configuration;
    }


    int start(P2PTalkParam param) {
        LogUtil.d(TAG, "p2pTalk Start");
        if (mNativeHandle == 0) {
            return -1;
        }
        StructureRtcP2PParam.ByReference structureRtcParam = new StructureRtcP2PParam.ByReference();

        structureRtcParam.m_iCltType = 3;
        structureRtcParam.m_iRoomId = param.roomId;
        structureRtcParam.m_uClientId = param.clientId;
        // Strings are copied as default-charset bytes into fixed native arrays, so each one must
        // fit its array.
        System.arraycopy(param.password.getBytes(), 0, structureRtcParam.m_szPassword, 0, param.password.getBytes().length);
        // Exactly 40 bytes are copied, so secretKey must encode to at least 40 bytes.
        System.arraycopy(param.secretKey.getBytes(), 0, structureRtcParam.m_szSecretKey, 0, 40);
        System.arraycopy(param.customerId.getBytes(), 0, structureRtcParam.m_szCustomId, 0, param.customerId.getBytes().length);
        System.arraycopy(param.extensions.getBytes(), 0, structureRtcParam.m_szExtensionParas, 0, param.extensions.getBytes().length);
        // The debug directory is created only for a non-empty path. The path bytes are copied
        // below in either case.
        if (!TextUtils.isEmpty(param.debugFilePath)) {
            File file = new File(param.debugFilePath);
            file.mkdirs();
        }
        System.arraycopy(param.debugFilePath.getBytes(), 0, structureRtcParam.m_szFilePath, 0, param.debugFilePath.getBytes().length);
        // write() flushes the Java fields into the structure's native memory before it is handed
        // to ez_p2p_start.
        structureRtcParam.write();
        LogUtil.d(TAG, "enterConfluence" + structureRtcParam.toJson());
        return JNAApi.sJNAApi.ez_p2p_start(mNativeHandle, structureRtcParam);
    }

    /**
     * Recorders are built once and reused on later calls. videoConfiguration is applied only at
     * creation, so setting it after the first start does not reach the existing camera recorder.
     */
    synchronized void startAV() {
        if (videoEnable) {
            if (mVideoRecorder == null) {
                mVideoRecorder = new EZCameraRecorder(myRenderer);
                // Both recorders push into the same native handle and post through mHandler.
                mVideoRecorder.setHandler(mNativeHandle, mHandler, 1);
                if (videoConfiguration != null) {
                    mVideoRecorder.setVideoConfiguration(videoConfiguration);
                }
            }
            mVideoRecorder.setCanPushData(true);
            mVideoRecorder.start();
        }
        if (audioEnable) {
            if (mAudioRecorder == null) {
                mAudioRecorder = new EZMicPhoneRecorder(mContext, new NormalAudioController());
                mAudioRecorder.setHandler(mNativeHandle, mHandler, 2, false);
            }
            mAudioRecorder.setCanPushData(true);
            mAudioRecorder.start();
        }
    }

    void startLocalVideoRecord(String localVideoRecordPath) {
        if (null != mVideoRecorder) {
            mVideoRecorder.startLocalVideoRecord(localVideoRecordPath);
        }
    }

    void stop(int stopMode) {
        // Removing the pending start first keeps a queued startAV from restarting capture after
        // this stop.
        mHandler.removeCallbacks(mStartAVTask);
        stopAV();
        // Capture stops before the native session, so the recorders stop feeding it first.
        if (mNativeHandle != 0) {
            JNAApi.sJNAApi.ez_p2p_stop(mNativeHandle, stopMode);
        }
    }

    synchronized void stopAV() {
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
        }
    }

    void stopLocalVideoRecord() {
        if (null != mVideoRecorder) {
            mVideoRecorder.stopLocalVideoRecord();
        }
    }

    void switchCamera() {
        CameraHolder.instance().switchCamera();
    }

    /**
     * Kept as one final instance so stop() can cancel it by identity.
     */
    private final Runnable mStartAVTask = new Runnable() {
        @Override
        public void run() {
            startAV();
        }
    };

    /*
     * 日志回调
     */
    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {

        @Override
        public void onLog(Pointer context, int logLevel, long nHandle) {
            // Reads a NUL-terminated string from offset 0. The native logLevel is not forwarded:
            // each message reaches the app's callback, when one is set, with level 1.
            String msg = context.getString(0);
            if (msg != null) {
                if (mEZLogCallback != null) {
                    mEZLogCallback.onRcvLog(1, msg);
                }
            }
        }
    };
}
