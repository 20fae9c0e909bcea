package com.calmelin.remotecontrol.ExtActivity;

import android.app.Dialog;
import android.widget.Toast;

import app.comm.LockEditListener;
import app.comm.CommHelper;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.FramePacket;
import app.lib.comm.frame.LockUser;
import app.evvidex.frame.SaveData;
import app.util.CommonUtils;
import app.util.FileLogger;
import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.EventInfo;
import com.calmelin.communicator.parameters.RecordItem;
import com.calmelin.remotecontrol.CheckNameAdapter;
import com.calmelin.remotecontrol.IndexedItemAdapter;
import com.calmelin.remotecontrol.R;
import com.calmelin.widget.dialog.WaitDialog2;
import java.util.ArrayList;
import java.util.List;

/**
 * Results are applied inside runOnUiThread, so list, adapter and dialog changes happen on the UI
 * thread whichever thread delivers the callback. Each runnable sets IsOnUiThread for exactly its
 * own body.
 */
public class DisplayExtActivity extends ExtActivity implements LockEditListener{
    private Dialog                       mLockEditDialog = null;
    /**
     * -1 means no row is selected. For card and finger results it indexes both mLockUsers and
     * mIndexNameInfoAdapter. For app users it indexes mGwUsers and mCheckNameInfoAdapter, and the
     * matching mLockUsers slot is looked up separately.
     */
    private short                        mSelectedIndex = -1;
    private List<Object> mLockUsers = null;
    private List<EventInfo> mGwUsers = null;
    /**
     * Holds the user being added or edited until the device confirms it. Only then is it copied
     * into mLockUsers.
     */
    private Object mTmpUser;
    private CheckNameAdapter mCheckNameInfoAdapter;
    private IndexedItemAdapter mIndexNameInfoAdapter;
    /**
     * Holds pending gateway parameters. They are written into deviceInfoList only after a
     * successful cmd 8 or 2 result.
     */
    private SaveData mTmpGwCp;
    private boolean                      IsOnUiThread;//是否在UI线程执行

