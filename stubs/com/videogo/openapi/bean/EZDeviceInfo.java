/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there).
 */
package com.videogo.openapi.bean;

public class EZDeviceInfo {
    private final String deviceSerial;
    private final int isEncrypt;

    public EZDeviceInfo(String deviceSerial, int isEncrypt) {
        this.deviceSerial = deviceSerial;
        this.isEncrypt = isEncrypt;
    }

    public String getDeviceSerial() { return deviceSerial; }

    /** 1 when the device encrypts its video. */
    public int getIsEncrypt() { return isEncrypt; }
}
