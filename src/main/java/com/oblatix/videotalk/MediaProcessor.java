package com.oblatix.videotalk;

import android.media.MediaCodec;
import android.os.Handler;

import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.controller.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.screenrecoder.ScreenRecorder;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Takes a recorder's encoded frames: pushes them into the talk on the handler's thread, at most
 * maxCacheSize waiting (newer frames are dropped while it is full), and writes the video to a
 * local file while one is recorded.
 */
public class MediaProcessor implements OnVideoEncodeListener, OnAudioEncodeListener {
    private final int maxCacheSize;
    private final Handler handler;
    private final AtomicInteger waiting = new AtomicInteger();
    private long talkHandle;
    private volatile boolean canPushData;
    private boolean calcAudioLevel;
    private FileOutputStream localRecord;

    public MediaProcessor(int maxCacheSize, Handler handler) {
        this.maxCacheSize = maxCacheSize;
        this.handler = handler;
    }

    public void setTalkHandle(long talkHandle) {
        this.talkHandle = talkHandle;
    }

    public void setCanPushData(boolean canPushData) {
        this.canPushData = canPushData;
    }

    public void setCalcAudioLevel(boolean calcAudioLevel) {
        this.calcAudioLevel = calcAudioLevel;
    }

    public void onStartBefore() {
        waiting.set(0);
    }

    public void onStartOver() {
    }

    public void onStop() {
        stopLocalVideoRecord();
    }

    public boolean startLocalVideoRecord(EZVideoRecorder recorder, String path) {
        if (!openLocalRecord(path)) return false;
        recorder.requestSyncFrame();
        return true;
    }

    public boolean startLocalVideoRecord(ScreenRecorder recorder, String path) {
        if (recorder == null || !openLocalRecord(path)) return false;
        recorder.requestSyncFrame();
        return true;
    }

    private synchronized boolean openLocalRecord(String path) {
        stopLocalVideoRecord();
        try {
            localRecord = new FileOutputStream(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void stopLocalVideoRecord() {
        if (localRecord == null) return;
        try {
            localRecord.close();
        } catch (IOException ignored) {
        }
        localRecord = null;
    }

    @Override
    public void onVideoEncode(ByteBuffer data, MediaCodec.BufferInfo info) {
        byte[] frame = copy(data, info);
        synchronized (this) {
            try {
                if (localRecord != null) localRecord.write(frame);
            } catch (IOException e) {
                stopLocalVideoRecord();
            }
        }
        push(0, frame);
    }

    @Override
    public void onAudioEncode(ByteBuffer data, MediaCodec.BufferInfo info) {
        push(1, copy(data, info));
    }

    private static byte[] copy(ByteBuffer data, MediaCodec.BufferInfo info) {
        byte[] frame = new byte[info.size];
        data.position(info.offset);
        data.get(frame);
        return frame;
    }

    private void push(final int type, final byte[] frame) {
        if (!canPushData || waiting.get() >= maxCacheSize) return;
        waiting.incrementAndGet();
        handler.post(new Runnable() {
            @Override
            public void run() {
                waiting.decrementAndGet();
                JNAApi.sJNAApi.ez_talk_inputData(talkHandle, type, frame, frame.length);
            }
        });
    }
}
