package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** The figures of the local audio stream. */
@Structure.FieldOrder({"sentBitrate"})
public class BavClientSBavLocalAudioStats extends Structure {
    public int sentBitrate;

    public BavClientSBavLocalAudioStats(Pointer p) {
        super(p);
    }
}
