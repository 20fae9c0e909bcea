package com.calmelin.widget;

import com.calmelin.remotecontrol.R;

/**
 * The integer resources of the widget library.
 */
public final class Ids {
    public static final int popoverTextSize = R.integer.widget_popover_text_size;
    public static final int nodeFontSize = R.integer.widget_node_font_size;
}
