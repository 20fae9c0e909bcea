package com.oblatix.videotalk.jna;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

/** A log line of the engine, a C string. */
public interface VideoTalkLogCallback extends Callback {
    void onLog(Pointer info);
}
