/*
 * Camera capture recorder whose encoded frames go to a MediaProcessor. setHandler builds the
 * processor. start registers it as codec listener and brackets the parent start with its before
 * and over hooks. stop detaches it, stops capture, then notifies it. setHandler must run before
 * start, stop, setCanPushData or the local-record methods, since each dereferences the processor.
 */
package com.oblatix.videotalk;

import android.os.Handler;

import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.controller.video.CameraVideoController;
import com.oblatix.mediarecoder.video.MyRenderer;

/**
 * 摄像头采集类
 */
public class EZCameraRecorder extends EZVideoRecorder {

    // 视频数据处理
    private MediaProcessor mediaProcessor;

    /**
     * 创建视频数据的来源
     */
    public EZCameraRecorder(MyRenderer renderer){
        // Passes false as the front flag.
        super(new CameraVideoController(renderer, false));
    }

    public EZCameraRecorder(MyRenderer renderer, boolean front){
        super(new CameraVideoController(renderer, front));
    }

    /**
     * 设置是否要进行发送数据
     */
    public void setCanPushData(boolean canPushData) {
        mediaProcessor.setCanPushData(canPushData);
    }

    /**
     * 设置回调
     */
    public void setHandler(long mEZTalkHadnle, Handler handler, int maxCacheSize) {
        mediaProcessor = new MediaProcessor(maxCacheSize, (handler));
        mediaProcessor.setTalkHandle(mEZTalkHadnle);
    }

    /**
     * 开始执行的时候
     */
    @Override
    public synchronized void start() {
        // 设置回调
        setOnCodecListener(mediaProcessor);
        mediaProcessor.onStartBefore();
        super.start();
        mediaProcessor.onStartOver();
    }

    /**
     * 开始本地视频录制
     */
    public boolean startLocalVideoRecord(String path) {
        return mediaProcessor.startLocalVideoRecord(this, path);
    }

    /**
     * 停止时候
     */
    @Override
    public synchronized void stop() {
        // The listener is detached before the parent stop, and onStop is called only after that
        // stop returns.
        setOnCodecListener(null);
        super.stop();
        mediaProcessor.onStop();
    }

    /**
     * 停止本地录制
     */
    public void stopLocalVideoRecord() {
        mediaProcessor.stopLocalVideoRecord();
    }
}
