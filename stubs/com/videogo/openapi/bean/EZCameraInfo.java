/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there,
 * stubs/standin/CameraCloud the camera paths).
 */
package com.videogo.openapi.bean;

/** One channel of a device. */
public class EZCameraInfo {
    private final String deviceSerial;
    private final int cameraNo;
    private int videoLevel;

    public EZCameraInfo(String deviceSerial, int cameraNo, int videoLevel) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.videoLevel = videoLevel;
    }

    public String getDeviceSerial() { return deviceSerial; }

    public int getCameraNo() { return cameraNo; }

    public void setVideoLevel(int videoLevel) { this.videoLevel = videoLevel; }
}
