/*
 * Shows one AV entry, looked up by id through CommHelper, as a camera view with a draggable list
 * of device cells beneath it, and keeps those cells current from device callbacks. CommHelper
 * calls the DeviceOperationListener handlers once onCreate, onStart or onActivityResult registers
 * this object with setSecondaryListener. The handlers pass each state record to UpdateNvdata,
 * which posts to the UI thread and lands in UpdateNvState, the one place that writes into
 * mCellList and the visible rows. mCellList is filled by LoadMainUiModel inside bindViewToPage,
 * and its positions are the adapter positions used by the click and drag handlers. Taps on cell
 * icons write device values or open a detail screen, while swipes on the camera area send pan/tilt
 * commands. IsCellTabReady blocks updates while the list is rebuilt, and IsOnUiThread marks a
 * posted runnable as running so onDestroy can wait for it.
 */
package com.calmelin.remotecontrol;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.evvidex.frame.AbType;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.NvPara;

import app.comm.CommHelper;
import app.comm.DeviceOperationListener;
import app.comm.ProtocolUtil;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.SoundVibrator;
import app.util.StorageUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.NvStateEnum;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.communicator.parameters.StateInfo;
import com.calmelin.communicator.parameters.UpdateItem;
import com.calmelin.parameters.CellInfo;
import com.calmelin.remotecontrol.ExtActivity.DisplayExtActivity;
import com.calmelin.remotecontrol.ExtActivity.InfraredExtActivity;
import com.calmelin.remotecontrol.theme.ThemeManager;
import com.calmelin.remotecontrol.videoclient.CameraManager;
import com.calmelin.remotecontrol.videoclient.hik.HikYSClient;
import com.calmelin.sysutils.ActivityManager;
import com.calmelin.sysutils.BadgeManager;
import com.calmelin.widget.IconInfo;
import com.calmelin.widget.dragview.DragRecyclerView;
import com.calmelin.widget.popover.PopoverController;
import com.videogo.exception.BaseException;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the list, drag, popover, touch and device-callback interfaces so this one object
 * handles all of them. The device handlers do their view work through runOnUiThread, which is
 * valid from any thread.
 */
public class AvExtActivity extends AppCompatActivity implements View.OnClickListener, AvListAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, PopoverController.OnPopoverItemClickListener, View.OnTouchListener, DragRecyclerView.OnItemActionListener, DeviceOperationListener {
    @BindView(R.id.toolbar) RelativeLayout mToolBar;
    @BindView(R.id.goback) Button mBtnGoback;
    @BindView(R.id.title) TextView mTxtViewTitle;
    @BindView(R.id.menu) Button mBtnMenu;
    @BindView(R.id.drgv_content) DragRecyclerView mDragScrollContent;

    /**
     * Packed colour ints handed to setTextColor and to the cell node. UpdateNvdata and
     * LoadMainUiModel pick one icon colour and one message colour from these for each NvStateEnum
     * value.
     */
    public static final int mAlarmColor = -65536;
    public static final int mHightLightColor = -14236675;
    public static final int mMsgOfflineColor = -13355980;
    public static final int mNormalMsgColor = -10656149;
    public static final int mNormalNameColor = -16777216;
    public static final int mWarnColor = -40704;

    private AvCp mAvCp;
    /**
     * Id of the AV entry on screen. It comes from the "AV_ID" extra or from the stored login flag,
     * and -1 means none. HandleNvDataUp can replace it when a doorbell rings for a different
     * entry.
     */
    private byte mAvId;
    private static final String TAG = "AvExtActivity";
    private static final boolean DEBUG = false;
    /**
     * Non-null exactly while the lock is held. acquireCpuWakeLock sets it and releaseCpuLock
     * clears it, so a second acquire is a no-op.
     */
    private PowerManager.WakeLock sCpuWakeLock;
    private AvListAdapter mAvListAdapter;
    private ArrayList<UpdateItem> mUpdateDataList;
    private PopoverController mPopover;
    /**
     * Set to true for the length of each runnable this class posts. onDestroy spins until it is
     * false.
     */
    private boolean IsOnUiThread;
    private AppState mJPLGlobal;
    private CommHelper mCommHelper;
    private final byte STATE_UPDATE_FIRMWARE = 1;
    private final byte STATE_HOST_RENAME = 2;
    private final byte STATE_SCAN_LOCALGWCP = 3;
    private final int CLICK_TIME = 500; //ms

    public CameraManager mMyCameras;
    public CameraFragment mCameraFragment;
    /**
     * One CellInfo per listed device. Here order holds the gateway id and roomId the device id,
     * and these two fields are the key UpdateNvState and onItemMove use to match cells.
     */
    public ArrayList<CellInfo> mCellList;
    /**
     * Stays false while bindViewToPage clears and refills mCellList. UpdateNvState returns -1 in
     * that window instead of touching a half-built list.
     */
    private boolean IsCellTabReady;
    public ContentFragment mContentFragment;
    public CellAdapter mPageAdapter;
    /**
     * Finger-down coordinates saved by onTouch and compared on release to detect a swipe.
     */
    private int mPreX;
    private int mPreY;
    /**
     * Time of the previous list click, used by onItemClick to drop clicks that come less than 300
     * ms apart.
     */
    private long mTimeTmp;

