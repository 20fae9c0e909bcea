package com.calmelin.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.comm.CommHelper;
import app.comm.CommProtocol;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.RunStatus;
import app.util.CommonUtils;

import com.calmelin.widget.dialog.WaitDialog2;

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

import java.util.function.BooleanSupplier;

import standin.CloudServer;

/** The device jobs of a gateway's device screen, opened as the gateway list opens it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    private CloudServer server;
    private CommHelper helper;

    @Before
    public void logIn() throws Exception {
        Host.phone();
        ReflectionHelpers.setStaticField(CommHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WaitDialog2.class, "instance", null);
        System.setProperty("remotecontrol.firmwareUrl", "http://127.0.0.1:9");
        server = CloudServer.startForApp();
        helper = CommHelper.getInstance();
        helper.init(RuntimeEnvironment.getApplication(), 1);
        // as LoginHelper logs in
        helper.runStatus = RunStatus.RUNSTATUS_LOGIN;
        helper.operaAction = OperaAction.OPERAACTION_LOGIN;
        helper.sendLogin(CommonUtils.stringToBytes(CloudServer.ACCOUNT), CommonUtils.stringToBytes(CloudServer.PASSWORD));
        assertTrue(waitFor(() -> helper.listNvByGw(CloudServer.GATEWAY_ID).size() == 4));
    }

    @After
    public void stop() {
        CommProtocol transport = ReflectionHelpers.getField(helper, "transport");
        if (transport != null) transport.shutdown();
        server.close();
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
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

    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void listsTheGatewaysDevices() {
        AddDeviceActivity screen = open();
        // the gateway row, then the four devices the gateway holds
        assertEquals(5, screen.mDeviceAdapter.getItemCount());
        assertEquals("Home gateway", screen.mDeviceAdapter.getItem(0).code);
    }
}
