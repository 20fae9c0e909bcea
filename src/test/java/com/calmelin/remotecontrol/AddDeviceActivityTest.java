package com.calmelin.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.comm.CommHelper;
import app.evvidex.frame.DeviceRecord;
import com.calmelin.communicator.parameters.RunStatus;
import app.util.CommonUtils;

import com.calmelin.remotecontrol.infrared.InfraredView;
import com.calmelin.widget.ViewIds;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.checkbox.CheckGroup;
import com.calmelin.widget.layout.RippleIntroView;
import com.calmelin.widget.layout.SettingLayout;
import com.calmelin.widget.spinner.SpinnerEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import standin.HttpStandIn;
import standin.IrCodeLibrary;

/** The device jobs of a gateway's device screen, opened as the gateway list opens it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    private CloudServer server;
    private CommHelper helper;
    private HttpStandIn library; // the code library, when a test serves it

    /** Started, logged in and refreshed on the gateway screen (CloudLogin), as before the gateway list opens this screen. */
    @Before
    public void logIn() throws Exception {
        System.setProperty("remotecontrol.firmwareUrl", "http://127.0.0.1:9");
        server = CloudLogin.start();
        CloudLogin.refreshed();
        helper = CommHelper.getInstance();
        assertEquals(4, helper.listNvByGw(CloudServer.GATEWAY_ID).size());
    }

    @After
    public void stop() {
        if (library != null) {
            library.stop();
            System.clearProperty("remotecontrol.irCodeUrl");
        }
        CloudLogin.stop(server);
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** AddHostActivity's start of the screen: the gateway's id as GW_ID, request 2. */
    private static AddDeviceActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class)
                .putExtra("GW_ID", CloudServer.GATEWAY_ID);
        return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheGatewaysDevices() {
        AddDeviceActivity screen = open();
        // the gateway row, then the four devices the gateway holds
        assertEquals(5, screen.mDeviceAdapter.getItemCount());
        assertEquals("Home gateway", screen.mDeviceAdapter.getItem(0).code);
    }

    /** As after a login: the gateway's addresses, then its licCode; the screen's gateway commands need both. */
    private void online() throws Exception {
        helper.runStatus = RunStatus.RUNSTATUS_GETWIP;
        helper.fetchGwWips();
        assertTrue(waitFor(() -> helper.deviceInfoList.get(0).deviceCode != 0 && helper.deviceInfoList.get(0).active));
    }

    /** Opens the screen, taps device row's property page and there the setting titled title. */
    private AddDeviceActivity property(int row, int title) throws Exception {
        AddDeviceActivity screen = open();
        screen.onItemClick(null, row);
        SettingLayout page = ShadowDialog.getLatestDialog().findViewById(R.id.setting_layout);
        SettingLayout.SettingItem item = page.getItem(title);
        item.listener.onItemClick(page, item);
        return screen;
    }

    /** Picks a line of the single-choice dialog shown last. */
    private static void choose(int line) {
        CheckGroup group = (CheckGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(ViewIds.contentContainer)).getChildAt(0);
        group.performItemClick(group.getAdapter().getView(line, null, group), line, line);
    }

    /** Types text into the input dialog shown last (once it shows) and confirms it. */
    private static void input(String text) throws Exception {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(); // its show listener sets the confirm button's check
        ((EditText) dialog.findViewById(ViewIds.spinnerEditText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private DeviceRecord held(int nvId) {
        return server.device(CloudServer.GATEWAY_ID, (short) nvId);
    }

    private static HttpStandIn tmall(String path, String data) throws Exception {
        HttpStandIn tmall = new HttpStandIn(0, true);
        System.setProperty("remotecontrol.tmallUrl", tmall.baseUrl());
        tmall.put(path, ("{\"success\":\"true\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
        return tmall;
    }

    /** With the gateway online: the screen's + button, the device type nvType, then (for most types) its one sub type. */
    private AddDeviceActivity add(int nvType, boolean subType) throws Exception {
        online();
        AddDeviceActivity screen = open();
        screen.findViewById(R.id.menu).performClick();
        RecyclerView types = shown(R.id.recycler_view).findViewById(R.id.recycler_view);
        int at = 0;
        while (helper.getRelatedNvData(CloudServer.GATEWAY_ID, true).get(at).nvType != nvType) at++;
        types.scrollToPosition(at);
        layOut(types);
        types.findViewHolderForAdapterPosition(at).itemView.performClick();
        if (!subType) return screen;
        Dialog list = shown(R.id.indexableLayout);
        assertTrue("sub types shown; toast: " + ShadowToast.getTextOfLatestToast() + ", types " + types.getAdapter().getItemCount() + " at " + at, list != null);
        RecyclerView subTypes = (RecyclerView) ((ViewGroup) list.findViewById(R.id.indexableLayout)).getChildAt(0);
        layOut(subTypes);
        subTypes.findViewHolderForAdapterPosition(1).itemView.performClick(); // under its letter's title
        return screen;
    }

    @Test
    public void d5AddsASocket() throws Exception {
        AddDeviceActivity screen = add(9, true);
        Dialog add = shown(R.id.spinner_nv);
        ((EditText) add.findViewById(R.id.spinner_nv)).setText("Desk socket");
        ((EditText) add.findViewById(R.id.spinner_room)).setText("Study");
        add.findViewById(R.id.button_name).performClick();
        assertTrue(waitFor(() -> held(5) != null && screen.mDeviceAdapter.getItemCount() == 6));
        assertEquals("Desk socket", CommonUtils.bytesToString(held(5).name));
        assertEquals("Study", CommonUtils.bytesToString(held(5).location));
        assertEquals(9, helper.findNv(CloudServer.GATEWAY_ID, (short) 5).model);
        assertEquals("Study:Desk socket", screen.mDeviceAdapter.getItem(5).code);
        switchesOnByItsIcon(screen, 5, "the socket switched on");
    }

    /** The learn dialog's learn button, then a key the gateway hears (code), until device 5 holds it as its parameter. */
    private void learn(Dialog learn, byte[] code) throws Exception {
        learn.findViewById(R.id.button_learn_0).performClick();
        assertTrue(waitFor(() -> ((RippleIntroView) learn.findViewById(R.id.layout_learn_0)).isAnimation));
        server.keyPressed(CloudServer.GATEWAY_ID, code);
        assertTrue(waitFor(() -> server.paraCount(CloudServer.GATEWAY_ID, (short) 5) == 1 && code(5)[4] == code[0]
                && helper.hasNvPara(CloudServer.GATEWAY_ID, (short) 5)));
    }

    /** RF1: an RF remote added as device 5 by learning the code 12 34 56 of its key. */
    private AddDeviceActivity learntRemote() throws Exception {
        HttpStandIn tmall = tmall("/oauth/api/placelist", "[\"Hall\",\"Garage\"]");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            AddDeviceActivity screen = add(10, true);
            Dialog learn = shown(R.id.button_learn_0);
            ((EditText) learn.findViewById(R.id.spinner_nv)).setText("Gate remote");
            ((EditText) learn.findViewById(R.id.spinner_room)).setText("Garage");
            learn.findViewById(R.id.button_name).performClick();
            assertTrue(waitFor(() -> learn.findViewById(R.id.layout_opera).getVisibility() == View.VISIBLE));
            learn(learn, new byte[]{0x12, 0x34, 0x56});
            assertTrue("the code saved: its row's marker cleared", waitFor(() -> "".equals(screen.mDeviceAdapter.getItem(5).description)));
            learn.findViewById(R.id.button_next).performClick(); // finish
            ShadowLooper.idleMainLooper();
            assertTrue(!learn.isShowing());
            return screen;
        } finally {
            tmall.stop();
        }
    }

    /** A stored parameter's size, code type and the code's first three bytes. */
    private byte[] code(int nvId) {
        return Arrays.copyOfRange(server.parasOf(CloudServer.GATEWAY_ID, (short) nvId).get(0), 16, 23);
    }

    @Test
    public void rf1AddsAnRfRemoteByLearningItsCode() throws Exception {
        learntRemote();
        assertEquals("Gate remote", CommonUtils.bytesToString(held(5).name));
        assertEquals("Garage", CommonUtils.bytesToString(held(5).location));
        assertEquals(1, server.paraCount(CloudServer.GATEWAY_ID, (short) 5));
        assertArrayEquals(new byte[]{5, 0, 0, 0, 0x12, 0x34, 0x56}, code(5));
    }

    @Test
    public void rf2AddsAnRfSwitchWithTheCodeTheServerMakesAndTestSendsIt() throws Exception {
        HttpStandIn tmall = tmall("/oauth/api/placelist", "[\"Hall\",\"Porch\"]");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            add(11, true);
            Dialog custom = shown(R.id.check_box);
            ((EditText) custom.findViewById(R.id.spinner_nv)).setText("Porch light");
            ((EditText) custom.findViewById(R.id.spinner_room)).setText("Porch");
            custom.findViewById(R.id.button_name).performClick();
            assertTrue(waitFor(() -> server.paraCount(CloudServer.GATEWAY_ID, (short) 5) == 1 && helper.hasNvPara(CloudServer.GATEWAY_ID, (short) 5)));
            custom.findViewById(R.id.check_box).performClick(); // the switch is in pairing mode
            custom.findViewById(R.id.button_next).performClick();
            custom.findViewById(R.id.button_custom_ripple).performClick(); // test-send the code
            String code = new String(code(5), 4, 3, StandardCharsets.US_ASCII);
            assertTrue(waitFor(() -> server.sentCodes(CloudServer.GATEWAY_ID).size() == 1));
            assertTrue(server.sentCodes(CloudServer.GATEWAY_ID).get(0).startsWith(code));
            assertEquals("Porch light", CommonUtils.bytesToString(held(5).name));
        } finally {
            tmall.stop();
        }
    }

    /** The Flutter screen's call on InfraredView's method channel; its answer, or the error's text. */
    private static List<Object> call(FlutterView flutter, String method, Object... args) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) arguments.put((String) args[i], args[i + 1]);
        List<Object> answer = new ArrayList<>();
        flutter.callMethod("app.flutter.io/infraredview", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                answer.add(result);
            }

            public void error(String code, String message, Object details) {
                answer.add("error " + message + ": " + details);
            }

            public void notImplemented() {
                answer.add("not implemented");
            }
        });
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /** The code library on the stand-in HTTP server (with Tmall's rooms), as the type list's appliances ask it. */
    private void codeLibrary(String rooms) throws Exception {
        library = tmall("/oauth/api/placelist", rooms);
        new IrCodeLibrary(library);
        System.setProperty("remotecontrol.irCodeUrl", library.baseUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The InfraredView that the type list's appliance opened. */
    private static InfraredView infraredView(AddDeviceActivity screen) {
        return Robolectric.buildActivity(InfraredView.class, shadowOf(screen).peekNextStartedActivity()).setup().get();
    }

    /** The Flutter screen of an InfraredView. */
    private static FlutterView flutter(InfraredView view) {
        ViewGroup content = view.findViewById(android.R.id.content);
        return (FlutterView) content.getChildAt(content.getChildCount() - 1);
    }

    /** The Flutter screen's add of the remote it holds, as name in room, then its return to the device list. */
    private static void addTheRemote(AddDeviceActivity screen, InfraredView view, String name, String room) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // the add waits for the gateway's replies in the background
        FlutterView flutter = flutter(view);
        List<Object> added = call(flutter, "AddDevice", "name", name, "room_name", room);
        assertTrue("the add's answer", waitFor(() -> !added.isEmpty()));
        assertEquals(List.of(true), added);
        call(flutter, "popInfraredView");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
    }

    /** IR1: the type list's TV opens InfraredView, whose Flutter screen picks a remote from the code library, tests a key and adds the TV with its keys. */
    @Test
    @SuppressWarnings("unchecked")
    public void ir1AddsATvFromTheCodeLibrary() throws Exception {
        codeLibrary("[\"Hall\",\"Study\"]");
        AddDeviceActivity screen = add(13, false);
        InfraredView view = infraredView(screen);
        FlutterView flutter = flutter(view);

        assertEquals(List.of(2), call(flutter, "getInfraredType"));
        assertEquals("TV11A", ((List<List<Map<String, Object>>>) (Object) call(flutter, "getRemoteList", "dev_type", 2, "brand_id", 11)).get(0).get(0).get("rid"));
        assertEquals(List.of(false), call(flutter, "getRemoteData", "remote_id", "TV99Z", "db_key", "tv"));
        assertEquals(List.of(true), call(flutter, "getRemoteData", "remote_id", "TV11A", "db_key", "tv"));
        call(flutter, "testInfrared", "zip", "0", "infrared_code", "04FB10EF");
        assertTrue("the tested key sent through the gateway", waitFor(() -> List.of("0004FB10EF").equals(server.sentCodes(CloudServer.GATEWAY_ID))));

        assertEquals(List.of(List.of("Hall", "Study")), call(flutter, "getRooms"));
        addTheRemote(screen, view, "Hall TV", "Hall");
        assertEquals(9, server.paraCount(CloudServer.GATEWAY_ID, (short) 5));
        assertEquals("Hall:Hall TV", screen.mDeviceAdapter.getItem(5).code);
    }

    /** IR1: the type list's set-top box, its brand's remote in the code library added with its keys. */
    @Test
    @SuppressWarnings("unchecked")
    public void ir1AddsASetTopBoxFromTheCodeLibrary() throws Exception {
        codeLibrary("[\"Den\"]");
        AddDeviceActivity screen = add(14, false);
        InfraredView view = infraredView(screen);
        FlutterView flutter = flutter(view);
        Object type = call(flutter, "getInfraredType").get(0);
        Number brand = (Number) ((List<List<Map<String, Object>>>) (Object) call(flutter, "getBrandList", "dev_type", type)).get(0).get(0).get("bid");
        Object remote = ((List<List<Map<String, Object>>>) (Object) call(flutter, "getRemoteList", "dev_type", type, "brand_id", brand.intValue())).get(0).get(0).get("rid");
        assertEquals(List.of(true), call(flutter, "getRemoteData", "remote_id", remote, "db_key", "stb"));
        addTheRemote(screen, view, "Den box", "Den");
        assertEquals("its keys", 12, server.paraCount(CloudServer.GATEWAY_ID, (short) 5));
        assertEquals("Den:Den box", screen.mDeviceAdapter.getItem(5).code);
    }

    @Test
    public void ir2LearnsAnAirConditionersOffCodeFromItsRemote() throws Exception {
        HttpStandIn tmall = tmall("/oauth/api/placelist", "[\"Hall\",\"Bedroom\"]");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            AddDeviceActivity screen = add(21, false);
            Dialog custom = shown(R.id.layout_learncode);
            ((EditText) custom.findViewById(R.id.spinner_nv)).setText("Bedroom AC");
            ((EditText) custom.findViewById(R.id.spinner_room)).setText("Bedroom");
            custom.findViewById(R.id.button_name).performClick();
            assertTrue(waitFor(() -> custom.findViewById(R.id.layout_opera).getVisibility() == View.VISIBLE));
            custom.findViewById(R.id.button_ac_next).performClick(); // the first state to learn: off
            custom.findViewById(R.id.button_learn).performClick();
            byte[] off = {(byte) 0xA5, 0x5A, 0x01, 0x10};
            assertTrue(waitFor(() -> { // the remote's off key, pressed once the gateway learns
                server.keyPressed(CloudServer.GATEWAY_ID, off);
                return server.paraCount(CloudServer.GATEWAY_ID, (short) 5) == 1;
            }));
            assertTrue("the code saved: its row's marker cleared", waitFor(() -> "".equals(screen.mDeviceAdapter.getItem(5).description)));
            custom.findViewById(R.id.button_finish).performClick();
            assertTrue(waitFor(() -> !custom.isShowing()));
            assertEquals("Bedroom AC", CommonUtils.bytesToString(helper.findNv(CloudServer.GATEWAY_ID, (short) 5).name));
            assertTrue(helper.hasNvPara(CloudServer.GATEWAY_ID, (short) 5));
            assertEquals(1, server.paraCount(CloudServer.GATEWAY_ID, (short) 5));
            assertArrayEquals(new byte[]{6, 0, 51, 0, (byte) 0xA5, 0x5A, 0x01}, code(5));
        } finally {
            tmall.stop();
        }
    }

    @Test
    public void rf3RelearnsTheRemotesCode() throws Exception {
        AddDeviceActivity screen = learntRemote();
        operate(screen, 5, 1); // learn the code
        Dialog learn = shown(R.id.button_learn_0);
        assertEquals("straight to learning", View.VISIBLE, learn.findViewById(R.id.layout_opera).getVisibility());
        learn(learn, new byte[]{0x65, 0x43, 0x21});
        assertArrayEquals(new byte[]{5, 0, 0, 0, 0x65, 0x43, 0x21}, code(5));
    }

    @Test
    public void rf4ClearsTheRemotesCode() throws Exception {
        AddDeviceActivity screen = learntRemote();
        operate(screen, 5, 0); // clear the code
        confirm(screen);
        assertTrue(waitFor(() -> server.paraCount(CloudServer.GATEWAY_ID, (short) 5) == 0));
        assertTrue(waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.empty_code_relearn).equals(screen.mDeviceAdapter.getItem(5).description)));
    }

    /** The toast of a unit the gateway reports added (0x85, info type 1). */
    private static String added(String name) {
        return name + " " + RuntimeEnvironment.getApplication().getString(R.string.add_success);
    }

    @Test
    public void r1AddsTheRs485UnitWaitingOnTheGatewaysBus() throws Exception {
        add(27, false);
        Dialog mode = shown(R.id.text_AddRs485Hint);
        assertTrue("the gateway's report of the unit it added", waitFor(() -> added("RS485 switch").equals(ShadowToast.getTextOfLatestToast())));
        mode.findViewById(R.id.button_finish).performClick(); // ends the add mode
        CloudLogin.refreshed();
        AddDeviceActivity screen = open();
        assertEquals(6, screen.mDeviceAdapter.getItemCount());
        assertEquals("Hall:RS485 switch", screen.mDeviceAdapter.getItem(5).code);
        switchesOnByItsIcon(screen, 5, "the RS485 switch switched on");
    }

    @Test
    public void r2ScansTheCentralAcUnitsTwice() throws Exception {
        add(28, false);
        Dialog scan = shown(R.id.button_scan);
        scan.findViewById(R.id.button_scan).performClick();
        assertTrue("the gateway's reports of the units its scan added", waitFor(() -> added("AC unit 2").equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowToast.showedToast(added("AC unit 1")));
        scan.findViewById(R.id.button_scan).performClick(); // finds none not yet added
        scan.findViewById(R.id.button_finish).performClick();
        CloudLogin.refreshed();
        AddDeviceActivity screen = open();
        assertEquals(7, screen.mDeviceAdapter.getItemCount());
        assertEquals("Living room:AC unit 1", screen.mDeviceAdapter.getItem(5).code);
        assertEquals("Bedroom:AC unit 2", screen.mDeviceAdapter.getItem(6).code);
    }

    @Test
    public void d7RenamesALampWithATmallAlias() throws Exception {
        HttpStandIn tmall = tmall("/oauth/api/aliaslist", "[{\"key\":\"灯\",\"value\":[\"Ceiling lamp\",\"Desk lamp\"]}]");
        try {
            AddDeviceActivity screen = property(2, R.string.device_name);
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
            SpinnerEditText name = ShadowDialog.getLatestDialog().findViewById(ViewIds.spinnerEditText);
            name.setSelectedItemPosition(1);
            input(name.getText().toString());
            assertTrue(waitFor(() -> "Desk lamp".equals(CommonUtils.bytesToString(held(2).name))));
            assertTrue(waitFor(() -> screen.mDeviceAdapter.getItem(2).code.endsWith(":Desk lamp")));
        } finally {
            tmall.stop();
        }
    }

    @Test
    public void d8MovesTheSwitchToARoomOfTmall() throws Exception {
        HttpStandIn tmall = tmall("/oauth/api/placelist", "[\"Hall\",\"Study\"]");
        try {
            AddDeviceActivity screen = property(1, R.string.room_name);
            input("Study");
            assertTrue(waitFor(() -> "Study".equals(CommonUtils.bytesToString(held(1).location))));
            assertEquals("Switch", CommonUtils.bytesToString(held(1).name));
            assertTrue(waitFor(() -> "Study:Switch".equals(screen.mDeviceAdapter.getItem(1).code)));
        } finally {
            tmall.stop();
        }
    }

    @Test
    public void d9HidesTheSwitchFromTheMainPage() throws Exception {
        property(1, R.string.show_on_ui);
        choose(1); // no
        assertTrue(waitFor(() -> (held(1).mac & 0x2000000L) != 0));
    }

    @Test
    public void d10ChangesTheSwitchsType() throws Exception {
        property(1, R.string.device_type);
        input("Socket"); // the catalogue's other type of version 1
        assertTrue(waitFor(() -> held(1).model == 9));
    }

    @Test
    public void d11SetsTheSwitchsAutoOffDelay() throws Exception {
        long flags = held(1).mac;
        property(1, R.string.delay_to_turn_off);
        input("15m"); // value 75
        assertTrue(waitFor(() -> (held(1).mac >>> 56) == 75));
        assertEquals("the rest of the flags stay", flags, held(1).mac & 0xffffffffffffffL);
    }

    @Test
    public void d13SetsTheSwitchToLocalControl() throws Exception {
        online();
        property(1, R.string.setting_allcontrol);
        choose(0); // local control: mode 112
        assertTrue(waitFor(() -> server.controlMode(CloudServer.GATEWAY_ID, (short) 1) == 112));
        assertTrue(waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.edit_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Long-presses device row and picks line of its operations sheet (from the top). */
    private static void operate(AddDeviceActivity screen, int row, int line) {
        screen.onItemLongClick(null, row);
        RecyclerView rows = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0);
        layOut(rows);
        rows.findViewHolderForAdapterPosition(line).itemView.performClick();
    }

    /** Answers yes to the alert the screen shows (DialogView's second button). */
    private static void confirm(AddDeviceActivity screen) {
        screen.getFragmentManager().executePendingTransactions();
        DialogView alert = (DialogView) screen.getFragmentManager().findFragmentByTag("Dialog_Alert_Fragment");
        alert.getDialog().findViewById(ViewIds.cancelButton).performClick();
    }

    /** The dialog shown last that holds a view of id. */
    private static Dialog shown(int id) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found = d;
        return found;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void d12LinksTheLampToTheSwitch() throws Exception {
        online();
        AddDeviceActivity screen = open();
        operate(screen, 1, 0); // set cs
        RecyclerView candidates = shown(R.id.recycler_view).findViewById(R.id.recycler_view); // under the wait dialog
        layOut(candidates);
        assertEquals("the lamp (version 35 beside a switch's 1) alone", 1, candidates.getAdapter().getItemCount());
        candidates.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(waitFor(() -> server.linked(CloudServer.GATEWAY_ID, (short) 1, (short) 2)));
        assertTrue(waitFor(() -> ((CheckNameAdapter) candidates.getAdapter()).getItems().get(0).checked));
    }

    @Test
    public void d13QuickTestsTheLampByItsIcon() throws Exception {
        online();
        switchesOnByItsIcon(open(), 2, "the lamp switched on");
    }

    /** D13: the icon of the device in row (its id there) tapped; the gateway's value of it becomes 1. */
    private void switchesOnByItsIcon(AddDeviceActivity screen, int row, String switched) throws Exception {
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        layOut(rows);
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.image_view).performClick();
        assertTrue(switched, waitFor(() -> server.dataOf(CloudServer.GATEWAY_ID, (short) row) == 1));
    }

    @Test
    public void aSharedUserIsRefusedAddingEditingAndDeleting() throws Exception {
        helper.findDeviceByGwId(CloudServer.GATEWAY_ID).category = 1; // as the gateway list gives a shared gateway
        AddDeviceActivity screen = property(1, R.string.device_name);
        assertEquals(View.GONE, screen.findViewById(R.id.menu).getVisibility());
        String refused = RuntimeEnvironment.getApplication().getString(R.string.no_admin);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        screen.onItemLongClick(null, 1);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(4, helper.listNvByGw(CloudServer.GATEWAY_ID).size());
        assertEquals("Switch", CommonUtils.bytesToString(held(1).name));
    }

    @Test
    public void deletesADeviceAfterConfirmation() throws Exception {
        AddDeviceActivity screen = open();
        String name = screen.mDeviceAdapter.getItem(1).code;
        operate(screen, 1, 1); // link, delete, cancel
        confirm(screen);
        assertTrue(waitFor(() -> screen.mDeviceAdapter.getItemCount() == 4));
        assertEquals(3, helper.listNvByGw(CloudServer.GATEWAY_ID).size());
        for (int i = 0; i < 4; i++) assertTrue(!name.equals(screen.mDeviceAdapter.getItem(i).code));
    }
}
