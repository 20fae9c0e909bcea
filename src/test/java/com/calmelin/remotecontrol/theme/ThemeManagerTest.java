package com.calmelin.remotecontrol.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.comm.CommHelper;
import app.evvidex.frame.AvCp;

import com.calmelin.remotecontrol.AvExtActivity;
import com.calmelin.remotecontrol.CloudLogin;
import com.calmelin.remotecontrol.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.CloudServer;

/** SU3: the stored skin (ThemeIndex, ThemePath: a zip of colors.xml and bitmaps) is what the camera screen draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeManagerTest {
    @Test
    public void theStoredSkinsBackgroundIsTheCameraScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getFilesDir(), "blue.zip");
        Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF3366CC);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("blue/colors.xml"));
            out.write("<resources><color name=\"content_default\">#FF3366CC</color></resources>".getBytes());
            out.putNextEntry(new ZipEntry("blue/background1.png"));
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.getSharedPreferences(app.getString(R.string.company_prefix) + "ThemeInfo", Context.MODE_PRIVATE).edit()
                .putInt("ThemeIndex", 1).putString("ThemePath", zip.getPath()).commit();
        CloudServer server = CloudLogin.start();

        AvCp camera = new AvCp();
        camera.userId = CloudServer.ACCOUNT_ID;
        camera.type = 2;
        CommHelper.getInstance().setAvList(CloudServer.ACCOUNT_ID, new ArrayList<>(Arrays.asList(camera)));
        AvExtActivity screen = Robolectric.buildActivity(AvExtActivity.class, new Intent().putExtra("AV_ID", 0)).setup().get();
        Bitmap background = ((BitmapDrawable) screen.mCameraFragment.mCameraView.getBackground()).getBitmap();
        assertEquals(0xFF3366CC, background.getPixel(1, 1));
        CloudLogin.stop(server);
    }
}
