/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.controller;

import com.oblatix.mediarecoder.utils.LogUtil;

public class EZMediaRecorder {
    /** Reports a capture or encoder error code to the log. */
    public static void collectCaptureAndEncodeError(int code) {
        LogUtil.w("EZMediaRecorder", "capture/encode error " + code);
    }
}
