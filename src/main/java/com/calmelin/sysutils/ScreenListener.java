package com.calmelin.sysutils;

/**
 * SysMonitor debounces lock and unlock; boot is also sent on media mounted.
 */
public interface ScreenListener {
    void HandleUnlockScreen();
    void HandleLockScreen();
    void HandleShutDown();
    void HandleBootCompleted();
}
