/*
 * Dispatches a click on a settings row, keyed on the row's title string resource, for one device
 * on one gateway. Each click needs mPermission 0. It then logs in again and waits 1500 ms before
 * acting. Most rows open a dialog on the host activity or send a request through its comm helper.
 * The name and room rows may first load lists asynchronously through DeviceAliasCallback or
 * PlaceNameCallback, whose updaters open the dialog later. Several rows copy the device into the
 * host's mTmpNvCp so the editor works on that copy.
 */
package com.calmelin.remotecontrol;

import android.util.Log;
import android.widget.Toast;

import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.NvType;
import app.evvidex.frame.SaveData;
import app.tmall.cache.TmallDataHelper;
import app.util.CommonUtils;
import app.util.FileLogger;

import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.widget.dialog.ByteLimitInputDialog;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.SettingLayout;

import java.util.ArrayList;

class SettingItemHandler implements SettingLayout.SettingItemListener {

    final AddDeviceActivity host;
    final SaveData gateway;
    /**
     * Index into the comm helper's gwList; GatewayRenameListener checks it against the list size
     * before using it.
     */
    final short gwIndex;
    /**
     * Position in the host's device adapter. Every dialog that needs the device id reads it from
     * that adapter item.
     */
    final int deviceIndex;
    /**
     * The record whose mac bits, model, revision, version, vendor, code, battery, name and
     * location drive the rows below.
     */
    final DeviceRecord device;
    final DeviceConfig deviceConfig;

    SettingItemHandler(AddDeviceActivity activity, SaveData gateway, short gwIndex, int deviceIndex,
            DeviceRecord device, DeviceConfig deviceConfig) {
        super();
        this.host = activity;
        this.gateway = gateway;
        this.gwIndex = gwIndex;
        this.deviceIndex = deviceIndex;
        this.device = device;
        this.deviceConfig = deviceConfig;
    }

