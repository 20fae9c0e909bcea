package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** The size of a remote client's first video frame. */
@Structure.FieldOrder({"width", "height"})
public class BavClientVideoTalkVideoSize extends Structure {
    public int width;
    public int height;

    public BavClientVideoTalkVideoSize(Pointer p) {
        super(p);
    }
}
