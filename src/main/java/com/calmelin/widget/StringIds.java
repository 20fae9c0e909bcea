package com.calmelin.widget;

import com.calmelin.remotecontrol.R;

/**
 * The strings of the widget library.
 */
public final class StringIds {
    public static final int confirm = R.string.confirm;
    public static final int cancel = R.string.cancel;
}
