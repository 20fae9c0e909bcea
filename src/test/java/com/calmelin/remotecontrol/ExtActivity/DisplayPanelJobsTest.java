package com.calmelin.remotecontrol.ExtActivity;

import static com.calmelin.remotecontrol.CloudLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmelin.remotecontrol.CloudLogin;
import com.calmelin.remotecontrol.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** The device panels (D4) and the doorbell's alert (AL5) in DisplayExtActivity, against the cloud stand-in as the gateway. */
@RunWith(RobolectricTestRunner.class)
public class DisplayPanelJobsTest {
    private CloudServer server;

    @After
    public void tearDown() {
        CloudLogin.stop(server);
    }

    /** The texts a view tree shows, joined. */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** D4: the switch's panel; its "On" icon switches the switch on, the sensor's panel shows what its gateway reports. */
    @Test
    public void D4_switchPanelSwitchesAndSensorPanelShowsItsState() throws Exception {
        server = PanelRig.start();
        DisplayExtActivity panel = PanelRig.open(DisplayExtActivity.class, (short) 1);
        panel.HandleNodeClicked(CloudServer.GATEWAY_ID, (short) 1, (short) 1); // the "On" icon
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the value goes out 200 ms after the licence request
        assertTrue(waitFor(() -> server.dataOf(CloudServer.GATEWAY_ID, (short) 1) == 1));

        DisplayExtActivity sensor = PanelRig.open(DisplayExtActivity.class, (short) 3);
        server.deviceChanged(CloudServer.GATEWAY_ID, (short) 3, 1); // the door opens
        assertTrue(waitFor(() -> texts(sensor.getWindow().getDecorView()).contains("Open")));
    }

    /** AL5: a doorbell's ring reported by its gateway rings and vibrates the phone on the doorbell's panel. */
    @Test
    public void AL5_doorbellRingAlertsThePhone() throws Exception {
        server = CloudLogin.start();
        server.install(CloudServer.GATEWAY_ID, (short) 5, (short) 23, (short) 23, "Doorbell", "Hall");
        PanelRig.refreshed(server);
        DisplayExtActivity panel = PanelRig.open(DisplayExtActivity.class, (short) 5);
        server.deviceChanged(CloudServer.GATEWAY_ID, (short) 5, 1);
        assertTrue(waitFor(() -> panel.getString(R.string.ring_camera_go).equals(ShadowToast.getTextOfLatestToast())));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertNotNull(shadowOf(vibrator).getPattern());
    }

    /** AL5, M4: a ring while the phone is locked (the screen off, the panel paused) posts the doorbell notification and counts the app-icon badge. */
    @Test
    public void AL5_doorbellRingWhileLockedNotifiesAndCountsTheBadge() throws Exception {
        server = CloudLogin.start();
        server.install(CloudServer.GATEWAY_ID, (short) 5, (short) 23, (short) 23, "Doorbell", "Hall");
        PanelRig.refreshed(server);
        ActivityController<DisplayExtActivity> panel = Robolectric.buildActivity(DisplayExtActivity.class, new Intent(RuntimeEnvironment.getApplication(), DisplayExtActivity.class)
                .putExtra("GwId", CloudServer.GATEWAY_ID).putExtra("NvId", (short) 5)).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // SysMonitor reports the lock 2 s after the screen goes off
        panel.pause();
        server.deviceChanged(CloudServer.GATEWAY_ID, (short) 5, 1);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue("the doorbell's notification", waitFor(() -> shadowOf(nm).getNotification(8999) != null));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("notificationNum", -1)); // the vivo launcher's badge
    }
}
