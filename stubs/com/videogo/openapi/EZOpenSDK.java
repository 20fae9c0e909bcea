/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there).
 */
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.model.ApiResponse;
import com.videogo.util.LogUtil;
import com.videogo.util.RestfulUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the devices it is told of; null from getInstance until initLib. */
public class EZOpenSDK {
    private static EZOpenSDK instance;
    private final Application application;
    private final String appKey;
    private final Map<String, EZDeviceInfo> devices = new ConcurrentHashMap<>();

    private EZOpenSDK(Application application, String appKey) {
        this.application = application;
        this.appKey = appKey;
    }

    private volatile String accessToken;

    public static synchronized boolean initLib(Application application, String appKey, String apiUrl) {
        instance = new EZOpenSDK(application, appKey);
        return true;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public Application getApplication() { return application; }

    public String getKey() { return appKey; }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    /** The token set last, or null. */
    public String getEZAccessToken() { return accessToken; }

    /** Stand-in only: a device of this account. */
    public void putDevice(EZDeviceInfo device) {
        devices.put(device.getDeviceSerial(), device);
    }

    public EZDeviceInfo getDeviceInfo(String deviceSerial) {
        EZDeviceInfo d = devices.get(deviceSerial);
        if (d == null) throw new BaseException("device not found: " + deviceSerial, 120002);
        return d;
    }

    private static boolean showLog;

    public static void showSDKLog(boolean show) { showLog = show; }

    /** P2P playing is not stood in: the stand-in always plays through the cloud. */
    public static void enableP2P(boolean enable) {}

    /** Forgets the token and the devices of the account. */
    public void logout() {
        accessToken = null;
        devices.clear();
    }

    /** The devices of the account the token belongs to, from the cloud; remembered for getDeviceInfo. */
    public List<EZDeviceInfo> getDeviceList(int pageStart, int pageSize) {
        JSONArray data = cloud("device/list", "pageStart", pageStart, "pageSize", pageSize).optJSONArray("data");
        List<EZDeviceInfo> list = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject d = data.optJSONObject(i);
            String serial = d.optString("deviceSerial");
            List<EZCameraInfo> cameras = new ArrayList<>();
            for (int no = 1; no <= d.optInt("channels"); no++) {
                cameras.add(new EZCameraInfo(serial, no, d.optInt("videoLevel")));
            }
            EZDeviceInfo device = new EZDeviceInfo(serial, d.optInt("isEncrypt"),
                    d.optInt("defence"), d.optBoolean("ptz"), d.optBoolean("zoom"),
                    EZConstants.EZTalkbackCapability.values()[d.optInt("talk")], cameras);
            putDevice(device);
            list.add(device);
        }
        return list;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) {
        String path = action == EZConstants.EZPTZAction.EZPTZActionSTART ? "device/ptz/start" : "device/ptz/stop";
        cloud(path, "deviceSerial", deviceSerial, "channelNo", cameraNo, "direction", command, "speed", speed);
        return true;
    }

    public boolean controlVideoFlip(String deviceSerial, int cameraNo, EZConstants.EZPTZDisplayCommand command) {
        cloud("device/video/flip", "deviceSerial", deviceSerial, "channelNo", cameraNo, "command", command);
        return true;
    }

    public void setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) {
        cloud("camera/video/quality", "deviceSerial", deviceSerial, "channelNo", cameraNo, "videoLevel", videoLevel);
    }

    public boolean setDefence(String deviceSerial, EZConstants.EZDefenceStatus status) {
        cloud("device/defence/set", "deviceSerial", deviceSerial,
                "isDefence", status == EZConstants.EZDefenceStatus.EZDefence_IPC_OPEN ? 1 : 0);
        return true;
    }

    public boolean deleteDevice(String deviceSerial) {
        cloud("device/delete", "deviceSerial", deviceSerial);
        devices.remove(deviceSerial);
        return true;
    }

    /** A POST to the cloud's path under /api/lapp/ with the token and the given names and values. */
    JSONObject cloud(String path, Object... namesAndValues) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("accessToken", accessToken == null ? "" : accessToken);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            q.put((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
        }
        if (showLog) LogUtil.d("EZOpenSDK", path + " " + q.keySet());
        return (JSONObject) RestfulUtils.getInstance().post("/api/lapp/" + path, q, new ApiResponse() {
            @Override
            public Object parse(String json) throws JSONException {
                return new JSONObject(json);
            }
        });
    }
}
