package com.oblatix.videotalk;

public interface EZLogCallback {
    /** level 0 for lines of the Java layer, 1 for the engine's. */
    void onRcvLog(int level, String log);
}
