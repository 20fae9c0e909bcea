/*
 * Stand-in for the phone's fingerprint reader (a device, not rebuilt). A finger laid on it comes in
 * through touch(matches): the reader then reports a match, or a miss with the tries left.
 */
package app.connection;

import android.content.Context;

import app.lib.fingerprint.identify.core.callback.AuthCallbacks;

public class ConnectionManager {
    private static ConnectionManager listening;
    private final Context context;
    private boolean enabled;
    private AuthCallbacks.ErrorListener errorListener;
    private AuthCallbacks.AuthListener authListener;
    private int triesLeft;

    public ConnectionManager(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExceptionListener(AuthCallbacks.ErrorListener listener) {
        errorListener = listener;
    }

    /** The phone has a reader. */
    public boolean isHardwareEnable() {
        return true;
    }

    /** A finger is enrolled once the reader is enabled. */
    public boolean isRegisteredFingerprint() {
        return enabled;
    }

    /** Picks the reader to use: the phone has one. */
    public void init() {
    }

    /** Waits for a finger, allowing maxTries misses. */
    public void startIdentify(int maxTries, AuthCallbacks.AuthListener listener) {
        if (!enabled) {
            listener.onStartFailed();
            return;
        }
        triesLeft = maxTries;
        authListener = listener;
        listening = this;
    }

    /** Stops waiting for a finger. */
    public void cancelIdentify() {
        authListener = null;
        if (listening == this) {
            listening = null;
        }
    }

    /** A finger on the reader; false when nothing waits for one. */
    public static boolean touch(boolean matches) {
        ConnectionManager reader = listening;
        if (reader == null || reader.authListener == null) {
            return false;
        }
        AuthCallbacks.AuthListener listener = reader.authListener;
        if (matches) {
            reader.cancelIdentify();
            listener.onSuccess();
        } else {
            reader.triesLeft--;
            if (reader.triesLeft <= 0) {
                reader.cancelIdentify();
            }
            listener.onNotMatch(reader.triesLeft);
        }
        return true;
    }
}
