/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there).
 */
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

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
}
