package com.oblatix.sdk.videotalk.statistics;

/** The main statistics of a stay in a room: times in milliseconds. */
public class ERTCMainStat {
    public final long startTime = System.currentTimeMillis();
    public long endTime = startTime;
    /** Time with remote video, counted in 2 s steps. */
    public long remoteVideoTime;
    public boolean exited;

    public void updateEndTime() {
        endTime = System.currentTimeMillis();
    }

    public void accuRemoteVideoTime() {
        remoteVideoTime += 2000;
    }

    public void exit() {
        updateEndTime();
        exited = true;
    }
}
