/*
 * Binds and releases ScanQRActivity's preview surface and scanner overlay fields for ButterKnife,
 * which constructs it in ButterKnife.bind and returns it as the Unbinder.
 */
package com.calmelin.remotecontrol;

import android.view.SurfaceView;
import android.view.View;

import butterknife.Unbinder;

import com.google.zxing.client.AutoScannerView;

public class ScanQRActivity_ViewBinding implements Unbinder {
    private ScanQRActivity target;

    public ScanQRActivity_ViewBinding(ScanQRActivity target, View source) {
        this.target = target;

        // A missing or mistyped id fails here with an exception naming the field.
        target.mSurfaceView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.preview_view, "field 'mSurfaceView'", SurfaceView.class);
        target.mAutoScannerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.autoscanner_view, "field 'mAutoScannerView'", AutoScannerView.class);
    }

    @Override
    public void unbind() {
        ScanQRActivity target = this.target;
        // A second unbind throws, since the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSurfaceView = null;
        target.mAutoScannerView = null;
    }
}
