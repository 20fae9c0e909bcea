package com.calmelin.remotecontrol;

import static com.calmelin.remotecontrol.CloudLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.comm.CommHelper;
import app.evvidex.frame.AvCp;
import app.util.CommonUtils;

import com.calmelin.widget.ViewIds;
import com.calmelin.widget.spinner.MaterialSpinner;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.CloudServer;

/** The camera entry jobs (AV1-AV3) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AvScreensTest {
    private CloudServer server;
    private CommHelper helper;

    @Before
    public void setUp() throws Exception {
        server = CloudLogin.start();
        helper = CommHelper.getInstance();
    }

    @After
    public void tearDown() {
        CloudLogin.stop(server);
    }

    /** AV2 from AddAvActivity's "add" row: the form, saved on the server; the finished form. */
    private AddAvCpActivity addCamera(String name, String serial) throws InterruptedException {
        Intent intent = new Intent().putExtra("AV_ID", -1);
        AddAvCpActivity screen = Robolectric.buildActivity(AddAvCpActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edit_av_position)).setText(name);
        ((EditText) screen.findViewById(R.id.edit_av_sn)).setText(serial);
        screen.findViewById(R.id.menu).performClick();
        assertTrue(waitFor(screen::isFinishing));
        return screen;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void av1ListsTheCameraEntriesAndDeletesOne() throws Exception {
        addCamera("Door", "C80012345");
        AddAvActivity screen = Robolectric.buildActivity(AddAvActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());  // the entry and the "add" row

        row(list, 0).performLongClick();
        row(find(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 0).performClick();  // delete
        screen.getFragmentManager().executePendingTransactions();
        Fragment confirm = screen.getFragmentManager().findFragmentByTag("Dialog_Alert_Fragment");
        confirm.getView().findViewById(ViewIds.cancelButton).performClick();  // "yes"

        assertTrue("the entry gone from the helper's list after the delete", waitFor(() -> helper.avList.isEmpty()));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void av2AddsACameraEntry() throws Exception {
        AddAvCpActivity screen = addCamera("Gate", "C80099999");
        assertEquals(52, shadowOf(screen).getResultCode());
        byte id = shadowOf(screen).getResultIntent().getByteExtra("AV_ID", (byte) -1);
        AvCp saved = helper.findAv(helper.getStatusLong(), id);
        assertEquals("Gate", CommonUtils.bytesToString(saved.name));
        assertEquals("C80099999", CommonUtils.bytesToString(saved.serial));
        assertEquals(1, shadowOf(addCamera("Yard", "C80077777")).getResultIntent().getByteExtra("AV_ID", (byte) -1) - id);  // the next free slot
    }

    /** AV3: a camera entry shown with the switch (AV2's device row), its screen, then a tap on the switch's "On" icon there. */
    @Test
    public void av3ShowsTheCamerasScreenWithItsDevicesAndOperatesOne() throws Exception {
        CloudLogin.refreshed();
        AddAvCpActivity form = Robolectric.buildActivity(AddAvCpActivity.class, new Intent().putExtra("AV_ID", -1)).setup().get();
        form.onItemClick(null, 0); // the devices' "add" row
        Dialog pick = ShadowDialog.getLatestDialog();
        ((MaterialSpinner) pick.findViewById(R.id.spinner_sel_nv)).setSelectedIndex(1); // the switch
        pick.findViewById(R.id.menu).performClick();
        ((EditText) form.findViewById(R.id.edit_av_position)).setText("Hall");
        ((EditText) form.findViewById(R.id.edit_av_sn)).setText("C80012345");
        form.findViewById(R.id.menu).performClick();
        assertTrue(waitFor(form::isFinishing));
        int id = shadowOf(form).getResultIntent().getByteExtra("AV_ID", (byte) -1);

        ActivityController<AvExtActivity> shown = Robolectric.buildActivity(AvExtActivity.class, new Intent().putExtra("AV_ID", id)).setup();  // as PageFragment.ExecAvExtActivity passes it
        AvExtActivity screen = shown.get();
        assertEquals("Hall", screen.mTxtViewTitle.getText().toString());
        assertEquals("C80012345", screen.mMyCameras.cameraUid);
        assertTrue(screen.mCameraFragment.isAdded());
        RecyclerView cells = screen.mDragScrollContent;
        row(cells, 0);
        CellAdapter.CellViewHolder holder = (CellAdapter.CellViewHolder) cells.findViewHolderForAdapterPosition(0);
        View on = holder.subNodes.get(0);
        float x = holder.itemView.getX() + on.getX() + on.getWidth() / 2f, y = holder.itemView.getY() + on.getY() + on.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        cells.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cells.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(waitFor(() -> server.dataOf(CloudServer.GATEWAY_ID, (short) 1) == 1));
        assertTrue(waitFor(() -> "On".equals(holder.msgInfo.getText().toString().trim())));  // the switch's report shown

        // back to a panel that keeps the device interface (InfraredExtActivity): the switch's reports still reach the helper
        shown.pause().stop().destroy();
        int switchIndex = helper.indexOfNv(CloudServer.GATEWAY_ID, (short) 1);
        server.deviceChanged(CloudServer.GATEWAY_ID, (short) 1, 0);
        assertTrue(waitFor(() -> helper.getNvState(switchIndex).start == 0));
        server.deviceChanged(CloudServer.GATEWAY_ID, (short) 1, 1);
        assertTrue("the report after the closed screen's one", waitFor(() -> helper.getNvState(switchIndex).start == 1));
    }
}
