package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** The volume of a client. */
@Structure.FieldOrder({"m_uClientId", "m_sVolume"})
public class BavClientVolume extends Structure {
    public int m_uClientId;
    public int m_sVolume;

    public BavClientVolume(Pointer p) {
        super(p);
    }
}
