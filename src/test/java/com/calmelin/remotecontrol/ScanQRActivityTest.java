package com.calmelin.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** G3/G4: the scan screen returns the code it reads, or the share code typed in. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRActivityTest {

    private static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        return b;
    }

    @Test
    public void aScannedCodeIsReturned() throws Exception {
        ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        assertFalse(scan.decodeFrame(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertFalse(scan.isFinishing());
        assertTrue(scan.decodeFrame(qr("16777300")));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertEquals("16777300", shadowOf(scan).getResultIntent().getStringExtra("QR_CODE"));
    }

    @Test
    public void aTypedShareCodeIsReturned() {
        ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        scan.findViewById(R.id.menu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_input)).setText("33554500");
        dialog.findViewById(R.id.button).performClick();
        assertTrue(scan.isFinishing());
        assertEquals("33554500", shadowOf(scan).getResultIntent().getStringExtra("QR_CODE"));
    }
}
