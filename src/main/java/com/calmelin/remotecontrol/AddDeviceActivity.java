package com.calmelin.remotecontrol;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.evvidex.frame.SaveData;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.comm.ProtocolUtil;
import app.expression.DebugFlags;
import app.util.CommonUtils;
import app.util.FileLogger;

import butterknife.BindView;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.MaterialDialog;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.RippleIntroView;
import com.calmelin.widget.layout.SettingLayout;

import java.util.ArrayList;

public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener, DeviceAdapter.CommandListener, DeviceAdapter.AdapterListener, GatewayEditListener {
    static final boolean DEBUG = DebugFlags.DEBUG;
    private static final String TAG = "AddDeviceActivity";
    private static final String FIRMWARE_URL = "http://firmware.example/fwUpdate/esp8266/gw_%d_%d.html";
    private static final boolean ForceUpdateGwVersion = false;

    private final byte STATE_UPDATE_FIRMWARE = 1;
    private final byte STATE_HOST_RENAME = 2;
    static int NewGwVersion;

    @BindView(R.id.txt_view_title) TextView mTxtViewTitle;
    @BindView(R.id.btn_menu) Button mBtnMenu;
    @BindView(R.id.btn_goback) Button mBtnGoback;
    @BindView(R.id.rl_title_bar) RelativeLayout mToolBar;
    @BindView(R.id.recycle_view) RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mRefreshLayout;
    CommHelper mCommHelper;

    private Dialog mAddDeviceDialog;
    private Dialog mCharSortDialog;
    private Dialog mDeviceTypeDialog;
    private SettingLayout mSettingLayout;
    private RippleIntroView mLayout_0;
    private RippleIntroView mLayout_1;
    private RippleIntroView mLayout_2;
    private RippleIntroView mLayout_3;

    private RelativeLayout mLayoutOpera;
    private RelativeLayout mLayoutLearn;
    private RelativeLayout mLayoutName;
    private SwipeRefreshLayout mCsRefreshView;
    private CheckNameAdapter mCsViewAdapter;

    private DialogView mDialogView;
    private Button mButton_0;
    private Button mButton_1;
    private Button mButton_2;
    private Button mButton_3;

    byte mPermission;
    int mGwId;
    int mSelectType;

    private int mIndex;
    private int mSelectIndex;
    private long mTmpNvData;
    private int mLockRandom;

    private final boolean GetHttpsTmall_CheckExit = false;
    private byte mUpdateFirmwareTimeOut;

    SoftPageLoader mFirmwareUpdate;
    SaveData mTmpGwCp;

    DeviceAdapter mDeviceAdapter;
    DeviceRecord mTmpNvCp;
    private NvPara mTmpNvPara;
    private byte mConfigValue;

    private ArrayList<AvCp> AvCpList;
    private ArrayList<SaveData> AlarmOutGwCpList;
    private ArrayList<DeviceRecord> AlarmOutNvCpList;

    NvCpBaseInfo mNvCpBaseInfo;
    private ArrayList<AbType> mSelectAbTypeList;
    private ArrayList<LargeFrame> mSelectSubTypeList;
    private ArrayList<NvType> mSelectNvTypeList;

    boolean IsOnUiThread;

    private final byte OPERA_UNDEF = 0;
    private final byte OPERA_NAME = 1;
    private final byte OPERA_GETID = 2;
    private final byte OPERA_GENERACODE = 3;
    private final byte OPERA_PREPARE_LEARN = 3;
    private final byte OPERA_RECEIVEPARA_RF = 4;
    private final byte OPERA_LEARN_RF = 5;
    private final byte OPERA_TESTCODE = 6;
    private final byte OPERA_TESTCODE_SUCCESS = 7;
    private final byte OPERA_TESTCODE_CONFIRM = 8;
    private final byte OPERA_EDIT_NV = 9;
    private final byte OPERA_SAVE_NVPARA = 10;
    private final byte OPERA_FINISH = 11;

    private final byte TYPE_AC = 0;
    private final byte TYPE_TV = 1;
    private final byte TYPE_STB = 2;
    private final byte TYPE_NETBOX = 3;
    private final byte TYPE_PROJECTOR = 4;
    private final byte TYPE_AUDIO = 5;
    private final byte TYPE_FAN = 6;

    private byte mOperaAddStatus;
    private ButtonResetHandler mHandler;
    byte mCurOperaState = 0;

    /**
     * Restores the normal background of button 0, 1 or 2 when the delayed message with that number
     * arrives. Other message codes are ignored, and exceptions are printed rather than thrown.
     */
    class ButtonResetHandler extends Handler {

        public ButtonResetHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        mButton_0.setBackgroundResource(R.drawable.button_normal_shape_1);
                        break;
                    case 1:
                        mButton_1.setBackgroundResource(R.drawable.button_normal_shape_1);
                        break;
                    case 2:
                        mButton_2.setBackgroundResource(R.drawable.button_normal_shape_1);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the learn or custom-code dialog for an existing device. findNv must return a record,
     * because its fields are read without a null check.
     */
    private void RelearnOrCustomRfCode(int deviceIndex, short state) {
        DeviceRecord deviceItem = mCommHelper.findNv(deviceIndex, state);

        mNvCpBaseInfo = new NvCpBaseInfo();
        mNvCpBaseInfo.deviceIndex = deviceIndex;
        mNvCpBaseInfo.state = state;
        mNvCpBaseInfo.model = deviceItem.model;
        mNvCpBaseInfo.version = deviceItem.version;
        mNvCpBaseInfo.revision = deviceItem.revision;

        LargeFrame largeFrame = mCommHelper.findNvInfo(mNvCpBaseInfo.revision);
        // Returning here leaves mNvCpBaseInfo half filled: it has the device fields but not attr,
        // code or editMode.
        if (largeFrame == null) {
            return;
        }

        mNvCpBaseInfo.attr = largeFrame.attr;
        mNvCpBaseInfo.code = largeFrame.code;
        mNvCpBaseInfo.editMode = 1;

        mSelectAbTypeList = mCommHelper.findCpsByNv(deviceItem.version);

        mIndex = 0;
        long nvValue = mCommHelper.findNvValue(deviceIndex, state);
        // The 0x80 bit is tested before 0x100, so a value with both set takes the learn path. With
        // neither bit set, no dialog opens, but mNvCpBaseInfo and mSelectAbTypeList have already
        // been replaced.
        if ((nvValue & 0x80) != 0) {
            mOperaAddStatus = (byte) OPERA_PREPARE_LEARN;
            showRfLearnCodeDialog(mSelectAbTypeList);
        } else if ((nvValue & 0x100) != 0) {
            if (mCommHelper.hasNvPara(mGwId, state)) {
                mTmpNvPara = mCommHelper.findNvPara(mGwId, state, 0);
                mOperaAddStatus = OPERA_TESTCODE;
                showRfCustomCodeDialog(mSelectAbTypeList);
            } else {
                int value = 0;
                long mProcess = 0;
                // With bit 10 of attr set, the command goes out with value 1 and process 0.
                // Otherwise it sends the first AbType's code, which needs mSelectAbTypeList to be
                // non-empty.
                if (ProtocolUtil.isBit10Set(mNvCpBaseInfo.attr)) {
                    value = 1;
                } else {
                    mProcess = mSelectAbTypeList.get(mIndex).code;
                }

                // The dialog is shown before the command is sent, so a quick gateway reply finds
                // the dialog already open.
                mOperaAddStatus = OPERA_PREPARE_LEARN;
                showRfCustomCodeDialog(mSelectAbTypeList);
                mCommHelper.sendGwCommand(mNvCpBaseInfo.deviceIndex, mNvCpBaseInfo.state, (short) value, mProcess, mNvCpBaseInfo.code);
            }
        }

    }

    /**
     * Offers ids min..max, labelled (id + offset) with two-digit padding, and writes the chosen id
     * into the mac bits given by mask and shift.
     */
    final void SetIdDialog(final DeviceRecord record, final long mask, final int shift, final int min, final int max, int offset, String title) {
        final ArrayList<String> mContent = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            mContent.add(CommonUtils.intToPaddedString(i + offset, 2));
        }
        // The selected row is the stored field minus min. For example, with mask 0xF0, shift 4 and
        // min 1, a mac holding 0x30 selects row 2.
        int index = (int) ((record.mac & mask) >>> shift) - min;
        new MaterialDialog.Builder(this)
                .setContent(title)
                .setSingleChoiceList(mContent, index, new MaterialDialog.ButtonCallback() {
                    @Override
                    public boolean onClick(DialogInterface dialog, int index) {
                        // Store the chosen id in the bit field selected by mask and shift
                        if (index < max - min + 1) {
                            // Clear the whole field before OR-ing in the new id, or old bits would
                            // survive. Row 2 with min 1 and shift 4 stores 3 << 4 = 0x30.
                            record.mac &= ~mask;
                            record.mac |= ((long) index + min) << shift;
                        }
                        short group = mCommHelper.findGroupId(record.model, record.revision);
                        // Operator 8 is sent when bit 0x40 of mac is set, otherwise 2. The same
                        // rule is used in VolumeStepDialog.
                        int operator = (record.mac & 0x40L) != 0 ? 8 : 2;
                        mCommHelper.sendEditNv((byte) operator, group, record);
                        // The wait dialog opens after the edit is sent; returning false leaves
                        // dismissal to the dialog's own handling.
                        WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                        return false;
                    }
                })
                .show();
    }

    final void VolumeStepDialog(final DeviceRecord record) {
        final ArrayList<String> mContent = new ArrayList<>();
        // i is incremented inside add, so the labels run "01" to "16" while the rows are 0 to 15.
        for (int i = 0; i < 16; ) {
            mContent.add(CommonUtils.intToPaddedString(++i, 2));
        }
        // The step is a 4-bit field in bits 27..30. The mask fits in a positive int, so casting
        // before the shift loses nothing. For example, bits 0x18000000 give row 3, shown as "04".
        int index = (int) (record.mac & 0x78000000L) >>> 27;
        new MaterialDialog.Builder(this)
                .setContentRes(R.string.volume_step_length)
                .setSingleChoiceList(mContent, index, new MaterialDialog.ButtonCallback() {
                    @Override
                    public boolean onClick(DialogInterface dialog, int index) {
                        if (index < 16) {
                            record.mac &= ~0x78000000L;
                            // The row number is stored as is, so the label shown is always the
                            // stored value plus 1.
                            record.mac |= (long) index << 27;
                        }
                        short group = mCommHelper.findGroupId(record.model, record.revision);
                        int operator = (record.mac & 0x40L) != 0 ? 8 : 2;
                        mCommHelper.sendEditNv((byte) operator, group, record);
                        WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                        return false;
                    }
                })
                .show();
    }

    /**
     * Adds to mSelectAbTypeList the entry of device type index whose encoded value equals r.
     */
    private void addAbTypeToList(int index, long r) {
        if (index == 0) {
            // Type 14 entries are loaded only while the list is empty, so repeated calls with
            // index 0 add nothing.
            if (mSelectAbTypeList.size() == 0) {
                ArrayList<AbType> AbList = mCommHelper.findCpsByNv((short) 14);
                mSelectAbTypeList.addAll(AbList);
            }
        } else {
            ArrayList<AbType> AbList = null;
            switch(index) {
                case 1:
                    AbList = mCommHelper.findCpsByNv((short)0x0f);
                    break;
                case 2:
                    AbList = mCommHelper.findCpsByNv((short)0x10);
                    break;
                case 3:
                    AbList = mCommHelper.findCpsByNv((short)0x11);
                    break;
                case 4:
                    AbList = mCommHelper.findCpsByNv((short)0x12);
                    break;
                case 5:
                    AbList = mCommHelper.findCpsByNv((short)0x13);
                    break;
                case 6:
                    // An index outside 1..6 leaves AbList null, and nothing is added.
                    AbList = mCommHelper.findCpsByNv((short)0x0c);
            }
            if (AbList == null) {
                return ;
            }

            for (AbType _ab : AbList) {
                // An entry matches when r equals 1 | (code << shift). For example, code 3 with
                // shift 1 matches r = 7. Only the first match is used, and an entry whose id is
                // already in the list is not added again.
                if (r == ( 0x01 | ( _ab.code << _ab.shift))) {
                    boolean Checked = false;
                    for (AbType _tmp : mSelectAbTypeList) {
                        if (_ab.id == _tmp.id) {
                            Checked = true;
                            break;
                        }
                    }

                    if (!Checked) {
                        mSelectAbTypeList.add(_ab);
                    }
                    return ;
                }
            }
        }
    }

    final void checkFirmwareUpdate(final SaveData pData, boolean update) {
        // The loader is built only on the first call that has data. Later calls restart that same
        // loader, which keeps the first call's pData and update flag.
        if (mFirmwareUpdate == null && pData != null) {
            // The value is masked to 16 bits so a negative value is formatted unsigned in the URL,
            // e.g. -1 becomes 65535.
            int model = 0xffff & pData.model;
            int version = 0xffff & pData.version;
            String url = String.format(FIRMWARE_URL, model, version);
            if (DEBUG) {
                Log.d(TAG, "checkFirmwareUpdate:" + url);
            }
            mFirmwareUpdate = new SoftPageLoader(url, new FirmwareCheckCallback(this, pData, update));
        }
        mFirmwareUpdate.start();
        // The wait dialog is shown only for a plain check, not when an update was requested.
        if (!update) {
            WaitDialog2.getInstance(this).setMessage("");
        }
    }

    private void checkFirmwareVersion() {
        // Each call while the counter is positive uses up one retry and asks for the gateway
        // version again after 10 s. Once the counter reaches zero, the operation state is cleared
        // and a failure toast is shown.
        if (mUpdateFirmwareTimeOut > 0) {
            FileLogger.logDebug(TAG, "Update firmware timeout, check later");
            mUpdateFirmwareTimeOut--;
            // new Handler() binds to the calling thread's Looper, so this branch must run on a
            // thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mCommHelper.requestGwVersion(mGwId);
                }
            }, 10000);
        } else {
            FileLogger.logDebug(TAG, "Update firmware timeout, failed");
            mUpdateFirmwareTimeOut = 0;
            mCurOperaState = OPERA_UNDEF;
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Resources res = getResources();
                    // A duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText(AddDeviceActivity.this, res.getString(R.string.update_failed) + "!!", 1).show();
                    WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        }
    }

    private void dispTestSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                try {
                    if (mHandler == null) {
                        // Created once on the main looper so that the delayed resets run on the UI
                        // thread.
                        mHandler = new ButtonResetHandler(getMainLooper());
                    }

                    // The button to flash depends on the list size. One entry lights the middle
                    // button; two entries use the outer buttons 0 and 2; three map mIndex straight
                    // to buttons 0..2. Each button is reset after 800 ms by the message with its
                    // own number.
                    if (mSelectAbTypeList.size() == 1) {
                        mButton_1.setBackgroundResource(R.drawable.button_clicked_shape_1);
                        mHandler.sendEmptyMessageDelayed(1, 800);
                    } else if (mSelectAbTypeList.size() == 2) {
                        if (mIndex == 0) {
                            mButton_0.setBackgroundResource(R.drawable.button_clicked_shape_1);
                            mHandler.sendEmptyMessageDelayed(0, 800);
                        } else if (mIndex == 1) {
                            mButton_2.setBackgroundResource(R.drawable.button_clicked_shape_1);
                            mHandler.sendEmptyMessageDelayed(2, 800);
                        }
                    } else if (mSelectAbTypeList.size() == 3) {
                        if (mIndex == 0) {
                            mButton_0.setBackgroundResource(R.drawable.button_clicked_shape_1);
                            mHandler.sendEmptyMessageDelayed(0, 800);
                        } else if (mIndex == 1) {
                            mButton_1.setBackgroundResource(R.drawable.button_clicked_shape_1);
                            mHandler.sendEmptyMessageDelayed(1, 800);
                        } else if (mIndex == 2) {
                            mButton_2.setBackgroundResource(R.drawable.button_clicked_shape_1);
                            mHandler.sendEmptyMessageDelayed(2, 800);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                IsOnUiThread = false;
            }
        });
    }

}
