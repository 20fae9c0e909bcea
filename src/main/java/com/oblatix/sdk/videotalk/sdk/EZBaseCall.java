/*
 * Wraps an EZVideoTalk engine for one video call. The constructor checks the view and callback,
 * hides the view, configures the camera and encoder from VideoCallParams, registers an engine
 * listener and starts a HandlerThread. startVideoTalk checks permissions, fills a TalkParam from
 * an EvcParam (server, defaults, auth token, ids, reason codes), sets the view's visibility and
 * starts the engine. Engine events pass through MyEZMessageCallBack to the app's EvcMsgCallback,
 * with some error codes filtered or remapped on the way. release detaches the listener, frees the
 * engine and stops the thread; the public start, stop and release methods are synchronized on this
 * object.
 */
package com.oblatix.sdk.videotalk.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.sdk.videotalk.EvcErrorMessage;
import com.oblatix.sdk.videotalk.EvcLocalWindowView;
import com.oblatix.sdk.videotalk.EvcMsgCallback;
import com.oblatix.sdk.videotalk.EvcParam;
import com.oblatix.sdk.videotalk.EvcParamValueEnum;
import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.common.ServerInfoManager;
import com.oblatix.sdk.videotalk.common.StreamTokenManager;
import com.oblatix.sdk.videotalk.exception.BaseSdkRuntimeException;
import com.oblatix.videotalk.EZMessageCallBack;
import com.oblatix.videotalk.EZVideoTalk;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.talk.TalkParam;
import com.videogo.util.LogUtil;

import java.io.File;

/**
 * This class is the base class for calling services.
 */
public class EZBaseCall {
    static {
        // Runs once, when the class is first loaded, and only logs the module name and version.
        String moduleName = "video-talk";
        String moduleVersion = "v1.1.0.20201111.2030";
        Log.i("ModuleInfo","ModuleName:"+moduleName + ",ModuleVersion:"+moduleVersion);

    }
    private final static String TAG = EZBaseCall.class.getSimpleName();
    private VideoCallParams vcParams;
    private boolean isSaveRtp = false;
    private CameraLivingView mView;
    protected EZVideoTalk mEZVideoTalk = null;
    private EvcMsgCallback mEvcMsgCallback = null;
    private Context mContext = null;
    protected HandlerThread mHandlerThread = null;
    protected Handler mHandler = null;

    /**
     * Hidden so that every instance goes through the checked constructor with a view and a
     * callback.
     */
    private EZBaseCall() {
    }

