package com.calmelin.widget;

import com.calmelin.remotecontrol.R;

/**
 * The layouts of the widget library.
 */
public final class LayoutIds {
    public static final int dialogView = R.layout.widget_dialog_view;
    public static final int waitDialog = R.layout.widget_wait_dialog;
    public static final int materialDialog = R.layout.widget_material_dialog;
    public static final int inputDialog = R.layout.widget_input_dialog;
    public static final int bottomSheetItem = R.layout.widget_bottom_sheet_item;
}
