/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there).
 */
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

/** An error the cloud reported, with its code. Unchecked, as the callers treat it. */
public class BaseException extends RuntimeException {
    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The error as the SDK hands it to its callers. */
    public ErrorInfo getObject() {
        return new ErrorInfo(errorCode, getMessage());
    }
}
