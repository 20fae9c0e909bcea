/*
 * Captures the device screen through MediaProjection and hands the encoded output to a
 * MediaProcessor bound to a native talk handle. The call order is requestPermission, which stores
 * display metrics and the projection manager and launches the system consent screen. Then comes
 * createMediaProjection with the returned Intent, which builds the ScreenRecorder and a
 * configuration sized to fit 720 by 1280, then start and stop. mVideoConfiguration is shared
 * state: setVideoConfiguration keeps its current size and replaces only bitrate, frame interval,
 * mime and frame rate.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.screenrecoder.ScreenRecorder;

/**
 * @hide
 */
public class EZScreenRecorder {
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private MediaProjectionManager mMediaProjectionManager;
    private ScreenRecorder mScreenRecorder;
    private VideoConfiguration mVideoConfiguration;
    private Context mContext;
    private MediaProcessor mediaProcessor;
    private long nativeHandle;
    private String mShareScreenName;


    /**
     * The MediaProcessor gets the native handle and the caller's Handler, and start() installs it
     * as the recorder's codec listener.
     */
    public EZScreenRecorder(long handle, Handler handler) {
        mediaProcessor = new MediaProcessor(7, handler);
        mediaProcessor.setTalkHandle(handle);
        this.nativeHandle = handle;
    }

    /**
     * Scales the size down uniformly so it fits within 720 wide and 1280 high; smaller screens
     * keep ratio 1. Example: 1080x2340 gives ratio max(1.5, 1.828125) = 1.828125, so the result is
     * 590x1280 after truncation.
     */
    private void createDefaultConfiguration(int width, int height) {
        int max = 720;
        int min = 1280;
        float ratio = 1;
        if (width > max || height > min) {
            ratio = Math.max(1.0f * width / max, 1.0f * height / min);
        }
        // The default rates are built only once. Later calls reuse them and change only the size.
        if(mVideoConfiguration == null){
            VideoConfiguration.Builder builder = new VideoConfiguration.Builder();
            mVideoConfiguration = builder.setFps(10).setIfi(4).setBps(1024 * 1024, 1024 * 1024 * 2).build();
        }
        mVideoConfiguration.width = (int) (width / ratio);
        mVideoConfiguration.height = (int) (height / ratio);
    }

    public void createMediaProjection(Intent data) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Stops any running recorder before it is replaced. requestPermission must have run
            // first, because the manager and the metrics come from there.
            stop();
            // RESULT_OK is passed whatever the activity result was, so data must be the consent
            // Intent.
            MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(android.app.Activity.RESULT_OK, data);
            mScreenRecorder = new ScreenRecorder(mediaProjection, displayMetrics);
            createDefaultConfiguration(displayMetrics.widthPixels, displayMetrics.heightPixels);
            mScreenRecorder.setVideoConfiguration(mVideoConfiguration);
        }

    }

    public String getShareName() {
        return mShareScreenName;
    }

    public boolean requestPermission(Activity activity, int requestCode, String shareScreenName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContext = activity.getApplicationContext();
            mShareScreenName = shareScreenName;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            mMediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent permissionIntent = mMediaProjectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(permissionIntent, requestCode);
            return true;
        } else {
            // Below Lollipop no projection is available, so an error code is recorded and false is
            // returned.
            EZMediaRecorder.collectCaptureAndEncodeError(20303);
            return false;
        }
    }

    public void requestSyncFrame() {
        if (null != mScreenRecorder) {
            mScreenRecorder.requestSyncFrame();
        }
    }

    public void setCanPushData(boolean canPushData) {
        mediaProcessor.setCanPushData(canPushData);
    }

    public void setPortrait(boolean portrait) {
        if(null != mScreenRecorder) {
            // Pushing is paused around the orientation change and switched back on afterwards,
            // even if it was off before.
            mediaProcessor.setCanPushData(false);
            mScreenRecorder.setPortrait(portrait);
            mediaProcessor.setCanPushData(true);
        }
    }

    public boolean setScreenBps(int bps){
        if (null == mScreenRecorder) {
            return false;
        }
        return mScreenRecorder.setVideoBps(bps);
    }

    public VideoConfiguration setVideoConfiguration(VideoConfiguration configuration) {
        VideoConfiguration.Builder builder = new VideoConfiguration.Builder()
                .setBps(configuration.bps, configuration.maxBps)
                .setIfi(configuration.ifi);
        // Keeps the size from the current configuration, so createMediaProjection or an earlier
        // call must already have set mVideoConfiguration.
        mVideoConfiguration = builder.setSize(mVideoConfiguration.width, mVideoConfiguration.height)
                .setMime(configuration.mime)
                .setFps(configuration.fps)
                .build();

        if (mScreenRecorder != null) {
            mScreenRecorder.setVideoConfiguration(mVideoConfiguration);
        }
        return mVideoConfiguration;
    }

    public int start() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Returns 0 only when a recorder exists and is not running. Otherwise, and on any
            // version below Lollipop, it returns -1.
            if (null != mScreenRecorder  && !mScreenRecorder.isStarted()) {
                // The processor is installed as the codec listener and is told before and after
                // the recorder starts.
                mScreenRecorder.setOnCodecListener(mediaProcessor);
                mediaProcessor.onStartBefore();
                mScreenRecorder.start();
                mediaProcessor.onStartOver();
                return 0;
            }
        }
        return -1;
    }

    public boolean startLocalVideoRecord(String localVideoRecordPath) {
        return mediaProcessor.startLocalVideoRecord(mScreenRecorder, localVideoRecordPath);
    }

    public void stop() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Only a started recorder is stopped, and the processor is notified after it.
            if (null != mScreenRecorder && mScreenRecorder.isStarted()) {
                mScreenRecorder.stop();
                mediaProcessor.onStop();
            }
        }
    }

    public void stopLocalVideoRecord() {
        mediaProcessor.stopLocalVideoRecord();
    }
}
