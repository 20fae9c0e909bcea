package com.calmelin.sysutils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.util.CommonUtils;

import com.calmelin.remotecontrol.LoginHelper;

import java.util.Stack;

/**
 * Tracks every live activity from creation to destruction, and keeps the last lifecycle callback
 * seen from any activity.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();
    private LifecycleStage lifecycleStage;

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * This is app-wide, so Paused can come from one activity while another is about to resume.
     */
    public LifecycleStage getLifecycleStage() {
        return lifecycleStage;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public enum LifecycleStage {
        LifecycleStage_Created,
        LifecycleStage_Started,
        LifecycleStage_Resumed,
        LifecycleStage_Paused,
        LifecycleStage_Stopped,
        LifecycleStage_Destroyed
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lifecycleStage = LifecycleStage.LifecycleStage_Created;
        activityStack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        lifecycleStage = LifecycleStage.LifecycleStage_Started;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lifecycleStage = LifecycleStage.LifecycleStage_Resumed;
        // The fingerprint prompt runs at most once per return. Clearing the flag right away stops
        // later resumes from showing it again.
        if (LoginHelper.getInstance().isFingerLoginReady(activity)) {
            LoginHelper.getInstance().showLoginDialog(activity);
            LoginHelper.getInstance().startFingerprintVerify(activity);
            LoginHelper.getInstance().setFingerLoginOn(false);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifecycleStage = LifecycleStage.LifecycleStage_Paused;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Arms fingerprint login only when the whole app has left the foreground, not when one
        // activity stops behind another.
        if (!CommonUtils.isAppInForeground(activity)
                && LoginHelper.getInstance().isFingerLoginEnabled(activity)) {
            LoginHelper.getInstance().setFingerLoginOn(true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
        // Destroying any activity disarms a pending fingerprint prompt.
        LoginHelper.getInstance().setFingerLoginOn(false);
    }

}
