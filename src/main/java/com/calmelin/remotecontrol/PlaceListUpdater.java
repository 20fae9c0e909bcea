/*
 * Installs room names on the UI thread. A null or empty list falls back to default room names, and
 * any other list is used as is. The result is stored on the comm helper and shown in the spinner,
 * then the wait dialog is closed.
 */
package com.calmelin.remotecontrol;

import app.util.FileLogger;

import com.calmelin.parameters.DeviceNames;
import com.calmelin.widget.dialog.WaitDialog2;

import java.util.ArrayList;

class PlaceListUpdater implements Runnable
{
    PlaceListCallback callback;
    ArrayList places;
    PlaceListUpdater(PlaceListCallback cb, ArrayList ary)
    {
        callback = cb;
        places = ary;
    }

    @Override   public void run()
    {
        // IsOnUiThread is true only while this update runs and is reset at the end.
        callback.activity.IsOnUiThread = true;
        // Null and empty lists are treated alike and get the default names.
        if(places == null || places.size() == 0)
        {
            FileLogger.logDebug("AddDeviceActivity", "manager.getPlace_3 默认房间名称");
            callback.activity.mCommHelper.gwNameList = DeviceNames.getRoomNames(callback.activity);
        }else
        {
            FileLogger.logDebug("AddDeviceActivity", "manager.getPlace_3 天猫房间名称");
            callback.activity.mCommHelper.gwNameList = places;
        }
        // The spinner gets the helper's list, so both refer to the same set of names.
        callback.spinner.setList(callback.activity.mCommHelper.gwNameList);

        WaitDialog2.getInstance(callback.activity).dismiss();
        callback.activity.IsOnUiThread = false;
    }
}
