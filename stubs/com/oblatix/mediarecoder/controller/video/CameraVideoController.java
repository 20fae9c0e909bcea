/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.controller.video;

import com.oblatix.mediarecoder.video.MyRenderer;

public class CameraVideoController {
    public final MyRenderer renderer;
    public final boolean front;

    public CameraVideoController(MyRenderer renderer, boolean front) {
        this.renderer = renderer;
        this.front = front;
    }
}
