package com.calmelin.remotecontrol;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.evvidex.frame.AbType;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.SoundVibrator;
import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.ContactEntry;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.communicator.parameters.NvStateEnum;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.RippleIntroView;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener,
        DeviceAdapter.CommandListener, DeviceAdapter.AdapterListener, GatewayEditListener {

    private ArrayList<LargeFrame> mSelectSubTypeList;
    private ArrayList<NvType> mSelectNvTypeList;
    private ArrayList<AbType> mSelectAbTypeList;
    private int mSelectIndex;

    private int mIndex;

    private NvPara mTmpNvPara;
    NvCpBaseInfo mNvCpBaseInfo;

    private int mLockRandom;
    DeviceRecord mTmpNvCp;

    int mGwId;
    DeviceAdapter mDeviceAdapter;
    private DialogView mDialogView;
    private RelativeLayout mLayoutLearn;
    private RelativeLayout mLayoutOpera;
    private RelativeLayout mLayoutName;

    private RippleIntroView mLayout_0;
    private RippleIntroView mLayout_2;
    private RippleIntroView mLayout_1;

    private Button mButton_0;
    private Button mButton_2;
    private Button mButton_1;
    private Button mButton_3;

    private byte mOperaAddStatus;
    boolean IsOnUiThread;
    CommHelper mCommHelper;

    @Override
    public void HandleLockBind(short id, byte operate) {

        FileLogger.logDebug("AddDeviceActivity", "HandleLockBind:" + id + "," + "SubCmd:" + operate);

        if (id == 0) {
            //成功
            if(operate == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // IsOnUiThread is true only while one of these UI runnables is executing.
                        IsOnUiThread = true;

                        // Zero-pads the code to six digits. For example, 4821 is shown as
                        // "004821".
                        String sCode = String.format( "%06d", mLockRandom);
                        // An existing dialog is reused and only its content is replaced.
                        // Confirming it discards the dialog and resets mLockRandom to 0.
                        if (mDialogView == null) {
                            mDialogView = new DialogView();
                            mDialogView.setCancelable(false);
                            mDialogView.setButton(
                                    getResources().getString(R.string.confirm),
                                    new DialogView.ButtonListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mDialogView.dismiss();
                                            mDialogView = null;
                                            mLockRandom = 0;
                                        }
                                    }, null, null);

                            mDialogView.setTitle(
                                    getResources().getString(R.string.alert), 20);

                        }
                        mDialogView.setContent(
                                getResources().getString(R.string.lock_input_checkcode, sCode.toString()), 18);
                        mDialogView.showDialog(AddDeviceActivity.this);


                        WaitDialog2 dialog = WaitDialog2.getInstance(AddDeviceActivity.this);
                        dialog.dismiss();

                        IsOnUiThread = false;
                    }
                });

            }else if(operate == 2){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;

                        if (mDeviceAdapter != null) {
                            // mSelectIndex is -1 when no row is selected, and it can fall outside
                            // the list after the adapter changes. In either case only the dialog
                            // and toast run.
                            if (mSelectIndex >= 0 && mSelectIndex < mDeviceAdapter.getItemCount()) {
                                mDeviceAdapter.updateItemDetail(mSelectIndex, getResources().getString(R.string.unbind), getResources().getColor(R.color.orange));
                                short llNvId = (short) mDeviceAdapter.getItem(mSelectIndex).nvId;
                                int index = mCommHelper.indexOfNv(mGwId, llNvId);
                                if(index!=-1){
                                    // Clears bits 16 to 23 of the cached status so the row reads
                                    // as unbound. For example, 0x00ff0001 becomes 0x00000001.
                                    mCommHelper.paramList.get(index).status &= (~0x00ff0000L);
                                }
                            }
                        }
                        // Resetting the selection keeps a later result from updating the same row
                        // again.
                        mSelectIndex = -1;
                        WaitDialog2 dialog = WaitDialog2.getInstance(AddDeviceActivity.this);
                        dialog.dismiss();
                        Toast.makeText(AddDeviceActivity.this, R.string.remove_bind_success, Toast.LENGTH_LONG).show();
                        IsOnUiThread = false;
                    }
                });
            }

        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;

                    if (operate == 1) {
                        // Result 0x41 on a bind is treated as "already bound". The row is
                        // refreshed and no failure code is shown.
                        if( id == 0x41 ){

                            if (mDeviceAdapter != null) {
                                if (mSelectIndex >= 0 && mSelectIndex < mDeviceAdapter.getItemCount()) {
                                    mDeviceAdapter.updateItemDetail(mSelectIndex, "", getResources().getColor(R.color.orange));

                                    short llNvId = (short) mDeviceAdapter.getItem(mSelectIndex).nvId;
                                    int index = mCommHelper.indexOfNv(mGwId, llNvId);
                                    if(index!=-1){
                                        // Clears only bits 17 to 23 and keeps bit 16, unlike the
                                        // unbind path. For example, 0x00ff0001 becomes 0x00010001.
                                        mCommHelper.paramList.get(index).status &= (~0x00fe0000L);
                                    }
                                }
                            }
                            Toast.makeText(AddDeviceActivity.this, R.string.already_bind, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.bind_failed) + ":" + id, Toast.LENGTH_SHORT).show();
                        }


                    } else if (operate == 2) {
                        Toast.makeText(AddDeviceActivity.this,  getResources().getString(R.string.remove_bind_failed) + ":" + id, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(AddDeviceActivity.this,  getResources().getString(R.string.unknow) + ":" + id, Toast.LENGTH_SHORT).show();
                    }
                    WaitDialog2 dialog = WaitDialog2.getInstance(AddDeviceActivity.this);
                    dialog.dismiss();
                    IsOnUiThread = false;
                }
            });
        }
    }

    @Override
    public void HandleLockBindGwResult(byte OpSubCmd, short gwId, byte operate) {

        FileLogger.logDebug( "AddDeviceActivity", "HandleLockBindGwResult:" + operate + "," + "SubCmd:" + OpSubCmd);

        // Only sub-command 0x81 is handled, and all other sub-commands are ignored.
        if( OpSubCmd == (byte)0x81 ) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    // Any previous dialog is dismissed first so only one alert is on screen.
                    if (mDialogView != null) {
                        mDialogView.dismiss();
                        mDialogView = null;
                    }

                    mDialogView = new DialogView();
                    mDialogView.setButton(
                            getResources().getString(R.string.exit),
                            new DialogView.ButtonListener() {
                                @Override
                                public void onClick(View view) {
                                    mDialogView.dismiss();
                                    mDialogView = null;
                                }
                            }, null, null);

                    mDialogView.setTitle(
                            getResources().getString(R.string.alert), 20);


                    // Operate values have fixed meanings: 0 is success, 1 is failure and 2 is
                    // timeout. Any other value builds a dialog that is never shown.
                    if (operate == 0) {
                        if (mDeviceAdapter != null) {
                            if (mSelectIndex >= 0 && mSelectIndex < mDeviceAdapter.getItemCount()) {
                                mDeviceAdapter.updateItemDetail(mSelectIndex, "", getResources().getColor(R.color.orange));

                                short llNvId = (short) mDeviceAdapter.getItem(mSelectIndex).nvId;
                                int index = mCommHelper.indexOfNv(mGwId, llNvId);
                                if(index!=-1){
                                    // Uses the same 0x00fe0000 mask as the "already bound" case,
                                    // so bit 16 survives a successful gateway bind.
                                    mCommHelper.paramList.get(index).status &= (~0x00fe0000L);
                                }
                            }
                        }

                        mDialogView.setContent(
                                getResources().getString(R.string.bind_success), 18);
                        mDialogView.showDialog(AddDeviceActivity.this);
                        // After a successful bind the licence code is requested with argument
                        // 0x01.
                        mCommHelper.getGwLicCode(mGwId, (byte) 0x01);

                    } else if (operate == 1) {

                        mDialogView.setContent(
                                getResources().getString(R.string.bind_failed), 18);
                        mDialogView.showDialog(AddDeviceActivity.this);

                    } else if (operate == 2) {

                        mDialogView.setContent(
                                getResources().getString(R.string.timeout), 18);
                        mDialogView.showDialog(AddDeviceActivity.this);

                    }

                    mSelectIndex = -1;
                    IsOnUiThread = false;
                }
            });

        }
    }

    @Override
    public void HandleLockGetCtei( short resultCode, byte type, byte[] ctei, byte resend, int total, int no) {

        FileLogger.logDebug("AddDeviceActivity", "HandleLockGetCtei:" + resultCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                WaitDialog2 dialog = WaitDialog2.getInstance(AddDeviceActivity.this);
                dialog.dismiss();

                if( resultCode == 0 ) {
                    String sName = "";
                    // Type 0x40 titles the dialog for the lock and 0x41 for the gateway. Any other
                    // type gets an empty title.
                    if (type == (byte) 0x40) {
                        sName = getResources().getString(R.string.lock_ctei_info);
                    } else if (type == (byte) 0x41) {
                        sName = getResources().getString(R.string.gw_ctei_info);
                    }
                    showLockCTEIDialog(sName, ctei, resend, total, no);
                }else{
                    Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.unknow) + ":" + resultCode, Toast.LENGTH_SHORT).show();
                }

                IsOnUiThread = false;
            }
        });
    }

    public void HandleLoginResult(short resultCode, boolean IsReLink) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                WaitDialog2 dialog = WaitDialog2.getInstance(AddDeviceActivity.this);
                dialog.dismiss();

                // Any non-zero login result reopens the login dialog. The wait dialog is dismissed
                // in both cases.
                if(resultCode !=0) {
                    LoginHelper.getInstance().showLoginDialog(AddDeviceActivity.this);
                }

                IsOnUiThread = false;
            }
        });
    }

    @Override
    public void HandleNvFullControlSwitch(short resultCode, byte OpSubCmd) {
        FileLogger.logDebug("AddDeviceActivity", "HandleNvFullControlSwitch:" + resultCode +
                ", SubCmd:" + OpSubCmd);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                WaitDialog2 dialog = WaitDialog2.getInstance(AddDeviceActivity.this);
                dialog.dismiss();
                Toast toast = null;
                if (resultCode == 0) {
                    toast = Toast.makeText(AddDeviceActivity.this,
                            R.string.edit_success, Toast.LENGTH_LONG);

                } else {
                    toast = Toast.makeText(AddDeviceActivity.this,
                            getResources().getString(R.string.unknow) + ":" + resultCode, Toast.LENGTH_LONG);
                }
                toast.show();
                IsOnUiThread = false;
            }
        });
    }

    @Override
    public void HandleRfLearnTest(ArrayList<AlarmRecord> tmpList) {
        FileLogger.logDebug("AddDeviceActivity", (tmpList == null) ? "HandleRfLearnTest: _null" : "HandleRfLearnTest: " + tmpList.size());

        for (int i = 0; tmpList != null && i < tmpList.size(); i++) {
            // Only alarm records for the gateway shown here are applied. The record's priority
            // field carries the device id.
            if (mGwId == tmpList.get(i).id) {
                short nvId = tmpList.get(i).priority;
                NvStateEnum value = tmpList.get(i).state.value;

                int position = mDeviceAdapter.findPositionById(nvId);
                String image = mDeviceAdapter.getImageName(position);

                String prifix = null;
                // Drops the last character of the image name to get a prefix, and the state digit
                // is then appended. For example, "lamp0" with NVSTATE_ALARM becomes "lamp2".
                prifix = image.substring(0, image.length() - 1);

                if (position != -1) {
                    String state = null;
                    if(prifix!=null) {
                        // Highlight maps to suffix 1, alarm maps to 2, and every other state maps
                        // to 0.
                        state = (value == NvStateEnum.NVSTATE_HIGHLIGHT) ? (prifix+"1") :
                                ((value == NvStateEnum.NVSTATE_ALARM) ? (prifix+"2") : (prifix+"0"));
                    }
                    String finalState = state;
                    // The image update is posted to the main looper because this callback is not
                    // wrapped in runOnUiThread. finalState exists because the Runnable can only
                    // capture an effectively final value.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceAdapter.setItemImage(position, finalState);
                        }
                    });
                }
            }
        }

        // mTmpNvPara is null when no device is being added, so only the icon refresh above
        // applies.
        if (mTmpNvPara == null) {
            return;
        }

        for (int i = 0; tmpList != null && i < tmpList.size(); i++) {
            if (mTmpNvPara == null) {
                break;
            }

            // A test record from the device being added moves the add flow to status 7 and shows
            // the success view.
            if (mTmpNvPara.nvId == tmpList.get(i).priority) {
                mOperaAddStatus = 7;

                dispTestSuccess();
            }
        }
    }

    @Override
    public void HandleSendRfCode(short rc, int devId) {
        FileLogger.logDebug("AddDeviceActivity", "HandleSendRfCode:" + rc +
                ",OperaStatus:" + mOperaAddStatus);
        // A result of 0 produces no feedback here.
        if (rc != 0) {
            // Code 14 is logged as "user offline". The session is re-established but the code is
            // not resent, so the user is asked to retry.
            if (rc == 14) {
                FileLogger.logDebug("AddDeviceActivity", "SendRfCode, user offline");

                mCommHelper.relogin(mCommHelper.getStatusBytes(), mCommHelper.getLoginToken());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        Toast.makeText(AddDeviceActivity.this, R.string.retry_later, Toast.LENGTH_SHORT).show();
                        IsOnUiThread = false;
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.send_failed) + ":" + rc, Toast.LENGTH_SHORT).show();
                        IsOnUiThread = false;
                    }
                });
            }
        }
    }

    public void IconBtnOnClick(View view) {
        // The view tag must be an Integer holding the device id, which is narrowed to short.
        int tagId = (Integer) view.getTag();
        short nvId = (short) tagId;
        int index = mCommHelper.indexOfNv(mGwId, nvId);
        DeviceRecord record = mCommHelper.getNvRecord(mGwId, nvId);
        // Devices with no record are ignored. Only records with attr bit value 4 change state, and
        // the rest do nothing.
        if (record != null) {
            long newStatus = 0L;
            // only controllable devices toggle their state
            if ((record.attr & 4L) > 0L) {
                SoundVibrator.getInstance(this).playSound("switch_2.wav");
                if (record.devType == 5) {
                    long status = mCommHelper.paramList.get(index).status;
                    long cleared = status & ~0xffL;
                    // For type 5 the low byte alternates between 3 and 2, and the upper bits are
                    // kept. For example, 0x0103 becomes 0x0102, while 0x0100 or 0x0102 becomes
                    // 0x0103.
                    long value = (status & 0xffL) != 3L ? cleared | 3L : cleared | 2L;
                    mCommHelper.controlNv(mGwId, nvId, value);
                } else {
                    long status = mCommHelper.paramList.get(index).status;
                    short devType = record.devType;
                    if (devType == 15 || devType == 16 || devType == 17 || devType == 18
                            || devType == 19 || devType == 12) {
                        // These types always receive 1, whatever their current status.
                        newStatus = 1L;
                    } else if (devType == 14 || devType == 26 || devType == 63) {
                        // A new status is sent only when the low byte is 0, built from lastStatus
                        // with bit 0 set. If the low byte is non-zero, newStatus stays 0 and 0 is
                        // sent.
                        if ((status & 0xffL) == 0L) {
                            newStatus = mCommHelper.paramList.get(index).lastStatus | 1L;
                        }
                    } else {
                        // Flips only bit 0 and keeps every other bit. For example, 0x0101 becomes
                        // 0x0100.
                        newStatus = status ^ 1L;
                    }
                    mCommHelper.controlNv(mGwId, nvId, newStatus);
                }
            }
            CommonUtils.bytesToString(record.name);
        }
    }

    /**
     * This resets the add flow. mIndex -1 makes dispLearnState update no button, and status 0
     * restarts the add steps.
     */
    public void clearData() {

        if (mSelectSubTypeList != null) {
            mSelectSubTypeList.clear();
        }
        mSelectSubTypeList = null;

        if (mSelectNvTypeList != null) {
            mSelectNvTypeList.clear();
        }
        mSelectNvTypeList = null;


        if (mSelectAbTypeList != null) {
            mSelectAbTypeList.clear();
        }
        mSelectAbTypeList = null;

        mTmpNvPara = null;
        mNvCpBaseInfo = null;
        mTmpNvCp = null;
        mIndex = -1;

        mOperaAddStatus = 0;

        mLayoutLearn = null;
        mLayoutOpera = null;
        mLayoutName = null;

        mLayout_0 = null;
        mLayout_2 = null;
        mLayout_1 = null;

        mButton_0 = null;
        mButton_2 = null;
        mButton_1 = null;
    }

    public void dispLearnState(final int id, final short abTypeId) {
        // An id of 0 means there is no text to show.
        if (id == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                try {
                    // Type 51, or more than four action types, leaves the buttons unchanged.
                    // mIndex picks which of the four buttons gets the text.
                    if (abTypeId != 51
                            && mSelectAbTypeList.size() <= 4) {

                        if (mIndex == 0) {
                            mButton_0.setText(id);
                        } else if (mIndex == 1) {
                            mButton_1.setText(id);
                        } else if (mIndex == 2) {
                            mButton_2.setText(id);
                        }else if (mIndex == 3) {
                            mButton_3.setText(id);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                IsOnUiThread = false;
            }
        });
    }

    /**
     * Produces one entry per frame in list order, built from mac and dataA. An empty list gives an
     * empty result.
     */
    public List<ContactEntry> getDispList(short subGroupId, ArrayList<LargeFrame> list) {
        List<ContactEntry> nowList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String mac = CommonUtils.bytesToString(list.get(i).mac);
            String name = CommonUtils.bytesToString(list.get(i).dataA);
            ContactEntry contactEntry =
                    new ContactEntry(mac, name);
            nowList.add(contactEntry);
        }
        return nowList;
    }

    /**
     * Values are encoded by range. 0 means forbidden, 1 to 60 are seconds, and 61 to 120 are
     * minutes minus 60, so 75 gives "15m". 121 to 144 pass value minus 119, so 121 passes 2 and
     * 144 passes 25. Values above 144 give "INVLID".
     */
    public String getTurnOffDelayStr(int turnOffDelay) {
        String sRet;
        if (turnOffDelay == 0) {
            sRet = getResources().getString(R.string.forbidden);
        } else if (turnOffDelay <= 60) {
            sRet = turnOffDelay + "s";
        } else if (turnOffDelay <= 120) {
            sRet = (turnOffDelay - 60) + "m";
        } else if (turnOffDelay <= 144) {
            sRet = GetCarry0_5_HourStr(turnOffDelay - 120 + 1);
        } else {
            sRet = "INVLID";
        }
        return sRet;
    }

}
