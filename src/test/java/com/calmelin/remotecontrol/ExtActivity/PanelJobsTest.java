package com.calmelin.remotecontrol.ExtActivity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.comm.CommHelper;
import app.common.util.CaptchaHelper;

import com.calmelin.remotecontrol.Host;
import com.calmelin.remotecontrol.MainActivity;
import com.calmelin.remotecontrol.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.CloudServer;

/** The device panels as PageFragment opens them (request 3, extras GwId and NvId), against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest {
    /** The app started as WelcomeActivity hands over (MainActivity with the account), logged in through its login dialog. */
    private static CommHelper loggedIn() throws Exception {
        Host.phone();
        // A phone has an Android id and a serial: the helper's device id is made of them.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowBuild.setSerial("SN20261217");
        CloudServer.startForApp();
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("mIntent_UserName", CloudServer.ACCOUNT).putExtra("mIntent_PassWord", CloudServer.PASSWORD)).setup();
        Dialog login = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.txt_register) != null) login = d;
        ((EditText) login.findViewById(R.id.edit_vefify)).setText(CaptchaHelper.getInstance().getCode());
        login.findViewById(R.id.button_confirm).performClick();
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

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View found = d.isShowing() ? withText(d.getWindow().getDecorView(), text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the row (or its parent row) that shows text. */
    private static void click(String text) {
        View view = shown(text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** L5: the lock's setting icon, then password management: the list the lock holds (0xC9) shows its user. */
    @Test
    public void L5_lockPasswordsComeFromTheLock() throws Exception {
        loggedIn();
        DisplayExtActivity panel = openPanel((short) 4);
        panel.HandleNodeClicked(CloudServer.GATEWAY_ID, (short) 4, (short) 21); // the tap on the setting icon
        click(panel.getString(R.string.password_manage));
        assertTrue(waitFor(() -> shown("Owner") != null));
    }
}
