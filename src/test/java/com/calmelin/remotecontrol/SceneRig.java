package com.calmelin.remotecontrol;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.comm.AppEventListener;
import app.comm.CommHelper;
import app.comm.CommProtocol;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.Record;
import app.evvidex.frame.SaveData;
import app.util.PeriodicTimer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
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

    /**
     * Logs in, then hands CommHelper the account's gateway (as its owner), devices and scenes that the server holds, as the
     * gateway screen's fetch (AddHostActivity) does after a login.
     */
    static CommHelper logIn(CloudServer server) throws Exception {
        CommHelper helper = CommHelper.getInstance();
        helper.init(RuntimeEnvironment.getApplication(), 1);
        // as MainActivity: the user interface listens; the login ends with the data versions' reply
        final AtomicBoolean versions = new AtomicBoolean();
        helper.setInterfaceType(CommHelper.INTERFACE_USER);
        helper.setHelperListener((AppEventListener) Proxy.newProxyInstance(SceneRig.class.getClassLoader(), new Class<?>[]{AppEventListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("HandleDataVersion")) versions.set(true);
                    return null;
                }));
        helper.login(Arrays.copyOf(CloudServer.ACCOUNT.getBytes(), 30), Arrays.copyOf(CloudServer.PASSWORD.getBytes(), 20));
        assertTrue(waitFor(versions::get));
        Object gateway = ((Map<?, ?>) ReflectionHelpers.getField(server, "gateways")).get(CloudServer.GATEWAY_ID);
        helper.setGwList(new ArrayList<>(Arrays.asList(((SaveData) ReflectionHelpers.getField(gateway, "cp")).copy())), new ArrayList<>(Arrays.asList((byte) 0)));
        ArrayList<DeviceRecord> devices = new ArrayList<>();
        for (Object device : ((Map<?, ?>) ReflectionHelpers.getField(gateway, "devices")).values()) {
            DeviceRecord record = new DeviceRecord();
            record.copyFrom(ReflectionHelpers.getField(device, "cp"));
            devices.add(record);
        }
        helper.setNvList(CloudServer.GATEWAY_ID, devices);
        ArrayList<Record> scenes = new ArrayList<>();
        for (byte[] bytes : scenes(server).values()) {
            Record record = new Record();
            record.read(bytes, 0);
            scenes.add(record);
        }
        helper.setMcmdList(CloudServer.ACCOUNT_ID, scenes);
        return helper;
    }

    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The row at position of a list, laid out as on a phone screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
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
