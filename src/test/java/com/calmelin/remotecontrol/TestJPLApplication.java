package com.calmelin.remotecontrol;

/**
 * The manifest's Application as Robolectric starts it (robolectric.properties): the phone is set up
 * as a real one is before any app starts (its storage mounted, with free space), then the app's
 * own start runs, so its file log opens on the mounted storage.
 */
public class TestJPLApplication extends JPLApplication {
    @Override
    public void onCreate() {
        Host.phone();
        super.onCreate();
    }
}
