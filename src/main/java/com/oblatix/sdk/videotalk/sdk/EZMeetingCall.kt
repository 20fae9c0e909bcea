/*
 * Runs a multi-party video meeting on top of EZBaseCall. createMeeting, createMeetingWithDevice
 * and joinMeeting all go through createOrJoinMeeting, which fetches room info from
 * ServerInfoManager on a background thread. startVideoTalk then copies the room, server and local
 * media settings into the EvcParam and hands it to the base class. InnerCallback holds that same
 * EvcParam object, forwards engine events to the caller's CallBack, and reads clientId and
 * customId back from it. mRoomId marks an active session until quitMeeting clears it. showJoinUser
 * shows each remote client in a TextureView whose Surface is cached per clientId in surfaceMap;
 * recording and project calls go straight to HttpApi.
 */
package com.oblatix.sdk.videotalk.sdk

import android.graphics.SurfaceTexture
import android.text.TextUtils
import android.view.Surface
import android.view.TextureView
import com.oblatix.sdk.videotalk.EvcErrorMessage
import com.oblatix.sdk.videotalk.EvcLocalWindowView
import com.oblatix.sdk.videotalk.EvcMsgCallback
import com.oblatix.sdk.videotalk.EvcParam
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcAuthType
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcClientType
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcOperationEnum
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcStreamType
import com.oblatix.sdk.videotalk.common.ServerInfoManager
import com.oblatix.sdk.videotalk.meeting.EZRtcParam
import com.oblatix.sdk.videotalk.util.HttpApi
import com.oblatix.videotalk.jna.BavClientJoinInfo
import com.videogo.exception.BaseException
import com.videogo.openapi.EZOpenSDK
import com.videogo.util.LocalInfo
import com.videogo.util.LogUtil
import util.thread.startThread

 /**
  * InnerCallback captures the callback and param passed here when the object is built. Assigning
  * the callback or param properties later does not change what it forwards to or reads from, but
  * field changes on the same EvcParam object are visible to it.
  */
 class EZMeetingCall(var localWindowView: EvcLocalWindowView?=null,
                     var username: String="",
                     var enableCamera: Boolean=true,
                     var enableMic: Boolean=true,
                     var callback: CallBack?=null,
                     param: EvcParam?=EvcParam(),
                     params: VideoCallParams = VideoCallParams()
) : EZBaseCall(localWindowView, params, InnerCallback(callback, param)) {
    private val TAG = "EZMeetingCall"

    var param: EvcParam? = param

    /**
     * Room id of the session started by startVideoTalk; null means there is no session, which is
     * what isTalking reports.
     */
    private var mRoomId: Int? = null

    /**
     * Surfaces keyed by remote clientId, filled by the TextureView listeners in showJoinUser and
     * removed one entry at a time by leaveRoom. An entry is released when it is replaced or
     * removed.
     */
    var surfaceMap = HashMap<Int, Surface>()

    /**
     * 创建或加入会议
     */
    private fun createOrJoinMeeting(
        operation: EvcOperationEnum,
        roomId: Int? = null,
        deviceSerial: String? = "",
        channel: Int = 1,
        password: String? = null,
        customId: String?,
        limit: String?=""
    ) {
        //开启日志打印
        setLogPrintEnable(true)
        // All server work runs on a new thread, so the public create and join methods return at
        // once and results and errors arrive only through the callbacks.
        startThread {
            try {
                // Only device calls pass a serial; joins and plain creates pass an empty default
                // and skip the encryption check.
                if (!TextUtils.isEmpty(deviceSerial)) {
                    val deviceInfo = EZOpenSDK.getInstance().getDeviceInfo(deviceSerial)
                    // An encrypted device ends the attempt here with an error, before any room is
                    // requested, so nothing needs tearing down.
                    if (deviceInfo.isEncrypt == 1) {
                        callback?.onError(EvcErrorMessage.MULTI_CALL_FAILED_DEVICE_ENCRYPT.code, EvcErrorMessage.MULTI_CALL_FAILED_DEVICE_ENCRYPT.desc)
                        return@startThread
                    }
                }

                // CALL asks the server to generate a new room guarded by the password; every other
                // operation looks up the existing room by roomId.
                val respRoom = if (operation == EvcOperationEnum.CALL) {
                    ServerInfoManager.getInstance().genRoomInfoByPassword(password, customId, limit)
                } else {
                    ServerInfoManager.getInstance().getRoomInfoByRoomId(roomId, customId, password)
                }
                val conferenceInfos = respRoom.conferenceInfos
                val clientId = respRoom.clientId

                // From here on the server's customId shadows the parameter, so startVideoTalk
                // receives the server value; the catch blocks still see the caller's value.
                val customId = respRoom.customId
                val vcIp = respRoom.conferenceInfos.vcIp
                val vcPort = respRoom.conferenceInfos.vcPort
                // A null conferenceInfos or a non-numeric clientId throws an exception that is not
                // a BaseException, so it takes the second catch path below.
                startVideoTalk(operation,
                        conferenceInfos!!.roomId,
                        password,
                        conferenceInfos.vtmIp,
                        conferenceInfos.vtmPort,
                        deviceSerial,
                        channel,
                        Integer.parseInt(clientId),
                        customId, vcIp, vcPort)
            } catch (e: BaseException) {
                // SDK errors keep their own code and message, and the partial session is stopped
                // before the caller is told.
                LogUtil.e(TAG, e.message, e)
                quitMeeting()
                callback?.onError(e.errorCode, e.message ?: "")
            }catch (e:Exception){
                // Any other exception initializes LocalInfo if it is missing, then runs the whole
                // attempt again on a fresh thread. If LocalInfo was already present, any partial
                // session is torn down and the room info is reported unusable.
                if(LocalInfo.getInstance()==null){
                    // LocalInfo is set up from the SDK's application and key, then the same
                    // request is repeated, which starts yet another thread.
                    LocalInfo.init(EZOpenSDK.getInstance().application, EZOpenSDK.getInstance().getKey())
                    createOrJoinMeeting(
                        operation,
                        roomId,
                        deviceSerial,
                        channel,
                        password,
                        customId,
                        limit
                    )
                } else {
                    LogUtil.e(TAG, e.message, e)
                    quitMeeting()
                    callback?.onError(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code,
                            e.message ?: EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc)
                }
            }
        }
    }

    /**
     * 开始视频会话
     */
    private fun startVideoTalk(
        operation: EvcOperationEnum,
        roomId: Int,
        password: String? = null,
        serverIp: String?,
        serverPort: Int,
        otherId: String? = "",
        otherChannelId: Int = 1,
        clientId: Int,
        customId: String?,
        m_VcAddr: String?,
        m_Port: Int
    ) {
        // needToken is set for every operation; the branches below differ only in peer type, auth
        // type and device fields.
        param?.apply {
            needToken = true
        }
        // Example: createMeetingWithDevice(serial, 2, …) takes the device branch with DEVICE_TOKEN
        // auth, the MAIN stream of channel 2 and a MEETING_DEVICE peer. createMeeting without a
        // serial uses ROOM_PASSWORD with a MEETING_APP peer. Both store the server-assigned
        // roomId.
        if (operation.code == EvcOperationEnum.CALL.code) {
            // 单呼设备
            if (!TextUtils.isEmpty(otherId)) {
                param?.apply {
                    this.otherId = otherId
                }

                param?.apply {
                    this.otherChannelId = otherChannelId
                }

                param?.apply {
                    this.devStreamType = EZRtcParam.StreamType.MAIN
                }

                param?.apply {
                    this.authType = EvcAuthType.DEVICE_TOKEN
                }

                param?.apply {
                    this.otherClientType = EvcClientType.MEETING_DEVICE
                }
            } else {
                param?.apply {
                    this.otherClientType = EvcClientType.MEETING_APP
                }

                param?.apply {
                    this.authType = EvcAuthType.ROOM_PASSWORD
                }
            }

            param?.apply {
                this.roomId = roomId
            }
        } else {
            param?.apply {
                this.otherClientType = EvcClientType.MEETING_APP
            }

            param?.apply {
                this.authType = EvcAuthType.ROOM_PASSWORD
            }

            param?.apply {
                this.roomId = roomId
            }
        }

        // The remaining fields are the same on every path: operation, server address, local
        // identity and type, media flags, password, VC address and ids.
        param?.apply {
            this.operation = operation
        }

        param?.apply {
            this.serverIp = serverIp
        }

        param?.apply {
            this.serverPort = serverPort
        }

        param?.apply {
            this.selfClientType = EvcClientType.ANDROID_PHONE
        }

        param?.apply {
            this.streamType = EvcStreamType.MEETING_TALK
        }

        param?.apply {
            this.selfId = username
        }

        // The enableMic and enableCamera values at this moment decide which media the session
        // starts with.
        param?.apply {
            this.enableAudio = enableMic
        }

        param?.apply {
            this.enableVideo = enableCamera
        }

        param?.apply {
            this.password = password
        }

        param?.apply {
            this.m_VcAddr = m_VcAddr
        }

        param?.apply {
            this.m_Port = m_Port
        }

        param?.apply {
            this.clientId = clientId
        }

        param?.apply {
            this.customId = customId
        }

        // Passes the filled param to the base-class overload. mRoomId is set only after that
        // returns, so isTalking stays false until then.
        startVideoTalk(param)
        mRoomId = roomId
    }

    /**
     * 创建会议室
     */
    fun createMeeting(password: String? = null,customId: String?,limit: String?) {
        // With no roomId and no device serial, createOrJoinMeeting takes the path that generates a
        // room from the password, with no encryption check.
        createOrJoinMeeting(EvcOperationEnum.CALL, password = password,customId = customId,limit = limit)
    }

    /**
     * 呼叫设备入会
     * @param deviceSerial String 设备序列号
     * @param channel Int 设备通道号
     * @param password String? 房间口令
     */
    fun createMeetingWithDevice(
            deviceSerial: String,
            channel: Int = 1,
            password: String? = null,
            customId: String?,
            limit: String?
    ) {
        // Same CALL path as createMeeting, plus the serial that triggers the encryption check and
        // the device settings in startVideoTalk.
        createOrJoinMeeting(EvcOperationEnum.CALL, deviceSerial = deviceSerial, channel = channel, password = password,customId = customId,limit = limit)
    }

    /**
     * 创建项目
     */
    fun createProject(accessToken: String, projectId: String, projectName: String): String {
        return HttpApi.createProject(accessToken, projectId, projectName, 20)
    }

    /**
     * 设置是否开启摄像头
     */
    fun enableCamera(enable: Boolean) {
        // The flag is stored so the next startVideoTalk uses it, and startVideo or stopVideo is
        // called at once.
        this.enableCamera = enable
        if (enable) {
            startVideo()
        } else {
            stopVideo()
        }
    }

    /**
     * 设置是否开启麦克风
     */
    fun enableMic(enable: Boolean) {
        // Stored for the next startVideoTalk as well as toggled now through startAudio or
        // stopAudio.
        this.enableMic = enable
        if (enable) {
            startAudio()
        } else {
            stopAudio()
        }
    }

    /**
     * 获取通话状态
     */
    fun isTalking(): Boolean {
        // True from the end of startVideoTalk until quitMeeting's thread has stopped and released
        // the session.
        return mRoomId != null
    }

    /**
     * 加入会议
     */
    fun joinMeeting(roomId: Int, password: String? = null,customId: String?) {
        // ANSWER makes createOrJoinMeeting look up the room by roomId instead of generating one;
        // the empty serial skips the encryption check.
        createOrJoinMeeting(EvcOperationEnum.ANSWER, roomId, password = password,customId = customId)
    }

    /**
     * 退出房间
     */
    fun leaveRoom(clientId: Int) {
        // The surface is detached with setDisplay(null) before it is released, so the display is
        // never left holding a released Surface.
        val old = surfaceMap.remove(clientId)
        setDisplay(null, clientId)
        old?.release()
    }

    /**
     * 退出会议室
     */
    fun quitMeeting() {
        // Teardown runs on its own thread and this call returns at once. mRoomId is cleared last,
        // so isTalking can still be true just after this call.
        startThread {
            stopVideoTalk()
            release()
            mRoomId = null
        }
    }

    /**
     * 查询会议录像
     */
    @Throws(BaseException::class)
    fun searchConRecord(accessToken: String, projectId: String, field: String): String {
        return HttpApi.searchConRecord(accessToken, projectId, field)
    }

    fun showJoinUser(textureView: TextureView, clientId: Int) {
        // If this client already has a cached surface, it is reattached right away instead of
        // waiting for the new view's texture callbacks.
        if (surfaceMap?.keys?.contains(clientId)!!) {
            setDisplay(surfaceMap[clientId], clientId)
        }

        // This replaces any earlier listener on the view. The listener captures clientId, so one
        // TextureView serves one remote client.
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            private val TAG = "MeetSurfaceTextureListener"
            // Set on the first size change for this listener, so only that first change creates a
            // Surface.
            var mLastSurface: SurfaceTexture? = null
            // The first size change wraps the texture in a new Surface, caches it in surfaceMap and
            // releases the one it replaces. Later size changes only refresh the window.
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                LogUtil.d(TAG, "onSurfaceTextureAvailable  " + clientId)

                if (mLastSurface == null) {
                    val newSurface = Surface(surface)
                    val oldSurface = surfaceMap.put(clientId, newSurface)
                    setDisplay(newSurface, clientId)
                    oldSurface?.release()
                    mLastSurface = surface
                } else {
                    refreshWindow(clientId)
                }
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                LogUtil.d(TAG, "onSurfaceTextureDestroyed  " + clientId)
                // Only detaches the display; the Surface cached for this client stays in
                // surfaceMap until it is replaced or leaveRoom removes it. Returning true lets the
                // TextureView release the SurfaceTexture.
                setDisplay(null, clientId)
                return true
            }

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                LogUtil.d(TAG, "onSurfaceTextureAvailable  " + clientId)
                val surface = Surface(surface)

                // Caching the surface lets a later showJoinUser reattach it for the same clientId.
                // It replaces and releases any earlier entry for that client.
                val oldSurface = surfaceMap?.put(clientId, surface)
                setDisplay(surface, clientId)
                oldSurface?.release()
            }
        }
    }

    /**
     * 开始录像
     */
    fun startConRecord(
        accessToken: String,
        roomId: Int,
        recUsers: String,
        projectId: String,
        field: String,
        customId: String?
    ): String {
        return HttpApi.startConRecord(accessToken, roomId, recUsers, projectId, field, customId)
    }

    /**
     * 停止录像
     */
    fun stopConRecord(accessToken: String, roomId: Int,customId: String?): String {
        return HttpApi.stopConRecord(accessToken,
                roomId,customId)
    }

    /**
     * 发送事件回调
     */
    private class InnerCallback(val callback: CallBack?, val param: EvcParam?) : EvcMsgCallback() {
        /**
         * Holds the constructor's CallBack and EvcParam. Most engine events are logged and passed
         * on, a few are only logged, and the hang-up, refuse and no-answer events are dropped.
         */
        private val TAG = "InnerCallback"

        /**
         * 视频监测
         */
        override fun onClientStat(type: Int, value: Int) {
            callback?.onClientStat(type, value)
        }

        /**
         * 收到坐席信息
         */
        override fun onClientUpdated(info: BavClientJoinInfo?) {
            callback?.onClientUpdated(info)
        }

        /**
         * 对方答应通话
         */
        override fun onCallEstablished(width: Int, height: Int, clientId: Int) {
            LogUtil.d(TAG, "onCallEstablished: width=$width, height=$height clientId=$clientId")
            // The engine's established event reaches the caller as onFirstFrameDisplayed with the
            // same size and clientId.
            callback?.onFirstFrameDisplayed(width, height, clientId)
        }

        /**
         * Only logged; CallBack.onBadNet is not called from here.
         */
        override fun onBadNet(level: Int) {
            LogUtil.d(TAG, "onBadNet: $level")
        }

        /**
         * 加入会议室事件回调
         */
        override fun onJoinRoom(joinInfo: BavClientJoinInfo) {
            LogUtil.d(TAG, "onJoinRoom: ${joinInfo.m_uRoomId}, ${joinInfo.m_uClientId}, ${joinInfo.m_szUserName}")
            // customId is read from the shared param, so it is the server value written in
            // startVideoTalk.
            callback?.onJoinRoom(joinInfo,param!!.customId)
        }

        /**
         * 退出房间回调
         */
        override fun onQuitRoom(roomId: Int, clientId: Int) {
            LogUtil.d(TAG, "onQuitRoom: $roomId, $clientId")
            callback?.onQuitRoom(roomId, clientId)
        }

        /**
         * 错误回调
         */
        override fun onMessage(code: Int, desc: String) {
            LogUtil.e(TAG, "onMessage: $code\n$desc")
            callback?.onError(code, desc)
        }

        /**
         * 对方挂断
         */
        override fun onOtherHangedUp() {}

        /**
         * 对方拒接
         */
        override fun onOtherRefused() {}

        /**
         * 对方无应答
         */
        override fun onOtherNoneAnswered() {}

        /**
         * Only logged, at error level, and not forwarded.
         */
        override fun onRcvLucidMsg(msg: String) {
            LogUtil.e(TAG, "onRcvLucidMsg: $msg")
        }

        override fun onRoomCreated(roomId: Int) {
            LogUtil.d(TAG, "onRoomCreated: $roomId")
            // clientId and customId come from the shared param as startVideoTalk set them: the
            // server's parsed clientId and its returned customId.
            callback?.onRoomCreated(roomId, param!!.clientId,param!!.customId)
        }
    }

    /**
     * 回调接口
     */
    interface CallBack {

        /**
         * 网络不稳定回调
         * @param level 级别
         */
        fun onBadNet(level: Int)

        /**
         * 音视频帧率码率信息
         * @param bitrate 码率
         * @param framerate 帧率
         */
        fun onClientStat(bitrate: Int, framerate: Int)

        /**
         * 本设备第一帧显示回调
         */
        fun onFirstFrameDisplayed(w: Int, h: Int, clientId: Int)

        /**
         * 错误回调
         * @param errorCode 错误码
         */
        fun onError(errorCode: Int, errorMsg: String)

        /**
         * Forwarded unchanged from the engine's client update event; info may be null.
         */
        fun onClientUpdated(info: BavClientJoinInfo?)

        // 加入会议室事件回调
        fun onJoinRoom(joinInfo: BavClientJoinInfo?,customId: String?)

        // 退会会议室事件回调

        fun onQuitRoom(roomID: Int, clientID: Int)

        /**
         * Receives the new roomId plus the clientId and customId stored in EvcParam for this
         * session.
         */
        fun onRoomCreated(roomId: Int, clientID: Int,customId:String?)
    }
}
