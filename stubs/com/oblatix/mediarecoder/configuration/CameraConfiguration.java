/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.configuration;

public class CameraConfiguration {
    public enum Orientation { LANDSCAPE, PORTRAIT }

    public final int fps, height, width;
    public final Orientation orientation;

    private CameraConfiguration(Builder b) {
        fps = b.fps;
        height = b.height;
        width = b.width;
        orientation = b.orientation;
    }

    public static class Builder {
        private int fps = 15, height = 640, width = 360;
        private Orientation orientation = Orientation.PORTRAIT;

        public Builder setFps(int fps) { this.fps = fps; return this; }

        public Builder setPreview(int height, int width) { this.height = height; this.width = width; return this; }

        public Builder setOrientation(Orientation orientation) { this.orientation = orientation; return this; }

        public CameraConfiguration build() { return new CameraConfiguration(this); }
    }
}
