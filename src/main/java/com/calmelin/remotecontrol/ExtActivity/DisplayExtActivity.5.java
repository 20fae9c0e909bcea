package com.calmelin.remotecontrol.ExtActivity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.comm.CommHelper;
import app.comm.LockEditListener;
import lib.core.net.comm.MathUtil;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.Header;
import app.evvidex.frame.Packet;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.SoundVibrator;
import app.util.TimeUtil;
import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.EventInfo;
import com.calmelin.communicator.parameters.ItemHolder;
import com.calmelin.communicator.parameters.RecordItem;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.remotecontrol.AvExtActivity;
import com.calmelin.remotecontrol.IndexedItemAdapter;
import com.calmelin.remotecontrol.MenuItemAdapter;
import com.calmelin.remotecontrol.R;
import com.calmelin.sysutils.ActivityManager;
import com.calmelin.sysutils.BadgeManager;
import com.calmelin.widget.dialog.WaitDialog2;
import com.scwang.smartrefresh.SmartRefreshLayout;
import com.scwang.smartrefresh.api.RefreshLayout;
import com.scwang.smartrefresh.listener.OnLoadMoreListener;
import java.util.ArrayList;
import java.util.List;

// Display screen; handles the callbacks for lock records, NV data, gateway bindings and sensor states.
public class DisplayExtActivity extends ExtActivity implements LockEditListener {
    private CommHelper mCommHelper;

    private IndexedItemAdapter mIndexNameInfoAdapter;

    private SmartRefreshLayout mSmartRefreshLayout;

    /**
     * It is true only while one of this class's runnables posted with runOnUiThread is running.
     */
    private boolean IsOnUiThread;

    /**
     * This is the start index of the next lock-record page, -1 until a fetch begins.
     */
    private short mSelectedIndex = -1;

    /**
     * This is the node whose sensor states and name are shown in the sensor-states dialog.
     */
    private short mTmpNvId;

    private MenuItemAdapter mDisplayAdapter;

    private List<EventInfo> mGwUsers;

    @Override
    public void HandleLockRdRec(final short error, final byte bFinished, final short index,
                                    final byte count, final Packet[] records) {
        FileLogger.logDebug("DisplayExtActivity", "HandleLockRdRec:" + error + ",finish:" + bFinished + ",index:" + index + ",count:" + count);
        if (0 == error) {
            final ArrayList<RecordItem> InfoList = new ArrayList<RecordItem>();
            // The loop is bounded by both count and records.length, so a count larger than the
            // array does not throw.
            for(int i=0; i<count && i<records.length; i++) {
                StringBuilder sbTime = new StringBuilder();
                StringBuilder sbOpera = new StringBuilder();

                sbTime.append(TimeUtil.formatDate(records[i].date)).append(" ")
                        .append(TimeUtil.formatDuration(records[i].time));
                sbOpera.append(CommonUtils.bytesToString(records[i].user)).append(":")
                        .append(parseLockOpera(records[i].opera));

                // Row numbers are 1-based and continue across pages: index 20, i 0 gives "21.".
                RecordItem item = new RecordItem(
                        (index+i+1)+".",
                        sbTime.toString(),
                        sbOpera.toString());
                InfoList.add(item);
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    if (mSmartRefreshLayout != null)
                        mSmartRefreshLayout.finishLoadMore(true);
                    // Later pages are appended to the existing adapter. Without one, a record
                    // dialog opens, and its load-more listener requests the next page starting at
                    // mSelectedIndex.
                    if (mIndexNameInfoAdapter != null)
                        mIndexNameInfoAdapter.addAllItems(InfoList);
                    else {
                        showRecordDialog(getResources().getString(R.string.lock_record), InfoList, new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore(RefreshLayout refreshlayout) {
                                FileLogger.logDebug("DisplayExtActivity", "onLoadMore:" + mSelectedIndex);
                                mCommHelper.sendNvSetting(mGwId, mNvId, mSelectedIndex);
                            }
                        });
                    }
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    if (0 != bFinished)
                        Toast.makeText(DisplayExtActivity.this, R.string.fetch_over, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
            // This is where the next page starts, and the load-more listener reads it. For index
            // 20 and count 10 it becomes 30, and the rows just added are numbered 21 to 30. The
            // sum is cast to short.
            mSelectedIndex = (short)(index + count);
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this, getResources().getString(R.string.fetch_data_failed) + ":" + error, Toast.LENGTH_SHORT).show();
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        }
    }