    @Override
    public void HandleChOperate(short result, int gw_code, ArrayList<AlarmRecord> infos) {
        FileLogger.logDebug(TAG, "HandleChOperate, result:" + result);
        if (result == 0) {
            for (int i = 0; infos != null && i < infos.size(); i++) {
                AlarmRecord info = infos.get(i);
                if (info != null) {
                    UpdateNvdata(info.id, info.priority, info.state);
                }
            }
        } else if (result == -1) {
            // getGwWip takes a count and an id array, so a single gateway is sent as a count of 1
            // with a one-element array.
            int[] gwids = {gw_code};
            mCommHelper.getGwWip((short) 1, gwids);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    IsOnUiThread = true;
                    // findGwIndex returns -1 when the gateway is unknown. The timeout message is
                    // shown only for a known gateway whose entry is marked active; otherwise the
                    // gateway-offline message appears.
                    short index = mCommHelper.findGwIndex(gw_code);
                    if (index != -1 && mCommHelper.deviceInfoList.get(index).active) {
                        Toast.makeText(AvExtActivity.this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(AvExtActivity.this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        } else if (result == 14) {
            FileLogger.logDebug(TAG, "ChOperate, user offline");
            // Result 14, logged as user offline, is answered with a fresh login using the stored
            // status bytes and login key. runDelayed(1500) then follows.
            mCommHelper.login(mCommHelper.getStatusBytes(), mCommHelper.getLoginKey());
            mCommHelper.runDelayed(1500);
        } else if (result == 53 || result == 54 || result == 55) {
            // Codes 53, 54 and 55 share one reaction: the gateway's licence code is requested,
            // followed by runDelayed(1500).
            mCommHelper.getGwLicCode(gw_code, (byte) 0);
            mCommHelper.runDelayed(1500);
        } else
            Toast.makeText(AvExtActivity.this, mCommHelper.getErrorMessage(result), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the result of an unlock request (sub command 0x10).
     */
    @Override
    public void HandleLockOperation(short result, byte subCmd) {
        FileLogger.logDebug(TAG, "HandleLockOperation:" + result + ",SubCmd:" + subCmd);
        if (subCmd == 0x10) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    // Results other than 0, 67 and 10 show the generic failure text with the raw
                    // code appended, for example the failure text followed by ":12" for result 12.
                    if (result == 0) {
                        Toast.makeText(AvExtActivity.this, R.string.lock_open_success, Toast.LENGTH_LONG).show();
                    } else if (result == 67) {
                        Toast.makeText(AvExtActivity.this, R.string.no_permission, Toast.LENGTH_LONG).show();
                    } else if (result == 10) {
                        Toast.makeText(AvExtActivity.this, getResources().getString(R.string.system_busy), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(AvExtActivity.this, getResources().getString(R.string.lock_open_failed) + ":" + result, Toast.LENGTH_LONG).show();
                    IsOnUiThread = false;
                }
            });
        }
    }


    @Override
    public void HandleMcmdState(byte mcmd_id, long state_s, ArrayList<AlarmRecord> infos) {
        FileLogger.logDebug(TAG, "iconInfom_N, do mcmd_id:" + mcmd_id);
        for (int i = 0; infos != null && i < infos.size(); i++) {
            AlarmRecord info = infos.get(i);
            if (info != null) {
                if (info.state.text.equals("invalid_operation")) {
                    info.state.text = String.format("%s %d", getString(R.string.invalid_operation), info.state.level);
                }
                FileLogger.logDebug(TAG, "iconInfom_N1, :" + info.state.text);
                UpdateNvdata(info.id, info.priority, info.state);
            }
        }
    }

    @Override
    public void HandleNvDataDn(short result, int gw_code, ArrayList<AlarmRecord> infos) {
        FileLogger.logDebug(TAG, "HandleNvData, dn result_A:" + result + "infos_size: " + infos.size());
        if (result == 0) {
            for (int i = 0; i < infos.size(); i++) {
                AlarmRecord info = infos.get(i);
                if (info != null) {
                    UpdateNvdata(info.id, info.priority, info.state);
                }
            }
        } else if (result == -1) {
            int[] gwids = {gw_code};
            mCommHelper.getGwWip((short) 1, gwids);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    IsOnUiThread = true;
                    short index = mCommHelper.findGwIndex(gw_code);
                    // A negative index is a miss here and gets the offline message.
                    if (index >= 0 && index < mCommHelper.deviceInfoList.size() && mCommHelper.deviceInfoList.get(index).active) {
                        Toast.makeText(AvExtActivity.this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(AvExtActivity.this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        } else if (result == 14) {
            FileLogger.logDebug(TAG, "NvDataDn, user offline");
            mCommHelper.login(mCommHelper.getStatusBytes(), mCommHelper.getLoginKey());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(AvExtActivity.this, R.string.retry_later, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        } else if (result == 53 || result == 54 || result == 55) {
            mCommHelper.getGwLicCode(gw_code, (byte) 0);
            mCommHelper.runDelayed(1500);
        } else
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(AvExtActivity.this, getResources().getString(R.string.send_failed) + ":" + result, Toast.LENGTH_SHORT).show();
                    mCommHelper.relogin();
                    IsOnUiThread = false;
                }
            });
    }

    /**
     * NvData被修改通知
     */
    @Override
    public void HandleNvDataUp(ArrayList<AlarmRecord> infos) {
        // Every non-null record updates its cell. A record whose device has version 23 also plays
        // the doorbell sound and vibration and shows a toast. When isLocked is true, the ring
        // either raises a notification, if the app is paused, or switches this screen to the
        // ringing entry.
        for (int i = 0; infos != null && i < infos.size(); i++) {
            AlarmRecord info = infos.get(i);
            if (info != null) {
                UpdateNvdata(info.id, info.priority, info.state);

                //门铃通信
                DeviceRecord deviceRecord = mCommHelper.findNv(info.id, info.priority);
                if (deviceRecord != null && deviceRecord.version == 23) {
                    SoundVibrator.getInstance(AvExtActivity.this).playAudio("Ring2.mp3", false);
                    SoundVibrator.getInstance(AvExtActivity.this).vibratePattern(new long[]{800, 300, 500, 500, 300, 1000}, false);

                    FileLogger.logDebug(TAG, "tester1 UpdateNvdata _1");
                    Toast.makeText(this, R.string.ring_camera_go, Toast.LENGTH_SHORT).show();

                    if (mCommHelper.isLocked()) {
                        if (ActivityManager.getInstance().getLifecycleStage() == ActivityManager.LifecycleStage.LifecycleStage_Paused) {
                            // The AV id sits in bits 48–55 of mac; for example, mac
                            // 0x0005000000000000 gives 5. onCreate reads the stored login flag
                            // back when it is started from the notification action.
                            mCommHelper.setLoginFlag((byte) ((deviceRecord.mac >> 48) & 0xFF));
                            BadgeManager.getInstance().setNotificationActivity(AvExtActivity.class);
                            BadgeManager.getInstance().showNotification(this, getResources().getString(R.string.warn_doorbell), "");
                        } else {
                            byte id = (byte) ((deviceRecord.mac >> 48) & 0xFF);
                            // An id of -1 (byte 0xFF) means no entry, and the current entry is
                            // never reloaded onto itself.
                            if (mAvId != id && id != -1) {
                                // The switch happens only when the entry exists and
                                // getRetryCooldown is 0. The retry timeout is reset, mAvId and
                                // mAvCp are replaced, and the page is rebuilt on the UI thread.
                                if (mCommHelper.findAv(mCommHelper.getStatusLong(), id) != null && mCommHelper.getRetryCooldown() == 0) {
                                    mCommHelper.resetRetryTimeout();
                                    mAvId = id;
                                    mAvCp = mCommHelper.findAv(mCommHelper.getStatusLong(), id);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            IsOnUiThread = true;
                                            bindViewToPage();
                                            IsOnUiThread = false;
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Plays a short sound through the sound pool; used for swipe feedback.
     */
    public void PlaySoundOnce(String fileName) {
        SoundVibrator.getInstance(AvExtActivity.this).playSoundPool(fileName);
    }

    /**
     * Finds the cell whose order equals gwid and whose roomId equals nvid, stores the new icon and
     * message with their colours in that CellInfo, and paints the visible row directly. It returns
     * the cell index, or -1 when the list is not ready, is null or has no match. A null icon or a
     * null txt_message leaves that half of the cell unchanged.
     */
    public int UpdateNvState(int gwid, short nvid, String icon, int icon_color, String txt_message, int txt_color) {
        if (!IsCellTabReady) return -1;
        if (mCellList == null)
            return -1;
        for (int i = 0; i < mCellList.size(); i++) {
            if (mCellList.get(i).order == gwid && mCellList.get(i).roomId == nvid) {
                int pos = i;
                // The holder is null when the row is not currently laid out. In that case only the
                // stored CellInfo is changed, and notifyItemChanged makes the next bind use it.
                CellAdapter.CellViewHolder holder = (CellAdapter.CellViewHolder) mDragScrollContent.findViewHolderForAdapterPosition(pos);
                if (icon != null) {
                    mCellList.get(i).name = icon;
                    mCellList.get(i).typeCode = icon_color;
                    Drawable image = null;
                    try {
                        // getIdentifier returns 0 for an unknown name, so any icon missing from
                        // drawables falls back to "dev33_netbox_0".
                        int resID = getResources().getIdentifier(icon, "drawable", getPackageName());
                        if (resID <= 0)
                            resID = getResources().getIdentifier("dev33_netbox_0", "drawable", getPackageName());
                        image = getResources().getDrawable(resID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (holder != null && holder.mainNode != null) {
                        holder.mainNode.SetNodeIcon(image);
                        holder.mainNode.SetTextColor(icon_color);
                    }
                }

                if (txt_message != null) {
                    mCellList.get(i).location = txt_message;
                    mCellList.get(i).subCode = txt_color;
                    if (holder != null && holder.msgInfo != null) {
                        holder.msgInfo.setText(txt_message);
                        holder.msgInfo.setTextColor(txt_color);
                    }
                }
                if (holder == null)
                    mPageAdapter.notifyItemChanged(pos);

                return i;
            }
        }
        return -1;
    }

    /**
     * Turns a state into an icon type and two colours on the UI thread. Invalid or offline maps to
     * type 0, highlight to 1, warn and alarm to 2, the fourth state to 3, and anything else keeps
     * type 0 with the normal name colour. The result is passed to UpdateNvState with the first
     * colour for the icon and the second for the message.
     */
    public void UpdateNvdata(int gwid, short nvid, StateInfo state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                FileLogger.logDebug(TAG, "UpdateNvdata, GwId:" + gwid + ",NvId:" + nvid + ",NvDat:" + state.state);
                String mResText;
                byte type = 0;
                int mTextColor;
                int mColor;
                switch (state.state) {
                    case NVSTATE_INVALID:
                    case NVSTATE_OFFLINE:
                        type = 0x00;
                        mTextColor = mMsgOfflineColor;
                        mColor = mTextColor;
                        break;
                    case NVSTATE_HIGHLIGHT:
                        type = 0x01;
                        mTextColor = mHightLightColor;
                        mColor = mNormalMsgColor;
                        break;
                    case NVSTATE_WARN:
                        type = 0x02;
                        mTextColor = mAlarmColor;
                        mColor = mWarnColor;
                        break;
                    case NVSTATE_ALARM:
                        type = 0x02;
                        mColor = mTextColor = mAlarmColor;
                        break;
                    case NVSTATE_4TH:
                        type = 0x03;
                        mTextColor = mHightLightColor;
                        mColor = mNormalMsgColor;
                        break;
                    default:
                        mTextColor = mNormalNameColor;
                        mColor = mNormalMsgColor;
                        break;
                }
                // Gateway id 0 marks a macro-command cell, whose icon is "dev40_mcmd_0" for type 0
                // and "dev40_mcmd_1" otherwise. Other cells get their icon name from getDeviceName
                // for the device model and type, and devices that findNv cannot find are skipped.
                if (gwid == 0) {
                    if (type == 0) {
                        mResText = String.format("%s_0", "dev40_mcmd");
                    } else {
                        mResText = String.format("%s_1", "dev40_mcmd");
                    }
                    UpdateNvState(gwid, nvid, mResText, mTextColor, state.text, mColor);
                } else {
                    DeviceRecord deviceRecord = mCommHelper.findNv(gwid, nvid);
                    if (deviceRecord != null) {
                        mResText = mCommHelper.getDeviceName(deviceRecord.model, type);
                        UpdateNvState(gwid, nvid, mResText, mTextColor, state.text, mColor);
                    }
                }
                IsOnUiThread = false;
            }
        });
    }

    /**
     * Scans nvParaList for the first entry with this gateway and device whose nvData bits 8–11
     * equal SubCmd. If bits 16–23 of that entry are 0 the list is [0]; otherwise it holds 16 to
     * 30, which is 15 values. With no match the list is empty. For example, nvData 0x010500 has
     * sub value 5 and middle byte 1, which gives 16..30.
     */
    private ArrayList<Integer> getTempList(int GwId, short Nvid, byte SubCmd) {
        ArrayList<Integer> que = new ArrayList<>();
        NvPara nvPara;
        for (int i = 0; i < mCommHelper.nvParaList.size(); i++) {
            nvPara = mCommHelper.nvParaList.get(i);
            if (nvPara != null && nvPara.gwId == GwId && nvPara.nvId == Nvid) {
                if (SubCmd == ((nvPara.nvData >> 8) & 0x0F)) {
                    int m = (int) ((nvPara.nvData >> 16) & 0xFF);
                    int temp;
                    if (m == 0) {
                        que.add(0);
                    } else {
                        for (temp = 16; temp <= 30; temp++) {
                            que.add(temp);
                        }
                    }
                    break;
                }
            }
        }
        return que;
    }

    /**
     * Computes a device's next parameter value after a click on ability cp_id. It reads the
     * ability's bit field from paramList[idx].end, clamps it to the ability's min and max, derives
     * the new field value, and merges it back into the same ScheduleEntry. It returns the
     * resulting value, or 0 when idx is out of range or the ability, parameter or device record is
     * missing.
     */
    private long handleInfraredClicked(int gw_id, short nv_id, short cp_id, int idx) {
        long param_value = 0l;

        if (idx < 0 || idx >= mCommHelper.paramList.size() || idx >= mCommHelper.nvList.size()) {
            return 0;
        }
        AbType abType = mCommHelper.findCpById(cp_id);
        if (abType == null)
            return 0;
        ScheduleEntry paraBuffer = mCommHelper.paramList.get(idx);
        if (paraBuffer == null)
            return 0;
        // Copy of the value before any change, compared later to decide whether an update must be
        // sent.
        long value = paraBuffer.end;
        DeviceRecord nvRecord = mCommHelper.nvList.get(idx);
        if (nvRecord == null) {
            return 0;
        }

        // For example, bitOffset 8 and bitLength 4 give mask 0xF00, so end 0x0534 yields an
        // org_val of 5.
        long mask = CommonUtils.createBitMask(abType.bitOffset, abType.bitLength);
        long org_val = (paraBuffer.end & mask) >> abType.bitOffset;
        if (org_val < abType.minValue)
            org_val = abType.minValue;
        else if (org_val > abType.maxValue)
            org_val = abType.maxValue;
        param_value = org_val;
        // Ability 507 toggles between 1 and 0: a current 0 becomes 1, and any other value becomes
        // 0.
        if (cp_id == 507) {
            if (org_val == 0)
                param_value = 1;
            else
                param_value = 0;
        } else if (cp_id == 503) {
            // When mac bit 0x04 is set, the value steps down by one and stops at minValue.
            // Otherwise it moves to the nearest preset below the current value from getTempList.
            // With presets 16..30 and a current value of 22 it lands on 21. At 16 or lower no
            // preset is smaller, fanMode stays 0, and the value is unchanged.
            if ((nvRecord.mac & 0x04) > 0) {
                param_value = org_val - 1;
                if (param_value < abType.minValue) {
                    param_value = abType.minValue;
                }
            } else {
                ArrayList<Integer> tempList = getTempList(gw_id, nv_id, (byte) ((paraBuffer.end >> 8) & 0x0F));
                if (tempList == null) {
                    param_value = 0;
                } else if (tempList.size() > 1) {
                    byte fanMode = 0;
                    int nearPin = -1;
                    for (Integer temp : tempList) {
                        if (org_val > temp) {
                            fanMode++;
                            if (nearPin == -1 || nearPin < temp) {
                                nearPin = temp;
                            }
                        }
                    }
                    if (fanMode != 0)
                        param_value = nearPin;
                } else if (tempList.size() == 1) {
                    // A one-element preset list, which getTempList returns as [0], sets the value
                    // to that element.
                    param_value = tempList.get(0);
                } else {
                    param_value = 0;
                }
            }
        } else if (cp_id == 502) {
            // Mirror image of ability 503. With mac bit 0x04 set it steps up by one and stops at
            // maxValue; otherwise it takes the smallest preset above the current value, so 22
            // becomes 23 and 30 stays 30.
            if ((nvRecord.mac & 0x04) > 0) {
                param_value = org_val + 1;
                if (param_value > abType.maxValue) {
                    param_value = abType.maxValue;
                }
            } else {
                ArrayList<Integer> tempList = getTempList(gw_id, nv_id, (byte) ((paraBuffer.end >> 8) & 0x0F));
                if (tempList == null) {
                    param_value = 0;
                } else if (tempList.size() > 1) {
                    byte fanMode = 0;
                    int nearPin = -1;
                    for (Integer temp : tempList) {
                        if (org_val < temp) {
                            fanMode++;
                            if (nearPin == -1 || nearPin > temp) {
                                nearPin = temp;
                            }
                        }
                    }
                    if (fanMode != 0)
                        param_value = nearPin;
                } else if (tempList.size() == 1) {
                    param_value = tempList.get(0);
                } else {
                    param_value = 0;
                }
            }
        } else {
            // Ability 627 clears the whole parameter before the field is merged back. Every other
            // ability gets its low byte forced to 0x01, which the click handler later reads as bit
            // 0 to decide what to write.
            if (abType.id == 627) {
                paraBuffer.end = 0;
            } else {
                paraBuffer.end = (paraBuffer.end & 0xFFFFFFFFFFFFFF00l) | 0x01l;
                // An ability whose min equals its max keeps its value. Otherwise the value cycles
                // upward and wraps; for example, with min 0 and max 3, a current 3 becomes 0.
                if (abType.minValue != abType.maxValue) {
                    param_value = org_val + 1;
                    if (param_value > abType.maxValue)
                        param_value = abType.minValue;
                }
            }
        }
        // Shifts the new value into the field's position. The inverted mask then clears the old
        // field bits so only this field changes.
        param_value = (param_value << abType.bitOffset);
        mask = ~mask;
        paraBuffer.end = (paraBuffer.end & mask) | param_value;
        // Only versions 14, 26 and 63 are normalized and sent from here. The update is sent only
        // if something above the low byte differs from the value before the change, and the low
        // byte is masked off before sending.
        if (nvRecord.version == 14 || nvRecord.version == 26 || nvRecord.version == 63) {
            paraBuffer.end = mCommHelper.normalizeNvValue(paraBuffer.end);
            if ((value & 0xFFFFFFFFFFFFFF00l) != (paraBuffer.end & 0xFFFFFFFFFFFFFF00l)) {
                mCommHelper.paramList.get(idx).end = paraBuffer.end;
                mCommHelper.sendNvUpdate(gw_id, nv_id, paraBuffer.end & 0xFFFFFFFFFFFFFF00l);
            }
        }
        return paraBuffer.end;
    }

    /**
     * Builds one cell for each device paired with the current AV whose record exists and whose
     * battery byte is 0xFF. Each cell takes order from the record's code, roomId from its vendor,
     * icons from the record's thresholds (up to level of them), and its message and colours from
     * buildNvMessage. If any ability id is unknown, the whole load stops and the cells added so
     * far stay in the list.
     */
    private void LoadMainUiModel(ArrayList<CellInfo> lstCellData) {
        String oRemark;
        for (int i = 0; i < mAvCp.nvCount; i++) {
            int idx = mCommHelper.indexOfNv(mAvCp.nvPairs[i].code, mAvCp.nvPairs[i].vendor);
            DeviceRecord nvRecord = mCommHelper.getNvAt(idx);
            ScheduleEntry nvState = mCommHelper.getNvState(idx);
            if (nvRecord != null) {
                oRemark = CommonUtils.bytesToString(nvRecord.location);
                if (nvRecord.battery == (byte) 0xFF) {

                    CellInfo cell = new CellInfo();
                    cell.order = nvRecord.code;
                    cell.roomId = nvRecord.vendor;
                    cell.id = 0;
                    cell.remark = oRemark;

                    for (byte iconIndex = 0; iconIndex < nvRecord.level; iconIndex++) {
                        IconInfo iconInfo = new IconInfo();
                        iconInfo.abId = nvRecord.thresholds[iconIndex];

                        AbType cp_ab = mCommHelper.findCpById((short) iconInfo.abId);
                        if (cp_ab == null)
                            return;

                        if (nvState != null) {
                            int state = nvState.kind;
                            iconInfo.iconName = CommonUtils.bytesToString(cp_ab.iconPrefix);
                            // The icon name is the ability's iconPrefix plus "_0" when state.kind
                            // is 0 and "_3" otherwise. For example, prefix "ic12" with kind 2
                            // gives "ic12_3". A name with no matching image falls back to
                            // "ic0_default_0" or "ic0_default_3".
                            iconInfo.iconName += ((state == 0) ? "_0" : "_3");
                            if (!PageFragment.isImageExit(AvExtActivity.this, iconInfo.iconName)) {
                                iconInfo.iconName = (state == 0) ? "ic0_default_0" : "ic0_default_3";
                            }
                        }
                        Rect r = PageFragment.getImageSize(AvExtActivity.this, iconInfo.iconName);
                        iconInfo.width = r.width();
                        iconInfo.height = r.height();
                        iconInfo.textColor = getResources().getColor(R.color.white);
                        iconInfo.name = "";
                        iconInfo.state = "";
                        // Abilities with flag bit 0x10000 are not added to cell.icons.
                        // onItemClick's 1-based icon index therefore counts only the clickable
                        // icons.
                        if ((cp_ab.flags & 0x10000L) != 0)
                            iconInfo.clickable = 0;
                        else {
                            iconInfo.clickable = 1;
                            cell.icons.add(iconInfo);
                        }
                    }
                    short version = nvRecord.version;
                    // For versions 14, 26 and 63, a start value whose low byte is zero is treated
                    // as zero entirely, so 0x1A00 becomes 0. The shared nvState object is modified
                    // in place before the message is built.
                    if (version == 14 || version == 26 || version == 63) {
                        if ((nvState.start & 0xFF) == 0) {
                            nvState.start = 0;
                        }
                    }
                    StateInfo stateInfo = mCommHelper.buildNvMessage(this, nvRecord, nvState.kind, nvState.start);

                    int mColor;
                    int mTextColor;
                    int iconType;
                    switch (stateInfo.state) {
                        case NVSTATE_INVALID:
                        case NVSTATE_OFFLINE:
                            mTextColor = mNormalNameColor;
                            mColor = mMsgOfflineColor;
                            iconType = 0;
                            break;
                        case NVSTATE_HIGHLIGHT:
                            mTextColor = mHightLightColor;
                            mColor = mNormalMsgColor;
                            iconType = 1;
                            break;
                        case NVSTATE_4TH:
                            iconType = 3;
                            mTextColor = mHightLightColor;
                            mColor = mNormalMsgColor;
                            break;
                        case NVSTATE_WARN:
                            mTextColor = mAlarmColor;
                            mColor = mWarnColor;
                            iconType = 2;
                            break;
                        case NVSTATE_ALARM:
                            mColor = mTextColor = mAlarmColor;
                            iconType = 2;
                            break;
                        default:
                            mTextColor = mNormalNameColor;
                            mColor = mNormalMsgColor;
                            iconType = 0;
                            break;
                    }
                    cell.iconUrl = CommonUtils.bytesToString(nvRecord.name);
                    cell.name = mCommHelper.getDeviceName(nvRecord.model, (byte) iconType);
                    cell.typeCode = mTextColor;
                    cell.location = stateInfo.text;
                    cell.subCode = mColor;
                    // A cell is enabled unless its state is invalid or offline.
                    cell.enabled = !(stateInfo.state == NvStateEnum.NVSTATE_INVALID || stateInfo.state == NvStateEnum.NVSTATE_OFFLINE);
                    lstCellData.add(cell);
                }

            }
        }
    }

    /**
     * Reads the "TextColorIndex" preference, which defaults to 0. Indexes 1 to 9 choose fixed
     * colours; 0 and every other value use the theme's "content_default" colour, with white as the
     * fallback.
     */
    public static int GetTxtColor(Context context) {
        int color = -1;
        int txtColorIndex = (int) StorageUtils.getPreference(0, "TextColorIndex", Integer.class, context);
        ThemeManager themeManager = ThemeManager.getInstance(context);
        switch (txtColorIndex) {
            case 1:
                color = Color.WHITE; break;//white
            case 2:
                color = Color.BLACK; break;//black
            case 3:
                color = Color.RED; break;//red
            case 4:
                color = Color.argb(255, 239, 130, 207); break;
            case 5:
                color = Color.argb(255, 169, 27, 199); break;
            case 6:
                color = Color.BLUE; break;//blue
            case 7:
                color = Color.argb(255, 77, 40, 4); break;
            case 8:
                color = Color.GREEN; break;//green
            case 9:
                color = Color.YELLOW; break;//yellow
            default: color = themeManager.getColor2("content_default", Color.WHITE); break;
        }
        return color;
    }

    private void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) {
            return;
        }
        Log.d(TAG, "WakeLock.acquire");
        sCpuWakeLock = createPartialWakeLock(context);
        // The 700000 ms timeout (700 s) makes the lock end by itself even if releaseCpuLock is
        // never called.
        sCpuWakeLock.acquire(700000);
    }

    public void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            Log.d(TAG, "WakeLock.release");
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }

    private PowerManager.WakeLock createPartialWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock;
        // Creates a screen-dim wake lock with the tag "scr_on:scron"; the caller acquires it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "scr_on:scron");
        return wakeLock;
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Position-only clicks are ignored. The overload that takes a holder and touch point does the
     * work.
     */
    @Override
    public void onItemClick(View view, int position) {
        return;
    }

    /**
     * Handles a tap on a list row. A tap within 300 ms of the previous one is dropped, and the
     * timestamp is updated even then: taps at 1000, 1250 and 1500 ms are all dropped after the
     * first, because each comes 250 ms after the previous one. findClickedNode gives 1..n for an
     * ability icon, 0 for the main node, and other values for the rest of the row.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int x, int y) {
        long current = System.currentTimeMillis() - mTimeTmp;
        mTimeTmp = System.currentTimeMillis();
        if (current < 300) return;
        if (mCellList == null) return;
        int position = holder.getLayoutPosition();
        CellAdapter.CellViewHolder holder1 = (CellAdapter.CellViewHolder) holder;
        if (position >= 0 && position < mCellList.size()) {
            int icon_index = holder1.findClickedNode(x, y);

            int GwId = mCellList.get(position).order;
            short NvId = (short) mCellList.get(position).roomId;

            if (icon_index > 0 && icon_index <= mCellList.get(position).icons.size()) {
                Log.d(TAG, "iconInfo icon_index:" + icon_index + ",size:" + mCellList.get(position).icons.size());
                IconInfo iconInfo = mCellList.get(position).icons.get(icon_index - 1);
                if (iconInfo.clickable == 0)
                    return;
                // Gateway 0 rows are macro commands. Ability 25 starts this row's sequence, first
                // setting any other running row back to its idle icon and the name of ability 26,
                // then storing the row id, step index 0, a copy of the group and a countdown of 2.
                // Ability 26 sets this row to idle and clears the sequence fields when this row is
                // the one running.
                if (GwId == 0) {
                    short AbId = (short) iconInfo.abId;
                    mCommHelper.findMcmd(mCommHelper.getStatusLong(), (byte) NvId);
                    AbType ab = mCommHelper.findCpById(AbId);
                    String oldvalue = CommonUtils.bytesToString(ab.name);
                    if (AbId == 25) {
                        // a click on the entry that is already selected changes nothing
                        boolean selected = mCommHelper.mcmdSeq != 255 && mCommHelper.mcmdStepIndex != 255
                                && mCommHelper.mcmdSeq == (byte) NvId;
                        if (!selected) {
                            if (mCommHelper.mcmdSeq != 255 && mCommHelper.mcmdStepIndex != 255) {
                                AbType ab2 = mCommHelper.findCpById((short) 26);
                                oldvalue = CommonUtils.bytesToString(ab2.name);
                                UpdateNvState(0, (short) mCommHelper.mcmdSeq, String.format("%s%s", "dev40_mcmd", "_0"),
                                        getResources().getColor(R.color.black_light), oldvalue,
                                        getResources().getColor(R.color.black_light));
                            }
                            mCommHelper.mcmdSeq = (byte) NvId;
                            mCommHelper.mcmdStepIndex = 0;
                            mCommHelper.mcmdGroup.copyFrom(mCommHelper.findMcmd(mCommHelper.getStatusLong(), (byte) NvId));
                            mCommHelper.mcmdStepCountdown = 2;
                        }
                    } else if (AbId == 26) {
                        String icon = String.format("%s%s", "dev40_mcmd", "_0");
                        int color = getResources().getColor(R.color.black_light);
                        UpdateNvState(0, NvId, String.format("%s%s", "dev40_mcmd", "_0"), getResources().getColor(R.color.black_light), oldvalue, getResources().getColor(R.color.black_light));
                        if (mCommHelper.mcmdSeq == NvId) {
                            mCommHelper.mcmdSeq = -1;
                            mCommHelper.mcmdStepIndex = -1;
                            mCommHelper.mcmdStepCountdown = 0;
                        }
                    }
                    Log.d(TAG, "iconInfo_F");
                } else {
                    // Ordinary devices branch on version. Version 13 sends sub command 16 with
                    // three 0xFF bytes for ability 20. The versions listed next go through
                    // handleInfraredClicked, and every other version passes the stored start value
                    // through applyParamValue before writing it.
                    short AbId = (short) iconInfo.abId;
                    int idx = mCommHelper.indexOfNv(GwId, NvId);
                    DeviceRecord nvRecord = mCommHelper.getNvAt(idx);
                    if (nvRecord != null) {
                        short version = nvRecord.version;
                        long value;
                        if (version == 13) {
                            if (iconInfo.abId == 20) {
                                mCommHelper.updateNvData(GwId, NvId, (byte) 16, new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
                            }
                        } else if (version == 14 || version == 15 || version == 16 || version == 17
                                || version == 18 || version == 19 || version == 12 || version == 21
                                || nvRecord.version == 26 || nvRecord.version == 63) {
                            value = handleInfraredClicked(GwId, NvId, AbId, idx);
                            // Bit 0 of the computed value chooses what is written: 0 when the bit
                            // is clear, the full value when it is set.
                            if ((value & 0x01L) == 0) {
                                mCommHelper.writeNvValue(GwId, NvId, 0);
                            } else {
                                mCommHelper.writeNvValue(GwId, NvId, value);
                            }
                        } else {
                            // idx must be a valid paramList index, because get is called without a
                            // range check.
                            value = mCommHelper.paramList.get(idx).start;
                            value = ProtocolUtil.applyParamValue(value, AbId);
                            mCommHelper.writeNvValue(GwId, NvId, value);
                        }
                    }
                }
            } else if (icon_index == 0) {
                // Main-node taps on rows with gateway id 0 or 1 do nothing.
                if (GwId <= 1)
                    return;
                DeviceRecord nvRecord = mCommHelper.findNv(GwId, NvId);
                // Devices with main and extra abilities (level and state) open a detail screen with request code 3.
                // onActivityResult rebinds the page when it comes back cancelled. Version 27
                // writes 0x02 instead of opening anything.
                if (nvRecord != null && nvRecord.level > 0 && nvRecord.state > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("GwId", nvRecord.code);
                    intent.putExtra("NvId", nvRecord.vendor);
                    if (nvRecord.version == 14 || nvRecord.version == 15 || nvRecord.version == 16
                            || nvRecord.version == 17 || nvRecord.version == 18 || nvRecord.version == 19
                            || nvRecord.version == 12 || nvRecord.version == 21 || nvRecord.version == 26 || nvRecord.version == 63) {
                        intent.setClass(this, InfraredExtActivity.class);
                        startActivityForResult(intent, 3);
                    } else if (nvRecord.version == 27) {
                        mCommHelper.writeNvValue(GwId, NvId, 0x02L);
                    } else {
                        intent.setClass(this, DisplayExtActivity.class);
                        startActivityForResult(intent, 3);
                    }
                } else if (nvRecord != null && nvRecord.version == 0x01) {
                    int idx = mCommHelper.indexOfNv(GwId, NvId);
                    long value = mCommHelper.paramList.get(idx).start;
                    mCommHelper.writeNvValue(GwId, NvId, (value == 0) ? 1 : 0);
                } else
                    return;
            } else {
                // A tap outside the icons and the main node only dismisses MainActivity's popover
                // when this instance is a MainActivity, then returns without the click sound.
                if (((Object) this) instanceof MainActivity) {
                    PopoverController popoverController = (((MainActivity) (Object) this).mPopover);
                    if (popoverController.isShowing()) {
                        popoverController.dismissPopover();
                    }
                }
                return;
            }
            // The click sound plays only for the paths above that did not return early.
            SoundVibrator.getInstance(this).playSoundPool("switch_2.wav");
        }
    }

    /**
     * Moves a dragged cell one neighbour at a time. Each swap in mCellList is repeated in
     * CommHelper.nvList at the two cells' indexOfNv positions, so both lists keep the same
     * relative order. Moving from 1 to 3 swaps (1,2) and then (2,3), leaving the cell that was at
     * 1 at position 3; resetGwList runs afterwards.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {//drag
        if (mCellList == null) return;
        {
            ArrayList<DeviceRecord> nodes = mCommHelper.nvList;
            if (fromPosition < toPosition) {
                //调用Collections.swap(list,i,i+1)
                //这个方法执行的是位置交换操作
                for (int i = fromPosition; i < toPosition; i++) {
                    int idx = mCommHelper.indexOfNv(mCellList.get(i).order, (short) mCellList.get(i).roomId);
                    Collections.swap(nodes, idx, mCommHelper.indexOfNv(mCellList.get(i + 1).order, (short) mCellList.get(i + 1).roomId));
                    Collections.swap(mCellList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    int idx = mCommHelper.indexOfNv(mCellList.get(i).order, (short) mCellList.get(i).roomId);
                    Collections.swap(nodes, idx, mCommHelper.indexOfNv(mCellList.get(i - 1).order, (short) mCellList.get(i - 1).roomId));
                    Collections.swap(mCellList, i, i - 1);
                }
            }
        }
        mPageAdapter.notifyItemMoved(fromPosition, toPosition);
        mCommHelper.resetGwList();
    }

    /**
     * Rebinds the screen to mAvCp, which must be non-null. Type 2 entries pass their info to
     * onCameraInfo and other types start every video; this entry's video is then started, and
     * BaseException from either step is printed and otherwise ignored. mMyCameras.device must be a
     * HikYSClient, because it is cast unchecked.
     */
    public void bindViewToPage() {
        mTxtViewTitle.setText(CommonUtils.bytesToString(mAvCp.name));

        try {
            if (mAvCp.type == 2)
                mMyCameras.onCameraInfo(mAvCp);
            else
                mMyCameras.startAllVideos();
        } catch (BaseException e) {
            e.printStackTrace();
        }
        try {
            mMyCameras.startVideo(mAvCp.avId);
        } catch (BaseException e) {
            e.printStackTrace();
        }
        boolean openYSServiceDialogIsOpened = ((HikYSClient) mMyCameras.device).openYSServiceDialogIsOpened;

        if (mCellList == null) return;
        if (mDragScrollContent == null) return;
        // The ready flag is cleared while the list is emptied and refilled, so UpdateNvState
        // cannot match a stale or missing cell. The adapter and drag view are set up on the first
        // call only; later calls just notify the adapter.
        IsCellTabReady = false;
        mCellList.clear();
        LoadMainUiModel(mCellList);
        if (mPageAdapter == null) {
            mPageAdapter = new CellAdapter(this, mCellList);
            mDragScrollContent.init();
            mDragScrollContent.setListener(this);
            mDragScrollContent.setAdapter(mPageAdapter);
        } else {
            mPageAdapter.notifyDataSetChanged();
        }
        IsCellTabReady = true;
    }

    @Override
    public void onClick(View v) {
        // The back button drops a pending refresh action and finishes with RESULT_CANCELED and
        // DATA_RESULT false, exactly as the back key does in onKeyDown.
        if (v.getId() == R.id.goback) {
            if (mCommHelper.operaAction == OperaAction.OPERAACTION_REFRESH)
                mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;

            Intent intent = new Intent();
            intent.putExtra("DATA_RESULT", false);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "SourceLockedOrientationActivity"})
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IsOnUiThread = false;
        IsCellTabReady = false;

        mCommHelper = CommHelper.getInstance();
        mCommHelper.login(mCommHelper.getStatusBytes(), mCommHelper.getLoginKey());

        mJPLGlobal = AppState.getInstance();
        mJPLGlobal.avExtActivity = this;

        Intent intent = getIntent();
        String action = intent.getAction();

        if (action != null && action.equals("com.calmelin.sysutils.notification")) {
            mAvId = mCommHelper.getLoginFlag();
        } else {
            mAvId = (byte) intent.getIntExtra("AV_ID", -1);
        }
        // Opening the entry that the stored flag points to, for example from the doorbell
        // notification, consumes the flag by setting it to -1 and clears the notification.
        if (mAvId == mCommHelper.getLoginFlag() && mAvId != -1) {
            mCommHelper.setLoginFlag((byte) -1);
            BadgeManager.getInstance().clearNotification(this);
        }

        mAvCp = mCommHelper.findAv(mCommHelper.getStatusLong(), mAvId);
        if (mAvCp == null) {
            intent.putExtra("DATA_RESULT", false);
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }

        setContentView(R.layout.av_ext_layout);

        ScreenUtils.setFullScreen(this, true);
        ScreenUtils.setStatusBarColor(this, R.color.translucent);

        ButterKnife.bind(this);

        mToolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = mToolBar.getLayoutParams();
        // The screen is full-screen, so the toolbar height adds the status-bar height to make room
        // for it.
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        mToolBar.setLayoutParams(params);

        mBtnGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mBtnGoback.setOnClickListener(this);

        mPopover = new PopoverController(this, this);
        mPopover.setBackgroundColor(getResources().getColor(R.color.popover));

        mBtnMenu.setBackgroundResource(R.drawable.ic_add_black);
        mBtnMenu.setVisibility(View.GONE);
        mBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "av Cancel: ");
                if (mPopover.isShowing()) {
                    mPopover.dismissPopover();
                }
            }
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mJPLGlobal = AppState.getInstance();
        // The camera manager is shared with the main activity, which AppState must already hold at
        // this point.
        mMyCameras = mJPLGlobal.mainActivity.mMyCameras;

        mCameraFragment = new CameraFragment();
        mCameraFragment.cam_type = mAvCp.type;
        // The new fragment becomes the camera delegate and replaces the content of
        // camera_framelout, so video callbacks reach it.
        mMyCameras.setCameraDelegate(mCameraFragment);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.camera_framelout, mCameraFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        mCellList = new ArrayList<CellInfo>();
        bindViewToPage();

        mCommHelper.setSecondaryListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_NV);
        IsCellTabReady = true;
    }

    /**
     * 子Activity回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "av FULLSCREEN_S_3_ ");
        mCommHelper = CommHelper.getInstance();
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_NV);
        mCommHelper.setSecondaryListener(this);
        if (resultCode == RESULT_CANCELED) {
            bindViewToPage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCommHelper.operaAction == OperaAction.OPERAACTION_REFRESH)
                mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;

            Intent intent = new Intent();
            intent.putExtra("DATA_RESULT", false);
            setResult(RESULT_CANCELED, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCommHelper = CommHelper.getInstance();
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_NV);
        mCommHelper.setSecondaryListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLogger.flush();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        while (IsOnUiThread) ;
        super.onDestroy();
        if (mCommHelper != null) {
            mCommHelper.setSecondaryListener(null);
            mCommHelper = null;
        }
    }

    @Override
    public void popViewItemClicked(int position) {
        FileLogger.logDebug(TAG, "mylogin3");
        mCommHelper.login(mCommHelper.getStatusBytes(), mCommHelper.getLoginKey());
        mCommHelper.runDelayed(1500);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        switch (event.getAction()) {
            //摁下
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.btn_speaker) {
                    //开启读取声音线程
                    mMyCameras.startTalk();
                } else {
                    mPreX = (int) event.getX();
                    mPreY = (int) event.getY();
                    ret = false;
                }
                break;
            //抬起
            case MotionEvent.ACTION_UP:
                if (v.getId() == R.id.btn_speaker) {
                    //停止读取声音线程
                    mMyCameras.stopTalk();
                } else {
                    int movex = (int) (event.getX() - mPreX);
                    int movey = (int) (event.getY() - mPreY);
                    int dt = (int) (event.getEventTime() - event.getDownTime());
                    if (dt < 500) {
                        if (Math.abs(movex) > Math.abs(movey) * 2) {
                            if (movex < 0)//向左移动
                            {
                                mMyCameras.sendPtzCmd(2);
                            } else
                                mMyCameras.sendPtzCmd(1);
                            PlaySoundOnce("switch_2.wav");
                            ret = true;
                        } else if (Math.abs(movex) * 2 < Math.abs(movey)) {
                            //向上移动了
                            if (movey < 0) {
                                mMyCameras.sendPtzCmd(3);
                            } else
                                mMyCameras.sendPtzCmd(4);//Down
                            PlaySoundOnce("switch_2.wav");
                            ret = true;
                        } else
                            ret = false;
                    }
                    // The stored start point is reset after each release, so the next swipe is
                    // measured from its own press.
                    mPreY = 0;
                    mPreX = 0;
                }
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }
}
