/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there).
 */
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants.EZTalkbackCapability;

import java.util.ArrayList;
import java.util.List;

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

    private int defence;
    private boolean supportPTZ, supportZoom;
    private EZTalkbackCapability talk = EZTalkbackCapability.EZTalkbackNoSupport;
    private final List<EZCameraInfo> cameras = new ArrayList<>();

    /** A device as the cloud lists it, with its channels. */
    public EZDeviceInfo(String deviceSerial, int isEncrypt, int defence, boolean supportPTZ,
                        boolean supportZoom, EZTalkbackCapability talk, List<EZCameraInfo> cameras) {
        this(deviceSerial, isEncrypt);
        this.defence = defence;
        this.supportPTZ = supportPTZ;
        this.supportZoom = supportZoom;
        this.talk = talk;
        this.cameras.addAll(cameras);
    }

    /** 1 when armed. */
    public int getDefence() { return defence; }

    public void setDefence(int defence) { this.defence = defence; }

    public boolean isSupportPTZ() { return supportPTZ; }

    public boolean isSupportZoom() { return supportZoom; }

    public EZTalkbackCapability isSupportTalk() { return talk; }

    public int getCameraNum() { return cameras.size(); }

    public List<EZCameraInfo> getCameraInfoList() { return cameras; }
}
