package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** The engine's answer to a screen share: 1 when it may start. */
@Structure.FieldOrder({"m_sResult"})
public class BavClientScreenShare extends Structure {
    public int m_sResult;

    public BavClientScreenShare(Pointer p) {
        super(p);
    }
}
