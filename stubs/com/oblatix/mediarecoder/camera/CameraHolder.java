/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.camera;

import com.oblatix.mediarecoder.configuration.CameraConfiguration;

public class CameraHolder {
    private static final CameraHolder INSTANCE = new CameraHolder();
    private CameraConfiguration configuration = new CameraConfiguration.Builder().build();
    private boolean front = true;

    public static CameraHolder instance() { return INSTANCE; }

    public void setConfiguration(CameraConfiguration configuration) { this.configuration = configuration; }

    public void switchCamera() { front = !front; }
}
