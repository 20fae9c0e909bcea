package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientJoinInfo;

/**
 * The events of an EZVideoTalk. onResult gets the kind (0 notice, 1 error) and the code.
 */
public interface EZMessageCallBack {
    void onResult(int type, int code);

    void onJoinRoom(BavClientJoinInfo info);

    void onRoomCreated(int roomId);

    void onFirstFrameDisplayed(int width, int height, int clientId);

    void onQuitRoom(int roomId, int clientId);

    void onRcvLucidMsg(String msg);

    void onClientUpdated(BavClientJoinInfo info);

    void onBadNet(int level);

    void onBadNetStatistics(double percentage);

    void onClientStat(int clientId, int state);

    default void onOtherHangedUp() {
    }

    default void onOtherNoneAnswered() {
    }

    default void onOtherRefused() {
    }
}
