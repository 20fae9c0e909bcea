/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.configuration;

public class VideoConfiguration {
    public int width, height, bps, maxBps, ifi, fps;
    public String mime;

    private VideoConfiguration(Builder b) {
        width = b.width;
        height = b.height;
        bps = b.bps;
        maxBps = b.maxBps;
        ifi = b.ifi;
        fps = b.fps;
        mime = b.mime;
    }

    public static class Builder {
        private int width = 640, height = 360, bps = 500 * 1024, maxBps = 1000 * 1024, ifi = 2, fps = 15;
        private String mime = "video/avc";

        public Builder setSize(int width, int height) { this.width = width; this.height = height; return this; }

        public Builder setBps(int bps, int maxBps) { this.bps = bps; this.maxBps = maxBps; return this; }

        public Builder setIfi(int ifi) { this.ifi = ifi; return this; }

        public Builder setFps(int fps) { this.fps = fps; return this; }

        public Builder setMime(String mime) { this.mime = mime; return this; }

        public VideoConfiguration build() { return new VideoConfiguration(this); }
    }
}
