package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientJoinInfo;

/** The events of a peer-to-peer talk. */
public interface EZEZRtcP2PCallback {
    void onNotify(int code);

    void onError(int code);

    void onJoinRoom(BavClientJoinInfo.Info info);

    void onQuitRoom(int roomId, int clientId);

    void onFirstFrameDisplayed(int width, int height, int clientId);

    void onBadNet(int delayMs, int clientId);
}
