/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there,
 * stubs/standin/CameraCloud the camera paths).
 */
package com.videogo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Utils {
    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /** The text with the error code after it. */
    public static void showToast(Context context, int resId, int errorCode) {
        showToast(context, getErrorTip(context, resId, errorCode));
    }

    /** Shown on the main thread, whichever thread asks. */
    public static void showToast(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static String getErrorTip(Context context, int resId, int errorCode) {
        return errorCode == 0 ? context.getString(resId) : context.getString(resId) + " (" + errorCode + ")";
    }
}
