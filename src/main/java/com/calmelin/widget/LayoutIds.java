package com.calmelin.widget;

import com.calmelin.remotecontrol.R;

/**
 * The layouts of the widget library.
 */
public final class LayoutIds {
    public static final int dialogView = R.layout.widget_dialog_view;
}
