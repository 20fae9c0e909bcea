package com.calmelin.widget;

import com.calmelin.remotecontrol.R;

/**
 * The dimensions of the widget library.
 */
public final class DimenIds {
    public static final int checkGroupLeftPadding = R.dimen.widget_check_group_left_padding;
}
