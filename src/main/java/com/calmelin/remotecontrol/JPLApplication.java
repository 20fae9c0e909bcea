/*
 * Application object that, on process start, sets up file logging under Constants.basePath plus
 * "/logs" and registers itself with the ActivityManager singleton from sysutils. It logs the
 * package name only when DebugFlags.DEBUG is set.
 */
package com.calmelin.remotecontrol;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.calmelin.sysutils.ActivityManager;

import app.util.Constants;
import app.expression.DebugFlags;
import app.util.FileLogger;

import java.util.ArrayList;

public class JPLApplication extends Application {
    /**
     * removeActivity drops the first equal entry; an activity that is not present is ignored.
     * Nothing shown adds to this list.
     */
    ArrayList<Activity> activities = new ArrayList<Activity>();

    public void removeActivity(Activity act) {
        activities.remove(act);
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so the application context is available to the logger.
        FileLogger.init(getApplicationContext(), true, true, Constants.basePath + "/logs");
        ActivityManager.getInstance().register(this);
        if (DebugFlags.DEBUG) {
            String name = getPackageName();
            Log.d("JPLApplication", name);
        }
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }
}
