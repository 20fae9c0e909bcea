/*
 * Stand-in for the JNI part of the native video-talk engine (a Surface cannot cross JNA): it binds
 * a window to a client of a handle in the stand-in engine, stubs/standin/VideoTalkEngine.
 */
package com.oblatix.videotalk;

import android.view.Surface;

import standin.VideoTalkEngine;

public class NativeAPI {
    /** 0 when the handle exists, -1 otherwise; a null surface unbinds. */
    public static int setDisplay(long handle, Surface surface, int clientId, int displayType) {
        return VideoTalkEngine.INSTANCE.setDisplay(handle, clientId, surface != null);
    }
}
