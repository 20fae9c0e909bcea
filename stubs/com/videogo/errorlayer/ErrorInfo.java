/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there,
 * stubs/standin/CameraCloud the camera paths).
 */
package com.videogo.errorlayer;

/** An error code the cloud or a camera reported, with its text. */
public class ErrorInfo {
    public int errorCode;
    public String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + ", description=" + description + "}";
    }
}
