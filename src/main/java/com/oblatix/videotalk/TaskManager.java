package com.oblatix.videotalk;

import android.os.HandlerThread;
import android.os.Looper;

/** One started thread with a looper for the tasks of a talk. */
class TaskManager {
    private final HandlerThread thread = new HandlerThread("video talk tasks");

    TaskManager() {
        thread.start();
    }

    Looper getLooper() {
        return thread.getLooper();
    }

    void quit() {
        thread.quitSafely();
    }
}
