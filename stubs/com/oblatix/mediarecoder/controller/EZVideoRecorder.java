/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.controller;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.video.CameraVideoController;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

public class EZVideoRecorder {
    private final CameraVideoController controller;
    private VideoConfiguration configuration = new VideoConfiguration.Builder().build();
    private OnVideoEncodeListener listener;
    private boolean started;

    public EZVideoRecorder(CameraVideoController controller) {
        this.controller = controller;
    }

    public synchronized void start() { started = true; }

    public synchronized void stop() { started = false; }

    public void setOnCodecListener(OnVideoEncodeListener listener) { this.listener = listener; }

    public void setVideoConfiguration(VideoConfiguration configuration) { this.configuration = configuration; }

    public void setVideoBps(int bps) { configuration.bps = bps; }

    public void requestSyncFrame() {
    }
}
