/*
 * Shows one camera's live video inside AvExtActivity and acts as the CameraDelegate for that
 * activity's mMyCameras object. onCreate takes the activity and theme manager, and onCreateView
 * inflates the frame view and picks a background for the current orientation. onStart hands the
 * monitor surface and this delegate to the camera. onResume starts the live stream and, on some
 * network types, starts it again after two seconds; onStop cancels that delayed start and stops
 * the stream. Delegate callbacks post their view changes through runOnUiThread and recheck
 * mCameraView, which onDestroy sets to null.
 */
package com.calmelin.remotecontrol;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmelin.remotecontrol.theme.ThemeManager;
import com.calmelin.remotecontrol.videoclient.CameraDelegate;
import com.calmelin.remotecontrol.videoclient.CameraFrameView;

import app.net.packet.NetworkUtils;
import app.util.CommonUtils;
import app.util.FileLogger;

public class CameraFragment extends Fragment implements CameraDelegate, View.OnClickListener {
    /**
     * Gates most log calls, but some Log.d and FileLogger calls below run regardless of it.
     */
    private final boolean DEBUG = true;
    private final String TAG = "CameraFragment";
    /**
     * Set to 2 in onCreate and passed to initWithType in onCreateView, so its value must be in
     * place before the view is created.
     */
    public byte cam_type;
    public CameraFrameView mCameraView;
    private AvExtActivity mAvExtActivity;
    private ThemeManager mThemeManager;
    /**
     * Set true in onStart and read by onResume to start the stream and by onStop to stop it;
     * nothing shown sets it back to false.
     */
    public boolean isMinScreen;
    /**
     * Created only in onResume on network types 1 or 3; onStop removes whatever it still has
     * pending.
     */
    private Handler mDelayHandler;

    @Override
    public void onClick(View v) {
    }

    /**
     * imageType is not read; a null drawable leaves the current background unchanged and only
     * logs.
     */
    public void setBackground(Drawable bg, int imageType) {
        if (mCameraView == null) return;
        if (bg != null)
            mCameraView.setBackground(bg);
        else
        {
            if (DEBUG) Log.d(TAG, "av  setBackground_______________________");
        }
    }


    public void bindViewToPage(int page, int type, int natoype) {
        if (mCameraView == null) return;
        if (DEBUG) Log.d(TAG, "av  sbindViewToPage_______________________");
    }


    /**
     * The rotation value is not used; postInvalidate only schedules a redraw and can be called
     * from any thread.
     */
    public void UpdateRotateOrientation(int rotatedOrientation) {
        if (mCameraView != null) mCameraView.postInvalidate();
    }

