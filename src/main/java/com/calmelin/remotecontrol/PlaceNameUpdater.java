/*
 * Applies a loaded room name list on the UI thread. It stores either the loaded names or the
 * default room names in the comm helper's gwNameList. It then dismisses the wait dialog and opens
 * the rename dialog in mode 1 for the device's location.
 */
package com.calmelin.remotecontrol;

import app.util.CommonUtils;
import app.util.FileLogger;

import com.calmelin.parameters.DeviceNames;
import com.calmelin.widget.dialog.WaitDialog2;

import java.util.ArrayList;

class PlaceNameUpdater implements Runnable {

    final PlaceNameCallback callback;
    final ArrayList names;


    PlaceNameUpdater(PlaceNameCallback placeCallback, ArrayList list) {
        super();
        this.callback = placeCallback;
        this.names = list;
    }

    @Override
    public void run() {
        this.callback.owner.host.IsOnUiThread = true;
        // Because gwNameList keeps this list, the next room name click in SettingItemHandler
        // reuses it without loading again.
        if (this.names != null && this.names.size() != 0) {
            FileLogger.logDebug("AddDeviceActivity", "manager.getPlace_2 天猫房间名称");
            this.callback.owner.host.mCommHelper.gwNameList = this.names;
        } else {
            FileLogger.logDebug("AddDeviceActivity", "manager.getPlace_2 默认房间名称");
            this.callback.owner.host.mCommHelper.gwNameList = DeviceNames.getRoomNames(this.callback.owner.host);
        }

        WaitDialog2.getInstance(this.callback.owner.host).dismiss();
        // The prefilled value is the device's location bytes decoded as text, not its name.
        this.callback.owner.host.showNvOrRoomRenameDialog(this.callback.owner.host.mGwId, (short) this.callback.owner.host.mDeviceAdapter.getItem(this.callback.owner.deviceIndex).id, this.callback.owner.host.getResources().getString(R.string.rename), CommonUtils.bytesToString(this.callback.owner.device.location), this.callback.owner.host.mCommHelper.gwNameList, null, 1);
        this.callback.owner.host.IsOnUiThread = false;
    }

}
