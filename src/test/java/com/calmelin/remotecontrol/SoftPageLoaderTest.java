package com.calmelin.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HttpStandIn;

/** SU2: the latest firmware number is read from the firmware page; a missing page gives 0. */
@RunWith(RobolectricTestRunner.class)
public class SoftPageLoaderTest {

    @Test
    public void su2FirmwareNumberIsReadFromThePage() throws Exception {
        HttpStandIn http = new HttpStandIn(0);
        try {
            http.put("/fwUpdate/esp8266/gw_1_2.html", ("<html><body><p>Gateway firmware <a href=\"gw.bin\" soft=\"305\">"
                    + "download</a></p><p><a soft=\"9\">old</a></p></body></html>").getBytes(StandardCharsets.UTF_8));
            int[] got = {-1, -1};
            new SoftPageLoader(http.baseUrl() + "/fwUpdate/esp8266/gw_1_2.html", v -> got[0] = v).StartFetch();
            new SoftPageLoader(http.baseUrl() + "/fwUpdate/esp8266/gw_1_3.html", v -> got[1] = v).StartFetch();
            for (int i = 0; i < 200 && (got[0] < 0 || got[1] < 0); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(305, got[0]);
            assertEquals(0, got[1]);
        } finally {
            http.stop();
        }
    }
}
