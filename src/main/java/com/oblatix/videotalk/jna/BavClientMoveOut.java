package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** Why this client was moved out of the room (ConstVideoMeeting.MoveRoomReason). */
@Structure.FieldOrder({"m_sReason"})
public class BavClientMoveOut extends Structure {
    public int m_sReason;

    public BavClientMoveOut(Pointer p) {
        super(p);
    }
}
