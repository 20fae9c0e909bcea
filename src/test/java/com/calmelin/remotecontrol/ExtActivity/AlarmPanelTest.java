package com.calmelin.remotecontrol.ExtActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.comm.CommHelper;
import app.evvidex.frame.NvCpInfo;
import app.util.CommonUtils;

import com.calmelin.remotecontrol.CloudLogin;
import com.calmelin.remotecontrol.R;
import com.calmelin.widget.IconInfo;
import com.calmelin.widget.spinner.MaterialSpinner;
import com.sahooz.countrypicker.Country;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.CloudServer;

/** The security host's panel (DisplayExtActivity) and the alarm jobs on it and on a sensor's panel, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPanelTest {
    static final int GW = CloudServer.GATEWAY_ID;
    CloudServer server;
    short security = 5, motion = 6;

    /** Logged in, with a security host (type 3, NvPp 5) and a motion sensor (NvPp 7) installed on the gateway, the lists refreshed on the gateway screen. */
    void start() throws Exception {
        server = CloudLogin.start();
        install(server, security, (short) 3, (short) 5, "Security");
        install(server, motion, (short) 3, (short) 7, "Motion sensor");
        CloudLogin.refreshed();
        CommHelper helper = CommHelper.getInstance();
        // the gateway on line: its licence code's answer, resent on the app's timers
        for (int i = 0; i < 300 && !(helper.nvList.size() == 6 && helper.deviceInfoList.get(0).active); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(helper.nvList.size() == 6 && helper.deviceInfoList.get(0).active);
    }

    @After
    public void stop() {
        CloudLogin.stop(server);
    }

    /** A device of type model and NvPp nvPp installed on the gateway, its value set by the app (mac bit 4, as the switch's). */
    static void install(CloudServer server, short nvId, short model, short nvPp, String name) {
        server.install(GW, nvId, model, nvPp, name, "Hall");
        server.device(GW, nvId).mac |= 4;
    }

    static <T extends Activity> T open(Class<T> panel, short nvId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), panel).putExtra("GwId", GW).putExtra("NvId", nvId);
        return Robolectric.buildActivity(panel, intent).setup().get();
    }

    /** A finger on the panel's icon of ability abId. */
    static void tap(ExtActivity panel, int abId) throws InterruptedException {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        for (IconInfo icon : panel.mIconList) {
            if (icon.abId != abId) continue;
            // an answer still on its way (a state read) would put back the value this tap sets
            CloudLogin.waitForAnswers("the app's requests answered before the tap");
            long now = SystemClock.uptimeMillis();
            panel.mCellLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, icon.x + icon.width / 2f, icon.y + icon.height / 2f, 0));
            // a first value's licCode request is answered before the value goes out 200 ms later
            CloudLogin.waitForAnswers("the tap's licCode request answered");
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return;
        }
        throw new AssertionError("no icon " + abId);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The view showing text in a shown dialog, or null. */
    static View dialogShows(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View found = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** A tap on the row named name, once the sensor's panel shows it. */
    static void tapRow(DisplayExtActivity panel, String name) throws InterruptedException {
        assertTrue(CloudLogin.waitFor(() -> find(panel.mCellLayout, name) != null));
        View row = find(panel.mCellLayout, name);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    /** AL4: a tap on the sensor's row shows its trigger history as the gateway kept it. */
    @Test
    public void al4SensorRowShowsTriggerHistory() throws Exception {
        start();
        server.deviceChanged(GW, (short) 3, 1);
        server.deviceChanged(GW, (short) 3, 0);
        DisplayExtActivity panel = open(DisplayExtActivity.class, (short) 3);
        tapRow(panel, "Door sensor");
        assertTrue(CloudLogin.waitFor(() -> dialogShows(panel.getString(R.string.triggered)) != null));
        assertTrue(dialogShows(panel.getString(R.string.not_triggered)) != null);

        // a sensor with five states: its tamper and its power each on a line of their own
        tapRow(open(DisplayExtActivity.class, motion), "Motion sensor");
        assertTrue(CloudLogin.waitFor(() -> dialogShows(panel.getString(R.string.power_off)) != null));
        assertTrue(dialogShows(panel.getString(R.string.tamper_normal)) != null);
    }

    /** AL3 and AL7: arming on the security host's panel, then a door sensor's trip; the alarm records icon lists both. */
    @Test
    public void al3al7ArmThenAlarmRecords() throws Exception {
        start();
        DisplayExtActivity panel = open(DisplayExtActivity.class, security);
        tap(panel, 6);
        assertTrue(CloudLogin.waitFor(() -> server.dataOf(GW, security) == 1));
        server.deviceChanged(GW, (short) 3, 1);
        tap(panel, 106);
        assertTrue(CloudLogin.waitFor(() -> dialogShows("Door sensor:") != null));
        assertTrue(dialogShows("Security:Arm") != null);
    }

    /** AL1: the security settings icon; an alarm phone with a country picked, a delay, saved to the gateway's record. */
    @Test
    public void al1SecuritySettingsSaved() throws Exception {
        start();
        DisplayExtActivity panel = open(DisplayExtActivity.class, security);
        tap(panel, 104);
        Dialog settings = ShadowDialog.getLatestDialog();
        View phones = settings.findViewById(R.id.recyclerview_phone);
        ((ViewGroup) phones).getChildAt(0).findViewById(R.id.country_code).performClick();
        ShadowLooper.idleMainLooper();
        String code = Country.loadCountries(panel).get(0).dialCode + ""; // the picker's first country
        Dialog picker = ShadowDialog.getLatestDialog();
        View list = picker.findViewById(R.id.listView_countries);
        ((ViewGroup) list).getChildAt(0).performClick();
        ((TextView) ((ViewGroup) phones).getChildAt(0).findViewById(R.id.edit_phone)).setText("13912345678");
        ((MaterialSpinner) settings.findViewById(R.id.spinner_delay)).setSelectedIndex(3);
        settings.findViewById(R.id.menu).performClick();
        NvCpInfo saved = new NvCpInfo();
        assertTrue(CloudLogin.waitFor(() -> {
            saved.load(server.gatewayRecord(GW).store.code, 0);
            return saved.delay == 15;
        }));
        assertEquals("+" + code + "-13912345678", CommonUtils.bytesToString(saved.phones[0].number));
    }
}
