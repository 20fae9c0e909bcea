package com.oblatix.videotalk.p2ptalk;

import com.sun.jna.ptr.ByReference;

/** A buffer of size bytes that the engine fills. */
public class ByteArrayByReference extends ByReference {
    public ByteArrayByReference(int size) {
        super(size);
    }
}
