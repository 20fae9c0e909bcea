package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** Whether a client shares its screen (1) or not (0). */
@Structure.FieldOrder({"m_uClientId", "m_sAvailable"})
public class BavClientShareAvailable extends Structure {
    public int m_uClientId;
    public int m_sAvailable;

    public BavClientShareAvailable(Pointer p) {
        super(p);
    }
}
