package com.calmelin.remotecontrol;

import android.app.Activity;

/**
 * The object that the app's web pages reach as "android".
 */
public class JsBridge {
    private final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }
}
