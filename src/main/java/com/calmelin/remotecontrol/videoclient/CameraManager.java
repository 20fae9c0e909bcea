/*
 * Routes camera operations to the client for the camera type read from preferences, where a stored
 * 0 is treated as type 2. Only type 2 builds a device, a HikYSClient, and its calls are forwarded
 * with the current cameraUid. For types 0 and 1 no device exists, and the calls do nothing or
 * return false, an empty string or 3. The type is static, so initLib, which loads the client
 * library, and the static deInit both act on whichever type was read last. startAllVideos starts a
 * video for each AV entry held by CommHelper through startVideo and then asks the client for its
 * camera list, while onCameraInfo later sets cameraUid from a reply and repeats that request.
 */
package com.calmelin.remotecontrol.videoclient;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import app.evvidex.frame.AvCp;
import app.comm.CommHelper;
import app.util.CommonUtils;
import app.util.StorageUtils;

import com.calmelin.remotecontrol.AppState;
import com.calmelin.remotecontrol.R;
import com.calmelin.remotecontrol.videoclient.hik.HikYSClient;
import com.calmelin.widget.dialog.DialogView;
import com.tutk.IOTC.Monitor;

import java.io.File;

/**
 * Dispatches camera operations to the client of the configured camera type.
 */
public class CameraManager {
    private final String tag = "MyCameras";
    private final boolean enabled = true;
    Activity activity;
    AppState appContext;
    private CommHelper cameraInfoRepo;
    public Object device;
    private int videoIndex = 0;// 视频编号
    /**
     * Static and so shared by every instance; it is written by the constructor and initLib and
     * read by deInit.
     */
    public static int cameraType;
    public String cameraUid = "";
    /**
     * Set to 1 by startAllVideos and to 2 by stopAll; it starts at 0.
     */
    public byte streamState = 0;
    public byte ptzSpeed = 0;
    /**
     * Set only by initLib, and only once the type-2 library has been initialised.
     */
    public boolean libInited = false;

    public CameraManager(Activity activity) {
        this.activity = activity;
        appContext = AppState.getInstance();
        cameraInfoRepo = CommHelper.getInstance();

        //摄像头选择参数获取
        StorageUtils.putPreference(2, "cameraType", activity);
        cameraType = (int)StorageUtils.getPreference(2, "cameraType", Integer.class, activity);
        // A stored 0 becomes 2, so an unset preference chooses the HikYSClient path.
        cameraType = (cameraType == 0) ? 2 : cameraType;

        // construct different devices accord to different types
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                device = new HikYSClient(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the static type, so it needs no instance and releases the library for the last type
     * read.
     */
    public static void deInit(Context context){
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                HikYSClient.DeInitLib(context);
                break;
            default:
                break;
        }
    }

    public boolean isTalkOn2(){
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                return ((HikYSClient)device).isTalkOn(cameraUid);
            default:
                break;
        }

        return false;
    }

