package com.calmelin.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import app.util.StorageUtils;

import com.calmelin.widget.ViewIds;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.HttpStandIn;

/** SU1 (update check and APK download) and M1 (splash ad) as the splash screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeStartJobsTest {
    private HttpStandIn server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.phone();
        server = new HttpStandIn(18734); // the port of the softupdate_*_url and advertise_url resources
        StorageUtils.putPreferenceToFile(1, "agree_bit", "PrivacyUser", context); // terms accepted earlier
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the requests run within execute()
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serveVersion(String version) {
        server.put("/softupdate/release.html", ("<div class=\"btn_box\"><input value=\"安卓\" version=\"" + version
                + "\" version_code=\"9\" soft_flag=\"release\" description=\"Fixes\" onclick=\"location.href='"
                + server.baseUrl() + "/app.apk'\"></div>").getBytes());
    }

    @Test
    public void SU1_aNewerVersionHoldsTheCountdownAndDownloadsTheApk() throws Exception {
        serveVersion("1.0.1");
        byte[] apk = "APK bytes".getBytes();
        server.put("/app.apk", apk);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment dialog = welcome.getFragmentManager().findFragmentByTag("Dialog_Alert_Fragment");

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull("the countdown waits while the dialog is open", shadowOf(welcome).getNextStartedActivity());

        dialog.getView().findViewById(ViewIds.ensureButton).performClick();
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "sampleco/SampleApp.apk");
        try (FileInputStream in = new FileInputStream(saved)) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void SU1_theSameVersionLetsTheCountdownRun() throws Exception {
        serveVersion("1.0.0");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(welcome.getFragmentManager().findFragmentByTag("Dialog_Alert_Fragment"));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void M1_aNewAdIsStoredAndShownOnTheNextStart() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.put("/ads/ad.png", png.toByteArray());
        server.put("/ads/list.html", "<ul><li version=\"2\"><a href=\"http://shop\"><img src=\"ad.png\">Sale</a></li></ul>".getBytes());

        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView splash = first.findViewById(R.id.imageview_advertise);
        assertEquals(R.drawable.login_flash, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertTrue(new File(StorageUtils.getRootDir(context) + "/advertise/advertise.png").exists());

        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView ad = second.findViewById(R.id.imageview_advertise);
        assertTrue(ad.getDrawable() instanceof BitmapDrawable);
        assertEquals(3, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
        assertNotNull(context.getSharedPreferences("advertising", Context.MODE_PRIVATE).getString("link0", null));
    }
}
