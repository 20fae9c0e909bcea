package com.calmelin.remotecontrol;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.comm.ProtocolUtil;
import app.evvidex.frame.AbType;
import app.evvidex.frame.DeviceRecord;
import app.util.CommonUtils;
import app.util.FileLogger;
import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.SettingLayout;

import java.util.ArrayList;

/**
 * Receives gateway replies to record add, delete and update commands and mirrors each successful
 * change into the local record store, the device list and the open dialogs.
 */
public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener, MenuItemAdapter.OnItemLongClickListener, MenuItemAdapter.OnItemClickListener, GatewayEditListener {
    private Dialog mAddDeviceDialog;

    private Dialog mCharSortDialog;
    MenuItemAdapter mDeviceAdapter;
    private Dialog mDeviceTypeDialog;
    private RelativeLayout mLayoutName;
    private RelativeLayout mLayoutOpera;
    /**
     * Values set in this class are 3 (code submission started) and 11 (add finished with no
     * follow-up step); 9 makes an update reply finish an add.
     */
    private byte mOperaAddStatus;
    private ArrayList<AbType> mSelectAbTypeList;
    /**
     * Index into mDeviceAdapter of the item being deleted or edited; reset to -1 after a delete
     * and after a generic failure.
     */
    private int mSelectIndex;
    private SettingLayout mSettingLayout;
    CommHelper mCommHelper;
    DeviceRecord mTmpNvCp;
    int mGwId;
    /**
     * True only while one of the UI runnables posted from HandleEditNv is running.
     */
    boolean IsOnUiThread;
    NvCpBaseInfo mNvCpBaseInfo;
    private int mIndex;

    @Override
    public void HandleEditNv(final short result, final byte subCmd, final DeviceRecord nvCp) {
        FileLogger.logDebug("AddDeviceActivity", "HandleEditNv, result:" + result + ",SubCmd:" + subCmd);
        if (result == 0 || 7 == result) {
            if (subCmd == 1 || subCmd == 7) {
                // Without base info the reply is dropped: no local record is added and the wait
                // dialog stays open.
                if (mNvCpBaseInfo == null) {
                    FileLogger.logDebug("AddDeviceActivity", "Data is clean");
                    return;
                }

                // Masking keeps the low 8 bits, so the logged id is in 0..255.
                FileLogger.logDebug("AddDeviceActivity", "add NvCp success, GwId:" + mTmpNvCp.gwId + ",NvId:" + (mTmpNvCp.nvId & 0xFF));
                int ret = mCommHelper.addNvRecord(mTmpNvCp);
                // If the local store rejects the record, only a toast is shown; busy is not set
                // and the wait dialog is not dismissed here.
                if (ret < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IsOnUiThread = true;
                            Toast.makeText(AddDeviceActivity.this, R.string.error_nv_over, Toast.LENGTH_SHORT).show();
                            IsOnUiThread = false;
                        }
                    });
                    return;
                }
                mCommHelper.busy = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        // 关闭等待窗口
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        // Neither flag bit set means the add is complete, so all add dialogs
                        // close. Either bit set means the operation layout is shown for a further
                        // step.
                        if ((mNvCpBaseInfo.timestamp & 0x80) == 0 && (mNvCpBaseInfo.timestamp & 0x100) == 0) {
                            mOperaAddStatus = 11;
                            if (mDeviceTypeDialog != null) {
                                mDeviceTypeDialog.dismiss();
                            }
                            if (mCharSortDialog != null) {
                                mCharSortDialog.dismiss();
                            }
                            if (mAddDeviceDialog != null) {
                                mAddDeviceDialog.dismiss();
                            }

                        } else {
                            // 显示操作界面
                            if (mLayoutName != null && mLayoutOpera != null) {
                                mLayoutName.setVisibility(View.GONE);
                                mLayoutOpera.setVisibility(View.VISIBLE);
                                // The operation layout may sit inside a ScrollView, and that must
                                // be made visible too or the layout stays hidden.
                                View v = (View) mLayoutOpera.getParent();
                                if (v instanceof ScrollView) {
                                    v.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Re-checked because this runs later on the UI thread. Clearing it after
                        // adding the item stops a repeated reply from adding the device to the
                        // list twice.
                        if (mTmpNvCp != null) {
                            String deviceTypeStr = mCommHelper.getDeviceName(mTmpNvCp.deviceType, (byte) 0);
                            String relearnName = "";
                            // Devices with no learned code get a relearn marker in the list.
                            if (!mCommHelper.hasLearnedCode(mTmpNvCp.gwId, mTmpNvCp.nvId)) {
                                String str = getResources().getString(R.string.empty_code_relearn);
                                relearnName = str;
                            }
                            String location = CommonUtils.bytesToString(mTmpNvCp.roomName);
                            String deviceName = CommonUtils.bytesToString(mTmpNvCp.name);
                            String deviceNameTmp = location + ":" + deviceName;
                            DeviceInfo device = new DeviceInfo(mTmpNvCp.nvId, deviceTypeStr, deviceNameTmp, relearnName, getResources().getColor(R.color.orange), false);
                            mDeviceAdapter.addItem(device);
                            mTmpNvCp = null;
                        }
                        IsOnUiThread = false;
                    }
                });

                // This runs on the callback thread and may run before the runnable above has
                // executed.
                if ((mNvCpBaseInfo.timestamp & 0x80) != 0 || (mNvCpBaseInfo.timestamp & 0x100) != 0) {
                    // With no selected types there is nothing to submit, and no code request is
                    // sent.
                    if (mSelectAbTypeList.size() <= 0) return;
                    // Submission always starts from the first selected type.
                    mIndex = 0;
                    // 提交教码
                    if ((mNvCpBaseInfo.timestamp & 0x100) != 0) {
                        short codeType = 0;
                        // When isBit10Set reports true, codeType is 1 and nv_value stays 0.
                        // Otherwise the selected type's value is sent.
                        if (ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)) {
                            codeType = 1;
                        }
                        mOperaAddStatus = 3;
                        long nv_value = 0;
                        if (codeType == 0) {
                            nv_value = mSelectAbTypeList.get(mIndex).value;
                        }
                        WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                        mCommHelper.sendGwCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, codeType, nv_value, mNvCpBaseInfo.flags);
                        FileLogger.logDebug("AddDeviceActivity", "start to genera rf code,GwId:" + mNvCpBaseInfo.deviceId + ",NvId:" + mNvCpBaseInfo.type + ",CodeType:" + mNvCpBaseInfo.flags + ",nv_data:0x" + Long.toHexString(nv_value));
                    }
                }
            } else if (subCmd == 3 || subCmd == 9) {
                // mSelectIndex must still point at the deleted item. If removeNv fails, the wait
                // dialog is left open.
                int index = mCommHelper.indexOfNv(mGwId, (short) mDeviceAdapter.getItem(mSelectIndex).id);
                if (!mCommHelper.removeNv(index))
                    return;
                mCommHelper.busy = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        mDeviceAdapter.removeItem(mSelectIndex);
                        mSelectIndex = -1;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        Toast.makeText(AddDeviceActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
                        IsOnUiThread = false;
                    }
                });
            } else if (subCmd == 2 || subCmd == 8) {
                // An update reply while mOperaAddStatus is 9 finishes an add: the pending record
                // is stored locally, then dialogs and state are cleared.
                if (mOperaAddStatus == 9) {
                    if (mTmpNvCp != null) {
                        // 添加设备
                        mCommHelper.addNvRecord(mTmpNvCp);
                        mTmpNvCp = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IsOnUiThread = true;
                            WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                            Toast.makeText(AddDeviceActivity.this, R.string.add_success, Toast.LENGTH_LONG).show();
                            if (mAddDeviceDialog != null) {
                                mAddDeviceDialog.dismiss();
                                mAddDeviceDialog = null;
                            }
                            if (mDeviceTypeDialog != null) {
                                mDeviceTypeDialog.dismiss();
                                mDeviceTypeDialog = null;
                            }
                            clearData();
                            IsOnUiThread = false;
                        }
                    });
                } else {
                    // An edit reply with no pending record is ignored, and the wait dialog stays
                    // open.
                    if (mTmpNvCp == null) return;

                    // 更新信息
                    mCommHelper.busy = true;
                    // The edited item is found through mSelectIndex, which must not have changed
                    // since the command was sent.
                    DeviceInfo device = mDeviceAdapter.getItem(mSelectIndex);
                    int index = mCommHelper.indexOfNv(mGwId, (short) device.id);
                    mCommHelper.updateNvRecord(index, mTmpNvCp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IsOnUiThread = true;
                            if (mSettingLayout != null) {
                                SettingLayout.SettingItem name = mSettingLayout.getItem(R.string.device_name);
                                // The runnable reads mTmpNvCp later; this path does not clear it.
                                name.value = CommonUtils.bytesToString(mTmpNvCp.name);
                                mSettingLayout.refreshItem(name);

                                SettingLayout.SettingItem roomName = mSettingLayout.getItem(R.string.room_name);
                                roomName.value = CommonUtils.bytesToString(mTmpNvCp.roomName);
                                mSettingLayout.refreshItem(roomName);

                                SettingLayout.SettingItem type = mSettingLayout.getItem(R.string.device_type);
                                type.value = CommonUtils.bytesToString(mCommHelper.getDeviceTypeInfo(mTmpNvCp.deviceType).name);
                                mSettingLayout.refreshItem(type);
                                SettingLayout.SettingItem delayToTurnOffItem = mSettingLayout.getItem(R.string.delay_to_turn_off);
                                if (delayToTurnOffItem != null) {
                                    // The delay is the top byte, bits 56-63, in 0..255. For
                                    // example, attributes 0x0500000000000000 give 5.
                                    int delayToTurnOff = (int) ((mTmpNvCp.attributes >> 56) & 0xFF);
                                    String turnOffDelayStr = getTurnOffDelayStr(delayToTurnOff);
                                    delayToTurnOffItem.value = turnOffDelayStr;
                                    mSettingLayout.refreshItem(delayToTurnOffItem);
                                }

                                // Bit 25 clear shows "yes" for this item, and bit 25 set shows
                                // "no".
                                boolean isHiden = (mTmpNvCp.attributes & 0x2000000L) != 0 ? false : true;
                                SettingLayout.SettingItem hideOnUiItem = mSettingLayout.getItem(R.string.show_on_ui);
                                hideOnUiItem.value = isHiden ? getResources().getString(R.string.yes) : getResources().getString(R.string.no);
                                mSettingLayout.refreshItem(hideOnUiItem);

                                //volume step length
                                SettingLayout.SettingItem volume = mSettingLayout.getItem(R.string.volume_step_length);
                                if (volume != null) {
                                    // Bits 27-30 plus one, giving 1..16. For example, attributes
                                    // 0x18000000 give 3 + 1 = 4.
                                    long length = ((mTmpNvCp.attributes & 0x78000000L) >> 27L) + 1;
                                    volume.value = length + "";
                                    mSettingLayout.refreshItem(volume);
                                }

                                SettingLayout.SettingItem outdoor = mSettingLayout.getItem(R.string.outdoor_unit_id);
                                if (outdoor != null) {
                                    // Bits 40-47. For example, attributes 0x00000A0000000000 give
                                    // 10.
                                    int outdoorID = (int) ((mTmpNvCp.attributes & 0xFF0000000000L) >> 40);
                                    outdoor.value = outdoorID + "";
                                    mSettingLayout.refreshItem(outdoor);
                                }

                                SettingLayout.SettingItem indoor = mSettingLayout.getItem(R.string.indoor_unit_id);
                                if (indoor != null) {
                                    // Bits 48-55. For example, attributes 0x0003000000000000 give
                                    // 3.
                                    int indoorID = (int) ((mTmpNvCp.attributes & 0xFF000000000000L) >> 48);
                                    indoor.value = indoorID + "";
                                    mSettingLayout.refreshItem(indoor);
                                }

                                SettingLayout.SettingItem triggerItem = mSettingLayout.getItem(R.string.alarm_trigger);
                                if (triggerItem != null) {
                                    boolean bOneAlarm = (mTmpNvCp.attributes & 0x00000000000010000L) != 0; // 1: leave alarm; 0: all alarms
                                    triggerItem.value = bOneAlarm ? getResources().getString(R.string.result_leave_alarm) : getResources().getString(R.string.result_all_alarm);
                                    mSettingLayout.refreshItem(triggerItem);
                                }
                            }
                            String location = CommonUtils.bytesToString(mTmpNvCp.roomName);
                            String deviceName = CommonUtils.bytesToString(mTmpNvCp.name);
                            String deviceNameTmp = location + ":" + deviceName;
                            // Same "room:name" form that the add path uses for new list entries.
                            mDeviceAdapter.setItemName(mSelectIndex, deviceNameTmp);

                            WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                            Toast.makeText(AddDeviceActivity.this, R.string.edit_success, Toast.LENGTH_SHORT).show();
                            IsOnUiThread = false;
                        }
                    });
                }
            }
        } else {
            // An offline user triggers a relogin with the stored status and login data. The wait
            // dialog is left open for the retried exchange.
            if (result == 14) {
                //用户下线
                FileLogger.logDebug("AddDeviceActivity", "EditNv, user offline");
                mCommHelper.relogin(mCommHelper.getStatusBytes(), mCommHelper.getLoginData());
                mCommHelper.runDelayed(1500);
                return;
            }
            // Result 9 is handled like a successful delete whatever subCmd is, so mSelectIndex
            // must point at a valid item.
            if (9 == result) {
                int index = mCommHelper.indexOfNv(mGwId, (short) mDeviceAdapter.getItem(mSelectIndex).id);
                if (!mCommHelper.removeNv(index))
                    return;
                mCommHelper.busy = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        mDeviceAdapter.removeItem(mSelectIndex);
                        mSelectIndex = -1;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        Toast.makeText(AddDeviceActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
                        IsOnUiThread = false;
                    }
                });
            } else if (19 == result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        Toast.makeText(AddDeviceActivity.this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
                        IsOnUiThread = false;
                    }
                });
            } else if (63 == result) {
                // Unlike the other branches, this one is not posted with runOnUiThread, so it
                // relies on the callback already running on the UI thread.
                WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                Toast.makeText(AddDeviceActivity.this, R.string.firmware_low, Toast.LENGTH_SHORT).show();
            } else if (-1 == result) {
                //命令超时无响应
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        Toast.makeText(AddDeviceActivity.this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
                        IsOnUiThread = false;
                    }
                });
            } else {
                // Every other failure reports the result code in a message chosen by subCmd. An
                // update during an add (status 9) is reported as an add failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        String status;
                        if (subCmd == 1 || subCmd == 7) {
                            status = getResources().getString(R.string.add_failed) + ":" + result;
                        } else if (subCmd == 3 || subCmd == 9) {
                            status = getResources().getString(R.string.del_failed) + ":" + result;
                        } else if (subCmd == 2 || subCmd == 8) {
                            if (mOperaAddStatus == 9)
                                status = getResources().getString(R.string.add_failed) + ":" + result;
                            else
                                status = getResources().getString(R.string.edit_failure) + ":" + result;
                        } else {
                            // An unknown subCmd falls back to the helper's text for the result
                            // code.
                            status = mCommHelper.getErrorMessage(result);
                        }
                        Toast.makeText(AddDeviceActivity.this, status, Toast.LENGTH_SHORT).show();
                        // The selection is dropped so a later reply cannot act on a stale index.
                        mSelectIndex = -1;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        IsOnUiThread = false;
                    }
                });
            }
        }
    }
}