    /**
     * Returns false for every camera type.
     */
    public boolean isCaptureEnabled() {
        switch (cameraType) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            default:
                return false;
        }
    }

    public boolean isPlayingBack() {
        switch (cameraType) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            default:
                return false;
        }
    }
    public boolean isVideoOn2(){
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                return ((HikYSClient)device).isVideoOn(cameraUid);
            default:
                break;
        }

        return false;
    }

    /**
     * Only a type-2 client receives the delegate; for other types it is dropped.
     */
    public void setCameraDelegate(CameraDelegate delegate) {
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                Log.d(tag, "av setCameraDelegate: ");
                ((HikYSClient) device).delegate = delegate;
                break;
            default:
                break;
        }
    }

    public void setVideoIndex(int num) {
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                break;
        }
    }

    public void setSurfaceView2(Monitor surfaceView) {
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                ((HikYSClient) device).setSurfaceView(surfaceView);
                break;
            default:
                break;
        }
    }

    public void setPtzFlip2(byte i) {
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                ((HikYSClient) device).setPtzFlip(cameraUid);
                break;
            default:
                break;
        }
    }
    /**
     * Capture the current picture.
     */
    public boolean capturePicture(String name) {

        // Uses getStoragePath(true, ...) when external media is mounted and getStoragePath(false,
        // ...) otherwise, and pictures go into "<root>/Pic".
        String SDCard = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) ? CommonUtils.getStoragePath(
                true, activity) : CommonUtils.getStoragePath(false, activity);

        String path = SDCard + "/Pic";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // check if the path is writable
        if (!dir.canWrite()) {
            // Reached when the folder could not be created or is not writable; the mkdirs result
            // is not checked separately.
            return false;
        }

        switch (cameraType) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                // The client gets the folder and the file name and reports success itself.
                return ((HikYSClient) device).OnCapturePic(cameraUid, path, name);
            default:
                return false;
        }
    }
    /**
     * Start or stop the voice talk.
     */
    public boolean enableVoiceTalk(boolean b) {
        switch (cameraType) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return ((HikYSClient) device).EnableVoiceTalk(b, cameraUid);
            default:
                return false;
        }
    }
    // 用来返回提示信息
    public String getCamHint() {
        switch (cameraType) {
            case 0:
                return "";
            case 1:
                return "";
            case 2:
                // Other types get an empty hint.
                return ((HikYSClient) device).GetCamHint(cameraUid);
            default:
                break;
        }
        return "";
    }

    public void setCameraUid(String cameraUid) {
        switch (cameraType) {
            case 0:

                break;
            case 1:

                break;
            case 2:

                break;
            default:
                break;
        }
    }

    public void resetCamera(String oldCameraUid) {

        if (device == null)
            return;

        switch (cameraType) {
            case 0:

                break;
            case 1:

                break;
            case 2:

                break;
            default:
                break;
        }
    }

    public void initLib(Application app) {
        // Reads the type again through the Application so the library can be set up without an
        // Activity, using the same 0-to-2 mapping.
        cameraType = (int) StorageUtils.getPreference(2, "cameraType",Integer.class,app);
        // 获取视频传输类型
        cameraType = (cameraType == 0) ? 2 : cameraType;
        Log.d(tag, "mLibHasInited _5  " + cameraType);

        // Without READ_PHONE_STATE nothing is initialised and libInited stays false.
        int hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(app, Manifest.permission.READ_PHONE_STATE);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            Log.d(tag, "mLibHasInited _6  " + cameraType);

            switch (cameraType) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    HikYSClient.InitLib(app);
                    libInited = true;
                    Log.d(tag, "av mCameraType: " + cameraType);
                    break;
                default:
                    break;
            }
        }
    }

    public void setStreamIndex(int streamIndex) {
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                break;
        }
    }

    public void setResolution(int res) {
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                ((HikYSClient) device).SetResolution((byte) res, cameraUid);
                break;
            default:
                break;
        }
    }

    public void sendPtzCmd(int cmd) {
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                ((HikYSClient) device).SndPtzCmd(cmd, true, cameraUid);
                break;
            default:
                break;
        }
    }

    /**
     * Start all the videos.
     */
    public void startAllVideos() {
        // Fetches the shared repository again if the constructor left it null.
        if (cameraInfoRepo == null)
            cameraInfoRepo = CommHelper.getInstance();

        // Set before any stream starts, so it reads 1 even if some starts fail.
        streamState = 1;

        // Start live-stream for all the videos.
        for (int i = 0; i < cameraInfoRepo.avList.size(); i++) {
            // Each AV entry is started by its channel, and startVideo looks the entry up again by
            // that channel.
            byte channel = cameraInfoRepo.avList.get(i).getChannel();
            startVideo(channel);
            Log.d(tag, "av mVideoNum: " + ((HikYSClient)device).mVideoNum + "   / count: " + ((HikYSClient)device).mVideoData.length);
        }

        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            // After all starts, the client is pointed at cameraUid and videoIndex, its service
            // dialog flag is cleared, and it is asked for its camera list.
            case 2:
                ((HikYSClient) device).SetCurCame(cameraUid);
                ((HikYSClient)device).SetCamNum(videoIndex);
                ((HikYSClient) device).openYSServiceDialogIsOpened = false;
                ((HikYSClient) device).GetCameraInfoList();
                Log.d(tag, "av GetCameraInfoList complete");
                break;
            default:
                break;
        }
    }

    public void onCameraInfo(AvCp msg) {

        // The UID from the reply replaces the current camera, so every later forwarded call
        // targets it.
        cameraUid = CommonUtils.bytesToString(msg.getUid());

        Log.d(tag, "av GetCameraInfoList 从本地 或 服务获得 授权： " + ((HikYSClient) device).mYs7Account + "  " + cameraUid);

        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            // Same sequence as in startAllVideos, plus the account name taken from the reply.
            case 2:
                ((HikYSClient) device).SetCurCame(cameraUid);
                ((HikYSClient)device).SetCamNum(videoIndex);
                ((HikYSClient)device).SetCammYs7Account(CommonUtils.bytesToString(msg.getAccount()));
                ((HikYSClient) device).openYSServiceDialogIsOpened = false;
                ((HikYSClient) device).GetCameraInfoList();
                Log.d(tag, "av GetCameraInfoList complete");
                break;
            default:
                break;
        }
    }

    public void startRecording(String name) {
        String SDCard = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) ? CommonUtils.getStoragePath(
                true, activity) : CommonUtils.getStoragePath(false,
                activity);

        // Recordings use the same root choice as capturePicture, in "<root>/Record".
        String path = SDCard + "/Record";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // check if the path is writable
        if (!dir.canWrite()) {
            // An unwritable folder makes the call return silently without starting a recording.
            return;
        }

        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                ((HikYSClient) device).StartRecord(cameraUid, path, name);
                break;
            default:
                break;
        }
    }
    public boolean startTalk(){

        switch (cameraType) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return ((HikYSClient) device).StartTalk(cameraUid);
            default:
                break;
        }

        return false;
    }

    public void startVideo(byte channel) {
        // Finds the AV entry for the current status value and this channel.
        AvCp msg = cameraInfoRepo.findAv(cameraInfoRepo.getStatusLong(), channel);

        String uid = CommonUtils.bytesToString(msg.getUid());

        // A UID equal to the video_set_error string shows an alert and starts nothing.
        if (uid.equals(activity.getResources().getString(R.string.video_set_error))) {
            DialogView dialog = DialogView.getDialogView();
            dialog.setButton(activity.getString(R.string.ok), null, null, null);
            dialog.showDialog(activity, activity.getString(R.string.alert),
                    activity.getString(R.string.video_invalid_uid));
            return;
        }

        String mYs7Account = CommonUtils.bytesToString(msg.getAccount());
        String mYs7Password = CommonUtils.bytesToString(msg.getPassword());
        String videoName = CommonUtils.bytesToString(msg.getName());
        Log.d(tag, "av StartVideo:赋值mYs7Account 和 mVideoData[" + videoIndex + "]:  " + uid + "  usr: " + mYs7Account + "  name: " + videoName);
        AppState.getInstance().connectionConfig.connectionType = 4;
        if (AppState.getInstance().connectionConfig.connectionType == 4) {
            switch (cameraType) {
                case 0:
                    break;
                case 1:
                    break;
                // The camera number is passed zero-based, so getCameraNo() of 1 is sent as byte 0.
                case 2:
                    ((HikYSClient) device).StartVideo(videoName, channel, uid, mYs7Account, mYs7Password, (byte) (msg.getCameraNo() - 1));
                    Log.d(tag, "av StartVideo: cameraNo: " + (msg.getCameraNo() - 1) + "    mVideoNum: " + videoIndex);
                    break;
                default:
                    break;
            }
            // After any video start gets this far, videoIndex is 1, and startAllVideos and
            // onCameraInfo pass that value to SetCamNum.
            videoIndex = 1;
        }
    }
    public void startLiveStream(){
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                ((HikYSClient) device).StartVideoLiveStream(cameraUid);
                break;
            default:
                break;
        }
    }

    public void stopAll() {
        // With no device, streamState is left unchanged.
        if (device == null)
            return;

        // Stops the current camera's live stream before closing all connections.
        stopLiveStream();

        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                ((HikYSClient) device).StopAllVideoCnnt();
                break;
            default:
                break;
        }
        // Set even for types whose switch case does nothing.
        streamState = 2;
        Log.d(tag, "StopAllVideoCnnt");
    }

    public boolean stopAudio() {

        switch (cameraType) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return ((HikYSClient) device).StopAudio(cameraUid);
            default:
                break;
        }

        return false;
    }
    public void stopRecording(){

        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                ((HikYSClient) device).StopRecord(cameraUid);
                break;
            default:
                break;
        }
    }
    public boolean stopTalk(){
        switch (cameraType) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return ((HikYSClient) device).StopTalk(cameraUid);
            default:
                break;
        }
        return false;
    }
    public void stopLiveStream(){

        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                ((HikYSClient) device).StopVideoLiveStream(cameraUid);
                break;
            default:
                break;
        }
    }

    public boolean isAudioOn2(){
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                return ((HikYSClient)device).isAudioOn(cameraUid);
            default:
                break;
        }

        return false;
    }

    public byte getOnlineStatus(){
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                return ((HikYSClient)device).isOnLine(cameraUid);
            default:
                break;
        }

        // 3 is returned for every type other than 2.
        return 3;
    }

    /**
     * The up-down and right-left tours. No client of any type runs a tour, so both report false.
     */
    public boolean isTourUdOn() {
        return false;
    }

    public boolean isTourRlOn() {
        return false;
    }

    public boolean isRecordOn2(){
        switch (cameraType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                return ((HikYSClient)device).isRecordOn(cameraUid);
            default:
                break;
        }

        return false;
    }
}
