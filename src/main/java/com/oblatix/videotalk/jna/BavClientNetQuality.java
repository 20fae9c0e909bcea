package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** The network quality of a client (ConstVideoMeeting.NetQuality). */
@Structure.FieldOrder({"m_uClientId", "m_sType"})
public class BavClientNetQuality extends Structure {
    public int m_uClientId;
    public int m_sType;

    public BavClientNetQuality(Pointer p) {
        super(p);
    }
}
