package com.calmelin.remotecontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.comm.CommHelper;
import app.comm.CommProtocol;
import app.net.packet.Packet;
import app.net.packet.PacketPool;
import app.common.util.CaptchaHelper;

import com.calmelin.sysutils.SysMonitor;
import com.calmelin.widget.dialog.WaitDialog2;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

/** The app started (MainActivity with the account WelcomeActivity hands over) and logged in, against the cloud stand-in. */
public final class CloudLogin {
    public static CloudServer start() throws Exception {
        Host.phone();
        for (Class<?> c : new Class<?>[]{CommHelper.class, WaitDialog2.class, AppState.class, SysMonitor.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(LoginHelper.class, "mInstance", null);
        // A phone has an Android id and a serial: the helper's device id is made of them.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowBuild.setSerial("SN20261217");
        CloudServer server = CloudServer.startForApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("mIntent_UserName", CloudServer.ACCOUNT).putExtra("mIntent_PassWord", CloudServer.PASSWORD);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        Dialog login = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog d : dialogs) if (d.isShowing() && d.findViewById(R.id.txt_register) != null) login = d;
        ((EditText) login.findViewById(R.id.edit_vefify)).setText(CaptchaHelper.getInstance().getCode());
        login.findViewById(R.id.button_confirm).performClick();
        CommHelper helper = CommHelper.getInstance();
        assertTrue(waitFor(() -> helper.getStatusLong() == CloudServer.ACCOUNT_ID));
        return server;
    }

    /** The drawer's gateway screen, pulled to refresh (the cloud's lists into the database), then back to the main page. */
    public static MainActivity refreshed() throws Exception {
        MainActivity main = AppState.getInstance().mainActivity;
        main.mNavigationView.getMenu().performIdentifierAction(R.id.drawer_gateway, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddHostActivity host = Robolectric.buildActivity(AddHostActivity.class, intent).setup().get();
        host.onRefresh();
        assertTrue(waitFor(() -> host.mRefresh_f == 0));
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(main).receiveResult(intent, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
        return main;
    }

    public static void stop(CloudServer server) {
        CommProtocol transport = ReflectionHelpers.getField(CommHelper.getInstance(), "transport");
        if (transport != null) transport.shutdown();
        server.close();
    }

    /** The view under view (itself included) whose text is text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * True once every request the app has sent has had its answer or run out of tries, and the
     * receive thread has handled each answer that came.
     */
    public static boolean answered() {
        CommProtocol transport = ReflectionHelpers.getField(CommHelper.getInstance(), "transport");
        PacketPool sent = ReflectionHelpers.getField(transport, "txQueue");
        HandlerThread receive = ReflectionHelpers.getField(transport, "workerThread");
        for (Packet request : sent.items()) {
            if (request.length > 0 && (request.overtime > 0 || request.repeat > 0)) return false;
        }
        // answers taken off the queue, the last perhaps just now, are handled before this says so
        shadowOf(receive.getLooper()).idle();
        return true;
    }

    /**
     * Waits till answered(): each request ends by its answer or by running out of tries, the longest after
     * some 20 s of the app's own resends, so this wait is longer than waitFor's.
     */
    public static void waitForAnswers(String what) throws InterruptedException {
        // the state seen once: a request sent after the wait (a gateway's report just answered) is not the one waited for
        boolean done = answered();
        for (int i = 0; i < 3000 && !done; i++) {
            Thread.sleep(20);
            done = answered();
        }
        assertTrue(what, done);
    }

    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        boolean seen = done.getAsBoolean();
        for (int i = 0; i < 500 && !seen; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            seen = done.getAsBoolean();
        }
        return seen;
    }
}
