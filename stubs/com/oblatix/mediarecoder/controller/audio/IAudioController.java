/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.controller.audio;

/** Captures microphone audio and hands the encoded frames to a listener. */
public interface IAudioController {
    void setAudioEncodeListener(OnAudioEncodeListener listener);

    /** 0 when started. */
    int start();

    void stop();

    void mute(boolean mute);

    int getSessionId();
}
