package com.calmelin.remotecontrol.ExtActivity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import app.comm.CommHelper;

import com.calmelin.remotecontrol.CloudLogin;
import com.calmelin.remotecontrol.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.CloudServer;

/** The device panels as PageFragment opens them (request 3, extras GwId and NvId), against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest {
    /** The app started as WelcomeActivity hands over, logged in, its lists refreshed on the gateway screen (drawer, pull, back). */
    private static CommHelper loggedIn() throws Exception {
        CloudLogin.start();
        CloudLogin.refreshed();
        CommHelper helper = CommHelper.getInstance();
        assertTrue(waitFor(() -> helper.nvList.size() == 4 && helper.deviceInfoList.get(0).active));
        return helper;
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static DisplayExtActivity openPanel(short nvId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayExtActivity.class)
                .putExtra("GwId", CloudServer.GATEWAY_ID).putExtra("NvId", nvId);
        return Robolectric.buildActivity(DisplayExtActivity.class, intent).setup().get();
    }

    /** L5: the lock's setting icon, then password management: the list the lock holds (0xC9) shows its user. */
    @Test
    public void L5_lockPasswordsComeFromTheLock() throws Exception {
        loggedIn();
        DisplayExtActivity panel = openPanel((short) 4);
        panel.HandleNodeClicked(CloudServer.GATEWAY_ID, (short) 4, (short) 21); // the tap on the setting icon
        PanelRig.click(panel.getString(R.string.password_manage));
        assertTrue(waitFor(() -> PanelRig.shown("Owner") != null));
    }
}
