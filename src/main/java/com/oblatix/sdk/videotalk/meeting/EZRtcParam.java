package com.oblatix.sdk.videotalk.meeting;

public class EZRtcParam {
    /** The stream of a device that a talk takes. */
    public enum StreamType {
        MAIN(1);

        public final int value;

        StreamType(int value) {
            this.value = value;
        }
    }
}
