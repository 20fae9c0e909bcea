/*
 * Stand-in for the render surface of TUTK's P2P camera engine (a proprietary device SDK, not
 * rebuilt): a plain SurfaceView on which a camera player would draw.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class Monitor extends SurfaceView {
    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
