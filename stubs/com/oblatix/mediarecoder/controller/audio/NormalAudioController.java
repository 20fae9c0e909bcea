/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.controller.audio;

public class NormalAudioController implements IAudioController {
    private OnAudioEncodeListener listener;
    private boolean started, muted;

    @Override
    public void setAudioEncodeListener(OnAudioEncodeListener listener) { this.listener = listener; }

    @Override
    public int start() { started = true; return 0; }

    @Override
    public void stop() { started = false; }

    @Override
    public void mute(boolean mute) { muted = mute; }

    @Override
    public int getSessionId() { return 0; }
}
