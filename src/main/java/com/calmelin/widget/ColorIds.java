package com.calmelin.widget;

import com.calmelin.remotecontrol.R;

/**
 * The colours of the widget library.
 */
public final class ColorIds {
    public static final int focusFrame = R.color.widget_focus_frame;
}
