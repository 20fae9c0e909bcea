package com.calmelin.widget;

import com.calmelin.remotecontrol.R;

/**
 * The view ids of the widget library's layouts.
 */
public final class ViewIds {
    public static final int dialogTitle = R.id.widget_dialog_title;
    public static final int dialogContent = R.id.widget_dialog_content;
    public static final int singleButtonLayout = R.id.widget_dialog_single_layout;
    public static final int singleButton = R.id.widget_dialog_single_button;
    public static final int doubleButtonLayout = R.id.widget_dialog_double_layout;
    public static final int ensureButton = R.id.widget_dialog_ensure;
    public static final int cancelButton = R.id.widget_dialog_cancel;
}
