/*
 * Stand-in for the com.oblatix.mediarecoder capture library (camera, microphone and screen capture
 * with hardware encoders), which no registry serves. It keeps the settings it is given and the
 * started state; it opens no camera, microphone or screen and encodes nothing.
 */
package com.oblatix.mediarecoder.utils;

import android.util.Log;

public class LogUtil {
    public interface LogCallback {
        void onRcvLog(String log);
    }

    private static volatile LogCallback callback;
    private static volatile boolean printEnable = true;

    public static void setLogCallback(LogCallback logCallback) { callback = logCallback; }

    public static void setLogPrintEnable(boolean enable) { printEnable = enable; }

    public static void d(String tag, String msg) { log(Log.DEBUG, tag, msg); }

    public static void i(String tag, String msg) { log(Log.INFO, tag, msg); }

    public static void w(String tag, String msg) { log(Log.WARN, tag, msg); }

    private static void log(int level, String tag, String msg) {
        if (printEnable) Log.println(level, tag, msg);
        LogCallback c = callback;
        if (c != null) c.onRcvLog(tag + ": " + msg);
    }
}
