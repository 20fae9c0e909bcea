package com.calmelin.remotecontrol.videoclient.hik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.calmelin.remotecontrol.Host;
import com.calmelin.remotecontrol.R;
import com.tutk.IOTC.Monitor;
import com.videogo.openapi.EZOpenSDK;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.CameraCloud;
import standin.HttpStandIn;

/** C1-C3, C5-C9: the camera client on a Monitor, against the camera cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HikYSClientTest {
    private static final String PHONE = "13800000000", SERIAL = "C80012345";
    private HttpStandIn http;
    private CameraCloud cloud;
    private CameraCloud.Camera camera;
    private HikYSClient client;
    private File dir;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        http = new HttpStandIn(0);
        cloud = new CameraCloud(http);
        System.setProperty("remotecontrol.ezvizApiUrl", http.baseUrl());
        cloud.addApp(YsAppConfig.appKey, YsAppConfig.appSecret);
        camera = cloud.addCamera(PHONE, SERIAL, "Door", 1, "ABCDEF");
        dir = RuntimeEnvironment.getApplication().getCacheDir();

        HikYSClient.InitLib(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Monitor monitor = new Monitor(activity, null);
        activity.setContentView(monitor);
        client = new HikYSClient(activity);
        client.setSurfaceView(monitor);
        client.StartVideo("Door", (byte) 1, SERIAL, PHONE, "ABCDEF", (byte) 0);
        client.SetCurCame(SERIAL);
    }

    @After
    public void tearDown() {
        http.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private void play() throws InterruptedException {
        cloud.addAccount(PHONE, true);
        client.GetCameraInfoList();
        await(() -> client.GetVideoData(SERIAL).status == HikYSClient.STATUS_PLAY);
    }

    @Test
    public void C1_C2_C3_theLibraryStartsWithTheAppKeyAndTheCameraPlays() throws Exception {
        assertEquals(YsAppConfig.appKey, EZOpenSDK.getInstance().getKey());
        play();
        assertTrue(EZOpenSDK.getInstance().getEZAccessToken().startsWith("at."));
        assertTrue(client.isVideoOn(SERIAL));
        assertEquals(0, client.isOnLine(SERIAL));
    }

    @Test
    public void C2_anAccountWithoutTheServiceOpensItThroughTheDialogAndThenPlays() throws Exception {
        client.GetCameraInfoList();
        assertTrue(client.openYSServiceDialogIsOpened);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> client.isOnLine(SERIAL) == 0);
        assertTrue(client.StartVideoLiveStream(SERIAL));
        await(() -> client.GetVideoData(SERIAL).status == HikYSClient.STATUS_PLAY);
    }

    @Test
    public void C2_aWrongVerifyCodeLeavesTheCameraUnplayed() throws Exception {
        camera.verifyCode = "OTHER";
        cloud.addAccount(PHONE, true);
        client.GetCameraInfoList();
        await(() -> client.GetVideoData(SERIAL).status == HikYSClient.STATUS_LOGINING);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(client.GetVideoData(SERIAL).status == HikYSClient.STATUS_PLAY);
    }

    @Test
    public void C2_aSecurityCheckAsksForTheCodeAndThenPlays() throws Exception {
        cloud.addAccount(PHONE, true);
        cloud.requireValidation(PHONE, "123456");
        client.GetCameraInfoList();
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("123456");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> client.GetVideoData(SERIAL).status == HikYSClient.STATUS_PLAY);
    }

    @Test
    public void C5_talkAndListenExcludeEachOther() throws Exception {
        play();
        assertTrue(client.StartTalk(SERIAL));
        assertTrue(client.isTalkOn(SERIAL));
        assertFalse(client.isAudioOn(SERIAL));
        assertTrue(client.StartAudio(SERIAL));
        assertFalse(client.isTalkOn(SERIAL));
        assertTrue(client.isAudioOn(SERIAL));
    }

    @Test
    public void C6_aPanRunsUntilTheDelayedStopAndAMirrorFlipsThePicture() throws Exception {
        play();
        assertTrue(client.SndPtzCmd(1, true, SERIAL));
        await(() -> "EZPTZCommandLeft".equals(camera.moving));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        await(() -> camera.moving == null);
        client.setPtzFlip(SERIAL);
        await(() -> camera.flipped);
    }

    @Test
    public void C7_aSnapshotIsWrittenWhereAsked() throws Exception {
        play();
        assertTrue(client.OnCapturePic(SERIAL, dir.getPath(), "shot.png"));
        File shot = new File(dir, "shot.png");
        await(() -> shot.length() > 0);
    }

    @Test
    public void C8_aRecordingGrowsUntilStopped() throws Exception {
        play();
        File video = new File(dir, "clip.mp4");
        client.StartRecord(SERIAL, dir.getPath(), "clip.mp4");
        assertTrue(client.isRecordOn(SERIAL));
        await(() -> video.length() > 0);
        client.StopRecord(SERIAL);
        assertFalse(client.isRecordOn(SERIAL));
        long size = video.length();
        Thread.sleep(300);
        assertEquals(size, video.length());
    }

    @Test
    public void C9_aNewQualityReachesTheCameraAndPlayRestarts() throws Exception {
        play();
        // the quality list's "High definition" row, whose position FullScreenLiveActivity hands on
        String[] rows = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.cam_reso_list);
        client.SetResolution((byte) Arrays.asList(rows).indexOf("High definition"), SERIAL);
        await(() -> camera.videoLevel == 2);
        await(() -> client.GetVideoData(SERIAL).status == HikYSClient.STATUS_PLAY);
        assertEquals(0, client.GetResolution(SERIAL));
    }
}
