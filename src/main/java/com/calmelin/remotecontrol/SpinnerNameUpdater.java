/*
 * Fills a spinner text field with device names on the UI thread. When the loaded list is null or
 * empty, it falls back to default names for the host's mNvCpBaseInfo subType and index. It then
 * records the subType in maxMask and dismisses the wait dialog.
 */
package com.calmelin.remotecontrol;

import app.util.FileLogger;

import com.calmelin.parameters.DeviceNames;
import com.calmelin.widget.dialog.WaitDialog2;

import java.util.ArrayList;

class SpinnerNameUpdater implements Runnable {

    final SpinnerNameCallback callback;
    final ArrayList names;

    SpinnerNameUpdater(SpinnerNameCallback nameCallback, ArrayList list) {
        super();
        callback = nameCallback;
        names = list;
    }

    @Override
    public void run() {
        callback.host.IsOnUiThread = true;
        if (this.names != null && this.names.size() != 0) {
            FileLogger.logDebug("AddDeviceActivity", "manager.getAlias __2  从本地数据库 或 从天猫获得的设备名称");
            callback.host.mCommHelper.nameList2 = this.names;
        } else {
            FileLogger.logDebug("AddDeviceActivity", "manager.getAlias __2  默认名称");
            callback.host.mCommHelper.nameList2 = DeviceNames.getDeviceTypeNames(callback.host, callback.host.mNvCpBaseInfo.subType, callback.host.mNvCpBaseInfo.index);
        }

        // maxMask takes the subType here, whereas DeviceAliasUpdater stores a row title instead.
        callback.host.mCommHelper.maxMask = callback.host.mNvCpBaseInfo.subType;
        // The spinner receives the same list object that is kept in nameList2.
        callback.editText.setList(callback.host.mCommHelper.nameList2);
        WaitDialog2.getInstance(callback.host).dismiss();
        callback.host.IsOnUiThread = false;
    }

}
