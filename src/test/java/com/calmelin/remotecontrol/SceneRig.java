package com.calmelin.remotecontrol;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import app.comm.CommHelper;
import app.comm.CommProtocol;
import app.util.PeriodicTimer;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

/** The app's start for the scene screens: the cloud stand-in, CommHelper set up and logged in as MainActivity and LoginHelper do. */
final class SceneRig {
    static CloudServer server() throws Exception {
        Host.phone();
        ReflectionHelpers.setStaticField(CommHelper.class, "instance", null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return CloudServer.startForApp();
    }

    /** The scenes the server holds for the account (Record bytes by id). */
    static Map<Byte, byte[]> scenes(CloudServer server) {
        Map<String, Object> accounts = ReflectionHelpers.getField(server, "accounts");
        return ReflectionHelpers.getField(accounts.get(CloudServer.ACCOUNT), "scenes");
    }

    /** Logs in and waits for the fetch of the gateway, its four devices and the scenes. */
    static CommHelper logIn(int sceneCount) throws Exception {
        CommHelper helper = CommHelper.getInstance();
        helper.init(RuntimeEnvironment.getApplication(), 1);
        helper.login(Arrays.copyOf(CloudServer.ACCOUNT.getBytes(), 30), Arrays.copyOf(CloudServer.PASSWORD.getBytes(), 20));
        assertTrue(waitFor(() -> helper.nvList.size() == 4 && helper.mcmdList.size() == sceneCount));
        return helper;
    }

    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The first view of the given class under root, depth first. */
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    static void stop(CloudServer server) {
        CommHelper helper = CommHelper.getInstance();
        ((CommProtocol) ReflectionHelpers.getField(helper, "transport")).shutdown();
        ((PeriodicTimer) ReflectionHelpers.getField(helper, "handler")).stop();
        server.close();
    }
}