    /**
     * Throws BaseSdkRuntimeException with FAILED_TO_INIT_VIDEO_CALL_OBJECT when the view or the
     * callback is null; cp is stored before these checks and is not null-checked itself.
     */
    public EZBaseCall(final EvcLocalWindowView view, VideoCallParams cp, EvcMsgCallback evcMsgCallback) {
        vcParams = cp;
        if (view == null) {
            throw BaseSdkRuntimeException.create(EvcErrorMessage.FAILED_TO_INIT_VIDEO_CALL_OBJECT.code, "EvcLocalWindowView can not be null!");
        }
        if (evcMsgCallback == null) {
            throw BaseSdkRuntimeException.create(EvcErrorMessage.FAILED_TO_INIT_VIDEO_CALL_OBJECT.code, "EvcMsgCallback can not be null!");
        }
        mView = view;
        // View.post runs the hide on the view's UI thread, since the constructor may be called
        // from another thread; the view stays hidden until startVideoTalk or startVideo shows it.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        });
        mContext = view.getContext();
        mEZVideoTalk = new EZVideoTalk(view, mContext);
        mEvcMsgCallback = evcMsgCallback;

        //Camera configuration.
        CameraConfiguration.Builder cameraBuilder = new CameraConfiguration.Builder()
                .setFps(cp.fps).setPreview(cp.cameraHeight, cp.cameraWidth)
                .setOrientation(CameraConfiguration.Orientation.PORTRAIT);
        mEZVideoTalk.setCameraConfiguration(cameraBuilder.build());

        //Video configuration.
        VideoConfiguration.Builder videoBuilder = new VideoConfiguration.Builder()
                .setMime(cp.mime)
                .setSize(cp.encoderWidth, cp.encoderHeight)
                .setBps(cp.bps,cp.maxBps)
                .setFps(cp.fps)
                .setIfi(cp.IFI);
        mEZVideoTalk.setVideoConfiguration(videoBuilder.build());

        mEZVideoTalk.setOnTalkStatusChangeListener(new MyEZMessageCallBack());
        // This thread runs the stop that follows a filtered permission error and the delayed
        // startVideo and stopVideo calls, keeping them off the engine's callback thread and the
        // caller's thread.
        mHandlerThread = new HandlerThread("video talk thread!");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Called by startVideoTalkNoLock after the server fields are set, so it never overwrites them;
     * it reads isSaveRtp at that moment.
     */
    private void setDefaultParams(TalkParam talkParam) {
        //Default params.
        talkParam.m_szIsNpq = 1;
        //Default is 0x1F
        talkParam.m_iType = 0x1 | 0x2 | 0x4 | 0x8 | 0x10;

        //Audio and video  is enabled by default.
        talkParam.m_iAudio = 1;
        talkParam.m_iVideo = 1;

        //VideoCallParams
        talkParam.m_iMaxBitrate = vcParams.maxBps;
        talkParam.m_iMinBitrate = vcParams.bps;

        //Debug params, enable the rtp log.
        File extDir = isSaveRtp ? mContext.getExternalFilesDir(null) : null;
        if (extDir != null) {
            String filePath = extDir.getPath() + "/videoTalk";
            File fileDir = new File(filePath);
            if (!fileDir.exists()) {
                // mkdir creates only the last level, which suffices because the parent comes from
                // getExternalFilesDir.
                fileDir.mkdir();
            }

            Log.w(TAG, "open npq log,  log path is " + filePath);
            byte[] filePathBytes = filePath.getBytes();
            // The path bytes must fit in m_szFilePath, or System.arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(filePathBytes, 0, talkParam.m_szFilePath, 0, filePathBytes.length);
        }
    }

    /**
     * Returns false and leaves both fields unchanged when the address is empty or the port is zero
     * or negative; startVideoTalkNoLock ignores the result on its first call.
     */
    private boolean setServerInfo(TalkParam talkParam, String serverIp, int serverPort) {
        if (TextUtils.isEmpty(serverIp) || serverPort <= 0) {
            return false;
        }
        talkParam.m_szStsAddr = serverIp;
        talkParam.m_iStsPort = serverPort;
        return true;
    }

    /**
     * Any exception from the lookup is printed and treated as having no server info, so the method
     * returns false.
     */
    private boolean setServerInfoForChildWatch(TalkParam talkParam, String deviceSerial) {
        ServerInfo serverInfo = null;
        try {
            serverInfo = ServerInfoManager.getInstance().getServerInfo(deviceSerial);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (serverInfo != null) {
            return setServerInfo(talkParam, serverInfo.domain, serverInfo.port);
        }
        return false;
    }

    //Get the stream token.
    private boolean setStreamToken(TalkParam talkParam, EvcParam evcParam) {
        String streamToken = null;
        try {
            streamToken = StreamTokenManager.getInstance().getToken() + "&password=" + evcParam.password;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (streamToken != null) {
            System.arraycopy(streamToken.getBytes(), 0, talkParam.m_szAuthToken, 0, streamToken.getBytes().length);
            return true;
        }
        return false;
    }

    /**
     * Checks only on API 23 and newer. Audio is checked before camera, and only the first missing
     * permission is reported: with both denied, the app gets LACK_OF_RECORD_AUDIO_PERMISSION
     * alone.
     */
    private boolean hasEnoughPermission() {
        boolean isPermissionAccept = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_RECORD_AUDIO_PERMISSION.code, "lack of record permission");
                isPermissionAccept = false;
            } else if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_CAMERA_PERMISSION.code, "lack of camera permission");
                isPermissionAccept = false;
            }
        }

        return isPermissionAccept;
    }

    /**
     * Fills the TalkParam in a fixed order: role and ids, server, defaults, auth token, peer and
     * self ids, operation details, and for CALL to a CHILD_WATCH a server lookup that replaces the
     * server set earlier. Each early return reports a message first (the permission case inside
     * hasEnoughPermission), and then the engine is not started.
     */
    private void startVideoTalkNoLock(final EvcParam evcParam) {
        if (!hasEnoughPermission()) {
            return;
        }

        //Fill the TalkParam
        TalkParam talkParam = new TalkParam();
        talkParam.m_iCltRole = evcParam.operation.code;
        talkParam.m_iRoomId = evcParam.roomId;
        talkParam.m_iOtherCltType = evcParam.otherClientType.code;
        talkParam.m_iCltType = evcParam.selfClientType.code;
        talkParam.m_iStreamType = evcParam.streamType.code;
        talkParam.m_iClientId = evcParam.clientId;
        talkParam.m_iVcPort = evcParam.m_Port;
        if (evcParam.devStreamType != null) {
            talkParam.m_iDevStreamType = evcParam.devStreamType.value;
        }

        setServerInfo(talkParam, evcParam.serverIp, evcParam.serverPort);

        setDefaultParams(talkParam);

        //Fill the auth info.
        if (!evcParam.needToken) {
            String streamToken = "test_token" + "&password=" + evcParam.password;
            System.arraycopy(streamToken.getBytes(), 0, talkParam.m_szAuthToken, 0, streamToken.getBytes().length);
        } else {
            talkParam.m_iAuthType = evcParam.authType.code;
            // ROOM_PASSWORD adds the room id and turns a null password into an empty one; e.g.
            // roomId 42 with no password gives the token followed by "&password=&roomId=42".
            if (evcParam.authType == EvcParamValueEnum.EvcAuthType.ROOM_PASSWORD) {
                StringBuilder builder = new StringBuilder();
                String streamToken = null;
                try {
                    streamToken = builder.append(StreamTokenManager.getInstance().getToken()).
                            append("&password=").append(TextUtils.isEmpty(evcParam.password) ? "" : evcParam.password).
                            append("&roomId=").append(evcParam.roomId).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (streamToken == null) {
                    mEvcMsgCallback.onMessage(EvcErrorMessage.FAILED_TO_GET_INFO_FROM_PLATFORM.code, "failed to get token");
                    return;
                }
                System.arraycopy(streamToken.getBytes(), 0, talkParam.m_szAuthToken, 0, streamToken.getBytes().length);
            } else {
                if (!setStreamToken(talkParam, evcParam)) {
                    mEvcMsgCallback.onMessage(EvcErrorMessage.FAILED_TO_GET_INFO_FROM_PLATFORM.code, "failed to get token");
                    return;
                }
            }
        }

        //Fill the extra info, depend on business type.
        if (!TextUtils.isEmpty(evcParam.otherId)) {
            // The peer id and channel are copied only when the peer is CHILD_WATCH or
            // MEETING_DEVICE; other peer types ignore otherId.
            switch (evcParam.otherClientType) {
                case CHILD_WATCH:
                case MEETING_DEVICE:
                    talkParam.m_iChanel = evcParam.otherChannelId;
                    System.arraycopy(evcParam.otherId.getBytes(), 0, talkParam.m_szOterId, 0, evcParam.otherId.getBytes().length);
                    break;

                default:
            }
        }
        if (!TextUtils.isEmpty(evcParam.selfId)) {
            System.arraycopy(evcParam.selfId.getBytes(), 0, talkParam.m_szSelfId, 0, evcParam.selfId.getBytes().length);
        }

        //Fill the operation params, depend on operation .
        switch (evcParam.operation) {
            case REFUSE:
                talkParam.m_iReason = 50101;
                break;

            case NONE_ANSWER:
                talkParam.m_iReason = 50102;
                break;

            case CALL:
                if (evcParam.otherClientType == EvcParamValueEnum.EvcClientType.CHILD_WATCH) {
                    if (!setServerInfoForChildWatch(talkParam, evcParam.otherId)) {
                        mEvcMsgCallback.onMessage(EvcErrorMessage.FAILED_TO_GET_INFO_FROM_PLATFORM.code, "failed to get video call server info");
                        return;
                    }
                }

                break;

            default:
        }

        // Copied to a local so the posted runnable still has the view even if release clears mView
        // before it runs.
        final CameraLivingView view = mView;
        view.post(new Runnable() {
            @Override
            public void run() {
                int visibleValue;
                if (evcParam.enableVideo) {
                    visibleValue = View.VISIBLE;
                } else {
                    visibleValue = View.INVISIBLE;
                }

                view.setVisibility(visibleValue);
            }
        });


        // Audio and video are configured before start so the engine begins with the requested
        // media.
        mEZVideoTalk.configAV(evcParam.enableAudio, evcParam.enableVideo);
        //Re-register the message callback.
        mEZVideoTalk.setOnTalkStatusChangeListener(new MyEZMessageCallBack());
        mEZVideoTalk.start(talkParam);
    }

    /**
     * Detaching first means events the engine raises while stopping are not forwarded to the app.
     */
    private void stopVideoTalkNoLock() {
        //Stop listening before stopping.
        mEZVideoTalk.setOnTalkStatusChangeListener(null);
        mEZVideoTalk.stop();
    }

    //Filter code which is not need to notify the APP.
    private boolean hasFilteredBySDK(final int code) {
        switch (code) {
            case 20150:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EvcMsgCallback callback = mEvcMsgCallback;
                        if (callback != null) {
                            callback.onMessage(20153, EvcErrorMessage.LACK_OF_CAMERA_PERMISSION.desc);
                        }
                        stopVideoTalkNoLock();
                    }
                });
                return true;

            case 10151:
                //Filter lack of record permission
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EvcMsgCallback callback = mEvcMsgCallback;
                        if (callback != null) {
                            callback.onMessage(10152, EvcErrorMessage.LACK_OF_RECORD_AUDIO_PERMISSION.desc);
                        }
                        stopVideoTalkNoLock();
                    }
                });
                return true;

            //These codes are only logged, not passed to the app.
            case 60001:
            case 1001:
            case 30251:
            case 60032:
                LogUtil.i(TAG, "filtered message code " + code);
                return true;


            default:
        }

        return false;
    }

    /**
     * Forwards each engine event to mEvcMsgCallback, mostly one to one; only onResult filters or
     * remaps codes.
     */
    private class MyEZMessageCallBack implements EZMessageCallBack {

        @Override
        public void onBadNet(int level) {
            LogUtil.d(TAG, "onBadNet " + level);
            mEvcMsgCallback.onBadNet(level);
        }

        @Override
        public void onBadNetStatistics(double percentage) {
            LogUtil.d(TAG, "onBadNetStatistics" + percentage);
            mEvcMsgCallback.onBadNetStatistics(percentage);
        }

        @Override
        public void onClientStat(int clientId, final int clientState) {
            mEvcMsgCallback.onClientStat(clientId,clientState);
        }

        @Override
        public void onClientUpdated(BavClientJoinInfo info) {
            mEvcMsgCallback.onClientUpdated(info);
        }

        @Override
        public void onFirstFrameDisplayed(final int width, final int height, int clientId) {
            LogUtil.d(TAG, "onFirstFrameDisplayed width:" + width + " height:" + height  + " clientId: " + clientId);
            // A first displayed frame is reported to the app as call established, with the frame
            // size.
            mEvcMsgCallback.onCallEstablished(width, height, clientId);
        }

        @Override
        public void onJoinRoom(BavClientJoinInfo info) {
            // The user name bytes are decoded with the platform default charset.
            LogUtil.d(TAG, "onJoinRoom: " + info.m_uRoomId + " clientId: " + info.m_uClientId + " username: " + new String(info.m_szUserName));
            mEvcMsgCallback.onJoinRoom(info);
        }

        @Override
        public void onOtherHangedUp() {
            LogUtil.d(TAG, "onOtherHangedUp");
            mEvcMsgCallback.onOtherHangedUp();
        }

        @Override
        public void onOtherNoneAnswered() {
            LogUtil.d(TAG, "onOtherNoneAnswered");
            mEvcMsgCallback.onOtherNoneAnswered();
        }

        @Override
        public void onOtherRefused() {
            LogUtil.d(TAG, "onOtherRefused");
            mEvcMsgCallback.onOtherRefused();
        }

        @Override
        public void onQuitRoom(int roomId, int clientId) {
            LogUtil.d(TAG, "onQuitRoom: " + roomId  + " clientId: " +clientId);
            mEvcMsgCallback.onQuitRoom(roomId, clientId);
        }

        @Override
        public void onRcvLucidMsg(String lucidMsg) {
            LogUtil.d(TAG, "onRcvLucidMsg" + lucidMsg);
            mEvcMsgCallback.onRcvLucidMsg(lucidMsg);
        }

        /**
         * Filtered codes stop here. Any other code may first raise a specific peer event and is
         * then always passed on through onMessage; e.g. 50016 calls onOtherNoneAnswered and then
         * onMessage(50016, its description).
         */
        @Override
        public void onResult(int method, int error) {
            LogUtil.d(TAG, "onResult: " + method + " errorCode : " + error);

            if (hasFilteredBySDK(error)) {
                return;
            }

            switch (error) {
                case 50101:
                    mEvcMsgCallback.onOtherRefused();
                    break;

                case 50102:
                case 50016:
                    mEvcMsgCallback.onOtherNoneAnswered();
                    break;

                case 50201:
                case 50021:
                    mEvcMsgCallback.onOtherHangedUp();
                    break;

                default:
            }

            mEvcMsgCallback.onMessage(error, EvcErrorMessage.getMessage(error).desc);
        }

        @Override
        public void onRoomCreated(int roomId) {
            LogUtil.d(TAG, "onRoomCreated: " + roomId);
            mEvcMsgCallback.onRoomCreated(roomId);
        }
    }

    private boolean isValidParam(EvcParam evcParam) {
        if (EvcParamValueEnum.EvcOperationEnum.CALL != evcParam.operation && evcParam.roomId <= 0) {
            mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "invalid roomId: " + evcParam.roomId);
            return false;
        }

        if (EvcParamValueEnum.EvcOperationEnum.CALL == evcParam.operation && (evcParam.otherClientType == EvcParamValueEnum.EvcClientType.MEETING_DEVICE ||
                evcParam.otherClientType == EvcParamValueEnum.EvcClientType.CHILD_WATCH)) {

            if (evcParam.otherId == null) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "otherId can not be null, when call a child watch.");
                return false;
            }
        } else {
            if (evcParam.serverIp == null) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "empty serverIp");
                return false;
            }

            if (evcParam.serverPort <= 0) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "invalid serverPort: " + evcParam.serverPort);
                return false;
            }
        }

        return true;
    }


    public boolean isSaveRtp() {
        return isSaveRtp;
    }

    public void mute(boolean muted, int clientId) {
        LogUtil.d(TAG, "mute: " + muted + " clientId: " + clientId);
        mEZVideoTalk.mute(muted, clientId);
    }

    /**
     * -1 is the default mode, the same value setDisplay uses when no mode is given.
     */
    public void refreshWindow() {
        mEZVideoTalk.refreshWindow(-1);
    }

    public void refreshWindow(int mode) {
        mEZVideoTalk.refreshWindow(mode);
    }


    /**
     * Synchronized so it cannot interleave with the start and stop methods. After it, startVideo
     * and stopVideo return at once because mView is null.
     */
    public synchronized void release() {
        //Detach the listener before releasing.
        mEZVideoTalk.setOnTalkStatusChangeListener(null);
        mEZVideoTalk.release();
        mEvcMsgCallback = null;
        //Stop message thread.
        mHandlerThread.quit();
        mView = null;
    }

    public void setDisplay(Surface surface) {
        //Default display id.
        setDisplay(surface, -1);
    }

    public void setDisplay(Surface surface, int modeId) {
        mEZVideoTalk.setDisplay(surface, modeId);
    }

    public void setLogPrintEnable(boolean enable) {
        mEZVideoTalk.setLogPrintEnable(enable);
    }

    /**
     * Must be set before startVideoTalk, because setDefaultParams reads it only while building the
     * TalkParam.
     */
    public void setSaveRtp(boolean saveRtp) {
        isSaveRtp = saveRtp;
    }

    /**
     * Unmutes the local side through muteLocal(false); stopAudio reverses this with
     * muteLocal(true).
     */
    public synchronized void startAudio() {
        //Enable audio play
        mEZVideoTalk.muteLocal(false);
    }

    /**
     * The view is shown at once on the calling thread, and the engine starts video 300 ms later on
     * the handler thread, so the preview is visible before frames start.
     */
    public synchronized void startVideo() {
        if (mView == null) return;
        //Enable preview, then start the video after a delay.
        mView.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEZVideoTalk.startVideo();
            }
        },300);
    }

    /**
     * This and stopVideoTalk are synchronized wrappers, so a start, a stop and release never run
     * at the same time; the filtered-error path calls the unlocked stop directly.
     */
    public synchronized void startVideoTalk(final EvcParam evcParam) {
        startVideoTalkNoLock(evcParam);
    }

    public synchronized void stopAudio() {
        mEZVideoTalk.muteLocal(true);
    }

    /**
     * Mirrors startVideo: the view is hidden first and the engine stops video 200 ms later on the
     * handler thread.
     */
    public synchronized void stopVideo() {
        if (mView == null) return;
        //Stop preview.
        mView.setVisibility(View.INVISIBLE);
        //Stop the video after a delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEZVideoTalk.stopVideo();
            }
        },200);
    }

    public synchronized void stopVideoTalk() {
        stopVideoTalkNoLock();
    }

    public void switchCamera() {
        mEZVideoTalk.switchCamera();
    }
}
