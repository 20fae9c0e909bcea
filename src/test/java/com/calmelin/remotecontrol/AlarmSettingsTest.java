package com.calmelin.remotecontrol;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.comm.CommHelper;
import app.evvidex.frame.AvCp;

import com.calmelin.widget.checkbox.CheckGroup;
import com.calmelin.widget.spinner.MaterialSpinner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

/** A security sensor's and a doorbell's settings on the gateway's device screen (AL2, AL6), against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {
    static final int GW = CloudServer.GATEWAY_ID;
    CloudServer server;

    @After
    public void stop() {
        CloudLogin.stop(server);
    }

    /** Logged in, the lists refreshed; the device screen as the gateway list opens it, the device's (room:name) setting row tapped. */
    void openSetting(String device, int setting, int devices) throws Exception {
        CloudLogin.refreshed();
        CommHelper helper = CommHelper.getInstance();
        // the gateway on line: its licence code's answer, resent on the app's timers
        for (int i = 0; i < 300 && !(helper.nvList.size() == devices && helper.deviceInfoList.get(0).active); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(helper.nvList.size() == devices && helper.deviceInfoList.get(0).active);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class).putExtra("GW_ID", GW);
        AddDeviceActivity screen = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        for (int i = 0; i < screen.mDeviceAdapter.getItemCount(); i++) {
            if (screen.mDeviceAdapter.getItem(i).code.endsWith(":" + device)) screen.onItemClick(null, i);
        }
        View row = CloudLogin.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(setting));
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    /** AL2: the door sensor set to alarm only when away (home unchecked): the gateway's record says so (mac bit 0x10000). */
    @Test
    public void al2SensorAlarmsOnlyWhenAway() throws Exception {
        server = CloudLogin.start();
        openSetting("Door sensor", R.string.alarm_trigger, 4);
        Dialog choice = ShadowDialog.getLatestDialog();
        CheckGroup group = SceneRig.find(choice.getWindow().getDecorView(), CheckGroup.class);
        group.performItemClick(group.getAdapter().getView(0, null, group), 0, 0);
        CloudLogin.withText(choice.getWindow().getDecorView(), choice.getContext().getString(R.string.confirm)).performClick();
        assertTrue(CloudLogin.waitFor(() -> (server.device(GW, (short) 3).mac & 0x10000L) != 0));
    }

    /** AL6: a doorbell linked to the account's camera: its av id in bits 48-55 of the gateway's record. */
    @Test
    public void al6DoorbellLinkedToCamera() throws Exception {
        server = CloudLogin.start();
        short bell = 5;
        server.install(GW, bell, (short) 23, (short) 23, "Doorbell", "Hall");
        AvCp camera = new AvCp();
        camera.userId = CloudServer.ACCOUNT_ID;
        camera.avId = 5;
        System.arraycopy("Gate".getBytes(), 0, camera.name, 0, 4);
        Map<String, Object> accounts = ReflectionHelpers.getField(server, "accounts");
        ReflectionHelpers.<Map<Byte, byte[]>>getField(accounts.get(CloudServer.ACCOUNT), "cameras").put(camera.avId, camera.toBytes());
        openSetting("Doorbell", R.string.camera_go, 5);
        Dialog link = ShadowDialog.getLatestDialog();
        ((MaterialSpinner) link.findViewById(R.id.spinner_camera_go)).setSelectedIndex(1);
        link.findViewById(R.id.menu).performClick();
        assertTrue(CloudLogin.waitFor(() -> (server.device(GW, bell).mac >> 48 & 0xff) == 5));
    }
}
