/*
 * Runs one video talk at a time on top of EZVideoTalk, with the given EvcLocalWindowView as the
 * local camera preview. The constructor sets up the camera and encoder from VideoCallParams and
 * starts a private handler thread. startVideoTalk checks permissions and EvcParam, builds a
 * TalkParam (server, token, ids, reason code) and starts the talk. Status arrives through
 * MyEZMessageCallBack, which filters some codes, maps others to EvcMsgCallback methods and records
 * the remote client id for display calls. The public start, stop and release methods are
 * synchronized on this object, and so is the deferred report-and-stop task. Call release last,
 * because it clears the callback and the view.
 */
package com.oblatix.sdk.videotalk;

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
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcClientType;
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcOperationEnum;
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcStreamType;
import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.common.ServerInfoManager;
import com.oblatix.sdk.videotalk.common.StreamTokenManager;
import com.oblatix.sdk.videotalk.exception.BaseSdkRuntimeException;
import com.oblatix.sdk.videotalk.sdk.VideoCallParams;
import com.oblatix.videotalk.EZMessageCallBack;
import com.oblatix.videotalk.EZVideoTalk;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.talk.TalkParam;
import com.videogo.util.LogUtil;

import java.io.File;

/**
 * video call class
 * 进行视频通话的实现类
 */
public class OblatixVideoCall {

    static {
        // Runs once, when the class is first loaded, and logs the module name and version.
        Log.i("ModuleInfo", "ModuleName:video-talk,ModuleVersion:v1.1.0.20201111.2030");
    }

    private static final String TAG = OblatixVideoCall.class.getSimpleName();
    /**
     * Read by setDefaultParams at each start, so setSaveRtp only affects talks started afterwards.
     */
    private boolean isSaveRtp = true;
    /**
     * Counts started talks. It is volatile because reportAndStop reads it without the lock when it
     * posts its task, then compares it again under the lock on the handler thread.
     */
    private volatile int talkSerial = 0;
    /**
     * The remote client id from the last onFirstFrameDisplayed, or -1 before that and after
     * onQuitRoom.
     */
    private int currentClientId = -1;
    private EZVideoTalk mEZVideoTalk = null;
    private EvcMsgCallback mEvcMsgCallback = null;
    private Context mContext = null;
    private CameraLivingView mView = null;
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private VideoCallParams vcParams = null;

    private OblatixVideoCall() {

    }

    public OblatixVideoCall(EvcLocalWindowView view, EvcMsgCallback lcb) {
        // Uses a VideoCallParams built with 15 in place of one from the caller.
        this(view, new VideoCallParams(15), lcb);
    }

