package com.calmelin.remotecontrol.ExtActivity;

import static com.calmelin.remotecontrol.CloudLogin.waitFor;
import static com.calmelin.remotecontrol.ExtActivity.PanelRig.click;
import static com.calmelin.remotecontrol.ExtActivity.PanelRig.lockList;
import static com.calmelin.remotecontrol.ExtActivity.PanelRig.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.CommonUtils;

import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.remotecontrol.CloudLogin;
import com.calmelin.remotecontrol.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** The door lock's jobs (L2, L5, L6) from the lock's panel (DisplayExtActivity), against the cloud stand-in as the gateway. */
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
