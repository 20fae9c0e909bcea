package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** A command of the engine to an encoder: info type 0 sets the bitrate, 1 asks for an I frame. */
@Structure.FieldOrder({"m_enInfoType", "m_eStreamType", "m_struEncode"})
public class BavClientSBavCmd extends Structure {
    public int m_enInfoType;
    /** A ConstVideoMeeting.StreamState value. */
    public int m_eStreamType;
    public Encode m_struEncode;

    public BavClientSBavCmd(Pointer p) {
        super(p);
    }

    @Structure.FieldOrder({"m_iMaxBitRate"})
    public static class Encode extends Structure {
        public int m_iMaxBitRate;
    }
}
