package com.oblatix.sdk.videotalk;

import android.content.Context;
import android.util.AttributeSet;

import com.oblatix.mediarecoder.ui.CameraLivingView;

/**
 * Preview view for the local camera that OblatixVideoCall requires. It adds nothing to
 * CameraLivingView, so each constructor forwards to the matching super constructor.
 */
public class EvcLocalWindowView extends CameraLivingView {
    public EvcLocalWindowView(Context context) {
        super(context);
    }

    public EvcLocalWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvcLocalWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