    /**
     * @param view,用来预览自己的摄像头采集的数据
     * @param evcMsgCallback,视频通话的消息回调接口
     */
    public OblatixVideoCall(EvcLocalWindowView view, VideoCallParams videoCallParams, EvcMsgCallback evcMsgCallback) {
        // Stored before the null checks. The camera and encoder builders below read it, and
        // setDefaultParams reads it again for the bitrates at each start.
        vcParams = videoCallParams;
        if (null == view) {
            throw BaseSdkRuntimeException.create(EvcErrorMessage.FAILED_TO_INIT_VIDEO_CALL_OBJECT.code, "EvcLocalWindowView can not be null!");
        }
        if (null == evcMsgCallback) {
            throw BaseSdkRuntimeException.create(EvcErrorMessage.FAILED_TO_INIT_VIDEO_CALL_OBJECT.code, "EvcMsgCallback can not be null!");
        }
        mView = view;
        mContext = view.getContext();
        // EZVideoTalk is given the preview view and its context, so the view must already be
        // attached to a context here.
        mEZVideoTalk = new EZVideoTalk(view, mContext);
        mEvcMsgCallback = evcMsgCallback;

        // 设置摄像头参数，数据包括摄像头fps,预览宽高，预览模式--竖屏OR横屏
        CameraConfiguration cameraConfiguration =
                new CameraConfiguration
                        .Builder()
                        .setFps(vcParams.fps)    // 设置 fps
                        .setPreview(vcParams.cameraHeight, vcParams.cameraWidth)  // 可设置 width 和 height
                        .setOrientation(CameraConfiguration.Orientation.PORTRAIT)// 设置竖屏
                        .build();
        mEZVideoTalk.setCameraConfiguration(cameraConfiguration);

        // 设置视频编码的参数，包括--编码格式，宽高，码率相关--最大，最小，fps帧率(与摄像头采集一致)，ifi间隔
        VideoConfiguration videoConfiguration =
                new VideoConfiguration
                        .Builder()
                        .setMime(vcParams.mime)                 // 编码格式
                        .setSize(vcParams.encoderWidth, vcParams.encoderHeight)  // 视频分辨率
                        .setBps(vcParams.bps, vcParams.maxBps)  // 码率
                        .setFps(vcParams.fps)                   // 帧率
                        .setIfi(vcParams.IFI)                   // I帧间隔
                        .build();
        mEZVideoTalk.setVideoConfiguration(videoConfiguration);
        // Set again in startVideoTalkNoLock, because stopVideoTalkNoLock clears it and a later
        // talk would otherwise get no status callbacks.
        mEZVideoTalk.setOnTalkStatusChangeListener(new MyEZMessageCallBack());
        // reportAndStop posts to this thread's Handler so that the stop runs outside the status
        // callback and can take this object's lock. release quits the thread.
        mHandlerThread = new HandlerThread("video talk thread!");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * 判断6.0以上的权限
     *
     * @return false:表示没有响应的权限
     */
    private boolean hasEnoughPermission() {
        // Below Android 6.0 permissions are granted at install, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Audio is checked before camera. If both are missing, only the audio message is
            // reported.
            if (mContext.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_RECORD_AUDIO_PERMISSION.code, "lack of record permission");
                return false;
            }
            if (mContext.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_CAMERA_PERMISSION.code, "lack of camera permission");
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否包含需要SDK过滤掉的消息
     * 一些消息SDK会提供默认处理。
     * 不需要回调给用户。
     *
     * @param code
     * @return true:将不会回调给用户
     */
    private boolean hasFilteredBySDK(int code) {
        // Returning true makes onResult return before anything reaches the user.
        switch (code) {
            case 1001:
            case 30251:
            case 60001:
            case 60032:
                LogUtil.i(TAG, "filtered message code " + code);
                return true;
            // The incoming code is swapped for another code. For example, 20150 posts a report of
            // 20153 with the camera-permission text and then stops the talk, all on the handler
            // thread.
            case 10151:
                reportAndStop(10152, EvcErrorMessage.LACK_OF_RECORD_AUDIO_PERMISSION);
                return true;
            case 20150:
                reportAndStop(20153, EvcErrorMessage.LACK_OF_CAMERA_PERMISSION);
                return true;
            default:
                return false;
        }
    }

    /**
     * Reports code with the message's text, then stops the talk, on mHandler's thread. Nothing is
     * done when the callback is gone or a newer talk has started since this call.
     */
    private void reportAndStop(final int code, final EvcErrorMessage message) {
        // The serial is captured when the task is posted. If a new talk starts before the task
        // runs, the counts differ and the task does nothing, so it cannot stop the newer talk.
        final int serial = talkSerial;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Taking the same lock as the synchronized public methods keeps this stop from
                // running in the middle of a start or a release.
                synchronized (OblatixVideoCall.this) {
                    if (mEvcMsgCallback == null || serial != talkSerial) {
                        return;
                    }
                    mEvcMsgCallback.onMessage(code, message.desc);
                    stopVideoTalkNoLock();
                }
            }
        });
    }

    /**
     * 检查参数的合法性
     * 不能保证完全是合法的。
     *
     * @param param
     * @return false:表示参数有问题，不是合法的
     */
    private boolean isValidParam(EvcParam param) {
        // Only CALL may leave roomId unset, because the room is created later and reported through
        // onRoomCreated. For example, ANSWER with roomId 0 fails here.
        if (EvcOperationEnum.CALL != param.operation && param.roomId <= 0) {
            mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "invalid roomId: " + param.roomId);
            return false;
        }
        // A CALL to a child watch needs otherId and not serverIp or serverPort, because
        // setServerInfoForChildWatch looks up the server by otherId.
        if (EvcOperationEnum.CALL == param.operation && EvcClientType.CHILD_WATCH == param.otherClientType) {
            if (param.otherId == null) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "otherId can not be null, when call a child watch.");
                return false;
            }
        } else {
            // Only null is rejected here. An empty string passes, but setServerInfo will refuse
            // it.
            if (param.serverIp == null) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "empty serverIp");
                return false;
            }
            if (param.serverPort <= 0) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "invalid serverPort: " + param.serverPort);
                return false;
            }
        }
        return true;
    }

    /**
     * 设置默认参数
     *
     * @param param
     */
    private void setDefaultParams(TalkParam param) {
        // 打开NPQ
        param.m_szIsNpq = 1;
        // Fixed value, written on every start together with the flags around it.
        param.m_iType = 31;
        param.m_iAudio = (int) 1;
        //视频通话的时候默认打开
        param.m_iVideo = (int) 1;
        //最大目标码率码率和最小目标码率
        param.m_iMaxBitrate = vcParams.maxBps;
        // The encoder's base bps is used as the minimum target bitrate, and maxBps as the maximum.
        param.m_iMinBitrate = vcParams.bps;

        // No log path is set when saving is off or external storage is not available. In that case
        // m_szFilePath is left as it was.
        File extDir = isSaveRtp ? mContext.getExternalFilesDir(null) : null;
        if (extDir != null) {
            String path = extDir.getPath() + "/videoTalk";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }

            // 设置NPQ日志存放路径
            Log.w(TAG, "open npq log,  log path is " + path);
            // The path is copied as platform-default bytes and must fit in m_szFilePath, or
            // arraycopy throws.
            byte[] bytes = path.getBytes();
            System.arraycopy(bytes, 0, param.m_szFilePath, 0, bytes.length);
        }
    }

    /**
     * 设置服务器地址和端口
     *
     * @param param
     * @param serverIp
     * @param securityPort
     * @return false:表示设置失败
     */
    private boolean setServerInfo(TalkParam param, String serverIp, int securityPort) {
        // 服务器端ip地址
        if (TextUtils.isEmpty(serverIp) || securityPort <= 0) {
            // Returns without touching param, so fields set earlier stay as they are.
            return false;
        }
        // 传入服务器地址
        param.m_szStsAddr = serverIp;

        // 传递服务器端口
        param.m_iStsPort = (int) securityPort;

        return true;
    }

    /**
     * 获取儿童手表的服务器信息并设置
     *
     * @param param
     * @param otherId
     * @return false:表示失败
     */
    private boolean setServerInfoForChildWatch(TalkParam param, String otherId) {
        ServerInfo serverInfo = null;
        try {
            // Any exception here is printed and then treated like a null result, so the caller
            // only sees false.
            serverInfo = ServerInfoManager.getInstance().getServerInfo(otherId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != serverInfo) {
            return setServerInfo(param, serverInfo.domain, serverInfo.port);
        }
        return false;
    }

    /**
     * 设置token
     *
     * @param param
     * @return false:设置失败
     */
    private boolean setStreamToken(TalkParam param) {
        String token = null;
        try {
            // Exceptions end up as a false return, as in setServerInfoForChildWatch.
            token = StreamTokenManager.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != token) {
            // The token bytes must fit in m_szAuthToken, or arraycopy throws.
            System.arraycopy(token.getBytes(), 0, param.m_szAuthToken, 0, token.getBytes().length);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 开始视频通话，本身不加锁，由startVideoTalk加锁调用
     *
     * @param evcParam
     */
    private void startVideoTalkNoLock(final EvcParam evcParam) {
        // Each early return below reports through onMessage, or already has, and leaves talkSerial
        // and the running talk unchanged.
        if (!hasEnoughPermission()) {
            return;
        }
        if (!isValidParam(evcParam)) {
            return;
        }
        //设置通话参数
        TalkParam param = new TalkParam();
        // 通话角色
        param.m_iCltRole = evcParam.operation.code;
        param.m_iRoomId = evcParam.roomId;
        param.m_iOtherCltType = evcParam.otherClientType.code;
        // 自己的 clent type
        param.m_iCltType = evcParam.selfClientType.code;

        // 直播类型
        param.m_iStreamType = evcParam.streamType.code;

        // The device stream type is optional. When it is null, TalkParam keeps its own default.
        if (null != evcParam.devStreamType) {
            // 取流子码流还是主码流
            param.m_iDevStreamType = evcParam.devStreamType.value;
        }
        // 设置服务器信息
        setServerInfo(param, evcParam.serverIp, evcParam.serverPort);
        setDefaultParams(param);

        // When no token is needed, a fixed literal token is copied in place of one from
        // StreamTokenManager.
        if (!evcParam.needToken) {
            System.arraycopy("test_token".getBytes(), 0, param.m_szAuthToken, 0, "test_token".getBytes().length);
        } else {
            //获取token
            if (!setStreamToken(param)) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.FAILED_TO_GET_INFO_FROM_PLATFORM.code, "failed to get token");
                return;
            }
        }

        // Other id and channel are only sent for MEETING_DEVICE and CHILD_WATCH peers. For other
        // client types otherId is ignored.
        if (!TextUtils.isEmpty(evcParam.otherId)) {
            switch (evcParam.otherClientType) {
                case MEETING_DEVICE:
                case CHILD_WATCH: {
                    param.m_iChanel = evcParam.otherChannelId;
                    byte[] bytes = evcParam.otherId.getBytes();
                    System.arraycopy(bytes, 0, param.m_szOterId, 0, bytes.length);
                    break;
                }
                default:
                    break;
            }
        }
        if (!TextUtils.isEmpty(evcParam.selfId)) {
            byte[] bytes = evcParam.selfId.getBytes();
            System.arraycopy(bytes, 0, param.m_szSelfId, 0, bytes.length);
        }
        // REFUSE and NONE_ANSWER send the same reason codes that onResult maps to onOtherRefused
        // and onOtherNoneAnswered on the other side's callbacks.
        switch (evcParam.operation) {
            case CALL:
                if (evcParam.otherClientType == EvcParamValueEnum.EvcClientType.CHILD_WATCH) {
                    if (!setServerInfoForChildWatch(param, evcParam.otherId)) {
                        mEvcMsgCallback.onMessage(EvcErrorMessage.FAILED_TO_GET_INFO_FROM_PLATFORM.code, "failed to get video call server info");
                        return;
                    }
                }
                break;
            case ANSWER:

                break;
            case REFUSE:
                param.m_iReason = 50101;
                break;
            case NONE_ANSWER:
                param.m_iReason = 50102;
                break;
        }
        // Posted to the view's UI thread, since this method may run on another thread. The
        // visibility change can therefore land after start has begun.
        mView.post(new Runnable() {
            @Override
            public void run() {
                if (evcParam.enableVideo) {
                    mView.setVisibility(View.VISIBLE);
                } else {
                    mView.setVisibility(View.INVISIBLE);
                }
            }
        });

        mEZVideoTalk.configAV(evcParam.enableAudio, evcParam.enableVideo);
        mEZVideoTalk.setOnTalkStatusChangeListener(new MyEZMessageCallBack());
        // Incremented before start, so any reportAndStop task queued for the previous talk sees a
        // different serial and is dropped.
        talkSerial++;
        mEZVideoTalk.start(param);
    }

    /**
     * 停止视频通话，本身不加锁，
     * 此处没有进行过多的操作，只是和EZVideoTalk停止通话操作，取消状态回调接口
     */
    private void stopVideoTalkNoLock() {
        // The listener is cleared before stop, so status events raised while stopping are not
        // passed on.
        mEZVideoTalk.setOnTalkStatusChangeListener(null);
        mEZVideoTalk.stop();
    }

    /**
     * Receives EZVideoTalk status events and forwards them to mEvcMsgCallback. An instance is only
     * installed while a talk is running and is removed on stop and release.
     */
    private class MyEZMessageCallBack implements EZMessageCallBack {

        @Override
        public void onResult(int type, int code) {
            LogUtil.d(TAG, "onResult: " + code);
            //根据错误码，返回对应的告警提示
            if (hasFilteredBySDK(code)) {
                return;
            }
            switch (code) {
                case 50101:     // 对方拒绝视频通话
                    mEvcMsgCallback.onOtherRefused();
                    break;
                case 50102:   // 对方无应答
                case 50016:
                    mEvcMsgCallback.onOtherNoneAnswered();
                    break;
                case 50021: // 视频通话断开了
                case 50201:
                    mEvcMsgCallback.onOtherHangedUp();
                    break;
                default:
                    break;
            }
            // Every code that is not filtered reaches onMessage, including those already handled
            // above. For example, 50016 first calls onOtherNoneAnswered and then onMessage(50016,
            // its description).
            mEvcMsgCallback.onMessage(code, EvcErrorMessage.getMessage(code).desc);
        }

        @Override
        public void onJoinRoom(BavClientJoinInfo bavClientJoinInfo) {
        }

        @Override
        public void onRoomCreated(int roomId) {
            LogUtil.d(TAG, "onRoomCreated: " + roomId);
            mEvcMsgCallback.onRoomCreated(roomId);
        }

        @Override
        public void onFirstFrameDisplayed(int width, int height, int clientId) {
            LogUtil.d(TAG, "onFirstFrameDisplayed width:" + width + " height:" + height + " clientId: " + clientId);
            // Saved so that refreshWindow() and setDisplay(Surface) can target this client without
            // being given its id.
            currentClientId = clientId;
            mEvcMsgCallback.onCallEstablished(width, height, clientId);
        }

        @Override
        public void onQuitRoom(int code, int clientId) {
            // Reset first, so setDisplay(Surface) does nothing until the next first frame is
            // displayed.
            currentClientId = -1;
            LogUtil.d(TAG, "onQuitRoom: " + code + " clientId: " + clientId);
            mEvcMsgCallback.onQuitRoom(code, clientId);
        }

        @Override
        public void onRcvLucidMsg(String content) {
            LogUtil.d(TAG, "onRcvLucidMsg" + content);
            mEvcMsgCallback.onRcvLucidMsg(content);
        }

        @Override
        public void onClientUpdated(BavClientJoinInfo bavClientJoinInfo) {
        }

        @Override
        public void onBadNet(int level) {
            LogUtil.d(TAG, "onBadNet " + level);
            mEvcMsgCallback.onBadNet(level);
        }

        @Override
        public void onBadNetStatistics(double statistics) {
            LogUtil.d(TAG, "onBadNetStatistics" + statistics);
            mEvcMsgCallback.onBadNetStatistics(statistics);
        }

        @Override
        public void onClientStat(int s_client_stat, int s_client_statRoom) {

        }

    }

    public boolean isSaveRtp() {
        return isSaveRtp;
    }

    /**
     * mute mode switch
     *
     * @param mute     in  false->off, true->on
     * @param clientId in
     */
    public void mute(boolean mute, int clientId) {
        // Passes straight through to EZVideoTalk without taking the lock.
        mEZVideoTalk.mute(mute, clientId);
    }

    public void refreshWindow() {
        LogUtil.d(TAG, "refreshWindow currentClientId:" + currentClientId);
        // Passes -1 when no remote frame has been displayed yet.
        mEZVideoTalk.refreshWindow(currentClientId);
    }

    public void refreshWindow(int clientId) {
        mEZVideoTalk.refreshWindow(clientId);
    }

    public void refuseVideoTalk(String otherId, String selfId, int roomId) {
        EvcParam param = new EvcParam();
        param.operation = EvcOperationEnum.REFUSE;
        param.roomId = roomId;
        // The server host comes from a system property, with a built-in default, and the port is
        // fixed. answerVideoTalk and callVideoTalk read the same property and port.
        param.serverIp = System.getProperty("remotecontrol.vtmHost", "vtm.videotalk.example");
        param.serverPort = 8554;
        param.selfClientType = EvcClientType.ANDROID_PHONE;
        param.otherClientType = EvcClientType.CHILD_WATCH;
        param.streamType = EvcStreamType.VIDEO_TALK;

        param.otherId = otherId;
        param.selfId = selfId;

        // Goes through the synchronized start, so permission and parameter checks apply. Failures
        // come back through onMessage, not as a return value.
        startVideoTalk(param);
    }

    public void answerVideoTalk(String otherId, String selfId, int roomId) {
        EvcParam param = new EvcParam();
        param.operation = EvcOperationEnum.ANSWER;
        param.roomId = roomId;
        param.serverIp = System.getProperty("remotecontrol.vtmHost", "vtm.videotalk.example");
        param.serverPort = 8554;
        param.selfClientType = EvcClientType.ANDROID_PHONE;
        param.otherClientType = EvcClientType.CHILD_WATCH;
        param.streamType = EvcStreamType.VIDEO_TALK;

        param.otherId = otherId;
        param.selfId = selfId;

        startVideoTalk(param);
    }

    /**
     * No roomId is set. isValidParam allows this for CALL, and for a child watch the server is
     * looked up by otherId during the start.
     */
    public void callVideoTalk(String otherId, String selfId) {
        EvcParam param = new EvcParam();
        param.operation = EvcOperationEnum.CALL;
        param.serverIp = System.getProperty("remotecontrol.vtmHost", "vtm.videotalk.example");
        param.serverPort = 8554;
        param.selfClientType = EvcClientType.ANDROID_PHONE;
        param.otherClientType = EvcClientType.CHILD_WATCH;
        param.streamType = EvcStreamType.VIDEO_TALK;

        param.otherId = otherId;
        param.selfId = selfId;

        startVideoTalk(param);
    }

    /**
     * set or unset to save rtp file
     *
     * @param isSaveRtp in
     */
    public void setSaveRtp(boolean isSaveRtp) {
        this.isSaveRtp = isSaveRtp;
    }

    /**
     * start audio stream send
     */
    public synchronized void startAudio() {
        // Unmutes the local audio on the current talk. It does not start a talk.
        mEZVideoTalk.muteLocal(false);
    }

    /**
     * start video stream send
     */
    public synchronized void startVideo() {
        mView.setVisibility(View.VISIBLE);
        // The view is shown first, and the video is started 300 ms later through the view's
        // message queue. The delayed task runs without this object's lock.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEZVideoTalk.startVideo();
            }
        }, 300);
    }

    /**
     * start video call
     * 开始进行视频通话
     *
     * @param evcParam
     */
    public synchronized void startVideoTalk(EvcParam evcParam) {
        // The lock covers the whole start, so a concurrent stop or release cannot interleave with
        // it.
        startVideoTalkNoLock(evcParam);
    }

    /**
     * stop audio stream send
     */
    public synchronized void stopAudio() {
        mEZVideoTalk.muteLocal(true);
    }

    /**
     * release video call res
     */
    public synchronized void release() {
        // The listener is cleared before mEvcMsgCallback is nulled, so no status event can reach a
        // null callback afterwards.
        mEZVideoTalk.setOnTalkStatusChangeListener(null);
        mEZVideoTalk.release();
        mEvcMsgCallback = null;
        // After quit, tasks posted by reportAndStop are no longer run. Methods that use mView must
        // not be called after this.
        mHandlerThread.quit();
        mView = null;
    }

    /**
     * stop video stream send
     */
    public synchronized void stopVideo() {
        // Sending stops before the preview is hidden, the reverse of the order in startVideo.
        mEZVideoTalk.stopVideo();
        mView.setVisibility(View.INVISIBLE);
    }

    /**
     * stop video call
     * 停止视频通话
     */
    public synchronized void stopVideoTalk() {
        stopVideoTalkNoLock();
    }

    /**
     * switch camera, lock is not necessary for this method
     */
    public void switchCamera() {
        mEZVideoTalk.switchCamera();
    }

    public void setDisplay(Surface surface) {
        // Client ids of zero or below are skipped without any message, so this has no effect
        // before the first remote frame.
        if (currentClientId > 0) {
            LogUtil.d(TAG, "setDisplay currentClientId:" + currentClientId);
            setDisplay(surface, currentClientId);
        }
    }

    public void setDisplay(Surface surface, int clientId) {
        // Passes straight through with the given id, with no check on its value.
        mEZVideoTalk.setDisplay(surface, clientId);
    }

    public void setLogPrintEnable(boolean enable) {
        // Passes the flag straight to EZVideoTalk without taking the lock.
        mEZVideoTalk.setLogPrintEnable(enable);
    }
}
