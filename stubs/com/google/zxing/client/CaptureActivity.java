/*
 * Stand-in for the QR-scanning screen of a zxing wrapper library that no registry serves. The phone's
 * camera is not rebuilt: a preview frame reaches the screen through decodeFrame(Bitmap), which decodes
 * it with the served zxing core and hands a result to dealDecode, as the library does for each frame.
 */
package com.google.zxing.client;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public abstract class CaptureActivity extends AppCompatActivity {
    protected CameraManager cameraManager;

    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    public abstract SurfaceView getSurfaceView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = new CameraManager();
    }

    /** A preview frame from the camera: a QR code found in it is handed to dealDecode. */
    public boolean decodeFrame(Bitmap frame) {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels)));
        try {
            dealDecode(new QRCodeReader().decode(bitmap), frame, 1f);
            return true;
        } catch (NotFoundException | com.google.zxing.ChecksumException | com.google.zxing.FormatException e) {
            return false;
        }
    }

    /** The phone beeps and vibrates on a found code; neither exists here. */
    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
    }
}
