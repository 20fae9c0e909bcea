package app.util;

import com.calmelin.remotecontrol.R;

/**
 * The string resources that the utilities show or use as names.
 */
public final class Strings {
    public static final int prefsPrefix = R.string.prefs_prefix;
    public static final int permissionTitle = R.string.permission_title;
    public static final int permissionMessage = R.string.permission_message;
    public static final int quitLabel = R.string.quit;
    public static final int settingsLabel = R.string.settings;
}
