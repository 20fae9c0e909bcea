package com.calmelin.widget;

import com.calmelin.remotecontrol.R;

/**
 * The drawables of the widget library.
 */
public final class DrawableIds {
    public static final int bottomSheetBackground = R.drawable.widget_bottom_sheet_background;
    public static final int NODE_FLASH_BACKGROUND = R.drawable.widget_node_flash;
}
