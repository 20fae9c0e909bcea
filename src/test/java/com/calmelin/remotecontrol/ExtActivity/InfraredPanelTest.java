package com.calmelin.remotecontrol.ExtActivity;

import static com.calmelin.remotecontrol.ExtActivity.AlarmPanelTest.GW;
import static com.calmelin.remotecontrol.ExtActivity.AlarmPanelTest.open;
import static com.calmelin.remotecontrol.ExtActivity.AlarmPanelTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.comm.CommHelper;

import com.calmelin.remotecontrol.CloudLogin;
import com.calmelin.remotecontrol.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** IR3: the infrared remote panels (InfraredExtActivity) of an air conditioner, a TV and a set-top box, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfraredPanelTest {
    CloudServer server;

    /** Logged in with infrared appliances of the NvPp given installed on the gateway; returns their nvIds. */
    short[] start(short... nvPps) throws Exception {
        server = CloudLogin.start();
        short[] ids = new short[nvPps.length];
        for (int i = 0; i < nvPps.length; i++) AlarmPanelTest.install(server, ids[i] = (short) (5 + i), nvPps[i], nvPps[i], "IR " + nvPps[i]);
        CloudLogin.refreshed();
        CommHelper helper = CommHelper.getInstance();
        // the gateway on line: its licence code's answer, resent on the app's timers
        for (int i = 0; i < 300 && !(helper.nvList.size() == 4 + nvPps.length && helper.deviceInfoList.get(0).active); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(helper.nvList.size() == 4 + nvPps.length && helper.deviceInfoList.get(0).active);
        return ids;
    }

    @After
    public void stop() {
        CloudLogin.stop(server);
    }

    long field(short nvId, int offset, int mask) {
        return server.dataOf(GW, nvId) >> offset & mask;
    }

    /**
     * The AC's rules: off, only power answers; a new mode starts at its lowest temperature + 10 with
     * the highest fan; temperature up stops at 30; modes wrap from 4 to 0; the fan wraps to its lowest.
     */
    @Test
    public void ir3AirConditionerModeAndTemperatureRules() throws Exception {
        short ac = start((short) 14)[0];
        InfraredExtActivity panel = open(InfraredExtActivity.class, ac);
        tap(panel, 500);
        assertEquals(panel.getString(R.string.error_ac_poweroff), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.dataOf(GW, ac));
        tap(panel, 507);
        assertTrue(CloudLogin.waitFor(() -> field(ac, 0, 1) == 1));
        tap(panel, 500);
        assertTrue(CloudLogin.waitFor(() -> field(ac, 8, 0xF) == 1 && field(ac, 16, 0xFF) == 26 && field(ac, 12, 0xF) == 3));
        for (int i = 0; i < 5; i++) tap(panel, 502);
        assertTrue(CloudLogin.waitFor(() -> field(ac, 16, 0xFF) == 30));
        assertEquals("30\u00B0C", ((TextView) panel.findViewById(R.id.ac_temp)).getText().toString());
        tap(panel, 501);
        tap(panel, 504);
        assertTrue(CloudLogin.waitFor(() -> field(ac, 12, 0xF) == 0 && field(ac, 24, 0xF) == 1));
        for (int i = 0; i < 4; i++) tap(panel, 500);
        assertTrue(CloudLogin.waitFor(() -> field(ac, 8, 0xF) == 0 && field(ac, 16, 0xFF) == 26 && field(ac, 0, 1) == 1));
    }

    /** TV and set-top box keys: each sends its key code (bits 8-15) with the on bit. */
    @Test
    public void ir3TvAndSetTopBoxKeys() throws Exception {
        short[] ids = start((short) 15, (short) 16);
        tap(open(InfraredExtActivity.class, ids[0]), 611);
        assertTrue(CloudLogin.waitFor(() -> server.dataOf(GW, ids[0]) == 0x0201));
        tap(open(InfraredExtActivity.class, ids[1]), 613);
        assertTrue(CloudLogin.waitFor(() -> server.dataOf(GW, ids[1]) == 0x0401));
    }
}
