/*
 * Applies a loaded device alias list on the UI thread. It stores the loaded names, or default
 * names when the list is null or empty, in the comm helper's nameList2. It then records the
 * clicked row's title in maxMask, dismisses the wait dialog and opens the rename dialog prefilled
 * with the device's current name.
 */
package com.calmelin.remotecontrol;

import app.util.CommonUtils;
import app.util.FileLogger;

import com.calmelin.parameters.DeviceNames;
import com.calmelin.widget.dialog.WaitDialog2;

import java.util.ArrayList;

class DeviceAliasUpdater  implements Runnable {

    final DeviceAliasCallback callback;
    final ArrayList names;

    DeviceAliasUpdater(DeviceAliasCallback aliasCallback, ArrayList list) {
        super();
        this.callback = aliasCallback;
        this.names = list;
    }

    @Override
    public void run() {
        this.callback.owner.host.IsOnUiThread = true;
        // A null or empty list falls back to default names built from the device's model and
        // revision, so the dialog still gets a list of choices.
        if (this.names != null && this.names.size() != 0) {
            FileLogger.logDebug("AddDeviceActivity", "manager.getAlias __1  天猫设备名称");
            this.callback.owner.host.mCommHelper.nameList2 = this.names;
        } else {
            FileLogger.logDebug("AddDeviceActivity", "manager.getAlias __1  默认设备名称");
            this.callback.owner.host.mCommHelper.nameList2 = DeviceNames.getDeviceTypeNames(this.callback.owner.host, this.callback.owner.device.model, this.callback.owner.device.revision);
        }

        // maxMask takes the clicked row's titleId, the string resource that selected this row in
        // SettingItemHandler.
        this.callback.owner.host.mCommHelper.maxMask = this.callback.item.titleId;
        WaitDialog2.getInstance(this.callback.owner.host).dismiss();
        // Mode 0 is passed for this dialog. The current value is the device's name bytes decoded
        // as text, and null is passed where SettingItemHandler passes a values list for other
        // rows.
        this.callback.owner.host.showNvOrRoomRenameDialog(this.callback.owner.host.mGwId, (short) this.callback.owner.host.mDeviceAdapter.getItem(this.callback.owner.deviceIndex).id, this.callback.owner.host.getResources().getString(R.string.rename), CommonUtils.bytesToString(this.callback.owner.device.name), this.callback.owner.host.mCommHelper.nameList2, null, 0);
        this.callback.owner.host.IsOnUiThread = false;
    }

}