    @Override
    protected void HandleNodeClicked(final int gwId, final short deviceId, short posType) {
        final short gwIndex = mCommHelper.findGwIndex(gwId);
        DeviceConfig deviceConfig = mCommHelper.deviceInfoList.get(gwIndex);
        // An offline or missing gateway gets a toast, an offline report and a 1500 ms delayed run,
        // and returns before any click highlight or sound.
        if (null == deviceConfig || !deviceConfig.active)
        {
            Toast.makeText(this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
            mCommHelper.reportOffline(
                    mCommHelper.getStatusBytes(), mCommHelper.getStatusFlags());
            mCommHelper.runDelayed(1500);
            return;
        }
        int nvIndex = mCommHelper.indexOfNv(gwId, deviceId);
        // A node that is not in the list is ignored silently.
        if (nvIndex == -1)
            return;

        // The cases that return early because the model does not match skip both the click
        // highlight and the sound.
        switch (posType) {
            case 20:
                mCommHelper.updateNvData(gwId, deviceId,
                        (byte) 16, new byte[]{-1, -1, -1});
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                break;
            case 104:
                if (mCommHelper.findNv(gwId, deviceId).model != 3)
                    return;
                if (mCommHelper.deviceInfoList.get(gwIndex).category == 0) {
                    showSecurityPropetyDialog(this, (short)gwIndex);
                } else {
                    Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                break;
            case 21:
                if (mCommHelper.deviceInfoList.get(gwIndex).category == 0) {
                    showLockSettingDialog();
                } else {
                    Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                break;
            case 55:
                if (mCommHelper.findNv(gwId, deviceId).model != 38)
                    return;

                // Resetting to 0 makes record paging start again from the first record before the
                // request is sent.
                mSelectedIndex = 0;
                mCommHelper.sendRemoveNv(gwId, (short)0);
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                WaitDialog2.getInstance(this).setMessage("");
                break;
            case 106:
                if (mCommHelper.findNv(gwId, deviceId).model != 3)
                    return;
                mSelectedIndex = 0;
                mCommHelper.sendRemoveNv(gwId, (short)0);
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                WaitDialog2.getInstance(this).setMessage("");
                break;
            default:
                // For any other posType, the value sent comes from the node's dataType combined
                // with posType.
                long value = MathUtil.getRightValue(mCommHelper.paramList.get(nvIndex).dataType, posType);
                mCommHelper.sendParamValue(gwId, deviceId, value);
                mCellLayout.setClicked(gwId+"_"+deviceId+"_"+posType);
                break;
        }

        // The sound plays only when a case finishes without returning early.
        SoundVibrator.getInstance(this).playSound("switch_2.wav");
    }

    @Override
    public void HandleNvDataDn(short error, int gwId, ArrayList<AlarmRecord> list)
    {
        FileLogger.logDebug("DisplayExtActivity", "HandleNvDataDn, result:"+error);

        if (error == 0) {
            for (int i = 0; list != null && i < list.size(); i++) {
                AlarmRecord item = list.get(i);
                UpdateNvdata(item.id, item.priority, item.state);
            }
            return;
        }

        Runnable runnable = null;
        if (error == -1) {  // timeout
            final int[] gwValue = {gwId};
            mCommHelper.getGwWip((short) 1, gwValue);
            runnable = new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    // The gateway's active flag is read when the toast runs, which is after
                    // getGwWip was requested, not when the timeout arrived.
                    short gwIndex = mCommHelper.findGwIndex(gwId);
                    if (mCommHelper.deviceInfoList.get(gwIndex).active)
                        Toast.makeText(DisplayExtActivity.this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(DisplayExtActivity.this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            };
        } else if (error == 14) {
            FileLogger.logDebug("DisplayExtActivity", "NvDataDn, user offline");
            mCommHelper.reportOffline(mCommHelper.getStatusBytes(), mCommHelper.getStatusFlags());
            runnable = new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this, R.string.retry_later, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            };
        } else {
            // The generic failure posts its own toast and returns, so nothing is posted twice.
            final short error2 = error;
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this,
                            getResources().getString(R.string.send_failed) + ":" + error2, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
            return;
        }
        // Only the -1 and 14 branches reach this point, and each sets runnable, so it is never
        // null here.
        runOnUiThread(runnable);
    }

    @Override
    public void HandleNvDataRd(short error, ArrayList<AlarmRecord> list) {
        FileLogger.logDebug("DisplayExtActivity", "HandleNvDataRd, result:"+error);
        if (error == 0) {
            for (int i = 0; list != null && i < list.size(); i++) {
                AlarmRecord item = list.get(i);
                UpdateNvdata(item.id, item.priority, item.state);
            }
        } else if (error == 14) {
            FileLogger.logDebug("DisplayExtActivity", "NvDataRd, user offline");
            mCommHelper.reportOffline(mCommHelper.getStatusBytes(), mCommHelper.getStatusFlags());
            mCommHelper.runDelayed(1500);
        }
    }

    @Override
    public void HandleNvDataUp(ArrayList<AlarmRecord> list) {
        FileLogger.logDebug("DisplayExtActivity", "HandleNvDataUp  A");
        DeviceRecord device = null;
        for (int i = 0; list != null && i < list.size(); i++) {
            AlarmRecord item = list.get(i);
            UpdateNvdata(item.id, item.priority, item.state);

            device = mCommHelper.findNv(item.id, item.priority);
            // Only records whose node has version 23 ring, vibrate and may open the viewer, and
            // only while isLocked() holds.
            if (device != null && device.version == 23) {
                SoundVibrator.getInstance(this).playAudio("Ring2.mp3", false);
                SoundVibrator.getInstance(this).vibratePattern(new long[]{800, 300, 500, 500, 300, 1000}, false);

                Toast.makeText(this, R.string.ring_camera_go, Toast.LENGTH_SHORT).show();

                FileLogger.logDebug("DisplayExtActivity", "trace166 UpdateNvdata _1");
                if (mCommHelper.isLocked()) {
                    // In the paused stage no activity is started; a doorbell notification that
                    // targets AvExtActivity is shown instead.
                    if (ActivityManager.getInstance().getLifecycleStage() == ActivityManager.LifecycleStage.LifecycleStage_Paused) {
                        // The login value is bits 48 to 55 of mac. For mac 0x00AB000000000000 it
                        // is (byte)0xAB.
                        byte loginFlag = (byte)(device.mac >> 48 & 0xFF);
                        mCommHelper.setLoginFlag(loginFlag);
                        BadgeManager.getInstance().setNotificationActivity(AvExtActivity.class);
                        BadgeManager.getInstance().showNotification(this, getResources().getString(R.string.warn_doorbell), "");
                    } else {
                        final byte loginValue = (byte)(device.mac >> 48 & 0xFF);
                        // A value of 0xFF, or a nonzero getNvIndex(), skips opening the viewer for
                        // this record. The loop then goes on to the next record.
                        if (loginValue == (byte)-1) {
                            continue;
                        }
                        if (mCommHelper.getNvIndex() != 0) {
                            continue;
                        }
                        mCommHelper.resetRetryTimeout();
                        // The viewer starts 1500 ms later on the main looper, after the retry
                        // timeout has been reset.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("AV_ID", (int) loginValue);
                                intent.setClass(DisplayExtActivity.this, AvExtActivity.class);
                                startActivityForResult(intent, 53);
                            }
                        }, 1500);
                    }
                }
            }
        }
    }

