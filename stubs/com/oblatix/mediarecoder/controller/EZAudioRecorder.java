/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.controller;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.audio.IAudioController;
import com.oblatix.mediarecoder.controller.audio.OnAudioEncodeListener;

public class EZAudioRecorder {
    private final IAudioController controller;
    private AudioConfiguration configuration = AudioConfiguration.createDefault();

    public EZAudioRecorder(IAudioController controller) {
        this.controller = controller;
    }

    public void setAudioConfig(AudioConfiguration configuration) { this.configuration = configuration; }

    public synchronized int start() { return controller.start(); }

    public synchronized void stop() { controller.stop(); }

    public void setOnCodecListener(OnAudioEncodeListener listener) { controller.setAudioEncodeListener(listener); }

    public void mute(boolean mute) { controller.mute(mute); }

    public int getSessionId() { return controller.getSessionId(); }
}
