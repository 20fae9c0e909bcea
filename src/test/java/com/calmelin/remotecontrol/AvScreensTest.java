package com.calmelin.remotecontrol;

import static com.calmelin.remotecontrol.CloudLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.comm.CommHelper;
import app.evvidex.frame.AvCp;
import app.util.CommonUtils;

import com.calmelin.widget.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    /** A camera entry saved on the server as AddAvCpActivity saves it, then fetched at the next login. */
    private AvCp savedCamera(String name, short linkedNv) throws InterruptedException {
        AvCp av = new AvCp();
        av.userId = helper.getStatusLong();
        av.avId = 5;
        av.type = 2;
        av.channel = 1;
        CommonUtils.copyBytes(av.name, CommonUtils.stringToBytes(name), 20);
        CommonUtils.copyBytes(av.serial, CommonUtils.stringToBytes("C80012345"), 32);
        if (linkedNv != 0) {
            av.nvCount = 1;
            av.nvPairs[0].code = CloudServer.GATEWAY_ID;
            av.nvPairs[0].vendor = linkedNv;
        }
        helper.sendEditAv((byte) 2, av);
        Thread.sleep(300);
        helper.sendLogin(CommonUtils.stringToBytes(CloudServer.ACCOUNT), CommonUtils.stringToBytes(CloudServer.PASSWORD));
        assertTrue(waitFor(() -> helper.findUser(helper.getStatusLong(), (byte) 5) != null));
        return av;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void av1ListsTheCameraEntriesAndDeletesOne() throws Exception {
        savedCamera("Door", (short) 0);
        AddAvActivity screen = Robolectric.buildActivity(AddAvActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());  // the entry and the "add" row

        row(list, 0).performLongClick();
        row(find(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 0).performClick();  // delete
        Fragment confirm = screen.getFragmentManager().findFragmentByTag("Dialog_Alert_Fragment");
        confirm.getView().findViewById(ViewIds.cancelButton).performClick();  // "yes"

        assertTrue(waitFor(() -> helper.avList.isEmpty()));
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
        Intent intent = new Intent().putExtra("AV_ID", -1);  // the "add" row of AddAvActivity
        AddAvCpActivity screen = Robolectric.buildActivity(AddAvCpActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edit_av_position)).setText("Gate");
        ((EditText) screen.findViewById(R.id.edit_av_sn)).setText("C80099999");
        screen.findViewById(R.id.menu).performClick();

        assertTrue(waitFor(screen::isFinishing));
        assertEquals(52, shadowOf(screen).getResultCode());
        AvCp saved = helper.findUser(helper.getStatusLong(), (byte) shadowOf(screen).getResultIntent().getByteExtra("AV_ID", (byte) -1));
        assertEquals("Gate", CommonUtils.bytesToString(saved.name));
        assertEquals("C80099999", CommonUtils.bytesToString(saved.serial));
    }

    @Test
    public void av3ShowsTheCameraWithItsLinkedDevice() throws Exception {
        savedCamera("Hall", (short) 2);  // linked to the Lamp
        Intent intent = new Intent().putExtra("AV_ID", 5);  // as PageFragment.ExecAvExtActivity passes it
        AvExtActivity screen = Robolectric.buildActivity(AvExtActivity.class, intent).setup().get();

        assertEquals("Hall", screen.mTxtViewTitle.getText().toString());
        assertEquals(1, screen.mCellList.size());
        assertEquals("Lamp", screen.mCellList.get(0).iconUrl);
        assertEquals("C80012345", screen.mMyCameras.cameraUid);
        assertTrue(screen.mCameraFragment.isAdded());
    }
}
