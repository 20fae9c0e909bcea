package com.oblatix.sdk.videotalk.sdk;

/**
 * Camera and encoder settings of a video call.
 */
public class VideoCallParams {
    public int fps = 15;
    public int cameraWidth = 480;
    public int cameraHeight = 640;
    public int encoderWidth = 480;
    public int encoderHeight = 640;
    /** Minimum and maximum bitrate. */
    public int bps = 500 * 1024;
    public int maxBps = 1000 * 1024;
    /** Seconds between I frames. */
    public int IFI = 2;
    public String mime = "video/avc";

    public VideoCallParams() {
    }

    public VideoCallParams(int fps) {
        this.fps = fps;
    }
}
