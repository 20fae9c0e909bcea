/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there).
 */
package com.videogo.util;

import android.app.Application;

/** The SDK's settings of this app; null until init. */
public class LocalInfo {
    private static LocalInfo instance;
    private final Application application;
    private final String appKey;

    private LocalInfo(Application application, String appKey) {
        this.application = application;
        this.appKey = appKey;
    }

    public static LocalInfo getInstance() {
        return instance;
    }

    public static synchronized void init(Application application, String appKey) {
        instance = new LocalInfo(application, appKey);
    }

    private int screenWidth, screenHeight, navigationBarHeight;

    public void setScreenWidthHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setNavigationBarHeight(int height) { navigationBarHeight = height; }

    public int getScreenWidth() { return screenWidth; }

    public int getScreenHeight() { return screenHeight; }
}
