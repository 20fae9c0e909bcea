/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.video;

import android.content.Context;
import android.view.Surface;

public class MyRenderer {
    private int width, height;
    private Surface surface;

    public MyRenderer(Context context) {
    }

    public void setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPreviewSurface(Surface surface) {
        this.surface = surface;
    }
}
