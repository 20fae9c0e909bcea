package com.calmelin.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import android.provider.Settings;

import app.comm.CommHelper;
import app.comm.CommProtocol;
import app.comm.GatewayListener;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.SaveData;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.RunStatus;
import app.util.CommonUtils;

import com.calmelin.widget.ViewIds;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.WaitDialog2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.CloudServer;

/** The device jobs of a gateway's device screen, opened as the gateway list opens it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    private CloudServer server;
    private CommHelper helper;
    private final BlockingQueue<Object[]> fetched = new LinkedBlockingQueue<>();

    @Before
    public void logIn() throws Exception {
        Host.phone();
        ReflectionHelpers.setStaticField(CommHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WaitDialog2.class, "instance", null);
        // a phone's Android id and serial make the helper's device id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowBuild.setSerial("SN20261217");
        System.setProperty("remotecontrol.firmwareUrl", "http://127.0.0.1:9");
        server = CloudServer.startForApp();
        helper = CommHelper.getInstance();
        helper.init(RuntimeEnvironment.getApplication(), 1);
        // as LoginHelper logs in
        helper.runStatus = RunStatus.RUNSTATUS_LOGIN;
        helper.operaAction = OperaAction.OPERAACTION_LOGIN;
        helper.sendLogin(CommonUtils.stringToBytes(CloudServer.ACCOUNT), CommonUtils.stringToBytes(CloudServer.PASSWORD));
        assertTrue(waitFor(() -> helper.getStatusLong() == CloudServer.ACCOUNT_ID));
        // AddHostActivity's refresh (not built yet): the gateway list, then the gateway's devices
        helper.setInterfaceType(CommHelper.MODE_GATEWAY);
        helper.setGatewayListener((GatewayListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GatewayListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("HandleFetchDataComplete")) fetched.add(args);
                    return null;
                }));
        helper.startRefresh();
        helper.fetchGwList();
        byte[] data = next(fetched);
        ArrayList<SaveData> gateways = new ArrayList<>();
        ArrayList<Byte> stores = new ArrayList<>();
        // each gateway after its owner byte (AddHostActivity looks for the record by the tag that SaveData holds third)
        for (int n = 0; n + 313 <= data.length; n += 313) {
            stores.add(data[n]);
            SaveData gw = new SaveData();
            gw.read(data, n + 1);
            if (helper.fixGwPara(gw)) gateways.add(gw);
        }
        assertEquals("parsed", 1, gateways.size());
        helper.setGwList(gateways, stores);
        assertEquals("held", 1, helper.gwList.size());
        helper.fetchNvList(CloudServer.GATEWAY_ID);
        data = next(fetched);
        ArrayList<DeviceRecord> devices = new ArrayList<>();
        for (int n = 0; n < data.length; ) {
            DeviceRecord device = new DeviceRecord();
            if ((n = device.readFrom(data, n)) == -1) break;
            devices.add(device);
        }
        helper.setNvList(CloudServer.GATEWAY_ID, devices);
        assertEquals(4, helper.listNvByGw(CloudServer.GATEWAY_ID).size());
    }

    @After
    public void stop() {
        CommProtocol transport = ReflectionHelpers.getField(helper, "transport");
        if (transport != null) transport.shutdown();
        server.close();
    }

    private static byte[] next(BlockingQueue<Object[]> fetched) throws InterruptedException {
        Object[] reply = null;
        for (int i = 0; i < 500 && reply == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            reply = fetched.poll(20, TimeUnit.MILLISECONDS);
        }
        return (byte[]) reply[2];
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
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

    @Test
    public void deletesADeviceAfterConfirmation() throws Exception {
        // the sub types, the last table of the refresh, which the device menu reads
        helper.fetchTypeData((short) 10);
        byte[] data = next(fetched);
        ArrayList<LargeFrame> subTypes = new ArrayList<>();
        for (int n = 0; n + 542 <= data.length; n += 542) {
            subTypes.add(new LargeFrame());
            subTypes.get(subTypes.size() - 1).read(data, n);
        }
        helper.setSubTypeList(subTypes);
        AddDeviceActivity screen = open();
        String name = screen.mDeviceAdapter.getItem(1).code;
        screen.onItemLongClick(null, 1);
        RecyclerView rows = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // delete, then cancel
        rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 2).itemView.performClick();
        screen.getFragmentManager().executePendingTransactions();
        DialogView confirm = (DialogView) screen.getFragmentManager().findFragmentByTag("Dialog_Alert_Fragment");
        confirm.getDialog().findViewById(ViewIds.cancelButton).performClick();
        assertTrue(waitFor(() -> screen.mDeviceAdapter.getItemCount() == 4));
        assertEquals(3, helper.listNvByGw(CloudServer.GATEWAY_ID).size());
        for (int i = 0; i < 4; i++) assertTrue(!name.equals(screen.mDeviceAdapter.getItem(i).code));
    }
}
