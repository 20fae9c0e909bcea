package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** The figures of a remote video stream. */
@Structure.FieldOrder({"streamType", "clientId", "receivedBitrate", "receivedFrameRate"})
public class BavClientSBavRemoteVideoStats extends Structure {
    public int streamType;
    public int clientId;
    public int receivedBitrate;
    public int receivedFrameRate;

    public BavClientSBavRemoteVideoStats(Pointer p) {
        super(p);
    }
}
