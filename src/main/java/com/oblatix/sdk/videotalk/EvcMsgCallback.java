package com.oblatix.sdk.videotalk;

import com.oblatix.videotalk.jna.BavClientJoinInfo;

/**
 * The events of a video call. Each method does nothing unless overridden.
 */
public abstract class EvcMsgCallback {
    public void onMessage(int code, String desc) {
    }

    public void onOtherRefused() {
    }

    public void onOtherNoneAnswered() {
    }

    public void onOtherHangedUp() {
    }

    public void onRoomCreated(int roomId) {
    }

    public void onCallEstablished(int width, int height, int clientId) {
    }

    public void onQuitRoom(int roomId, int clientId) {
    }

    public void onRcvLucidMsg(String msg) {
    }

    public void onBadNet(int level) {
    }

    public void onBadNetStatistics(double percentage) {
    }

    public void onClientStat(int type, int value) {
    }

    public void onClientUpdated(BavClientJoinInfo info) {
    }

    public void onJoinRoom(BavClientJoinInfo info) {
    }
}
