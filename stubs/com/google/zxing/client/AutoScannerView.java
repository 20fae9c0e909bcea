/*
 * Stand-in for the scan-frame overlay of the zxing wrapper library (not served): a plain View that
 * holds the camera it frames.
 */
package com.google.zxing.client;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AutoScannerView extends View {
    private CameraManager cameraManager;

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }
}
