package com.calmelin.remotecontrol.videoclient;

import static com.calmelin.remotecontrol.CloudLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calmelin.remotecontrol.AddAvCpActivity;
import com.calmelin.remotecontrol.AppState;
import com.calmelin.remotecontrol.AvExtActivity;
import com.calmelin.remotecontrol.CloudLogin;
import com.calmelin.remotecontrol.R;
import com.calmelin.remotecontrol.videoclient.hik.HikYSClient;
import com.calmelin.remotecontrol.videoclient.hik.YsAppConfig;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.CameraCloud;
import standin.CloudServer;
import standin.HttpStandIn;

/** C4: a camera entry's screen, then its live video full screen, against the cloud and camera cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenLiveActivityTest {
    private static final String PHONE = "13800000000", SERIAL = "C80012345", SERIAL2 = "C80054321";
    private CloudServer server;
    private HttpStandIn http;

    @Before
    public void setUp() throws Exception {
        server = CloudLogin.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        http = new HttpStandIn(0);
        CameraCloud cloud = new CameraCloud(http);
        System.setProperty("remotecontrol.ezvizApiUrl", http.baseUrl());
        cloud.addApp(YsAppConfig.appKey, YsAppConfig.appSecret);
        cloud.addCamera(PHONE, SERIAL, "Door", 1, "ABCDEF");
        cloud.addCamera(PHONE, SERIAL2, "Yard", 1, "ABCDEF");
        cloud.addAccount(PHONE, true);
    }

    @After
    public void tearDown() {
        http.stop();
        CloudLogin.stop(server);
    }

    /** AV2's form: a camera entry with the account's serial; its id. */
    private static int addEntry(String serial) throws InterruptedException {
        AddAvCpActivity form = Robolectric.buildActivity(AddAvCpActivity.class, new Intent().putExtra("AV_ID", -1)).setup().get();
        ((EditText) form.findViewById(R.id.edit_av_account)).setText(PHONE);
        ((EditText) form.findViewById(R.id.edit_av_sn)).setText(serial);
        ((EditText) form.findViewById(R.id.edit_av_ver_code)).setText("ABCDEF");
        form.findViewById(R.id.menu).performClick();
        assertTrue(waitFor(form::isFinishing));
        return shadowOf(form).getResultIntent().getByteExtra("AV_ID", (byte) -1);
    }

    /** A camera entry's screen, then CameraFrameView's full-screen button: the embedded stream stops, the activity opens. */
    private static FullScreenLiveActivity fullScreen(int id, String serial) throws InterruptedException {
        AvExtActivity screen = Robolectric.buildActivity(AvExtActivity.class, new Intent().putExtra("AV_ID", id)).setup().get();
        HikYSClient client = (HikYSClient) screen.mMyCameras.device;
        assertTrue(waitFor(() -> client.isOnLine(serial) == 0));
        screen.mMyCameras.stopLiveStream();
        assertFalse(client.isVideoOn(serial));
        FullScreenLiveActivity full = Robolectric.buildActivity(FullScreenLiveActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(waitFor(() -> client.isVideoOn(serial)));
        return full;
    }

    @Test
    public void c4WatchesTheCameraFullScreenAndSwitchesCameras() throws Exception {
        int door = addEntry(SERIAL), yard = addEntry(SERIAL2);
        // PageFragment on the first camera tap, with the phone-state permission granted (C1).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppState.getInstance().mainActivity.mMyCameras.initLib(RuntimeEnvironment.getApplication());
        FullScreenLiveActivity full = fullScreen(door, SERIAL);
        // the speaker button, with the microphone allowed: voice talk on the live stream
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        full.findViewById(R.id.button_speaker).performClick();
        assertTrue(((HikYSClient) AppState.getInstance().mainActivity.mMyCameras.device).isAudioOn(SERIAL));

        // back from full screen (its stream stops), then the other camera's entry: full screen plays that camera
        full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        HikYSClient client = (HikYSClient) AppState.getInstance().mainActivity.mMyCameras.device;
        assertFalse(client.isVideoOn(SERIAL));
        fullScreen(yard, SERIAL2);
        assertEquals(SERIAL2, AppState.getInstance().mainActivity.mMyCameras.cameraUid);
    }
}
