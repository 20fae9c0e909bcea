/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.configuration;

public class AudioConfiguration {
    /** Echo cancellation. */
    public boolean aec = true;
    /** 0: the system captures, 1: the SDK captures. */
    public int audioType;
    public int bps = 32 * 1024;

    public static AudioConfiguration createDefault() {
        return new AudioConfiguration();
    }
}
