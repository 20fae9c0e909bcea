/*
 * Sends the cached room list as the Flutter reply and hides the wait dialog. It is posted to the
 * UI thread, where Flutter results are delivered.
 */
package com.calmelin.remotecontrol.infrared;

import com.calmelin.widget.dialog.WaitDialog2;

class RoomListRunnable implements Runnable {
    final RoomListCallback callback;

    RoomListRunnable(RoomListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.result.success(callback.view.mCommHelper.gwNameList);
        WaitDialog2.getInstance(callback.view).dismiss();
    }
}
