package com.calmelin.sysutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calmelin.remotecontrol.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The running app's monitor: screen broadcasts reach MainActivity's listeners, debounced. */
@RunWith(RobolectricTestRunner.class)
public class SysMonitorTest {
    @org.junit.After
    public void closeLink() {
        com.calmelin.remotecontrol.MainActivityTest.closeLink(); // MainActivity started CommHelper's link
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainActivityRegistersTheMonitorAndAQuickUnlockCancelsTheLock() {
        com.calmelin.remotecontrol.Host.phone(); // MainActivity starts the link, named after the Android id
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SysMonitor monitor = SysMonitor.getInstance(app);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).contains(monitor));
        assertSame(main, ReflectionHelpers.getField(monitor, "screenListener"));
        assertSame(main, ReflectionHelpers.getField(monitor, "networkListener"));

        monitor.setScreenListener(new ScreenListener() {
            public void HandleUnlockScreen() { calls.add("unlock"); }
            public void HandleLockScreen() { calls.add("lock"); }
            public void HandleShutDown() { calls.add("shutdown"); }
            public void HandleBootCompleted() { calls.add("boot"); }
        });
        send(Intent.ACTION_SCREEN_OFF);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        send(Intent.ACTION_USER_PRESENT);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("an unlock within 2 s drops both", 0, calls.size());

        send(Intent.ACTION_SCREEN_OFF);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        send(Intent.ACTION_USER_PRESENT);
        assertEquals(List.of("lock", "unlock"), calls);
    }
}
