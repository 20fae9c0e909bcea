package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** The network figures of this client. */
@Structure.FieldOrder({"m_uSendBitrate", "m_uRecvBitrate", "m_uRtt", "m_uLossRate"})
public class BavClientStatistics extends Structure {
    public int m_uSendBitrate;
    public int m_uRecvBitrate;
    public int m_uRtt;
    public int m_uLossRate;

    public BavClientStatistics(Pointer p) {
        super(p);
    }
}