    /**
     * Sizes and places mMonitor inside mBlackBackground so the video keeps the frame's aspect
     * ratio, filling one axis and centering along the other.
     */
    public void HandleFrameInfo(final int frameWidth, final int frameHeight) {

        Log.d(TAG, "av " + " HandleFrameInfo:" + "_0");

        mAvExtActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Checked inside the runnable, because onDestroy can null mCameraView between
                // posting and running.
                if (mCameraView != null && mCameraView.mBlackBackground != null && mCameraView.mMonitor != null) {

                    int mBlack_wid = mCameraView.mBlackBackground.getMeasuredWidth();
                    int mBlack_hei = mCameraView.mBlackBackground.getMeasuredHeight();
                    int mBlack_left = mCameraView.mBlackBackground.getLeft();
                    int mBlack_top = mCameraView.mBlackBackground.getTop();

                    // Fit the monitor inside the black background, keeping the frame's aspect ratio and centering it
                    if ((mBlack_wid * 1.0) / frameWidth > (mBlack_hei * 1.0) / frameHeight) {
                        // Height-bound case: for a 1000x600 background and a 640x480 frame,
                        // 1000/640 = 1.5625 beats 600/480 = 1.25, so the monitor is 600/480*640 =
                        // 800 wide and 600 high, shifted right by (1000-800)/2 = 100.
                        mCameraView.mMonitorWid = (int) (mBlack_hei * 1.0 / frameHeight * frameWidth);
                        mCameraView.mMonitorHei = mBlack_hei;
                        int monitorLeft = mBlack_left + (int) ((mBlack_wid - mCameraView.mMonitorWid) / 2.0);
                        mCameraView.mMonitor.layout(
                                monitorLeft,
                                mBlack_top,
                                monitorLeft + mCameraView.mMonitorWid,
                                mBlack_top + mBlack_hei);
                    } else {
                        // Width-bound case: for an 800x600 background and a 1920x1080 frame,
                        // 800/1920 ≈ 0.417 is below 600/1080 ≈ 0.556, so the height is
                        // 800/1920*1080 = 450 and the top moves down by (600-450)/2 = 75.
                        mCameraView.mMonitorHei = (int) (mBlack_wid * 1.0 / frameWidth * frameHeight);
                        mCameraView.mMonitorWid = mBlack_wid;
                        int monitorTop = mBlack_top + (int) ((mBlack_hei - mCameraView.mMonitorHei) / 2.0);
                        mCameraView.mMonitor.layout(
                                mBlack_left,
                                monitorTop,
                                mBlack_left + mBlack_wid,
                                monitorTop + mCameraView.mMonitorHei);
                    }


                    // layout sets the bounds at once, so these getters already report the size
                    // just computed.
                    Log.d(TAG, "av " + " HandleFrameInfo:" + "("
                            + mCameraView.mMonitor.getLeft() + ","
                            + mCameraView.mMonitor.getTop() + ","
                            + mCameraView.mMonitor.getWidth() + ","
                            + mCameraView.mMonitor.getHeight() + ")");

                }
            }


        });

    }


    @Override
    public void UpdateVideState(String uid, boolean ifCanStreaming, boolean ifRecording, final String strState) {
        if (mCameraView == null) return;
        // Updates for any other uid are ignored; cameraUid must be non-null for this equals call.
        if (mAvExtActivity.mMyCameras.cameraUid.equals(uid)) {
            mAvExtActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mCameraView != null) {
                        mCameraView.setStateHint(strState);
                    }
                }
            });

            // Folds the two flags into one state: 0 when streaming is not possible, 1 when
            // streaming, 2 when streaming and recording. It is posted after the hint runnable, so
            // the hint is applied first.
            final byte state = ifCanStreaming ? (ifRecording ? (byte) 2 : (byte) 1) : (byte) 0;
            mAvExtActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "av " + "setViewState_UpdateVideState_run: " + state);
                    if (mCameraView != null) {
                        mCameraView.setViewState(state);
                    }
                }
            });
        }

    }

    public void HandleSwitchCam(String uid, boolean ifStreaming, boolean ifRecording, String strState) {
    }

    @Override
    public void HandleCamFailed(byte code) {
        // Only code 1 is handled, by swapping the speak button image to the themed
        // camera_call_on.png; every other code is ignored.
        switch (code) {
            case 1:
                mAvExtActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mCameraView != null) {
                            mCameraView.mImgBtnSpeak.setBackgroundDrawable(mThemeManager.getDrawable(true, "camera_call_on.png"));
                        }
                    }
                });
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "av " + "onCreate");
        // The cast requires the host to be an AvExtActivity; any other host throws
        // ClassCastException here.
        mAvExtActivity = (AvExtActivity) getActivity();
        mThemeManager = ThemeManager.getInstance(mAvExtActivity);
        cam_type = 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (DEBUG) Log.d(TAG, "av " + "onCreateView");
        View mParentViewGroup = inflater.inflate(R.layout.camera_fragment, container, false);
        mCameraView = (CameraFrameView) mParentViewGroup.findViewById(R.id.camera_frame);

        // The focus frame is shown only when CommonUtils reports a television device.
        mCameraView.isDisplayFocusFrame = CommonUtils.isTelevision(getActivity());

        mCameraView.setOnClickListener(this);

        // Portrait uses background1.png and landscape uses background1_h.png, both taken from the
        // theme.
        if (mAvExtActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCameraView.setBackground(mThemeManager.getDrawable(true, "background1.png"));
        } else {
            mCameraView.setBackground(mThemeManager.getDrawable(true, "background1_h.png"));
        }

        mCameraView.initWithType(cam_type);
        return mParentViewGroup;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DEBUG) Log.d(TAG, "av " + "onStart");
        isMinScreen = true;
        if (mAvExtActivity.mMyCameras != null) {
            // Gives the camera the monitor view to draw into and registers this fragment to
            // receive its callbacks. When mMyCameras is null, neither happens, and onResume and
            // onStop also return early.
            mAvExtActivity.mMyCameras.setSurfaceView2(mCameraView.mMonitor);
            mAvExtActivity.mMyCameras.setCameraDelegate(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) Log.d(TAG, "av " + "onResume_1");

        if (mAvExtActivity.mMyCameras == null) return;

        if (isMinScreen) {

            if (DEBUG) Log.d(TAG, "av " + "onResume_2");

            // Hides the video view and shows the camera's current hint before the first stream
            // start.
            mCameraView.setViewState(CameraFrameView.VIDEOVIEW_VIEW_GONE);
            mCameraView.setStateHint(mAvExtActivity.mMyCameras.getCamHint());

            mAvExtActivity.mMyCameras.startLiveStream();


            // The delayed second start happens only when NetworkUtils reports type 1 or 3.
            int type = NetworkUtils.getNetworkType(getActivity());
            if (type == 1 || type == 3) {
                if (DEBUG) Log.d(TAG, "av " + "onResume_3");

                // The Handler is built on the main thread during onResume, so the delayed runnable
                // also runs there.
                mDelayHandler = new Handler();
                mDelayHandler.postDelayed(new Runnable() {
                    public void run() {

                        if (DEBUG)
                            Log.d(TAG, "av " + "onResume_4");

                        if (mCameraView != null) {

                            if (DEBUG) Log.d(TAG, "av " + "onResume_5");

                            // After 2000 ms the state becomes 2 when the online status is 0 and 0
                            // otherwise, then the hint is refreshed and startLiveStream is called
                            // a second time.
                            byte state = 0;
                            if (mAvExtActivity.mMyCameras.getOnlineStatus() == 0)
                                state = 2;
                            Log.d(TAG, "av " + "setViewState_onDelay: " + state);
                            mCameraView.setViewState(state);
                            mCameraView.setStateHint(mAvExtActivity.mMyCameras.getCamHint());
                            FileLogger.logDebug(TAG, "av " + "StartVideoLiveStream _5");

                            mAvExtActivity.mMyCameras.startLiveStream();
                        }
                    }
                }, 2000);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG) Log.d(TAG, "onStop");
        // Passing null removes every pending callback, so a delayed start cannot fire after the
        // fragment has stopped.
        if (mDelayHandler != null) mDelayHandler.removeCallbacksAndMessages(null);

        if (mAvExtActivity.mMyCameras == null) return;
        if (isMinScreen) {

            // Here an online status of 0 gives state 1, unlike the 2 set by the delayed start in
            // onResume.
            byte state = 0;
            if (mAvExtActivity.mMyCameras.getOnlineStatus() == 0)
                state = 1;
            Log.d(TAG, "av " + "setViewState_onStop_1: " + state);
            mCameraView.setViewState(state);

            // The stream is stopped only when isVideoOn2 reports the video as on.
            if (mAvExtActivity.mMyCameras.isVideoOn2()) {
                mAvExtActivity.mMyCameras.stopLiveStream();
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) Log.d(TAG, "onDestroy");
        // Runnables still queued from the delegate callbacks see this null and skip their view
        // updates.
        mCameraView = null;
    }

}
