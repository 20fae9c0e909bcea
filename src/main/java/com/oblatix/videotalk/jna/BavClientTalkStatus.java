package com.oblatix.videotalk.jna;

import com.sun.jna.Structure;

/** The state of a talk handle: the room it is in. */
@Structure.FieldOrder({"iRoomId"})
public class BavClientTalkStatus extends Structure {
    public int iRoomId;
}
