package com.calmelin.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.comm.CommHelper;
import app.evvidex.frame.Record;

import com.calmelin.widget.spinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Arrays;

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

/** S2: a new scene with a device step and a delay step, named and saved to the account on the server. */
@RunWith(RobolectricTestRunner.class)
public class AddMcmdCpActivityTest {
    private CloudServer server;

    @Before
    public void start() throws Exception {
        server = SceneRig.server();
    }

    @After
    public void stop() {
        SceneRig.stop(server);
    }

    private static void pick(Dialog dialog, int spinner, int position) {
        MaterialSpinner view = dialog.findViewById(spinner);
        view.performClick();
        ((ListPopupWindow) ReflectionHelpers.getField(view, "mPopup")).performItemClick(position);
    }

    /** Taps the add row at position, picks the step (2 = first device, 1 = delay) and its first action, confirms. */
    private static void addStep(RecyclerView list, int position, int step, int action) {
        SceneRig.row(list, position).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.spinner_sel_nv, step);
        pick(dialog, R.id.set_operation_1, action);
        dialog.findViewById(R.id.menu).performClick();
    }

    @Test
    public void newSceneWithADeviceAndADelayIsSavedToTheServer() throws Exception {
        CommHelper helper = SceneRig.logIn(server);
        // as AddMcmdActivity's add row opens it
        Activity activity = Robolectric.buildActivity(AddMcmdCpActivity.class, new Intent().putExtra("MCMD_ID", -1)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        addStep(list, 0, 2, 1);  // the switch, open
        addStep(list, 1, 1, 4);  // a delay of 5 s
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Evening");
        activity.findViewById(R.id.menu).performClick();

        assertTrue(SceneRig.waitFor(() -> activity.isFinishing()));
        assertEquals(32, shadowOf(activity).getResultCode());
        byte id = shadowOf(activity).getResultIntent().getByteExtra("MCMD_ID", (byte) -1);
        Record saved = new Record();
        saved.read(SceneRig.scenes(server).get(id), 0);
        assertEquals(CloudServer.ACCOUNT_ID, saved.stamp);
        assertEquals("Evening", new String(saved.label, 0, 7));
        assertEquals(2, saved.count);
        assertArrayEquals(new int[]{CloudServer.GATEWAY_ID, 1, 1, -2, -1, 5},
                new int[]{saved.entries[0].key, saved.entries[0].rank, saved.entries[0].score, saved.entries[1].key, saved.entries[1].rank, saved.entries[1].score});
        assertTrue(Arrays.equals(saved.toBytes(), helper.findMcmd(CloudServer.ACCOUNT_ID, id).toBytes()));
    }

    /** A delay longer than a byte counts (200 s) is saved as it was picked. */
    @Test
    public void aDelayOf200SecondsIsSavedAs200() throws Exception {
        SceneRig.logIn(server);
        Activity activity = Robolectric.buildActivity(AddMcmdCpActivity.class, new Intent().putExtra("MCMD_ID", -1)).setup().get();
        addStep(activity.findViewById(R.id.recycler_view), 0, 1, 199);
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Late");
        activity.findViewById(R.id.menu).performClick();

        assertTrue(SceneRig.waitFor(() -> activity.isFinishing()));
        Record saved = new Record();
        saved.read(SceneRig.scenes(server).get(shadowOf(activity).getResultIntent().getByteExtra("MCMD_ID", (byte) -1)), 0);
        assertEquals(200, saved.entries[0].score);
    }

    /** A scene timed on a gateway the account only shares (permission 1): the editor refuses steps and saving. */
    @Test
    public void aSharedGatewaysSceneIsNotEdited() throws Exception {
        Record scene = new Record();
        scene.stamp = CloudServer.ACCOUNT_ID;
        scene.mode = 3;
        scene.height = CloudServer.GATEWAY_ID;
        scene.width = -2;
        SceneRig.scenes(server).put((byte) 3, scene.toBytes());
        CommHelper helper = SceneRig.logIn(server);
        helper.setGwList(new ArrayList<>(Arrays.asList(helper.gwList.get(0).copy())), new ArrayList<>(Arrays.asList((byte) 1)));
        Activity activity = Robolectric.buildActivity(AddMcmdCpActivity.class, new Intent().putExtra("MCMD_ID", 3)).setup().get();
        assertFalse(activity.findViewById(R.id.edit_name).isEnabled());
        SceneRig.row(activity.findViewById(R.id.recycler_view), 0).performClick();
        assertEquals(activity.getString(R.string.no_admin), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Changed");
        activity.findViewById(R.id.menu).performClick();
        Thread.sleep(300);
        assertArrayEquals(scene.toBytes(), SceneRig.scenes(server).get((byte) 3));
    }
}
