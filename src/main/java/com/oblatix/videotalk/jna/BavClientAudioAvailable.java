package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** Whether a client's audio is on (1) or off (0). */
@Structure.FieldOrder({"m_uClientId", "m_sAvailable"})
public class BavClientAudioAvailable extends Structure {
    public int m_uClientId;
    public int m_sAvailable;

    public BavClientAudioAvailable(Pointer p) {
        super(p);
    }
}
