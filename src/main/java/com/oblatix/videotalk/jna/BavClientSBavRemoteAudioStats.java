package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** The figures of a remote audio stream. */
@Structure.FieldOrder({"clientId", "receivedBitrate"})
public class BavClientSBavRemoteAudioStats extends Structure {
    public int clientId;
    public int receivedBitrate;

    public BavClientSBavRemoteAudioStats(Pointer p) {
        super(p);
    }
}
