package com.oblatix.videotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Surface;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;

/**
 * Public entry point for meetings. Every method forwards to the one EZVideoMeetingImpl created in
 * the constructor and adds no checks of its own.
 */
public class EZVideoMeeting {
    private EZVideoMeetingImpl impl;

    /**
     * 构造函数
     *
     * @param context context
     */
    @SuppressWarnings("WeakerAccess")
    public EZVideoMeeting(Context context) {
        // The context is passed as given. Each instance owns its own implementation object until
        // release.
        impl = new EZVideoMeetingImpl(context);
    }

    /**
     * 所有与会者都会退出会议
     */
    @SuppressWarnings("WeakerAccess")
    public void dissolveMeeting() {
        impl.dissolveMeeting();
    }

    /**
     * 进入会议, 必须配置VideoMeetingParam 参数
     *
     * @param param 会议参数
     */
    @SuppressWarnings("WeakerAccess")
    public void enterMeeting(VideoMeetingParam param) {
        // The param must be configured before this call, as the existing note says. Callbacks set
        // after entering only see later events.
        impl.enterMeeting(param);
    }


    /**
     * 退出会议
     */
    @SuppressWarnings("WeakerAccess")
    public void exitMeeting() {
        impl.exitMeeting();
    }

    /**
     * 获取当前统计性能信息
     *
     * @return info 弹性json数据
     */
    @SuppressWarnings("WeakerAccess")
    public String getStatistics() {
        return impl.getStatistics();
    }

    /**
     * SDKonActivityResult
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    @SuppressWarnings("WeakerAccess")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward the host Activity's results here. startShareScreen takes an Activity and a
        // request code for that round trip.
        impl.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 释放
     */
    @SuppressWarnings("WeakerAccess")
    public void release() {
        // Call this last. The other methods keep forwarding to the same implementation object
        // after it.
        this.impl.release();
    }

    /**
     * 设置音频配置
     *
     * @param configuration 配置
     */
    @SuppressWarnings("WeakerAccess")
    public void setAudioConfiguration(AudioConfiguration configuration) {
        impl.setAudioConfiguration(configuration);
    }

    /**
     * 与会方主视图
     *
     * @param surface surface
     * @param width   int
     * @param height  int
     */
    @SuppressWarnings("WeakerAccess")
    public void setLocalView(Surface surface, int width, int height) {
        impl.setLocalView(surface, width, height);
    }

    /**
     * 设置日志回调
     *
     * @param logCallback 日志回调
     */
    @SuppressWarnings("WeakerAccess")
    public void setLogCallback(EZLogCallback logCallback) {
        impl.setLogCallback(logCallback);
    }

    /**
     * 设置回调
     *
     * @param callBack 会议回调
     */
    @SuppressWarnings("WeakerAccess")
    public void setMsgCallBack(EZVideoMeetingCallBack callBack) {
        impl.setMsgCallBack(callBack);
    }

    /**
     * 设置预览配置
     *
     * @param config    预览配置
     */
    @SuppressWarnings("WeakerAccess")
    public void setPreviewConfig(CameraConfiguration config) {
        impl.setPreviewConfig(config);
    }

    /**
     * 绑定渲染视图Surface
     *
     * @param surface       渲染窗口
     * @param index         与会位置
     * @param streamType    流状态
     * @return 成功返回 0, 错误为对应错误码
     */
    @SuppressWarnings("WeakerAccess")
    public int setRemoteWindow(Surface surface, int index, ConstVideoMeeting.StreamState streamType) {
        // Returns 0 on success, otherwise the error code. index is the seat in the meeting and
        // streamType the stream state to bind.
        return impl.setRemoteWindow(surface, index, streamType);
    }

    /**
     * 设置虚拟机是否处于竖屏
     *
     * @param isPortrait true 代表竖屏, false代表横屏
     */
    @SuppressWarnings("WeakerAccess")
    public void setScreenPortrait(boolean isPortrait) {
        // Forwarded to the implementation's setPortrait.
        impl.setPortrait(isPortrait);
    }

    /**
     * 设置共享屏幕配置
     *
     * @param configuration 配置
     */
    @SuppressWarnings("WeakerAccess")
    public void setShareScreenConfig(VideoConfiguration configuration) {
        impl.setShareScreenConfig(configuration);
    }


    /**
     * 配置小图流参数
     *
     * @param configuration VideoConfiguration
     */
    @SuppressWarnings("WeakerAccess")
    public void setSmallVideoConfig(VideoConfiguration configuration) {
        impl.setSmallVideoConfig(configuration);
    }

    /**
     * 设置大图流采集参数（上行大图）
     *
     * @param configuration VideoConfiguration
     */
    @SuppressWarnings("WeakerAccess")
    public void setVideoConfig(VideoConfiguration configuration) {
        impl.setVideoConfig(configuration);
    }

    /**
     * 音频头获取
     *
     * @param listener 回调
     */
    @SuppressWarnings("WeakerAccess")
    public void startAudio(OnAudioStartListener listener) {
        impl.startAudio(listener);
    }

    /**
     * 屏幕共享采集配置
     *
     * @param activity         Activity
     * @param requestCode      int
     * @param shareScreenName shareScreenName
     * @param listener         start listener
     */
    @SuppressWarnings("WeakerAccess")
    public void startShareScreen(Activity activity, int requestCode, String shareScreenName,
                                 OnScreenStartListener listener) {
        // The result arrives through the listener, not as a return value.
        impl.startShareScreen(activity, requestCode, shareScreenName, listener);
    }

    /**
     * 小画面开始采集数据
     */
    @SuppressWarnings("WeakerAccess")
    public void startSmallVideo() {
        impl.startSmallVideo();
    }

    /**
     * 大图开始采集数据
     */
    @SuppressWarnings("WeakerAccess")
    public void startVideo() {
        impl.startVideo();
    }

    /**
     * pause audio send data
     */
    @SuppressWarnings("JavaDoc")
    public void stopAudio() {
        // Like stopVideo and stopSmallVideo, this is documented as pausing the sending of data.
        impl.stopAudio();
    }

    /**
     * 停止共享屏幕
     */
    @SuppressWarnings("WeakerAccess")
    public void stopShareScreen() {
        impl.stopShareScreen();
    }

    /**
     * pause small stream send data
     */
    @SuppressWarnings("WeakerAccess")
    public void stopSmallVideo() {
        impl.stopSmallVideo();
    }

    /**
     * pause video send data
     */
    @SuppressWarnings("WeakerAccess")
    public void stopVideo() {
        impl.stopVideo();
    }

    /**
     * 音频就绪
     */
    @SuppressWarnings("WeakerAccess")
    public interface OnAudioStartListener {
        /**
         * 音频开启返回
         *
         * @param resultCode 0 代表成功, 错误代表对应错误码
         */
        void onAudioStartResult(int resultCode);
    }

    /**
     * 屏幕共享启动监听
     */
    @SuppressWarnings("WeakerAccess")
    public interface OnScreenStartListener {
        /**
         * 屏幕共享回调
         *
         * @param resultCode 0代表成功，其他代表错误码
         */
        void onScreenShareResult(int resultCode);
    }
}
