package app.qr.encode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.calmelin.remotecontrol.ScanQRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G5: a gateway's share code drawn as a QR image is read back by the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class QrEncoderTest {

    @Test
    public void g5ShareCodeImageScansBackToTheCode() {
        ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        scan.decodeFrame(QrEncoder.encode("50331700", 250, 250));
        assertEquals("50331700", shadowOf(scan).getResultIntent().getStringExtra("QR_CODE"));
    }
}
