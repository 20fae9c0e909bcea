/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.screenrecoder;

import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

public class ScreenRecorder {
    private VideoConfiguration configuration;
    private OnVideoEncodeListener listener;
    private boolean started, portrait = true;

    public ScreenRecorder(MediaProjection projection, DisplayMetrics metrics) {
    }

    public void setVideoConfiguration(VideoConfiguration configuration) { this.configuration = configuration; }

    public void requestSyncFrame() {
    }

    public void setPortrait(boolean portrait) { this.portrait = portrait; }

    /** False before a configuration is set. */
    public boolean setVideoBps(int bps) {
        if (configuration == null) return false;
        configuration.bps = bps;
        return true;
    }

    public boolean isStarted() { return started; }

    public void setOnCodecListener(OnVideoEncodeListener listener) { this.listener = listener; }

    public void start() { started = true; }

    public void stop() { started = false; }
}
