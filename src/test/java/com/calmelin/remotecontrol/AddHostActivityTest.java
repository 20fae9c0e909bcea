package com.calmelin.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import app.comm.CommHelper;
import app.comm.CommProtocol;
import app.db.ControlDatabase;
import app.evvidex.frame.DeviceRecord;
import app.util.CommonUtils;

import com.calmelin.widget.ViewIds;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.SettingLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import standin.HttpStandIn;
import standin.SmartConfigGateway;

/** The gateway jobs (G1-G10, G13, G14, SU2 and the non-admin's menu) from the gateway screen against the cloud and firmware stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AddHostActivityTest {
    private CloudServer server;
    private CommHelper helper;
    private static HttpStandIn firmwarePages;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        if (firmwarePages == null) {
            firmwarePages = new HttpStandIn(0);
            System.setProperty("remotecontrol.firmwareUrl", firmwarePages.baseUrl());
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12b4d678");
        for (Class<?> c : new Class<?>[]{CommHelper.class, WaitDialog2.class}) ReflectionHelpers.setStaticField(c, "instance", null);
        server = CloudServer.startForApp();
        // as MainActivity starts the helper and LoginHelper logs in
        helper = CommHelper.getInstance();
        helper.init(RuntimeEnvironment.getApplication(), 1);
        helper.setInterfaceType(CommHelper.INTERFACE_USER);
        helper.login(Arrays.copyOf(CloudServer.ACCOUNT.getBytes(StandardCharsets.US_ASCII), 30),
                Arrays.copyOf(CloudServer.PASSWORD.getBytes(StandardCharsets.US_ASCII), 20));
        assertTrue(waitFor(() -> helper.getUserId() == CloudServer.ACCOUNT_ID));
    }

    @After
    public void tearDown() {
        ((CommProtocol) ReflectionHelpers.getField(helper, "transport")).shutdown();
        server.close();
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        return waitFor(done, 0);
    }

    /** Waits, the main looper's clock running on stepMs each round. */
    private static boolean waitFor(BooleanSupplier done, long stepMs) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** G1: the screen lists the account's gateways from the cloud, then the "add" row (G10: the refresh). */
    private AddHostActivity open() throws InterruptedException {
        AddHostActivity host = Robolectric.buildActivity(AddHostActivity.class).setup().get();
        host.onRefresh();
        assertTrue(waitFor(() -> rows(host).getItemCount() == 2 && host.mRefresh_f == 0));
        return host;
    }

    private static MenuItemAdapter rows(AddHostActivity host) {
        return ReflectionHelpers.getField(host, "mHostListAdapter");
    }

    /** The entries of the bottom sheet that shows last; a user's tap on entry pick (if >= 0). */
    @SuppressWarnings("unchecked")
    private static String sheet(int pick) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int d = dialogs.size() - 1; d >= 0; d--) {
            RecyclerView list = dialogs.get(d).isShowing() ? find(dialogs.get(d).getWindow().getDecorView()) : null;
            if (list == null) continue;
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(holder, i);
                items.append(((TextView) ((com.calmelin.widget.dialog.RecyclerViewAdapter.ViewHolder) holder).mTextView).getText()).append('|');
                if (i == pick) holder.itemView.performClick();
            }
            return items.toString();
        }
        return null;
    }

    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    private Object gateway() {
        Map<Integer, ?> gateways = ReflectionHelpers.getField(server, "gateways");
        return gateways.get(CloudServer.GATEWAY_ID);
    }

    @Test
    public void g1ListsTheGatewaysOfTheAccount() throws Exception {
        AddHostActivity host = open();
        assertEquals(CloudServer.GATEWAY_ID, rows(host).getItem(0).id);
        assertEquals("Home gateway", CommonUtils.bytesToString(helper.gwList.get(0).name));
        assertEquals(-1, rows(host).getItem(1).id);
        ArrayList<DeviceRecord> stored = new ArrayList<>();
        ((ControlDatabase) ReflectionHelpers.getField(helper, "dataStore")).loadNvCps(stored);
        assertEquals(4, stored.size());

        // G13: a gateway's row opens its device list
        host.onItemClick(null, 0);
        Intent devices = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceActivity.class.getName(), devices.getComponent().getClassName());
        assertEquals(CloudServer.GATEWAY_ID, devices.getIntExtra("GW_ID", 0));
    }

    /** Fills the Wi-Fi dialog: the network, then the confirmation that the gateway is in set-up mode. */
    private static void wifi(String ssid, String password) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.wifi_ssid)).setText(ssid);
        ((TextView) d.findViewById(R.id.wifi_pass)).setText(password);
        d.findViewById(R.id.wifi_connect).performClick();
        d.findViewById(R.id.setting_check).performClick();
        d.findViewById(R.id.setting_confirm).performClick();
    }

    @Test
    public void g6ConfiguresAGatewaysWifiAndG2AddsOneBySmartConfig() throws Exception {
        SmartConfigGateway device = new SmartConfigGateway(CloudServer.WIFI_GATEWAY_MAC);
        System.setProperty("remotecontrol.evvidexTarget", device.target());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try {
            AddHostActivity host = open();
            host.onItemLongClick(null, 0);
            sheet(1);
            wifi("Home", "password1");
            assertTrue(waitFor(() -> ShadowToast.showedToast("Network config successful")));
            assertEquals("password1", device.password);

            // G2: the add row's smart config, then the cloud binds the gateway that came on line
            host.onItemClick(null, 1);
            sheet(0);
            wifi("Home", "password2");
            assertTrue(waitFor(() -> "password2".equals(device.password) && ReflectionHelpers.getField(host, "mWifiConfigDialog") == null));
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the settings sent again, with the gateway's BSSID
            assertTrue(waitFor(() -> rows(host).getItemCount() == 3));
            assertEquals(CloudServer.WIFI_GATEWAY_ID, rows(host).getItem(1).id);
        } finally {
            device.stop();
            System.clearProperty("remotecontrol.evvidexTarget");
        }
    }

    /** G3: binds the cellular gateway by its QR code from the add row; the gateway screen. */
    private AddHostActivity bindCellular() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddHostActivity host = open();
        host.onItemClick(null, 1);
        sheet(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_finish).performClick();
        Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ScanQRActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(host).receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("QR_CODE", String.valueOf(CloudServer.GPRS_GATEWAY_ID)));
        assertTrue(waitFor(() -> rows(host).getItemCount() == 3));
        return host;
    }

    @Test
    public void g3BindsACellularGatewayByItsQrCode() throws Exception {
        assertEquals(CloudServer.GPRS_GATEWAY_ID, rows(bindCellular()).getItem(1).id);
    }

    /** A row's button in the user list. */
    private static void userRow(AddHostActivity host, int row) {
        RecyclerView list = ((Dialog) ReflectionHelpers.getField(host, "mUserManageDialog")).findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, row);
        holder.itemView.findViewById(R.id.button_transfer).performClick();
    }

    @Test
    public void g7ListsTheUsersAndUnbindsOneAndG8HandsOnTheAdminRights() throws Exception {
        Map<Long, byte[]> users = ReflectionHelpers.getField(gateway(), "users");
        users.put(20002L, Arrays.copyOf("Guest".getBytes(StandardCharsets.US_ASCII), 13));
        users.put(20003L, Arrays.copyOf("Family".getBytes(StandardCharsets.US_ASCII), 13));
        AddHostActivity host = open();
        host.onItemLongClick(null, 0);
        sheet(2);
        assertTrue(waitFor(() -> ReflectionHelpers.getField(host, "mUserManagerAdapter") != null));
        UserAdapter list = ReflectionHelpers.getField(host, "mUserManagerAdapter");
        assertEquals(3, list.getItemCount());
        userRow(host, 1);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(com.calmelin.widget.ViewIds.cancelButton).performClick();
        assertTrue(waitFor(() -> !users.containsKey(20002L) && list.getItemCount() == 2));

        // G8: the admin's row hands the gateway to the one other user
        userRow(host, 0);
        confirm(ShadowDialog.getLatestDialog());
        assertTrue(waitFor(() -> (long) ReflectionHelpers.getField(gateway(), "owner") == 20003L));
        assertTrue(waitFor(() -> helper.getGwDetailAt((short) 0).category == 1));
    }

    @Test
    public void g5SharesTheGatewayAsTheServersShareCodeAndG4BindsByIt() throws Exception {
        AddHostActivity host = open();
        host.onItemLongClick(null, 0);
        assertEquals("Share|Config Wi-Fi|User manage|Delete|Cancel|", sheet(0));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_code) != null));
        String code = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_code)).getText().toString();
        assertEquals((int) ReflectionHelpers.getField(gateway(), "shareCode"), Long.parseLong(code));

        // G4: the code as the scan screen hands it back binds the shared gateway
        Map<Long, ?> users = ReflectionHelpers.getField(gateway(), "users");
        users.clear();
        host.onActivityResult(10, -1, new Intent().putExtra("QR_CODE", code));
        assertTrue(waitFor(() -> users.containsKey(CloudServer.ACCOUNT_ID)));
        assertTrue("the screen's bind toast, then its refresh's", waitFor(() -> ShadowToast.showedToast(host.getString(R.string.bind_success))
                && host.getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast()) && host.mRefresh_f == 0));
    }

    @Test
    public void g9ANonAdminIsOfferedOnlyTheUnbindWhichRemovesTheGateway() throws Exception {
        ReflectionHelpers.setField(gateway(), "owner", 99L);
        AddHostActivity host = open();
        host.onItemLongClick(null, 0);
        assertEquals("Remove bind|Cancel|", sheet(0));
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(com.calmelin.widget.ViewIds.cancelButton).performClick();
        Map<Long, ?> users = ReflectionHelpers.getField(gateway(), "users");
        assertTrue(waitFor(() -> !users.containsKey(CloudServer.ACCOUNT_ID) && rows(host).getItemCount() == 1));
        assertEquals(0, helper.gwList.size());
        assertTrue("none of its devices left", helper.nvList.stream().noneMatch(device -> device.code == CloudServer.GATEWAY_ID));
    }

    @Test
    public void g12TheHeartbeatFindsTheGatewayOfflineThenOnlineAgain() throws Exception {
        AddHostActivity host = open();
        app.util.PeriodicTimer heartbeat = ReflectionHelpers.getField(helper, "gwTimer");
        app.util.PeriodicTimer countdown = ReflectionHelpers.getField(helper, "handler");
        server.setOnline(CloudServer.GATEWAY_ID, false);
        helper.onTick(heartbeat);
        assertTrue(waitFor(() -> !helper.getGwDetailAt((short) 0).active, 50));
        for (int i = 0; i < 4; i++) helper.onTick(countdown);
        assertTrue(waitFor(() -> "ic_error_circle_yellow".equals(rows(host).getItem(0).name)));

        // the requests sent while it was off line run out first: a late time-out would mark it off line again
        CloudLogin.waitForAnswers("the off-line gateway's requests ran out");
        server.setOnline(CloudServer.GATEWAY_ID, true);
        helper.onTick(heartbeat);
        assertTrue(waitFor(() -> "ic_check_circle_green".equals(rows(host).getItem(0).name) && helper.getGwDetailAt((short) 0).active));
    }

    /** Taps the dialog's button that reads Confirm. */
    private static void confirm(Dialog d) {
        for (int id : new int[]{ViewIds.positiveButton, ViewIds.negativeButton, ViewIds.neutralButton}) {
            TextView button = d.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && "Confirm".equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no Confirm button");
    }

    /** G13's device screen of the gateway, opened from its row, and the settings of its row 0 (the gateway). */
    private static AddDeviceActivity deviceScreen(AddHostActivity host) {
        return deviceScreen(host, 0);
    }

    private static AddDeviceActivity deviceScreen(AddHostActivity host, int row) {
        host.onItemClick(null, row);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        AddDeviceActivity screen = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        screen.onItemClick(null, 0);
        return screen;
    }

    private static SettingLayout.SettingItem setting(AddDeviceActivity screen, int titleId) {
        return ((SettingLayout) ReflectionHelpers.getField(screen, "mSettingLayout")).getItem(titleId);
    }

    private static void tap(SettingLayout.SettingItem item) {
        ((View) ((View) ReflectionHelpers.getField(item, "valueView")).getParent()).performClick();
    }

    @Test
    public void g14RenamesTheGatewayFromItsSettings() throws Exception {
        AddDeviceActivity screen = deviceScreen(open());
        assertEquals("Home gateway", screen.mDeviceAdapter.getItem(0).code); // G13: row 0, the gateway
        tap(setting(screen, R.string.gateway_name));
        ShadowLooper.idleMainLooper();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(ViewIds.spinnerEditText)).setText("Hall gateway");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "Hall gateway".equals(setting(screen, R.string.gateway_name).value)));
        assertEquals("Hall gateway", CommonUtils.bytesToString(((app.evvidex.frame.SaveData) ReflectionHelpers.getField(gateway(), "cp")).name));
    }

    @Test
    public void g14ChoosesTheHomeGatewayAsTheCellularGatewaysRelay() throws Exception {
        AddDeviceActivity screen = deviceScreen(bindCellular(), 1);
        tap(setting(screen, R.string.gateway_ss_relay));
        ShadowLooper.idleMainLooper();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(ViewIds.spinnerEditText)).setText(screen.getString(R.string.to_remote) + "Home gateway");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Map<Integer, ?> gateways = ReflectionHelpers.getField(server, "gateways");
        app.evvidex.frame.SaveData cellular = ReflectionHelpers.getField(gateways.get(CloudServer.GPRS_GATEWAY_ID), "cp");
        assertTrue("the cellular gateway's relay choice kept", waitFor(() -> cellular.store.copy().relayGwId == CloudServer.GATEWAY_ID));
        assertTrue("the relay row names the chosen gateway", waitFor(() -> (screen.getString(R.string.to_remote) + "Home gateway").equals(setting(screen, R.string.gateway_ss_relay).value)));
    }

    @Test
    public void su2UpdatesTheGatewayToTheFirmwareThePageNames() throws Exception {
        firmwarePages.put("/fwUpdate/esp8266/gw_" + (CloudServer.GATEWAY_ID & 0xffff) + "_1.html",
                "<p><a href=\"gw.bin\" soft=\"2\">Gateway firmware 2</a></p>".getBytes(StandardCharsets.UTF_8));
        server.firmware = 2;
        AddDeviceActivity screen = deviceScreen(open());
        assertTrue(waitFor(() -> "Firmware need update".equals(screen.mDeviceAdapter.getItem(0).description)));
        tap(setting(screen, R.string.firmware_version));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.calmelin.widget.dialog.MaterialDialog));
        confirm(ShadowDialog.getLatestDialog());
        // the gateway takes the update; the screen asks for its state after 30 s, then for its version
        assertTrue(waitFor(() -> "Update success".equals(screen.mDeviceAdapter.getItem(0).description), 500));
        assertEquals("2", setting(screen, R.string.firmware_version).value);
    }
}
