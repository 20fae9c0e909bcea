package com.calmelin.remotecontrol.ExtActivity;

import static com.calmelin.remotecontrol.CloudLogin.waitFor;
import static com.calmelin.remotecontrol.ExtActivity.PanelRig.click;
import static com.calmelin.remotecontrol.ExtActivity.PanelRig.lockList;
import static com.calmelin.remotecontrol.ExtActivity.PanelRig.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.comm.CommHelper;
import app.util.CommonUtils;

import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.remotecontrol.AddDeviceActivity;
import com.calmelin.remotecontrol.CloudLogin;
import com.calmelin.remotecontrol.MenuItemAdapter;
import com.calmelin.remotecontrol.R;
import com.calmelin.widget.ViewIds;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

/** The door lock's jobs (L1, L9 from the gateway's device list, L2-L8 from the lock's panel, DisplayExtActivity), against the cloud stand-in as the gateway. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
    private static final short LOCK = 4;
    private CloudServer server;
    private DisplayExtActivity panel;

    @Before
    public void setUp() throws Exception {
        server = PanelRig.start();
        panel = PanelRig.open(DisplayExtActivity.class, LOCK);
    }

    @After
    public void tearDown() {
        CloudLogin.stop(server);
    }

    /** The CRC16 of the account's id, as the lock knows an app user. */
    private static short userKey() {
        return CommEncrypt.CRC16A001(CommonUtils.longToBytes(CloudServer.ACCOUNT_ID), 8);
    }

    private static View inLatestDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** L1: the (unbound) lock bound from the gateway's device list: the lock waits for a check code, the app shows it to key in on the lock; keyed in, the open list shows the lock bound. */
    @Test
    public void L1_bindsTheLock() throws Exception {
        AddDeviceActivity screen = deviceList();
        int row = lockRow(screen);
        Map<Short, String> binds = ReflectionHelpers.getField(PanelRig.gateway(server), "lockBinds");
        screen.onItemLongClick(null, row);
        PanelRig.list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        click(screen.getString(R.string.lock_bind));
        assertTrue(waitFor(() -> binds.containsKey(LOCK) && binds.get(LOCK).matches("\\d{6}") && screen.getFragmentManager().findFragmentByTag("Dialog_Alert_Fragment") != null));
        View message = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("Dialog_Alert_Fragment")).getDialog().getWindow().getDecorView();
        assertNotNull(CloudLogin.withText(message, screen.getString(R.string.lock_input_checkcode, binds.get(LOCK))));
        assertTrue(server.lockKeyIn(CloudServer.GATEWAY_ID, LOCK, binds.get(LOCK))); // keyed in on the lock
        assertTrue("the lock's row no longer says Unbind", waitFor(() -> "".equals(((MenuItemAdapter) ReflectionHelpers.getField(screen, "mDeviceAdapter")).getItem(row).description)));
    }

    /** L1: a lock bound on its keypad, unbound from its settings on the gateway's device list after confirmation: the lock no longer says bound. */
    @Test
    public void L1_unbindsABoundLock() throws Exception {
        Map<Short, String> binds = ReflectionHelpers.getField(PanelRig.gateway(server), "lockBinds");
        binds.put(LOCK, "135790"); // a bind the app asked for, its check code keyed in on the lock
        assertTrue(server.lockKeyIn(CloudServer.GATEWAY_ID, LOCK, "135790"));
        CommHelper app = CommHelper.getInstance();
        assertTrue(waitFor(() -> (app.paramList.get(app.indexOfNv(CloudServer.GATEWAY_ID, LOCK)).start & 0xFF0000L) == 0x10000L));

        AddDeviceActivity screen = deviceList();
        screen.onItemClick(null, lockRow(screen));
        click(screen.getString(R.string.lock_bind));
        screen.getFragmentManager().executePendingTransactions();
        screen.getFragmentManager().findFragmentByTag("Dialog_Alert_Fragment").getView().findViewById(ViewIds.cancelButton).performClick(); // yes
        Object lock = ((Map<?, ?>) ReflectionHelpers.getField(PanelRig.gateway(server), "devices")).get(LOCK);
        assertTrue(waitFor(() -> ((long) ReflectionHelpers.getField(lock, "data") & 0xFF0000L) == 0
                && screen.getString(R.string.remove_bind_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** L9: the lock's CTEI row in its settings on the gateway's device list shows the lock's registration. */
    @Test
    public void L9_showsTheLocksCteiRegistration() throws Exception {
        AddDeviceActivity screen = deviceList();
        screen.onItemClick(null, lockRow(screen));
        click(screen.getString(R.string.lock_ctei_info));
        assertTrue(waitFor(() -> shown("CTEI00A1B2C30004") != null && shown(screen.getString(R.string.registered)) != null));
    }

    /** L9: the gateway's CTEI row beside the lock's (its handler asks through the lock's id) shows the gateway's registration under its own title. */
    @Test
    public void L9_showsTheGatewaysCteiRegistration() throws Exception {
        AddDeviceActivity screen = deviceList();
        screen.onItemClick(null, lockRow(screen));
        click(screen.getString(R.string.gw_ctei_info));
        assertTrue(waitFor(() -> shown("CTEI00A1B2C30000") != null));
        assertNotNull(CloudLogin.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.gw_ctei_info)));
    }

    /** L2: the unlock icon opens the lock for an app user of the lock, refuses others; the lock records the open. */
    @Test
    public void L2_unlockIconOpensTheLockForItsAppUsers() throws Exception {
        panel.HandleNodeClicked(CloudServer.GATEWAY_ID, LOCK, (short) 20);
        assertTrue(waitFor(() -> panel.getString(R.string.no_permission).equals(ShadowToast.getTextOfLatestToast())));

        byte[] user = new byte[37];
        user[0] = (byte) userKey();
        user[1] = (byte) (userKey() >> 8);
        System.arraycopy("Me".getBytes(), 0, user, 2, 2);
        lockList(server, LOCK, 0x15).put(userKey(), user);
        panel.HandleNodeClicked(CloudServer.GATEWAY_ID, LOCK, (short) 20);
        assertTrue(waitFor(() -> panel.getString(R.string.lock_open_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, lockList(server, LOCK, 0x0F).size());
    }

    /** A lock list record whose first two bytes are its id, the rest text at at. */
    private static byte[] record(int size, int id, int at, String text) {
        byte[] record = new byte[size];
        record[0] = (byte) id;
        System.arraycopy(text.getBytes(), 0, record, at, text.length());
        return record;
    }

    /** The gateway's device list, as the gateway list opens it. */
    private static AddDeviceActivity deviceList() {
        return Robolectric.buildActivity(AddDeviceActivity.class, new Intent().putExtra("GW_ID", CloudServer.GATEWAY_ID)).setup().get();
    }

    /** The lock's row on the device list. */
    private static int lockRow(AddDeviceActivity screen) {
        MenuItemAdapter devices = ReflectionHelpers.getField(screen, "mDeviceAdapter");
        int row = 1;
        while (devices.getItem(row).id != LOCK) row++;
        return row;
    }

    private void settings(int row) {
        panel.HandleNodeClicked(CloudServer.GATEWAY_ID, LOCK, (short) 21); // the settings icon
        click(panel.getString(row));
    }

    /** L3: a fingerprint of the lock, renamed from the fingerprint list; the lock holds the new name. */
    @Test
    public void L3_renamesAFingerprint() throws Exception {
        lockList(server, LOCK, 0x0C).put((short) 1, record(24, 1, 3, "Thumb"));
        settings(R.string.finger_manage);
        assertTrue(waitFor(() -> shown("Thumb") != null));
        PanelRig.row(0).performClick();
        ((EditText) inLatestDialog(R.id.edit_name)).setText("Index");
        inLatestDialog(R.id.button_confirm).performClick();
        assertTrue(waitFor(() -> new String(lockList(server, LOCK, 0x0C).get((short) 1), 3, 5).equals("Index")));
    }

    /** L3: more fingerprints than one reply of the lock holds: the list shows those of every page. */
    @Test
    public void L3_listsTheFingerprintsOfEveryPage() throws Exception {
        for (int i = 1; i <= 45; i++) lockList(server, LOCK, 0x0C).put((short) i, record(24, i, 3, "F" + i));
        settings(R.string.finger_manage);
        assertTrue(waitFor(() -> shown(panel.getString(R.string.finger_manage)) != null
                && PanelRig.list(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null
                && PanelRig.list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter().getItemCount() == 45));
    }

    /** The open list's "+", then name in the add dialog, confirmed; the lock is laid a finger or presented a card (card) once it waits for it: the row shows, the dialog closes. */
    private void addAtTheLock(String name, String card, String row) throws Exception {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.smart_refresh_layout) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.menu).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edit_name)).setText(name);
        add.findViewById(R.id.button_confirm).performClick();
        assertTrue("taken at the lock", waitFor(() -> server.lockTakes(CloudServer.GATEWAY_ID, LOCK, card)));
        assertTrue(waitFor(() -> panel.getString(R.string.add_success).equals(ShadowToast.getTextOfLatestToast()) && shown(row) != null && !add.isShowing()));
    }

    /** L3: a fingerprint added from the fingerprint list, taken at the lock: the lock holds it under its name. */
    @Test
    public void L3_addsAFingerprintTakenAtTheLock() throws Exception {
        settings(R.string.finger_manage);
        addAtTheLock("Ring", null, "Ring");
        assertEquals("Ring", new String(lockList(server, LOCK, 0x0C).get((short) 1), 3, 4));
    }

    /** L4: a card added from the card list, presented at the lock: the lock holds it with its number and name. */
    @Test
    public void L4_addsACardPresentedAtTheLock() throws Exception {
        settings(R.string.card_manage);
        addAtTheLock("Garage", "C0FFEE42", "C0FFEE42");
        byte[] card = lockList(server, LOCK, 0x0D).get((short) 1);
        assertEquals("C0FFEE42", new String(card, 4, 8));
        assertEquals("Garage", new String(card, 14, 6));
    }

    /** L4: a card of the lock, deleted from the card list after confirmation; the lock no longer holds it, the open list no longer shows it. */
    @Test
    public void L4_deletesACard() throws Exception {
        lockList(server, LOCK, 0x0D).put((short) 1, record(24, 1, 14, "Blue"));
        settings(R.string.card_manage);
        assertTrue(waitFor(() -> shown("Blue") != null));
        PanelRig.row(0).performLongClick();
        PanelRig.row(1).performClick(); // delete
        panel.getFragmentManager().executePendingTransactions();
        panel.getFragmentManager().findFragmentByTag("Dialog_Alert_Fragment").getView().findViewById(ViewIds.cancelButton).performClick(); // yes
        assertTrue(waitFor(() -> lockList(server, LOCK, 0x0D).isEmpty()));
        assertTrue("the card's row gone from the open list", waitFor(() -> shown("Blue") == null));
    }

    /** L7: the unlock records, a page of them first, the rest loaded on scrolling to the end. */
    @Test
    public void L7_unlockRecordsLoadMoreOnScroll() throws Exception {
        for (int i = 1; i <= 25; i++) {
            byte[] entry = new byte[44];
            entry[0] = (byte) i; // the day
            System.arraycopy("Owner".getBytes(), 0, entry, 8, 5);
            entry[28 + 3] = 30; // an open
            lockList(server, LOCK, 0x0F).put((short) i, entry);
        }
        settings(R.string.lock_record);
        assertTrue(waitFor(() -> shown(panel.getString(R.string.lock_record)) != null && PanelRig.list(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null));
        RecyclerView records = PanelRig.list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(22, records.getAdapter().getItemCount());

        SmartRefreshLayout layout = ShadowDialog.getLatestDialog().findViewById(R.id.smart_refresh_layout);
        ((OnLoadMoreListener) ReflectionHelpers.getField(layout, "mLoadMoreListener")).onLoadMore(layout); // scrolled to the end
        assertTrue(waitFor(() -> records.getAdapter().getItemCount() == 25));
        assertTrue(waitFor(() -> panel.getString(R.string.fetch_over).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** L8: the admin password changed from the lock's settings: a wrong old one is refused, the right one changes it. */
    @Test
    public void L8_changesTheLockAdminPassword() throws Exception {
        for (String old : new String[]{"654321", "123456"}) { // the lock's is 123456
            settings(R.string.lock_change_admpw);
            ((EditText) inLatestDialog(R.id.old_pass)).setText(old);
            ((EditText) inLatestDialog(R.id.new_pass)).setText("135790");
            ((EditText) inLatestDialog(R.id.new_pass_again)).setText("135790");
            inLatestDialog(R.id.pass_confirm).performClick();
            String expected = old.equals("123456") ? panel.getString(R.string.change_pass_success) : panel.getString(R.string.change_pass_failed) + ":6";
            assertTrue(waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
        }
    }

    /** L5: a time-limited password added from the password list: the lock holds it with its times. */
    @Test
    public void L5_addsATimeLimitedPassword() throws Exception {
        panel.HandleNodeClicked(CloudServer.GATEWAY_ID, LOCK, (short) 21); // the settings icon
        click(panel.getString(R.string.password_manage));
        assertTrue(waitFor(() -> shown("Owner") != null));
        Dialog list = ShadowDialog.getLatestDialog();
        list.findViewById(R.id.menu).performClick();

        ((EditText) inLatestDialog(R.id.edit_name)).setText("Guest");
        inLatestDialog(R.id.check_temp1).performClick();
        ((TextView) inLatestDialog(R.id.button_start)).setText("2027-01-01 08:00:00"); // as the time pickers write them
        ((TextView) inLatestDialog(R.id.button_end)).setText("2027-01-02 20:00:00");
        ((EditText) inLatestDialog(R.id.edit_password)).setText("246810");
        inLatestDialog(R.id.button_confirm).performClick();

        assertTrue(waitFor(() -> panel.getString(R.string.add_success).equals(ShadowToast.getTextOfLatestToast())));
        byte[] added = lockList(server, LOCK, 0x0E).get((short) 2);
        assertEquals(1, added[3]); // temporary, within its times
        assertArrayEquals(new byte[]{27, 1, 1, 8, 0, 0, 27, 1, 2, 20, 0, 0}, Arrays.copyOfRange(added, 14, 26));
        byte[] bcd = new byte[3];
        CommEncrypt.LockPwDecode(bcd, Arrays.copyOfRange(added, 5, 14));
        assertArrayEquals(new byte[]{0x24, 0x68, 0x10}, bcd);
    }

    /** L6: the gateway's users with a check each; checking the account makes it an app user of the lock. */
    @Test
    public void L6_checkingAGatewayUserMakesItAnAppUserOfTheLock() throws Exception {
        panel.HandleNodeClicked(CloudServer.GATEWAY_ID, LOCK, (short) 21);
        click(panel.getString(R.string.appuser_manage));
        assertTrue(waitFor(() -> shown(CloudServer.ACCOUNT) != null));
        ((View) shown(CloudServer.ACCOUNT).getParent()).findViewById(R.id.checkview).performClick();
        inLatestDialog(R.id.button_confirm).performClick();

        assertTrue(waitFor(() -> lockList(server, LOCK, 0x15).containsKey(userKey())));
    }
}
