/*
 * Shows one camera's live video in landscape full screen, and turns taps, short swipes and toolbar
 * presses into calls on the camera manager that it borrows from the main activity through
 * AppState. A tap on the video shows or hides the toolbar. A quick swipe sends a pan/tilt command
 * and plays a key sound. The toolbar listener checks permissions before the speaker, recording and
 * snapshot actions. While recording it disables the other buttons, and it opens list dialogs whose
 * chosen index goes to the stream, video or resolution setters. The isFullScreen flag ties the
 * lifecycle together: while it is true, onResume starts the stream after one second and onStop
 * stops it, and both exit paths clear it before they stop the stream themselves.
 */
package com.calmelin.remotecontrol.videoclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.PermissionHelper;
import app.util.SoundVibrator;

import com.calmelin.remotecontrol.AppState;
import com.calmelin.remotecontrol.JPLApplication;
import com.calmelin.remotecontrol.R;
import com.tutk.IOTC.Monitor;

import java.io.IOException;

public class FullScreenLiveActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private final String TAG = "FullScreenLiveActivity";
    private final boolean DEBUG = true;

    /**
     * Upper bound, in milliseconds between finger down and finger up, for a move on the video to
     * count as a swipe. Longer presses send no pan/tilt command.
     */
    private final int CLICK_TIME = 500;

    /**
     * Bit 0 is toggled by the up-down mirror button and bit 1 by the left-right one, and the whole
     * byte is sent on each press so both flips are kept. For example, 0 becomes 1 after mirror, 3
     * after left-right, then 3 & 0xFE = 2 after mirror again.
     */
    private byte mCamFlip = 0x00;

    /**
     * Touch-down position on the monitor. It is read on the matching ACTION_UP and reset to 0
     * after every monitor release.
     */
    private int mPreX, mPreY;

    private ImageButton btn_speaker;

    private ImageButton button_toolbar_speaker;
    private ImageButton button_toolbar_recording;
    private ImageButton button_toolbar_snapshot;
    private ImageButton button_toolbar_mirror_ud;
    private ImageButton button_toolbar_mirror_rl;
    private ImageButton button_toolbar_tour_ud;
    private ImageButton button_toolbar_tour_rl;
    private ImageButton button_toolbar_preset_set;
    private ImageButton button_toolbar_preset_run;
    private ImageButton button_toolbar_QVGA;

    /**
     * Tracks whether toolbar_layout is visible. It starts true, and onClick flips it together with
     * the layout's visibility.
     */
    private boolean isShowToolBar = true;
    private HorizontalScrollView toolbarScrollView;
    private RelativeLayout toolbar_layout;
    private RelativeLayout linSpeaker;

    /**
     * Set true in onCreate and cleared only just before leaving through the back key or the type-2
     * preset-run button. onStop and the delayed start in onResume both test it, so the stream is
     * not stopped twice or restarted after exit.
     */
    private boolean isFullScreen;
    /**
     * Taken from the main activity, so talk, audio, recording and stream state are shared with
     * that activity rather than owned here.
     */
    private CameraManager mMyCameras;
    private AppState mJPLGlobal;
    private Monitor mMonitor;
    /**
     * Created on the looper of the thread running onCreate. It carries only the three-minute
     * recording stop, and onDestroy clears it.
     */
    private Handler handler;

    /**
     * Plays an asset sound at the system stream's current-to-max volume ratio, for example 5 of 7
     * gives about 0.71 on both channels. Each call releases the previous pool and builds a new
     * one, so only the latest sound plays. An IOException while opening the asset is printed and
     * nothing plays.
     */
    public void PlaySound(String sFile) {
        try {
            AudioManager audioMg = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);
            float streamVolumCurrent = audioMg.getStreamVolume(AudioManager.STREAM_SYSTEM);
            float streamVolumMax = audioMg.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            final float volume = streamVolumCurrent / streamVolumMax;


            AssetManager assetManager = getResources().getAssets();
            AssetFileDescriptor audioDescriptor = assetManager.openFd(sFile);
            if (mSoundPool != null) {
                mSoundPool.release();
            }
            mSoundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
            final int soundId = mSoundPool.load(audioDescriptor, 1);
            audioDescriptor.close();

            // Playback waits for the load callback because SoundPool loads samples asynchronously.
            // Priority 0, loop 0 plays the sound once, at rate 1.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					mSoundPool.play(soundId, volume, volume, 0, 0, 1);
				}
			});

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Delegates to the shared SoundVibrator instance instead of building a pool here. Toolbar
     * presses use this, while swipe feedback uses PlaySound.
     */
    public void PlaySoundOnce(String sFile) {
		SoundVibrator.getInstance(this).playSoundPool(sFile);
    }

    /**
     * Holds the pool from the most recent PlaySound call. onDestroy releases it and sets it to
     * null.
     */
    SoundPool mSoundPool;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "av onCreate _1");
        isFullScreen = true;

        // AppState's mainActivity must already be set, since its camera manager is dereferenced
        // immediately.
        this.mJPLGlobal = AppState.getInstance();
        this.mMyCameras = this.mJPLGlobal.mainActivity.mMyCameras;
        this.handler = new Handler(Looper.myLooper());

        ScreenUtils.setFullScreen(this,false);
        ScreenUtils.setStatusBarColor(this,R.color.translucent);
        // Orientation is locked to landscape, which is what the SuppressLint annotation above
        // refers to.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_cam_live);

        mMonitor = (Monitor) findViewById(R.id.monitor);
        mMonitor.setOnClickListener(this);
        mMonitor.setOnTouchListener(this);
        // Registers the monitor view with the camera manager through setSurfaceView2, so this
        // activity's view is the one handed over for the video.
        mMyCameras.setSurfaceView2(mMonitor);

        toolbarScrollView = (HorizontalScrollView) findViewById(R.id.ScrollView_toolbar);
        toolbarScrollView.setHorizontalFadingEdgeEnabled(false);
        toolbar_layout = (RelativeLayout) findViewById(R.id.toolbar_layout);

        button_toolbar_speaker = (ImageButton) findViewById(R.id.button_speaker);
        button_toolbar_speaker.setOnClickListener(ToolBarClick);

        button_toolbar_recording = (ImageButton) findViewById(R.id.button_recording);
        button_toolbar_recording.setOnClickListener(ToolBarClick);
        button_toolbar_snapshot = (ImageButton) findViewById(R.id.button_snapshot);
        button_toolbar_snapshot.setOnClickListener(ToolBarClick);
        button_toolbar_mirror_ud = (ImageButton) findViewById(R.id.button_mirror);
        button_toolbar_mirror_ud.setOnClickListener(ToolBarClick);
        button_toolbar_mirror_rl = (ImageButton) findViewById(R.id.button_mirror_rl);
        button_toolbar_mirror_rl.setOnClickListener(ToolBarClick);
        button_toolbar_tour_ud = (ImageButton) findViewById(R.id.button_ud_tour);
        button_toolbar_tour_ud.setOnClickListener(ToolBarClick);
        // The two tour buttons and preset-set are hidden from the start, but keep the shared click
        // listener, so showing them again is enough to make them work.
        button_toolbar_tour_ud.setVisibility(View.GONE);
        button_toolbar_tour_rl = (ImageButton) findViewById(R.id.button_rl_tour);
        button_toolbar_tour_rl.setOnClickListener(ToolBarClick);
        button_toolbar_tour_rl.setVisibility(View.GONE);
        button_toolbar_preset_set = (ImageButton) findViewById(R.id.button_preset_set);
        button_toolbar_preset_set.setOnClickListener(ToolBarClick);
        button_toolbar_preset_run = (ImageButton) findViewById(R.id.button_preset_run);
        button_toolbar_preset_run.setOnClickListener(ToolBarClick);
        button_toolbar_preset_set.setVisibility(View.GONE);

        /*
         * This button opens the video quality selection list.
         */
        button_toolbar_QVGA = (ImageButton) findViewById(R.id.button_QVGA);
        button_toolbar_QVGA.setOnClickListener(ToolBarClick);

        // The push-to-talk panel stays hidden until the speaker toolbar button turns audio on.
        linSpeaker = (RelativeLayout) findViewById(R.id.speaker_layout);
        linSpeaker.setVisibility(View.GONE);

        btn_speaker = (ImageButton) findViewById(R.id.btn_speaker);
        // A touch listener, not a click listener, is used so that press and release can map to
        // startTalk and stopTalk.
        btn_speaker.setOnTouchListener(this);
    }

    /**
     * Tap on the monitor. A recognized swipe consumes the release in onTouch, so only plain taps
     * reach this method and toggle the toolbar.
     */
    @Override
    public void onClick(View v) {
        if (isShowToolBar) {
            isShowToolBar = false;
            if (toolbar_layout != null) {
                toolbar_layout.setVisibility(View.GONE);
            }
        } else {
            isShowToolBar = true;
            if (toolbar_layout != null) {
                toolbar_layout.setVisibility(View.VISIBLE);
            }
        }
        // Every tap, whether it shows or hides the toolbar, also calls startLiveStream unless the
        // manager reports playback.
        if (mMyCameras.isPlayingBack() == false) {
            FileLogger.logDebug(TAG, "av StartVideoLiveStream _3");
            mMyCameras.startLiveStream();
        }
    }

    /**
     * Shared by the monitor and the talk button, told apart by view id. It returns true only for a
     * recognized swipe on the monitor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean eat = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (v.getId() == R.id.btn_speaker) {
                    mMyCameras.startTalk();
                } else {
                    mPreX = (int) event.getX();
                    mPreY = (int) event.getY();
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (v.getId() == R.id.btn_speaker) {
                    mMyCameras.stopTalk();
                } else {
                    // Elapsed press time, for example down at 1000 ms and up at 1350 ms gives 350,
                    // which is under 500, so the offsets are examined.
                    int click_time = (int) (event.getEventTime() - event.getDownTime());
                    if (click_time < CLICK_TIME) {
                        int offX = (int) (event.getX() - mPreX);
                        int offY = (int) (event.getY() - mPreY);
                        // A short swipe moves the camera in the swipe direction
                        if (Math.abs(offX) > Math.abs(offY) * 2) {
                            if (offX < 0) {
                                mMyCameras.sendPtzCmd(2);
                            } else {
                                mMyCameras.sendPtzCmd(1);
                            }
                            PlaySound("key.wav");
                            // Returning true consumes ACTION_UP, so the view's click handling does
                            // not run and the toolbar keeps its state.
                            eat = true;
                        } else if (Math.abs(offX) * 2 < Math.abs(offY)) {
                            // Screen y grows downward, so an upward swipe gives a negative offY
                            // and sends 3, and a downward swipe sends 4.
                            if (offY < 0) {
                                mMyCameras.sendPtzCmd(3);
                            } else {
                                mMyCameras.sendPtzCmd(4);
                            }
                            PlaySound("key.wav");
                            eat = true;
                        }
                    }
                    // Cleared after every monitor release, including long presses and diagonal
                    // moves, so the next gesture relies on a fresh ACTION_DOWN.
                    mPreX = 0;
                    mPreY = 0;
                }
            }
            break;
        }

        return eat;
    }

    /**
     * Handles every toolbar button. The switch sound plays first, even for cases that then return
     * or break early.
     */
    private View.OnClickListener ToolBarClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PlaySoundOnce("switch_2.wav");

            switch (v.getId()) {
                /*
                 * Speaker button
                 */
                case R.id.button_speaker:
                    // During playback the speaker button does nothing beyond the click sound.
                    if (mMyCameras.isPlayingBack()) {
                        break;
                    } else {
                        //The microphone permission should be checked
                        PermissionHelper mPermissionHelper = new PermissionHelper(mJPLGlobal.mainActivity);
                        // While the permission is still needed, a hint toast is shown on
                        // AppState's avExtActivity and the press ends there.
                        if (mPermissionHelper.needsPermission((byte) 3,
                                false)) {
                            mJPLGlobal = AppState.getInstance();
                            Toast.makeText(mJPLGlobal.avExtActivity,
                                    getResources().getString(R.string.audio_permissin_hint),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }

                        // If audio is on, the branch turns talk off, restores the off icon, hides
                        // the panel and re-enables recording. Otherwise it disables recording so
                        // talk and recording never run together. Both branches call stopRecording
                        // first.
                        if (mMyCameras.isAudioOn2()) {
                            button_toolbar_recording.setEnabled(true);
                            button_toolbar_speaker.setBackgroundResource(R.drawable.btn_speaker_off_switch);
                            linSpeaker.setVisibility(View.GONE);

                            mMyCameras.stopRecording();
                            // set the audio speaker to off
                            mMyCameras.enableVoiceTalk(false);
                        } else {
                            button_toolbar_recording.setEnabled(false);

                            mMyCameras.stopRecording();
                            // set the audio speaker to on
                            mMyCameras.enableVoiceTalk(true);
                            button_toolbar_speaker.setBackgroundResource(R.drawable.btn_speaker_on_switch);
                            linSpeaker.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                /*
                 * RECORD button
                 */
                case R.id.button_recording:
                    //The storage permission should be checked
                    PermissionHelper mPermissionHelper = new PermissionHelper(mJPLGlobal.mainActivity);
                    if (mPermissionHelper.needsPermission((byte) 0,
                            false)) {
                        mJPLGlobal = AppState.getInstance();
                        Toast.makeText(mJPLGlobal.avExtActivity,
                                getResources().getString(R.string.storage_permissin_hint),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // When a recording is running, this press stops it and re-enables every button
                    // that setStartRecord disabled.
                    if (mMyCameras.isRecordOn2()) {
                        //The record button should be enabled after recording finished
                        button_toolbar_speaker.setEnabled(true);
                        button_toolbar_snapshot.setEnabled(true);
                        button_toolbar_mirror_ud.setEnabled(true);
                        button_toolbar_mirror_rl.setEnabled(true);
                        button_toolbar_tour_rl.setEnabled(true);
                        button_toolbar_tour_ud.setEnabled(true);
                        button_toolbar_preset_run.setEnabled(true);
                        button_toolbar_preset_set.setEnabled(true);
                        button_toolbar_QVGA.setEnabled(true);

                        button_toolbar_recording.setBackgroundResource(R.drawable.btn_recording_switch_start);

                        mMyCameras.stopRecording();
                    } else {
                        // The speaker is disabled before the storage checks and stays disabled
                        // even when no recording starts.
                        button_toolbar_speaker.setEnabled(false);

                        // Storage problems only raise toasts, and the flow continues either way.
                        // With 300 MB free the size warning shows, with 301 MB it does not.
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(FullScreenLiveActivity.this, R.string.SD_unavailable, Toast.LENGTH_SHORT).show();
                        } else if (CommonUtils.getSdAvailableMb() <= 300) {
                            Toast.makeText(FullScreenLiveActivity.this, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
                        }

                        // A recording is started, through setStartRecord, only when cameraType is
                        // 2.
                        switch (CameraManager.cameraType) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                setStartRecord();
                                break;
                            default:
                                break;
                        }

                        // stop the recording automatically after three minutes
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checks the recording state at run time, so a manual stop
                                // before the timeout makes this a no-op. Besides restoring the
                                // buttons, it also stops audio and talk.
                                if (mMyCameras.isRecordOn2()) {
                                    button_toolbar_speaker.setEnabled(true);
                                    button_toolbar_snapshot.setEnabled(true);
                                    button_toolbar_mirror_ud.setEnabled(true);
                                    button_toolbar_mirror_rl.setEnabled(true);
                                    button_toolbar_tour_ud.setEnabled(true);
                                    button_toolbar_tour_rl.setEnabled(true);
                                    button_toolbar_preset_run.setEnabled(true);
                                    button_toolbar_preset_set.setEnabled(true);
                                    button_toolbar_QVGA.setEnabled(true);

                                    button_toolbar_recording.setBackgroundResource(R.drawable.btn_recording_switch_start);

                                    mMyCameras.stopAudio();
                                    mMyCameras.stopTalk();
                                    mMyCameras.stopRecording();
                                }
                            }
                        }, 3 * 60 * 1000);
                    }
                    break;

                /*
                 * CAPTURE button
                 */
                case R.id.button_snapshot:
                    //The storage permission should be checked
                    PermissionHelper mPermissionHelperSnapshot = new PermissionHelper(mJPLGlobal.mainActivity);
                    if (mPermissionHelperSnapshot.needsPermission((byte) 0,
                            false)) {
                        mJPLGlobal = AppState.getInstance();
                        Toast.makeText(mJPLGlobal.avExtActivity,
                                getResources().getString(R.string.storage_permissin_hint),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // A snapshot is refused with a toast while a recording is running.
                    if (mMyCameras.isRecordOn2()) {
                        Toast.makeText(FullScreenLiveActivity.this,
                                getText(R.string.capture_failed_in_recording).toString(), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Puts the speaker UI back to its off look and re-enables recording before the
                    // capture.
                    button_toolbar_recording.setEnabled(true);
                    button_toolbar_speaker.setBackgroundResource(R.drawable.btn_speaker_off_switch);
                    linSpeaker.setVisibility(View.GONE);

                    if (mMyCameras.isRecordOn2()) {
                        mMyCameras.stopRecording();
                    }

                    try {
                        // The file is named from the current compact date-time with a .png suffix.
                        // A false result leaves only a toast; an exception, only a log entry.
                        if (mMyCameras.capturePicture(CommonUtils.getDateTimeCompact() + ".png")) {
                            Toast.makeText(FullScreenLiveActivity.this, getText(R.string.capture_success).toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (DEBUG) Log.d(TAG, "av snapshot _7");
                            Toast.makeText(FullScreenLiveActivity.this, getText(R.string.capture_failed).toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        if (DEBUG) Log.d(TAG, "av snapshot _8");
                        e.printStackTrace();
                    }

                    break;
                case R.id.button_mirror:
                    // Toggles bit 0 only. For example, 2 becomes 3, and 3 & 0xFE gives 2, so bit 1
                    // is left untouched.
                    if ((mCamFlip & 1) == 0) {
                        mCamFlip |= 1;
                    } else {
                        mCamFlip &= 0xFE;
                    }
                    mMyCameras.setPtzFlip2(mCamFlip);
                    break;
                case R.id.button_mirror_rl:
                    // Same toggle on bit 1: 1 | 2 = 3, and 3 & 0xFD = 1.
                    if ((mCamFlip & 2) == 0) {
                        mCamFlip |= 2;
                    } else {
                        mCamFlip &= 0xFD;
                    }
                    mMyCameras.setPtzFlip2(mCamFlip);
                    break;
                case R.id.button_ud_tour:
                    // Tours are handled only for camera types 0 and 1. The return leaves the
                    // listener for every other type.
                    if (CameraManager.cameraType != 0 && CameraManager.cameraType != 1) {
                        return;
                    }
                    // The icon is chosen from the state read before command 6 is sent: when
                    // isTourUdOn is true it shows the plain icon, otherwise the clicked one.
                    if (mMyCameras.isTourUdOn()) {
                        button_toolbar_tour_ud.setBackgroundResource(R.drawable.camera_tour_ud);
                    } else {
                        button_toolbar_tour_ud.setBackgroundResource(R.drawable.camera_tour_ud_clicked);
                    }
                    mMyCameras.sendPtzCmd(6);
                    break;
                case R.id.button_rl_tour:
                    if (CameraManager.cameraType != 0 && CameraManager.cameraType != 1) {
                        return;
                    }
                    // Same rule as the up-down tour: the icon follows isTourRlOn as read before
                    // command 5 is sent.
                    if (mMyCameras.isTourRlOn()) {
                        button_toolbar_tour_rl.setBackgroundResource(R.drawable.camera_tour_rl);
                    } else {
                        button_toolbar_tour_rl.setBackgroundResource(R.drawable.camera_tour_rl_clicked);
                    }
                    mMyCameras.sendPtzCmd(5);
                    break;
                case R.id.button_preset_run:
                    switch (CameraManager.cameraType) {
                        // On type 2 this button leaves full screen the same way the back key does.
                        // isFullScreen is cleared before the stream stops, so onStop skips its own
                        // stop and a pending onResume start returns early.
                        case 2:
                            // on this camera type the button leaves the full screen view
                            if (DEBUG) Log.d(TAG, "onKeyDown.back");
                            isFullScreen = false;
                            if (DEBUG) Log.d(TAG, "av setViewState_onStop_6: ");
                            mMyCameras.stopLiveStream();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                            JPLApplication mApplication = (JPLApplication) getApplication();
                            mApplication.removeActivity(FullScreenLiveActivity.this);
                            finish();
                            break;
                        default:
                            // For other types the speaker UI is reset, recording is stopped and
                            // talk is disabled. The zero-based row picked from preset_list then
                            // goes to setStreamIndex.
                            button_toolbar_speaker.setBackgroundResource(R.drawable.btn_speaker_off_switch);
                            linSpeaker.setVisibility(View.GONE);

                            mMyCameras.stopRecording();

                            mMyCameras.enableVoiceTalk(false);

                            showListDialog(getResources().getString(R.string.preset_run),
                                    getResources().getStringArray(R.array.preset_list),
                                    new ItemChosenListener() {
                                        @Override
                                        public void onItemChosen(int which) {
                                            mMyCameras.setStreamIndex(which);
                                        }
                                    });
                            break;
                    }
                    break;
                case R.id.button_preset_set:
                    // Type 2 ignores this button. Other types turn off the speaker look, stop
                    // audio if it is on, and pass the chosen preset_list row to setVideoIndex.
                    switch (CameraManager.cameraType) {
                        case 2:
                            return;
                        default:
                            break;
                    }
                    button_toolbar_speaker.setBackgroundResource(R.drawable.btn_speaker_off_switch);
                    linSpeaker.setVisibility(View.GONE);

                    if (mMyCameras.isAudioOn2()) {
                        mMyCameras.stopAudio();
                    }

                    showListDialog(getResources().getString(R.string.preset_set),
                            getResources().getStringArray(R.array.preset_list),
                            new ItemChosenListener() {
                                @Override
                                public void onItemChosen(int which) {
                                    mMyCameras.setVideoIndex(which);
                                }
                            });
                    break;

                /*
                 * QVGA button
                 */
                case R.id.button_QVGA:
                    // Type 3 ignores the quality button. Other types pass the chosen cam_reso_list
                    // row index to setResolution.
                    switch (CameraManager.cameraType) {
                        case 3:
                            return;
                        default:
                            button_toolbar_speaker.setBackgroundResource(R.drawable.btn_speaker_off_switch);
                            linSpeaker.setVisibility(View.GONE);

                            if (mMyCameras.isAudioOn2()) {
                                mMyCameras.stopAudio();
                            }

                            showListDialog(getResources().getString(R.string.txtmQuality),
                                    getResources().getStringArray(R.array.cam_reso_list),
                                    new ItemChosenListener() {
                                        @Override
                                        public void onItemChosen(int which) {
                                            mMyCameras.setResolution(which);
                                        }
                                    });
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Only logs the change, leaving everything else to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DEBUG) Log.d(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (DEBUG) Log.d(TAG, "onStart");
    }

    /**
     * Stops the stream only while still in full screen. The back key and the type-2 preset exit
     * have already stopped it and cleared the flag.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (DEBUG) Log.d(TAG, "onStop");
        if (isFullScreen) {
            if (DEBUG) Log.d(TAG, "av setViewState_onStop_4: ");
            mMyCameras.stopLiveStream();
        }
    }

    /**
     * Removing the handler's callbacks keeps a pending recording stop from touching this
     * activity's buttons after destroy. The sound pool is released too.
     */
    @Override
    protected void onDestroy() {
        if (DEBUG) Log.d(TAG, "onDestroy");
        handler.removeCallbacksAndMessages(null);
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so repeats from a held key fall through to the
        // superclass. The flag is cleared before stopLiveStream so onStop does not stop the stream
        // again. The caller gets RESULT_OK with an empty intent, and the activity is removed from
        // the application's list.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (DEBUG) Log.d(TAG, "onKeyDown.back");
            isFullScreen = false;
            if (DEBUG) Log.d(TAG, "av setViewState_onStop_5: ");
            mMyCameras.stopLiveStream();
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            JPLApplication mApplication = (JPLApplication) getApplication();
            mApplication.removeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) Log.d(TAG, "onResume");

        if (isFullScreen) {
            // This runnable is posted on a new Handler, not the field, so onDestroy does not
            // cancel it. The isFullScreen check when it runs is what skips the start if back was
            // pressed within the second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFullScreen) {
                        return;
                    }
                    FileLogger.logDebug(TAG, "av StartVideoLiveStream _2");
                    mMyCameras.startLiveStream();
                }
            }, 1000);
        }
    }

    /**
     * Runs only for camera type 2. It disables every other toolbar button, turns talk off, records
     * to a file named from the compact date-time plus .mp4, and shows the stop icon. The stop
     * branch and the three-minute timer undo the button changes.
     */
    public void setStartRecord() {
        button_toolbar_speaker.setEnabled(false);
        button_toolbar_snapshot.setEnabled(false);
        button_toolbar_mirror_ud.setEnabled(false);
        button_toolbar_mirror_rl.setEnabled(false);
        button_toolbar_tour_ud.setEnabled(false);
        button_toolbar_tour_rl.setEnabled(false);
        button_toolbar_preset_run.setEnabled(false);
        button_toolbar_preset_set.setEnabled(false);
        button_toolbar_QVGA.setEnabled(false);

        mMyCameras.enableVoiceTalk(false);

        mMyCameras.startRecording(CommonUtils.getDateTimeCompact() + ".mp4");

        button_toolbar_recording.setBackgroundResource(R.drawable.btn_recording_switch_stop);
    }

    /**
     * Builds a list dialog whose title is a Button with a fixed dark blue background and whose
     * rows come from CameraListAdapter on the base context. Tapping a row passes its zero-based
     * position to the listener, and a null listener is ignored.
     */
    public void showListDialog(String title, String[] item, final ItemChosenListener listener) {
        Button head = new Button(this);
        head.setText(title);
        head.setBackgroundColor(Color.argb(255, 5, 53, 84));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(head);

        CameraListAdapter adapter = new CameraListAdapter(getBaseContext(), item);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onItemChosen(which);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Callback for showListDialog. It receives the zero-based position of the row the user chose.
     */
    interface ItemChosenListener {
        public void onItemChosen(int which);
    }
}
