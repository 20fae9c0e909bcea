package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** The engine's answer to opening the microphone: 1 when it may start. */
@Structure.FieldOrder({"m_sResult"})
public class BavClientOpenMic extends Structure {
    public int m_sResult;

    public BavClientOpenMic(Pointer p) {
        super(p);
    }
}