    private CommHelper mCommHelper;
    /**
     * Expects at least six bytes, each in 0..99, laid out as year (after the fixed "20" prefix),
     * month, day, hour, minute, second. For example {24,3,5,9,7,0} gives "2024-03-05 09:07:00".
     * Each field below 10 gets a leading zero so every part is two digits wide.
     */
    private String timeToString(byte[] time)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("20");
        if (time[0] < 10) {
            sb.append("0");
        }
        sb.append(time[0]);
        sb.append("-");
        if (time[1] < 10) {
            sb.append("0");
        }
        sb.append(time[1]);
        sb.append("-");
        if (time[2] < 10) {
            sb.append("0");
        }
        sb.append(time[2]);
        sb.append(" ");
        if (time[3] < 10) {
            sb.append("0");
        }
        sb.append(time[3]);
        sb.append(":");
        if (time[4] < 10) {
            sb.append("0");
        }
        sb.append(time[4]);
        sb.append(":");
        if (time[5] < 10) {
            sb.append("0");
        }
        sb.append(time[5]);
        return sb.toString();
    }
    @Override
    public void HandleChOperate(final short result, final int gwId, final ArrayList<AlarmRecord> records)
    {
        FileLogger.logDebug("DisplayExtActivity", "HandleChOperate, result:"+result);

        if(result==0){
            if(records != null){
                for(int i = 0; i < records.size(); i++){
                    AlarmRecord current = records.get(i);
                    UpdateNvdata(current.id, current.priority, current.state);
                }
            }
        }else if(result==-1){//超时无响应
            // On timeout, the gateway's state is requested first. The toast then chooses between
            // "timed out" and "offline" from the timedOut flag as it stands when the UI runnable
            // runs.
            final int[] gws = new int[] {gwId};
            mCommHelper.getGwWip((short)1, gws);
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;

                    final short gwIndex = mCommHelper.findGwIndex(gwId);
                    if(mCommHelper.deviceInfoList.get(gwIndex).timedOut)
                        Toast.makeText(DisplayExtActivity.this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(DisplayExtActivity.this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();

                    IsOnUiThread = false;
                }
            });
        }else if(result==14){
            FileLogger.logDebug("DisplayExtActivity", "ChOperate, user offline");
            mCommHelper.notifyUserOffline(mCommHelper.getStatusBytes(), mCommHelper.getUserOfflineInfo());

            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this, R.string.retry_later, Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(DisplayExtActivity.this, mCommHelper.getErrorMessage(result), Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        }
    }
    @Override
    public void HandleEditGwResult(final short  result, final byte  cmd)
    {
        if(result==0) {
            // Only cmd 8 or 2 is acted on. A success for any other cmd leaves the wait dialog and
            // mTmpGwCp untouched.
            if(cmd==8||cmd==2){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            IsOnUiThread = true;
                            if(mTmpGwCp != null){
                                // flags is used as the gateway id for the index lookup.
                                final short index = mCommHelper.findGwIndex(mTmpGwCp.flags);
                                mCommHelper.updateGwCp(index, mTmpGwCp, mCommHelper.deviceInfoList.get(index).params);
                            }
                            // Cleared after use so a later success cannot apply the same
                            // parameters twice.
                            mTmpGwCp = null;
                            WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                            Toast.makeText(DisplayExtActivity.this, R.string.edit_success, Toast.LENGTH_SHORT).show();
                            IsOnUiThread = false;
                        }
                    });
            }
        }else if(result==14){
            FileLogger.logDebug("DisplayExtActivity", "ReceiveEditGw, user offline");
            mCommHelper.notifyUserOffline(mCommHelper.getStatusBytes(), mCommHelper.getUserOfflineInfo());
            // For user offline, the wait dialog is not dismissed here. Only the offline notice and
            // a 1500 ms delayed run are triggered.
            mCommHelper.runDelayed(1500);
        }else{
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    Toast.makeText(DisplayExtActivity.this, mCommHelper.getErrorMessage(result), Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        }
    }
    @Override
    public void HandleLockAddCardGwResult(final byte subCmd, final byte resultCode, final CardGwData card)
    {
        FileLogger.logDebug("DisplayExtActivity", "HandleLockAddCardGwResult:"+resultCode + ",sub_cmd:"+subCmd);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                if(resultCode==0){
                    if(card != null) {
                        // The card is added to mLockUsers and the adapter together, keeping both
                        // lists in the same order. mLockUsers must be non-null by the time a
                        // success arrives.
                        mLockUsers.add(card);
                        if(mIndexNameInfoAdapter != null)
                            mIndexNameInfoAdapter.addItem(new RecordItem(CommonUtils.bytesToString(card.cardId),"",""));
                    }
                    mTmpUser = null;
                    if (mLockEditDialog != null) {
                        mLockEditDialog.dismiss();
                        mLockEditDialog = null;
                    }
                    Toast.makeText(DisplayExtActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                }else if(resultCode==1)
                    Toast.makeText(DisplayExtActivity.this, R.string.add_failed, Toast.LENGTH_SHORT).show();
                else if(resultCode==2)
                    Toast.makeText(DisplayExtActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
                WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                IsOnUiThread = false;
            }
        });
    }

    @Override
    public void HandleLockAddFingerGwResult(final byte subCmd, final byte resultCode, final FramePacket finger)
    {
        FileLogger.logDebug("DisplayExtActivity", "HandleLockAddFingerGwResult:"+resultCode + ",sub_cmd:"+subCmd);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                if(resultCode==0){
                    if(finger != null) {
                        mLockUsers.add(finger);
                        if(mIndexNameInfoAdapter != null){
                            final StringBuilder sb = new StringBuilder();
                            // Suffix 0x01 labels the finger as anti-hijacking; any other value
                            // labels it normal. The "type" string is appended to either label.
                            sb.append((finger.suffix == 0x01)?getResources( ).getString(R.string.anti_hijacking):getResources( ).getString(R.string.normal));
                            sb.append(getResources( ).getString(R.string.type));
                            mIndexNameInfoAdapter.addItem(new RecordItem(CommonUtils.bytesToString(finger.payload),sb.toString(),""));
                        }
                    }
                    mTmpUser = null;
                    if (mLockEditDialog != null) {
                        mLockEditDialog.dismiss();
                        mLockEditDialog = null;
                    }
                    Toast.makeText(DisplayExtActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                }else if(resultCode==1)
                    Toast.makeText(DisplayExtActivity.this, R.string.add_failed, Toast.LENGTH_SHORT).show();
                else if(resultCode==2)
                    Toast.makeText(DisplayExtActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
                WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                IsOnUiThread = false;
            }
        });
    }

    @Override
    public void HandleLockEditAdmPw(final short result)
    {
        FileLogger.logDebug("DisplayExtActivity", "HandleLockEditAdmPw:"+result);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                // On failure, the raw result code is appended to the message so it can be told
                // apart.
                Toast toast = (result==0)?Toast.makeText(DisplayExtActivity.this, R.string.change_pass_success, Toast.LENGTH_SHORT):Toast.makeText(DisplayExtActivity.this, getResources( ).getString(R.string.change_pass_failed)+":"+result, Toast.LENGTH_SHORT);
                toast.show();
                IsOnUiThread = false;
            }
        });
    }

    @Override
    public void HandleLockEditApp(final short result, final byte subCmd)
    {
        FileLogger.logDebug("DisplayExtActivity", "HandleLockEditApp:" + result + ",sub_cmd:" + subCmd);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                if(result==0){
                    // subCmd 18 is add, 20 is edit and 51 is delete. The same codes choose the
                    // failure toast below.
                    if(subCmd==18){
                        if(null != mTmpUser){
                            mLockUsers.add(mTmpUser);
                            if(mCheckNameInfoAdapter != null && mSelectedIndex >= 0){
                                String message = mGwUsers.get(mSelectedIndex).text;
                                // mTmpUser must be a LockUser here. Its uid is shown as the row's
                                // detail text, and the row is marked checked.
                                String error = CommonUtils.bytesToString(((LockUser)mTmpUser).uid);
                                mCheckNameInfoAdapter.updateItem(mSelectedIndex, true, message, error);
                            }
                            mSelectedIndex = -1;
                        }
                        if (mLockEditDialog != null) {
                            mLockEditDialog.dismiss();
                            mLockEditDialog = null;
                        }
                        Toast.makeText(DisplayExtActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                    }else if(subCmd==20){
                        // mCheckNameInfoAdapter rows follow mGwUsers, not mLockUsers. So the
                        // lock-user slot is found by lookup, and a miss (-1) skips the list update
                        // but still refreshes the row.
                        if(mSelectedIndex >= 0 && mTmpUser != null && mLockUsers != null){
                            final int index = getIndexOfLockUser(mGwUsers.get(mSelectedIndex));
                            if(index != -1)
                                mLockUsers.set(index,mTmpUser);
                            if(mCheckNameInfoAdapter != null){
                                String message = mGwUsers.get(mSelectedIndex).text;
                                String error = CommonUtils.bytesToString(((LockUser)mTmpUser).uid);
                                mCheckNameInfoAdapter.updateItem(mSelectedIndex, true, message, error);
                            }
                        }
                        mSelectedIndex = -1;
                        if (mLockEditDialog != null) {
                            mLockEditDialog.dismiss();
                            mLockEditDialog = null;
                        }
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_success, Toast.LENGTH_SHORT).show();
                    }else if(subCmd==51){
                        // A delete keeps the mGwUsers row and only unchecks it with an empty uid.
                        // Only the matching lock-user entry is removed.
                        if(mSelectedIndex >= 0 && mLockUsers != null){
                            final int index = getIndexOfLockUser(mGwUsers.get(mSelectedIndex));
                            if(index != -1)
                                mLockUsers.remove(index);
                            if(mCheckNameInfoAdapter != null){
                                String message = mGwUsers.get(mSelectedIndex).text;
                                String error = "";
                                mCheckNameInfoAdapter.updateItem(mSelectedIndex, false, message, error);
                            }
                        }
                        Toast.makeText(DisplayExtActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if(subCmd==18){
                        Toast.makeText(DisplayExtActivity.this, R.string.add_failed, Toast.LENGTH_SHORT).show();
                    }else if(subCmd==20){
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_failure, Toast.LENGTH_SHORT).show();
                    }else if(subCmd==51){
                        Toast.makeText(DisplayExtActivity.this, R.string.del_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                IsOnUiThread = false;
            }
        });
    }

    @Override
    public void HandleLockEditCard(final short result, final byte subCmd)
    {
        FileLogger.logDebug("DisplayExtActivity", "HandleLockEditCard:" + result + ",sub_cmd:" + subCmd);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                if (result == 0) {
                    // On success only edit (10) and delete (7) are handled. A card add success
                    // arrives through HandleLockAddCardGwResult, so here subCmd 4 only appears as
                    // a failure.
                    if (subCmd == 10) {
                        if (mSelectedIndex >= 0 && mTmpUser != null && mLockUsers != null) {
                            // mLockUsers and mIndexNameInfoAdapter are indexed by the same
                            // position. Both must be changed together, or later edits and deletes
                            // hit the wrong entry.
                            mLockUsers.set(mSelectedIndex, mTmpUser);
                            // When a row is selected, mIndexNameInfoAdapter must be non-null,
                            // because it is used without a check.
                            mIndexNameInfoAdapter.getItem(mSelectedIndex).detail = CommonUtils.bytesToString(((CardGwData)mTmpUser).cardId);
                            mIndexNameInfoAdapter.notifyItemChanged(mSelectedIndex);
                        }
                        if (mLockEditDialog != null) {
                            mLockEditDialog.dismiss();
                            mLockEditDialog = null;
                        }
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_success, Toast.LENGTH_SHORT).show();
                        WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    } else if (subCmd == 7) {
                        if (mSelectedIndex >= 0 && mLockUsers != null) {
                            mLockUsers.remove(mSelectedIndex);
                            mIndexNameInfoAdapter.removeItem(mSelectedIndex);
                        }
                        Toast.makeText(DisplayExtActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
                        WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                    }
                } else {
                    if (subCmd == 4) {
                        Toast.makeText(DisplayExtActivity.this, R.string.add_failed, Toast.LENGTH_SHORT).show();
                    } else if (subCmd == 10) {
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_failure, Toast.LENGTH_SHORT).show();
                    } else if (subCmd == 7) {
                        Toast.makeText(DisplayExtActivity.this, R.string.del_failed, Toast.LENGTH_SHORT).show();
                    }
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                }
                IsOnUiThread = false;
            }
        });
    }
    @Override
    public void HandleLockEditFinger(final short result, final byte subCmd)
    {
        FileLogger.logDebug("DisplayExtActivity", "HandleLockEditFinger:" + result + ",sub_cmd:" + subCmd);
        runOnUiThread(new Runnable() {
            public void run() {
                IsOnUiThread = true;
                if (result == 0) {
                    // On success only edit (9) and delete (6) are handled. A finger add success
                    // arrives through HandleLockAddFingerGwResult, so subCmd 3 only appears as a
                    // failure.
                    if (subCmd == 9) {
                        if (mSelectedIndex >= 0 && mTmpUser != null && mLockUsers != null) {
                            mLockUsers.set(mSelectedIndex, mTmpUser);
                            final RecordItem current = mIndexNameInfoAdapter.getItem(mSelectedIndex);
                            current.detail = CommonUtils.bytesToString(((FramePacket)mTmpUser).payload);
                            StringBuilder sb = new StringBuilder();
                            // The label is rebuilt from the new suffix because an edit can change
                            // the finger between normal and anti-hijacking.
                            sb.append((((FramePacket)mTmpUser).suffix == 0x01)?getResources( ).getString(R.string.anti_hijacking):getResources( ).getString(R.string.normal));
                            sb.append(getResources( ).getString(R.string.type));
                            current.name = sb.toString();
                            // The changed item is stored back at the same position so the adapter
                            // shows the new name and detail.
                            mIndexNameInfoAdapter.setItem(mSelectedIndex, current);
                        }
                        if (mLockEditDialog != null) {
                            mLockEditDialog.dismiss();
                            mLockEditDialog = null;
                        }
                        WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_success, Toast.LENGTH_SHORT).show();
                    } else if (subCmd == 6) {
                        WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                        Toast.makeText(DisplayExtActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
                        // Removal uses the same index on both lists, so mLockUsers and the adapter
                        // stay aligned after a delete.
                        if (mSelectedIndex >= 0 && mLockUsers != null) {
                            mLockUsers.remove(mSelectedIndex);
                            mIndexNameInfoAdapter.removeItem(mSelectedIndex);
                        }
                    }
                } else {
                    if (subCmd == 3) {
                        Toast.makeText(DisplayExtActivity.this, R.string.add_failed, Toast.LENGTH_SHORT).show();
                    } else if (subCmd == 9) {
                        Toast.makeText(DisplayExtActivity.this, R.string.edit_failure, Toast.LENGTH_SHORT).show();
                    } else if (subCmd == 6) {
                        Toast.makeText(DisplayExtActivity.this, R.string.del_failed, Toast.LENGTH_SHORT).show();
                    }
                    WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
                }
                IsOnUiThread = false;
            }
        });
    }

}