    @Override
    public void HandleReadGwBind(short error, int gwId, short count, Header[] bindings) {
        FileLogger.logDebug("DisplayExtActivity", "HandleReadGwBind:"+error+",GwId:"+gwId+",Count:"+count);
        if (error == 0) {
            // The list is reused and cleared, so each successful read replaces the previous
            // bindings instead of adding to them.
            if (mGwUsers == null) {
                mGwUsers = new ArrayList<>();
            }else{
                mGwUsers.clear();
            }
            // The loop is bounded by both count and bindings.length.
            for (int i=0; i<count && i<bindings.length; i++) {
                EventInfo user = new EventInfo();
                user.time = bindings[i].value;
                user.text = CommonUtils.bytesToString(bindings[i].payload);
                user.status = bindings[i].kind;
                mGwUsers.add(user);

                FileLogger.logDebug("DisplayExtActivity", "UserId:"+bindings[i].value);
            }

            // Once the bindings are stored, the next request is sent, starting at index 0.
            mCommHelper.sendAppSetting(mGwId, mNvId, (short)0);
        } else if (error == 14) {
            FileLogger.logDebug("DisplayExtActivity", "ReadBindGw, user offline");
            mCommHelper.reportOffline(mCommHelper.getStatusBytes(), mCommHelper.getStatusFlags());
            mCommHelper.runDelayed(1500);
        } else {
            final short error2 = error;
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this,
                            getResources().getString(R.string.fetch_data_failed) + ":" + error2, Toast.LENGTH_SHORT).show();
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        }
    }

    @Override
    public void HandleReadSensorStates(short error, final int[] times, final long states) {
        FileLogger.logDebug("DisplayExtActivity", "HandleReadSensorStates:" + error + ",States:" + states);
        if (0 == error) {
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;

                    byte state;
                    ArrayList<RecordItem> listInfo = new ArrayList<RecordItem>();
                    // two bits of state per record, 0 marks the end
                    for (int i = 0; i < 16*2 && i < times.length; i++) {
                        // Each record takes two bits of states, with record i in bits 2i and 2i+1,
                        // so a 64-bit long holds at most 32 records. For example, states = 0b0110
                        // gives record 0 state 2 (not triggered), record 1 state 1 (triggered),
                        // then state 0 ends the list. Any nonzero state other than 1 is shown as
                        // not triggered.
                        state = (byte)((states >> i*2) & 0x3);
                        if (state == 0)
                            break;
                        RecordItem item = new RecordItem();

                        // times run newest first: record 0 spans from times[0] until now, and
                        // every later record ends where the previous one began.
                        if (i == 0) {
                            item.time = TimeUtil.formatDuration(times[0]) + "~" + TimeUtil.currentTimeString();
                        } else {
                            item.time = TimeUtil.formatDuration(times[i])+"~"+TimeUtil.formatDuration(times[i-1]);
                        }

                        // Every row carries the name of mTmpNvId's node, not a name for each
                        // record.
                        item.name = CommonUtils.bytesToString(mCommHelper.findNv(mGwId, mTmpNvId).name);
                        if (state == 1)
                            item.state = getResources().getString(R.string.triggered);
                        else
                            item.state = getResources().getString(R.string.not_triggered);
                        listInfo.add(item);
                    }
                    DeviceRecord devInfo = null;
                    ScheduleEntry timerNv = null;
                    if (mDisplayAdapter != null) {
                        // A node that cannot be found leaves devInfo and timerNv null, and the
                        // dialog still opens with those nulls.
                        ItemHolder holder = mDisplayAdapter.getItem(mDisplayAdapter.findPositionById(mTmpNvId));
                        if (holder != null) {
                            int nvIndex = mCommHelper.indexOfNv(mGwId, (short)holder.id);
                            devInfo = mCommHelper.nvList.get(nvIndex);
                            timerNv = mCommHelper.getNvState(nvIndex);
                        }
                    }
                    showSensorStatesDialog(DisplayExtActivity.this, devInfo, timerNv, listInfo);
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    Toast.makeText(DisplayExtActivity.this, mCommHelper.getErrorMessage(error), Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        }
    }

}
