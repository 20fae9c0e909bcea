package com.calmelin.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.comm.CommHelper;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.Record;
import app.util.CommonUtils;

import com.calmelin.parameters.CellInfo;
import com.calmelin.remotecontrol.ExtActivity.DisplayExtActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

/** The main page's jobs (D1-D3, S3) after the start, the login and the gateway screen's refresh, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    private CloudServer server;
    private MainActivity main;

    /** The app started, logged in, its lists refreshed on the gateway screen; the server holds the scenes and cameras first. */
    private void start(Object... held) throws Exception {
        server = CloudLogin.start();
        Map<String, Object> accounts = ReflectionHelpers.getField(server, "accounts");
        for (Object item : held) {
            byte[] bytes = item instanceof Record ? ((Record) item).toBytes() : ((AvCp) item).toBytes();
            Map<Byte, byte[]> into = ReflectionHelpers.getField(accounts.get(CloudServer.ACCOUNT), item instanceof Record ? "scenes" : "cameras");
            into.put(bytes[8], bytes); // the id after the account's
        }
        main = CloudLogin.refreshed();
    }

    @After
    public void stop() {
        CloudLogin.stop(server);
    }

    /** The page of the tab named name, shown and laid out on a phone screen. */
    private PageFragment page(String name) {
        int index = CommHelper.getInstance().nameList.indexOf(name);
        layout(main.mLRecyclerView, 1080, 1920);
        ViewPager pager = main.mLRecyclerView.findViewById(R.id.view_pager);
        pager.setCurrentItem(index, false);
        ShadowLooper.idleMainLooper();
        layout(main.mLRecyclerView, 1080, 1920);
        return ((PageFragmentAdapter) pager.getAdapter()).fragments.get(index);
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static List<String> devices(PageFragment page) {
        List<String> names = new ArrayList<>();
        for (CellInfo cell : page.mCellList) names.add(cell.iconUrl);
        return names;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** A finger's tap on the icon-th sub node (0: the device itself) of the cell at position. */
    private static void tap(PageFragment page, int position, int icon) {
        RecyclerView cells = SceneRig.find(page.getView(), RecyclerView.class);
        CellAdapter.CellViewHolder holder = (CellAdapter.CellViewHolder) cells.findViewHolderForAdapterPosition(position);
        View node = icon == 0 ? holder.mainNode : holder.subNodes.get(icon - 1);
        float x = holder.itemView.getX() + node.getX() + node.getWidth() / 2f, y = holder.itemView.getY() + node.getY() + node.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        cells.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cells.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** D1: each room's page holds its devices with their state; the gateway's report of a change shows in the cell. */
    @Test
    public void d1RoomsShowTheirDevicesWithLiveState() throws Exception {
        start();
        assertEquals(4, page(main.getString(R.string.all_devices)).mCellList.size());
        PageFragment hall = page("Hall");
        assertEquals(Arrays.asList("Door sensor", "Door lock"), devices(hall));
        assertTrue(CloudLogin.waitFor(() -> shows(hall.getView(), "Closed")));
        server.deviceChanged(CloudServer.GATEWAY_ID, (short) 3, 1);
        assertTrue(CloudLogin.waitFor(() -> shows(hall.getView(), "Open")));
    }

    /** D4: a tap on the door sensor's cell opens its panel. */
    @Test
    public void d4TapOnTheDoorSensorsCellOpensItsPanel() throws Exception {
        start();
        tap(page("Hall"), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayExtActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getShortExtra("NvId", (short) 0));
    }

    /** D2: a tap on the switch's "On" icon switches it on at the gateway. */
    @Test
    public void d2TapOnAnIconSwitchesTheDevice() throws Exception {
        start();
        PageFragment living = page("Living room");
        assertEquals(Arrays.asList("Switch", "Lamp"), devices(living));
        tap(living, 0, 1);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(CloudLogin.waitFor(() -> server.dataOf(CloudServer.GATEWAY_ID, (short) 1) == 1));
    }

    /** D3: the lamp dragged before the switch keeps its place in the database; each keeps its own state. */
    @Test
    public void d3DraggedOrderIsKept() throws Exception {
        start();
        PageFragment living = page("Living room");
        server.deviceChanged(CloudServer.GATEWAY_ID, (short) 1, 1); // the switch is on
        assertTrue(CloudLogin.waitFor(() -> "On".equals(living.mCellList.get(0).location.trim())));
        RecyclerView cells = SceneRig.find(living.getView(), RecyclerView.class);
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(cells, "mItemTouchCallBack");
        drag.onMove(cells, cells.findViewHolderForAdapterPosition(1), cells.findViewHolderForAdapterPosition(0));
        assertEquals(Arrays.asList("Lamp", "Switch"), devices(living));
        living.bindViewToPage(); // drawn anew, as when the page comes back
        assertEquals("Off", living.mCellList.get(0).location.trim());
        assertEquals("On", living.mCellList.get(1).location.trim());
        CommHelper helper = CommHelper.getInstance();
        helper.loadNvCpList();
        assertEquals("Lamp", CommonUtils.bytesToString(helper.nvList.get(0).name));
        assertEquals("Switch", CommonUtils.bytesToString(helper.nvList.get(1).name));
    }

    /** S3: a tap on a scene's start icon runs its step: the lamp goes on at the gateway. */
    @Test
    public void s3SceneRunsFromTheScenesPage() throws Exception {
        Record scene = new Record();
        scene.stamp = CloudServer.ACCOUNT_ID;
        scene.mode = 1;
        System.arraycopy("Evening".getBytes(), 0, scene.label, 0, 7);
        scene.count = 1;
        scene.entries[0].key = CloudServer.GATEWAY_ID;
        scene.entries[0].rank = 2;
        scene.entries[0].score = 1;
        start(scene);
        PageFragment scenes = page(main.getString(R.string.mcmd));
        assertEquals(Arrays.asList("Evening"), devices(scenes));
        tap(scenes, 0, 1);
        assertTrue(CloudLogin.waitFor(() -> server.dataOf(CloudServer.GATEWAY_ID, (short) 2) == 1));
    }

    /** SU5: a camera's first tap asks for the phone state the camera library needs; once it is granted, the next tap opens the camera. */
    @Test
    public void su5CameraTapAsksForThePhoneStateThenOpensTheCamera() throws Exception {
        AvCp camera = new AvCp();
        camera.userId = CloudServer.ACCOUNT_ID;
        camera.type = 2;
        start(camera);
        PageFragment cameras = page(main.getString(R.string.av));
        tap(cameras, 0, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(8, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(8, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Thread.sleep(350); // past the cells' guard against double taps
        tap(cameras, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AvExtActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("AV_ID", -1));
    }
}
