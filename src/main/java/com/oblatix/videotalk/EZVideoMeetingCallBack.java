package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientStatistics;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;

/** The events of a meeting. */
public interface EZVideoMeetingCallBack {
    void onNotify(int code);

    void onError(int code);

    void onJoinRoom(BavClientJoinInfo info);

    void onQuitRoom(int roomId, int clientId);

    void onFirstFrameDisplayed(int width, int height, int clientId);

    void onBadNet(int delayMs, int clientId);

    void onClientUpdated(BavClientJoinInfo info);

    void onClientVolume(int clientId, int volume);

    void onClientAudioAvailable(BavClientAudioAvailable available);

    void onClientVideoAvailable(BavClientVideoAvailable available);

    void onShareStateChange(BavClientShareAvailable available);

    void onClientNetQuality(int clientId, ConstVideoMeeting.NetQuality quality);

    void onNetStatistics(BavClientStatistics statistics);

    void onJoinSucceed();

    void onMoveOut(ConstVideoMeeting.MoveRoomReason reason);

    void onLocalVideoStats(BavClientSBavLocalVideoStats stats, int width, int height);

    void onLocalAudioStats(BavClientSBavLocalAudioStats stats);

    void onRemoteVideoStats(BavClientSBavRemoteVideoStats stats, int width, int height);

    void onRemoteAudioStats(BavClientSBavRemoteAudioStats stats);
}
