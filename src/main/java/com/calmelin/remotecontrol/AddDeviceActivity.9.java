package com.calmelin.remotecontrol;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.evvidex.frame.NvCpInfo;
import app.evvidex.frame.SaveData;
import app.util.CommonUtils;
import app.util.FileLogger;
import com.calmelin.widget.dialog.WaitDialog;
import com.calmelin.widget.layout.SettingLayout;

/**
 * Screen that lists devices and applies gateway edits and firmware updates, receiving their
 * results through GatewayEditListener.
 */
public class AddDeviceActivity extends AppCompatActivity
        implements View.OnClickListener,
        DeviceAdapter.CommandListener,
        DeviceAdapter.AdapterListener,
        GatewayEditListener {

    CommHelper mCommHelper;
    DeviceAdapter mDeviceAdapter;
    int mGwId;
    static int NewGwVersion;
    SaveData mTmpGwCp;
    byte mCurOperaState;
    boolean IsOnUiThread;
    private int mSelectIndex;
    private SettingLayout mSettingLayout;

    @Override
    public void HandleEditGwResult(final short retCode, final byte cmdId, final SaveData data) {
        FileLogger.logDebug("AddDeviceActivity", "HandleEditGw:" + retCode + ",Cmd:" + cmdId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                Toast toast;
                if (retCode == 14) {
                    // user went offline: log in again and retry later
                    FileLogger.logDebug("AddDeviceActivity", "EditGw, user offline");
                    mCommHelper.reLogin(mCommHelper.getStatusBytes(), mCommHelper.getLoginPassword());
                    mCommHelper.runDelayed(1500);
                } else if (retCode == 0) {
                    // Commands 8 and 2 are edits that update the gateway name and relay settings;
                    // of the others only command 4 is acted on.
                    if (cmdId != 8 && cmdId != 2) {
                        if (cmdId == 4) {
                            // Command 4 counts only during a firmware update (state 1) and only
                            // for the gateway this screen shows.
                            if (mCurOperaState == 1) {
                                if (data.flags == mGwId) {
                                    short index = mCommHelper.findGwIndex(data.flags);
                                    SaveData gw_cp = mCommHelper.getGwCpAt(index);
                                    FileLogger.logDebug("AddDeviceActivity", "firmware mGwId:" + mGwId + "   gw_cp.gw_id:" + data.flags);
                                    FileLogger.logDebug("AddDeviceActivity", "firmware localVersion:" + Integer.toHexString(gw_cp.level) + ",netVersion:" + Integer.toHexString(data.level));
                                    // A reported version equal to NewGwVersion means the update
                                    // finished; any other version triggers another check.
                                    if (data.level == NewGwVersion) {
                                        if (mSettingLayout != null) {
                                            SettingLayout.SettingItem item = mSettingLayout.getItem(R.string.firmware_version);
                                            // Only the low byte is shown, in hex, e.g. level
                                            // 0x0105 displays as "5".
                                            String f = Integer.toHexString(data.level & 0xff);
                                            item.detail = f;
                                            mSettingLayout.refreshItem(item);
                                        }

                                        int pos = mDeviceAdapter.findPositionById(0xffff);
                                        if (pos != -1) {
                                            mCommHelper.busy = true;
                                            mDeviceAdapter.updateItemDetail(pos, getResources().getString(R.string.update_success), Color.RED);
                                        }

                                        // The gateway record is replaced by the reported data, but
                                        // the stored info already held in deviceInfoList is kept.
                                        mCommHelper.updateGwCp(index, data, mCommHelper.deviceInfoList.get(index).store);
                                        short index1 = mCommHelper.findGwIndex(mGwId);
                                        SaveData cp = mCommHelper.getGwCpAt(index1);
                                        FileLogger.logDebug("AddDeviceActivity", "firmware  version_5  database: " + cp.level);
                                        // Leaving state 1 stops later command 4 results from
                                        // repeating the success handling.
                                        mCurOperaState = 0;

                                        WaitDialog.getInstance(AddDeviceActivity.this).dismiss();

                                        Toast.makeText(AddDeviceActivity.this, R.string.update_success, Toast.LENGTH_LONG).show();

                                        // Created on the UI thread, so the delayed dismiss also
                                        // runs there, 3000 ms later.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                WaitDialog.getInstance(AddDeviceActivity.this).dismiss();
                                            }
                                        }, 3000);

                                    } else {
                                        checkFirmwareVersion();
                                    }

                                }

                            }

                        }
                        // This early return skips the reset at the end of the runnable, so the
                        // flag is cleared here.
                        IsOnUiThread = false;
                        return;
                    } else {
                        String name = CommonUtils.bytesToString(mTmpGwCp.token);
                        if (mSettingLayout != null) {
                            SettingLayout.SettingItem item = mSettingLayout.getItem(R.string.gateway_name);
                            if (item != null) {
                                item.detail = name;
                                mSettingLayout.refreshItem(item);
                            }

                            FileLogger.logDebug("AddDeviceActivity", "SecurityPara:" + retCode + ",Cmd:" + cmdId);
                            item = mSettingLayout.getItem(R.string.gateway_ss_relay);
                            if (item != null) {
                                String allGateway = getResources().getString(R.string.local_all_gateway);
                                // A relay id that matches no known gateway is shown as the
                                // all-gateways option.
                                NvCpInfo nvCp = mTmpGwCp.store.copy();

                                SaveData peer = null;
                                peer = mCommHelper.findGwById(nvCp.relayGwId);
                                item.detail = (null == peer) ? allGateway : getResources().getString(R.string.to_remote) + CommonUtils.bytesToString(peer.token);
                                mSettingLayout.refreshItem(item);
                            }
                        }
                        FileLogger.logDebug("AddDeviceActivity", "rename:" + name);
                        mDeviceAdapter.setItemName(mSelectIndex, name);
                        if (mTmpGwCp != null) {
                            mCommHelper.busy = true;
                            short index = mCommHelper.findGwIndex(mTmpGwCp.flags);
                            mCommHelper.updateGwCp(index, mTmpGwCp, mCommHelper.deviceInfoList.get(index).store);
                        }
                        // Clearing the pending copy ensures the next edit starts from fresh data.
                        mTmpGwCp = null;
                        WaitDialog.getInstance(AddDeviceActivity.this).dismiss();
                        toast = Toast.makeText(AddDeviceActivity.this, R.string.edit_success, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    // A failed command 4 during an update still rechecks the version before the
                    // error is shown.
                    if (cmdId == 4 && mCurOperaState == 1) {
                        checkFirmwareVersion();
                    }
                    WaitDialog.getInstance(AddDeviceActivity.this).dismiss();
                    toast = Toast.makeText(AddDeviceActivity.this, mCommHelper.getErrorMessage(retCode), Toast.LENGTH_SHORT);
                    toast.show();
                }
                IsOnUiThread = false;
            }
        });
    }
}
