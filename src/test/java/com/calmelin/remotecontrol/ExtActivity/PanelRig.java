package com.calmelin.remotecontrol.ExtActivity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.remotecontrol.CloudLogin;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

/** The app started, logged in and refreshed on the gateway screen, then a device's panel opened as PageFragment opens it. */
final class PanelRig {
    /** Logs in (start) and refreshes; returns once the gateway has handed the app its licence code. */
    static CloudServer start() throws Exception {
        return refreshed(CloudLogin.start());
    }

    static CloudServer refreshed(CloudServer server) throws Exception {
        CloudLogin.refreshed();
        BooleanSupplier licensed = () -> !((Map<?, ?>) ReflectionHelpers.getField(gateway(server), "licCodes")).isEmpty();
        // the app asks for it on its own timers: the clock runs on while it waits
        for (int i = 0; i < 100 && !licensed.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(licensed.getAsBoolean());
        return server;
    }

    static Object gateway(CloudServer server) {
        return ((Map<?, ?>) ReflectionHelpers.getField(server, "gateways")).get(CloudServer.GATEWAY_ID);
    }

    /** A list (0x0C fingers, 0x0D cards, 0x0E passwords, 0x0F records, 0x15 app users) that the stand-in keeps for a lock. */
    static Map<Short, byte[]> lockList(CloudServer server, short nvId, int list) {
        return ReflectionHelpers.callInstanceMethod(gateway(server), "lockList",
                ReflectionHelpers.ClassParameter.from(short.class, nvId), ReflectionHelpers.ClassParameter.from(int.class, list));
    }

    /** PageFragment's tap on a device: its panel with request 3 and the extras GwId and NvId. */
    static <T extends Activity> T open(Class<T> panel, short nvId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), panel)
                .putExtra("GwId", CloudServer.GATEWAY_ID).putExtra("NvId", nvId);
        return Robolectric.buildActivity(panel, intent).setup().get();
    }

    /** The view showing text in a shown dialog, the latest dialog first. */
    static View shown(String text) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            View found = d.isShowing() ? CloudLogin.withText(d.getWindow().getDecorView(), text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The first list under root, laid out on a phone screen. */
    static RecyclerView list(View root) {
        if (root instanceof RecyclerView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return (RecyclerView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A row of the latest dialog's list. */
    static View row(int position) {
        return list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the row (or its parent row) that shows text. */
    static void click(String text) {
        View view = shown(text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }
}
