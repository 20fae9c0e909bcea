package app.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SmartConfigGateway;

/** G2: the Wi-Fi settings reach a gateway in set-up mode on 127.0.0.1, and its answer reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class EvviDexTaskTest {

    @Test
    public void g2SmartConfigReachesGatewayAndReportsIt() throws Exception {
        SmartConfigGateway gateway = new SmartConfigGateway(new byte[]{0x18, (byte) 0xfe, 0x34, 1, 2, 3});
        System.setProperty("remotecontrol.evvidexTarget", gateway.target());
        try {
            final String[] got = new String[2];
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
            EvviDexTask task = new EvviDexTask(app);
            task.setListener(new EvviDexListener() {
                @Override
                public void onEvviDexFailed() {
                    got[0] = "failed";
                }

                @Override
                public void onEvviDexSuccess(String bssid, String ip) {
                    got[0] = bssid;
                    got[1] = ip;
                }
            });
            task.execute("Home", "aa:bb:cc:dd:ee:0f", "pässwort", "1");
            for (int i = 0; i < 200 && got[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("18fe34010203", got[0]);
            assertEquals("127.0.0.1", got[1]);
            assertEquals("Home", gateway.ssid);
            assertEquals("pässwort", gateway.password);
            assertArrayEquals(new byte[]{(byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, 0x0f}, gateway.routerBssid);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("BSSID:18fe34010203,IP:127.0.0.1"));
        } finally {
            gateway.stop();
            System.clearProperty("remotecontrol.evvidexTarget");
        }
    }
}
