package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** The figures of a local video stream (a ConstVideoMeeting.StreamState value). */
@Structure.FieldOrder({"streamType", "sentBitrate", "sentFrameRate"})
public class BavClientSBavLocalVideoStats extends Structure {
    public int streamType;
    public int sentBitrate;
    public int sentFrameRate;

    public BavClientSBavLocalVideoStats(Pointer p) {
        super(p);
    }
}
