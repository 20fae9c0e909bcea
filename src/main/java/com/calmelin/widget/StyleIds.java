package com.calmelin.widget;

import com.calmelin.remotecontrol.R;

/**
 * The styles of the widget library.
 */
public final class StyleIds {
    public static final int waitDialogTheme = R.style.WidgetWaitDialog;
    public static final int materialDialogTheme = R.style.WidgetMaterialDialog;
    public static final int bottomSheetTheme = R.style.WidgetBottomSheet;
}
