package com.calmelin.remotecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.CloudServer;
import standin.HttpStandIn;

/**
 * The start command, not part of the test set: `mvn test -Dtest=Launch`. Starts the manifest's
 * launcher as a user does, accepts the terms, follows each screen the app opens, prints each
 * screen's view tree and writes the last one to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Host.phone();
        // the cloud server and the gateways, holding CloudServer.ACCOUNT and one gateway
        CloudServer.startForApp();
        // the update server of the softupdate_*_url resources: it offers the version that runs
        HttpStandIn updateServer = new HttpStandIn(18734);
        String version = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        updateServer.put("/softupdate/release.html", ("<div class=\"btn_box\"><input value=\"安卓\" version=\""
                + version + "\" version_code=\"1\" soft_flag=\"release\" description=\"\"></div>").getBytes());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity a = start(intent);
        for (int i = 0; i < 5; i++) {
            ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
            if (forResult == null) {
                ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
                forResult = shadowOf(a).getNextStartedActivityForResult();
            }
            shadowOf(a).clearNextStartedActivities();
            Intent next = forResult == null ? null : forResult.intent;
            if (next == null) break;
            Activity b = start(next);
            if (b instanceof WebViewConfirmActivity) {
                System.out.println("ACCEPTING THE TERMS");
                b.findViewById(R.id.menu).performClick();
                shadowOf(a).receiveResult(next, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
            } else {
                a = b;
            }
        }
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            System.out.println("PNG of " + a.getClass().getSimpleName() + " written: " + bmp.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        app.util.FileLogger.flush();
        File[] logs = new File(Environment.getExternalStorageDirectory(), "RemoteControl/logs").listFiles();
        for (File log : logs == null ? new File[0] : logs) System.out.println("LOG FILE " + log + " (" + log.length() + " bytes)");
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        View root = a.getWindow().getDecorView();
        System.out.println("SCREEN " + cls.getName() + " " + root.getWidth() + "x" + root.getHeight());
        dump(root, "  ");
        return a;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = v.getId() > 0 ? " id=" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
