package com.calmelin.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import app.comm.CommHelper;
import app.comm.CommProtocol;
import app.common.util.CaptchaHelper;
import app.connection.ConnectionManager;

import com.calmelin.sysutils.SysMonitor;
import com.calmelin.widget.dialog.WaitDialog2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.CloudServer;

/** The account jobs (A2-A9, SU4) from the main screen against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        Host.phone();
        // Each test is a new start of the app: the last one's link closes and its singletons go.
        closeLink();
        for (Class<?> c : new Class<?>[]{CommHelper.class, WaitDialog2.class, AppState.class, SysMonitor.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(LoginHelper.class, "mInstance", null);
        server = new CloudServer(0, 0);
        System.setProperty("remotecontrol.serverIp", "127.0.0.1");
        System.setProperty("remotecontrol.serverIp2", "127.0.0.1");
        System.setProperty("remotecontrol.serverPort", String.valueOf(server.getServerPort()));
    }

    @After
    public void stopServer() {
        closeLink();
        server.close();
    }

    /** The app's end: its one UDP socket closes, so the next start (or test) does not share it. */
    public static void closeLink() {
        CommHelper helper = ReflectionHelpers.getStaticField(CommHelper.class, "instance");
        CommProtocol transport = helper == null ? null : ReflectionHelpers.getField(helper, "transport");
        if (transport != null) transport.shutdown();
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The latest showing dialog that holds view has and not hasNot. */
    private static Dialog shown(int has, int hasNot) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.findViewById(has) != null && (hasNot == 0 || d.findViewById(hasNot) == null)) return d;
        }
        return null;
    }

    private static Dialog loginDialog() {
        return shown(R.id.txt_register, 0);
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Fills the login dialog and confirms; true once the pages are loaded again, false when the dialog comes back. */
    private static boolean logIn(MainActivity main, String account, String password) throws InterruptedException {
        final Dialog d = loginDialog();
        type(d, R.id.edit_account, account);
        type(d, R.id.edit_pass, password);
        type(d, R.id.edit_vefify, CaptchaHelper.getInstance().getCode());
        final Object pages = main.mLRecyclerView.getAdapter();
        d.findViewById(R.id.button_confirm).performClick();
        assertTrue(waitFor(() -> main.mLRecyclerView.getAdapter() != pages || (loginDialog() != null && loginDialog() != d)));
        return main.mLRecyclerView.getAdapter() != pages;
    }

    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void drawer(MainActivity main, int item) {
        main.mNavigationView.getMenu().performIdentifierAction(item, 0);
    }

    /** A5: registers name with the code the server hands out, from the login dialog. */
    private void register(final String name, String password) throws InterruptedException {
        loginDialog().findViewById(R.id.txt_register).performClick();
        final Dialog d = shown(R.id.button_verify, R.id.txt_register);
        type(d, R.id.edit_account, name);
        d.findViewById(R.id.button_verify).performClick();
        assertTrue(waitFor(() -> server.checkCodeOf(name) != -1));
        type(d, R.id.edit_pass, password);
        type(d, R.id.edit_vefify, String.valueOf(server.checkCodeOf(name)));
        d.findViewById(R.id.button_confirm).performClick();
        assertTrue(waitFor(() -> !d.isShowing()));
    }

    @Test
    public void a2StartWithHandedOverCredentialsShowsThePages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("mIntent_UserName", CloudServer.ACCOUNT).putExtra("mIntent_PassWord", CloudServer.PASSWORD);
        MainActivity main = start(intent);
        assertEquals(main, AppState.getInstance().mainActivity);
        Dialog d = loginDialog();
        assertEquals(CloudServer.ACCOUNT, ((EditText) d.findViewById(R.id.edit_account)).getText().toString());
        assertEquals(CloudServer.PASSWORD, ((EditText) d.findViewById(R.id.edit_pass)).getText().toString());
        assertTrue(logIn(main, CloudServer.ACCOUNT, CloudServer.PASSWORD));

        main.mLRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        main.mLRecyclerView.layout(0, 0, 1080, 1920);
        ViewPager pager = main.mLRecyclerView.findViewById(R.id.view_pager);
        List<String> names = CommHelper.getInstance().nameList;
        assertTrue(names.size() >= 3);
        assertEquals(names.size(), pager.getAdapter().getCount());
        assertEquals(names.get(0), pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void a3WrongPasswordIsRefusedRightOneAccepted() throws Exception {
        MainActivity main = start(new Intent());
        assertFalse(logIn(main, CloudServer.ACCOUNT, "wrong1"));
        assertEquals(main.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(logIn(main, CloudServer.ACCOUNT, CloudServer.PASSWORD));
        assertEquals(CloudServer.ACCOUNT_ID, CommHelper.getInstance().getStatusLong());
    }

    @Test
    public void a5RegisteredAccountLogsIn() throws Exception {
        MainActivity main = start(new Intent());
        register("13900000005", "pass55");
        assertEquals(main.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertTrue(logIn(main, "13900000005", "pass55"));
    }

    @Test
    public void a6ResetPasswordThenLogsInWithTheNewOne() throws Exception {
        MainActivity main = start(new Intent());
        loginDialog().findViewById(R.id.txt_forget).performClick();
        final Dialog d = shown(R.id.button_get_code, 0);
        type(d, R.id.edit_account, CloudServer.ACCOUNT);
        d.findViewById(R.id.button_get_code).performClick();
        assertTrue(waitFor(() -> server.checkCodeOf(CloudServer.ACCOUNT) != -1 && LoginHelper.getInstance().codeSent));
        type(d, R.id.edit_password, "newpass6");
        type(d, R.id.edit_verify, String.valueOf(server.checkCodeOf(CloudServer.ACCOUNT)));
        d.findViewById(R.id.button_next).performClick();
        assertTrue(waitFor(() -> !d.isShowing()));
        assertFalse(logIn(main, CloudServer.ACCOUNT, CloudServer.PASSWORD));
        assertTrue(logIn(main, CloudServer.ACCOUNT, "newpass6"));
    }

    @Test
    public void a7ChangePasswordFromTheDrawer() throws Exception {
        MainActivity main = start(new Intent());
        assertTrue(logIn(main, CloudServer.ACCOUNT, CloudServer.PASSWORD));
        drawer(main, R.id.drawer_change_pass);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        type(d, R.id.old_pass, CloudServer.PASSWORD);
        type(d, R.id.new_pass, "pass77");
        type(d, R.id.new_pass_again, "pass77");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> loginDialog() != null));
        assertEquals(main.getString(R.string.change_pass_success), ShadowToast.getTextOfLatestToast());
        assertFalse(logIn(main, CloudServer.ACCOUNT, CloudServer.PASSWORD));
        assertTrue(logIn(main, CloudServer.ACCOUNT, "pass77"));
    }

    @Test
    public void a8LogOutShowsTheLoginDialog() throws Exception {
        MainActivity main = start(new Intent());
        assertTrue(logIn(main, CloudServer.ACCOUNT, CloudServer.PASSWORD));
        Dialog before = loginDialog();
        drawer(main, R.id.drawer_logout);
        assertTrue(waitFor(() -> loginDialog() != null && loginDialog() != before));
        assertEquals(main.getString(R.string.logout_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a9DeletedAccountCannotLogIn() throws Exception {
        MainActivity main = start(new Intent());
        assertTrue(logIn(main, CloudServer.ACCOUNT, CloudServer.PASSWORD));
        drawer(main, R.id.drawer_cancel_account);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> main.getString(R.string.cancel_account_done).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(logIn(main, CloudServer.ACCOUNT, CloudServer.PASSWORD));
    }

    @Test
    public void a4FingerprintLogsInAfterReturningToTheApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        assertTrue(logIn(main, CloudServer.ACCOUNT, CloudServer.PASSWORD));
        drawer(main, R.id.drawer_finger_login); // SU4
        assertTrue(LoginHelper.getInstance().isFingerLoginEnabled(main));

        android.app.ActivityManager am = (android.app.ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        RunningAppProcessInfo app = new RunningAppProcessInfo(main.getPackageName(), 1, null);
        app.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(app));
        controller.pause().stop();
        app.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        controller.restart().resume();

        Dialog d = loginDialog();
        assertNotNull(d);
        assertEquals(CloudServer.ACCOUNT, ((EditText) d.findViewById(R.id.edit_account)).getText().toString());
        EditText password = d.findViewById(R.id.edit_pass);
        password.setText("");
        Object pages = main.mLRecyclerView.getAdapter();
        assertTrue(ConnectionManager.touch(true));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(CloudServer.PASSWORD, password.getText().toString());
        assertTrue(waitFor(() -> main.mLRecyclerView.getAdapter() != pages));
    }
}