    @Override
    public void onItemClick(SettingLayout parent, SettingLayout.SettingItem item) {
        // Any nonzero permission value blocks every row, before the login runs.
        if (this.host.mPermission != 0x0) {
            Toast.makeText(this.host, R.string.no_admin, Toast.LENGTH_SHORT).show();
            return;
        }

        {
            if (AddDeviceActivity.DEBUG) {
                Log.d("AddDeviceActivity", "mylogin5");
            }

            // Login runs on every accepted click, before the switch, followed by a fixed 1500 ms
            // wait.
            this.host.mCommHelper.login(this.host.mCommHelper.getStatusBytes(), this.host.mCommHelper.getLoginKey());
            this.host.mCommHelper.waitMillis(1500);
        }

        // Created on each click, though only the device name and room name rows use it.
        TmallDataHelper spinnerNameCallback = new TmallDataHelper(this.host);
        // Assigned only by the firmware and room name cases that break. Every other case returns,
        // so the toast.show() at the end is reached from those two paths only.
        Toast toast;
        DeviceRecord nvCp;

        switch (item.titleId) {
            case R.string.alarm_trigger: {
                // Bit 16 of mac is passed as 1 or 0. For example, mac 0x10005 gives 1 and mac 0x5
                // gives 0.
                boolean triggerSet = (this.device.mac & 0x10000) != ((long)0) ? true : false;
                this.host.showTriggerCondition(triggerSet?(byte)1:(byte)0, this.device);
                return;
            }
            case R.string.camera_go: {
                this.host.showCameraGoDialog(this.host, this.device);
                return;
            }
            case R.string.delay_to_turn_off: {
                // labels and values are parallel lists. Index 0 is the forbidden choice with value
                // 0, followed by one entry for each value from 1 to 144, for 145 entries in all.
                ArrayList labels = new ArrayList();
                ArrayList values = new ArrayList();
                Integer zero = Integer.valueOf(0);
                values.add(zero);
                labels.add(this.host.getResources().getString(R.string.forbidden));
                // 1..60 are seconds, 61..120 minutes, 121..144 hour steps
                int i = 1;
                while (true) {
                    if (i > 60) {
                        break;
                    }
                    values.add(Integer.valueOf(i));
                    Integer seconds = Integer.valueOf(i);
                    labels.add(seconds + "s");
                    ++i;
                }

                while (true) {
                    if (i > 120) {
                        break;
                    }
                    values.add(Integer.valueOf(i));
                    // Example: i = 61 gives the label 1m and i = 120 gives 60m.
                    Integer minutes = Integer.valueOf(i - 60);
                    labels.add(minutes + "m");
                    ++i;
                }

                while (true) {
                    if (i > 144) {
                        break;
                    }
                    values.add(Integer.valueOf(i));
                    // Example: i = 121 passes 2 and i = 144 passes 25 to GetCarry0_5_HourStr.
                    labels.add(this.host.GetCarry0_5_HourStr((byte)(i - 120 + 1)));
                    ++i;
                }

                // the delay is kept in the top byte of the flags
                int delay = ((int)(this.device.mac>>56&255));
                String delayStr = this.host.getTurnOffDelayStr(delay);
                // Mode 3 is passed for this row, and the values list supplies the number behind
                // each label.
                this.host.showNvOrRoomRenameDialog(this.host.mGwId, (short)this.host.mDeviceAdapter.getItem(this.deviceIndex).id, this.host.getResources().getString(R.string.delay_to_turn_off), delayStr, labels, values, 3);
                return;
            }
            case R.string.device_name: {
                // An empty wait message shows while aliases load; DeviceAliasUpdater dismisses it
                // once they arrive.
                WaitDialog2.getInstance(this.host).setMessage("");
                FileLogger.logDebug("AddDeviceActivity", "manager.getAlias __1");
                spinnerNameCallback.fetchAliases(this.device.model, this.device.revision, new DeviceAliasCallback(this, item));
                return;
            }
            case R.string.device_type: {
                // When no type list has been loaded, the row does nothing.
                if (this.host.mCommHelper.nvTypeList != null) {
                    ArrayList names = new ArrayList();
                    ArrayList typeIds = new ArrayList();
                    int i = 0;
                    while (true) {
                        if (i >= this.host.mCommHelper.nvTypeList.size()) {
                            break;
                        }
                        NvType nvType = this.host.mCommHelper.nvTypeList.get(i);
                        // Only types whose nvPp equals the device's version are offered. names and
                        // typeIds are filled together, so they stay index-aligned.
                        if (nvType.nvPp == this.device.version) {
                            names.add(CommonUtils.bytesToString(this.host.mCommHelper.nvTypeList.get(i).name));
                            typeIds.add(Integer.valueOf(nvType.nvType));
                        }

                        ++i;
                    }

                    // No matching type means no dialog opens.
                    if (names.size() <= 0) {
                        return;
                    }
                    else {
                        String title = this.host.getResources().getString(R.string.select_device_type);
                        // The current value is the name of the type that findNvType returns for
                        // the device's model.
                        String current = CommonUtils.bytesToString(this.host.mCommHelper.findNvType(this.device.model).name);
                        this.host.showNvOrRoomRenameDialog(this.host.mGwId, (short)this.host.mDeviceAdapter.getItem(deviceIndex).id, title, current, names, typeIds, 2);
                        return;
                    }
                }

                return;
            }
            case R.string.firmware_version: {
                // The row needs both active and enabled; otherwise it breaks out to a long offline
                // toast.
                if ((this.deviceConfig.active) && (this.deviceConfig.enabled)) {
                    this.host.checkFirmwareUpdate(this.gateway, false);
                    return;
                }
                toast = Toast.makeText(this.host, R.string.gateway_offline, Toast.LENGTH_LONG);
                break;
            }
            case R.string.gateway_name: {
                String gwName = CommonUtils.bytesToString(this.gateway.name);
                // The limit of 20 matches the fixed 20-byte name field that GatewayRenameListener
                // fills.
                ByteLimitInputDialog.showByteLimitDialog(this.host, this.host.getResources().getString(R.string.rename), gwName, 20, null, new GatewayRenameListener(this));
                return;
            }
            case R.string.gateway_ss_relay: {
                String localAll = this.host.getResources().getString(R.string.local_all_gateway);
                String current = localAll;
                // The relay gateway id is read from a copy of the gateway's store. If no known
                // gateway has that id, the current label stays at local-all.
                int relayGwId = this.gateway.store.copy().relayGwId;
                SaveData relayGw = this.host.mCommHelper.findGwById(relayGwId);
                if (relayGw != null) {
                    current = this.host.getResources().getString(R.string.to_remote) + CommonUtils.bytesToString(relayGw.name);
                }

                // A null gateway list ends the click with no dialog.
                if (this.host.mCommHelper.gwList == null) {
                    return;
                }

                ArrayList labels = new ArrayList();
                ArrayList gwIds = new ArrayList();
                labels.add(this.host.getResources().getString(R.string.local_all_gateway));
                // Id 0 is paired with the local-all label, ahead of the real gateway ids.
                gwIds.add(Integer.valueOf(0));
                int i = 0;
                while (i < this.host.mCommHelper.gwList.size()) {
                    SaveData gw = this.host.mCommHelper.gwList.get(i);
                    // deviceInfoList is read at the same index as gwList, so the two lists must
                    // stay aligned. Only mode 0 gateways other than the current one, where flags
                    // != mGwId, become relay targets, each keyed by its flags value.
                    if (this.host.mCommHelper.deviceInfoList.get(i).mode == 0
                            && this.host.mCommHelper.gwList.get(i).flags != this.host.mGwId) {
                        labels.add(this.host.getResources().getString(R.string.to_remote) + CommonUtils.bytesToString(gw.name));
                        gwIds.add(Integer.valueOf(gw.flags));
                    }

                    ++i;
                }

                // A list holding only the local-all entry means no other gateway qualifies, so no
                // dialog opens.
                if (labels.size() <= 1) {
                    return;
                }

                this.host.showGwRenameDialog(this.host.mGwId, this.host.getResources().getString(R.string.gateway_ss_relay), current, labels, gwIds, 0);
                return;
            }
            case R.string.gw_ctei_info: {
                WaitDialog2.getInstance(this.host).setMessage("");
                // The final byte is 65 here and 64 in the lock row; both requests use the device's
                // vendor value.
                this.host.mCommHelper.requestCteiInfo(this.host.mGwId, this.device.vendor, (byte) 65);
                return;
            }
            case R.string.gw_op_show: {
                this.host.showCheckOkDialog(R.string.reminder, R.string.gw_op_show_hint);
                return;
            }
            case R.string.indoor_unit_id: {
                // The device is copied so the id dialog edits mTmpNvCp and leaves the listed
                // record untouched.
                this.host.mTmpNvCp = new DeviceRecord();
                this.host.mTmpNvCp.copyFrom(this.device);
                nvCp = this.host.mTmpNvCp;
                // Mask 0xFF000000000000L with shift 48 selects bits 48 to 55.
                this.host.SetIdDialog(nvCp, 0xFF000000000000L, 48, 0, 15, 0, this.host.getResources().getString(R.string.indoor_unit_id));
                return;
            }
            case R.string.lock_bind: {
                // bind is false only when the row's description equals the unbind string; any
                // other description gives true.
                boolean bind = this.host.getResources().getString(R.string.unbind).equals(this.host.mDeviceAdapter.getItem(this.deviceIndex).description) ?
                        false : true;
                this.host.showLockBindAlert(this.device.vendor, bind);
                return;
            }
            case R.string.lock_ctei_info: {
                WaitDialog2.getInstance(this.host).setMessage("");
                this.host.mCommHelper.requestCteiInfo(this.host.mGwId, this.device.vendor, (byte) 64);
                return;
            }
            case R.string.nv_op_show: {
                this.host.showCheckOkDialog(R.string.reminder, R.string.dv_op_show_hint);
                return;
            }
            case R.string.outdoor_unit_id: {
                this.host.mTmpNvCp = new DeviceRecord();
                this.host.mTmpNvCp.copyFrom(this.device);
                nvCp = this.host.mTmpNvCp;
                // Mask 0xFF0000000000L with shift 40 selects bits 40 to 47, the byte just below
                // the indoor unit id byte.
                this.host.SetIdDialog(nvCp, 0xFF0000000000L, 40, 1, 15, 0, this.host.getResources().getString(R.string.outdoor_unit_id));
                return;
            }
            case R.string.room_name: {
                // battery -1 takes the own-room path. Any other value is passed with code to
                // findNv to find the parent record.
                if (this.device.battery != -1) {
                    // a child device takes its room from its parent
                    DeviceRecord parentNv = this.host.mCommHelper.findNv(this.device.code, this.device.battery);
                    if (parentNv != null) {
                        String parentName = CommonUtils.bytesToString(parentNv.name);
                        toast = Toast.makeText(this.host, this.host.getResources().getString(R.string.childnv_room_rename, parentName), Toast.LENGTH_SHORT);
                        break;
                    }
                    // If no parent record is found, the click ends without any message.
                    return;
                }
                else {
                    // A cached, non-empty room list skips loading and opens mode 1 at once.
                    if ((this.host.mCommHelper.gwNameList != null) && (this.host.mCommHelper.gwNameList.size() > 0)) {
                        AddDeviceActivity activity = this.host;
                        activity.showNvOrRoomRenameDialog(activity.mGwId, (short) activity.mDeviceAdapter.getItem(this.deviceIndex).id, activity.getResources().getString(R.string.rename), CommonUtils.bytesToString(this.device.location), activity.mCommHelper.gwNameList, null, 1);
                        return;
                    }
                    WaitDialog2.getInstance(host).setMessage("");
                    // The names arrive through PlaceNameCallback, whose updater caches them in
                    // gwNameList and opens this same dialog.
                    spinnerNameCallback.fetchPlaces(new PlaceNameCallback(this));
                    return;
                }
            }
            case R.string.security_setting: {
                // The security dialog receives the gateway's index looked up from mGwId.
                this.host.showSecurityPropetyDialog(this.host, this.host.mCommHelper.findGwIndex(this.host.mGwId));
                return;
            }
            case R.string.setting_allcontrol: {
                this.host.showFullControlDialog(this.device.code, this.device.vendor);
                return;
            }
            case R.string.show_on_ui: {
                this.host.mTmpNvCp = new DeviceRecord();
                this.host.mTmpNvCp.copyFrom(this.device);
                // The on-UI dialog edits the mTmpNvCp copy rather than the device record itself.
                this.host.showOnUIDialog(this.host.mTmpNvCp);
                return;
            }
            case R.string.volume_step_length: {
                this.host.mTmpNvCp = new DeviceRecord();
                this.host.mTmpNvCp.copyFrom(this.device);
                // The volume step dialog likewise edits the mTmpNvCp copy.
                this.host.VolumeStepDialog(this.host.mTmpNvCp);
                return;
            }
            default: {
                // Unlisted titles do nothing, although the login and the wait have already run.
                return;
            }
        }

        toast.show();
    }
}
