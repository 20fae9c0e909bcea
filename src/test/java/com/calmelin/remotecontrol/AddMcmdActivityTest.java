package com.calmelin.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.comm.CommHelper;
import app.evvidex.frame.Record;

import com.calmelin.widget.ViewIds;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** S1: the scene list from the account's fetch, another user's scene refused, the add row, a delete on the server. */
@RunWith(RobolectricTestRunner.class)
public class AddMcmdActivityTest {
    private CloudServer server;

    @Before
    public void start() throws Exception {
        server = SceneRig.server();
        SceneRig.scenes(server).put((byte) 1, scene(CloudServer.ACCOUNT_ID, 1, "Evening"));
        SceneRig.scenes(server).put((byte) 2, scene(20002L, 2, "Guest scene"));
    }

    @After
    public void stop() {
        SceneRig.stop(server);
    }

    private static byte[] scene(long user, int id, String name) {
        Record record = new Record();
        record.stamp = user;
        record.mode = (byte) id;
        record.height = -1;
        record.width = -1;
        System.arraycopy(name.getBytes(StandardCharsets.UTF_8), 0, record.label, 0, name.length());
        return record.toBytes();
    }

    @Test
    public void listsRefusesAnotherUsersSceneOpensTheEditorAndDeletes() throws Exception {
        CommHelper helper = SceneRig.logIn(server);
        AddMcmdActivity activity = Robolectric.buildActivity(AddMcmdActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());

        SceneRig.row(list, 1).performClick();
        assertEquals(activity.getString(R.string.no_admin_for_mcmd), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        SceneRig.row(list, 2).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddMcmdCpActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(-1, editor.getIntExtra("MCMD_ID", 0));
        shadowOf(activity).clearNextStartedActivities();

        SceneRig.row(list, 0).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView items = SceneRig.find(sheet.getWindow().getDecorView(), RecyclerView.class);
        SceneRig.row(items, 0).performClick();
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ViewIds.cancelButton).performClick(); // "yes"
        assertTrue(SceneRig.waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertFalse(SceneRig.scenes(server).containsKey((byte) 1));
        assertEquals(1, helper.mcmdList.size());
        assertEquals(2, helper.mcmdList.get(0).mode);
    }
}
