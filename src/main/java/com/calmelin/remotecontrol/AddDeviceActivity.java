/*
 * Shows the devices of one gateway and runs the dialogs that add, rename, configure, relearn, link
 * and delete them, sending every request through the shared CommHelper. Results arrive through the
 * Handle* callbacks of GatewayEditListener, and most of them hand their view work to
 * runOnUiThread. One add flow at a time keeps its state in fields: mNvCpBaseInfo describes the
 * device being built, mSelectAbTypeList and mIndex track the active learn entry, mOperaAddStatus
 * holds the step reached, and clearData resets them all. Firmware checks combine SoftPageLoader
 * with the mCurOperaState flag and the mUpdateFirmwareTimeOut retry counter.
 */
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.view.KeyEvent;
import android.graphics.Color;
import android.content.Intent;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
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
import app.ui.ScreenUtils;
import app.evvidex.frame.NvCpInfo;
import app.util.BcdCodec;
import app.util.TimeUtil;
import app.net.packet.NetworkUtils;
import app.tmall.cache.TmallDataHelper;
import app.evvidex.frame.ShortPair;
import app.util.SoundVibrator;
import app.evvidex.frame.IntBytes;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.MaterialDialog;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.RippleIntroView;
import com.calmelin.widget.layout.SettingLayout;
import com.calmelin.parameters.DeviceNames;
import com.calmelin.remotecontrol.infrared.InfraredText;
import com.calmelin.widget.spinner.SpinnerEditText;
import com.calmelin.communicator.parameters.ContactEntry;
import com.calmelin.widget.dialog.ByteLimitInputDialog;
import com.calmelin.communicator.parameters.ChainSetItem;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.widget.dialog.ListBottomSheet;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calmelin.widget.checkbox.CheckBox;
import com.calmelin.communicator.parameters.DeviceTypeItem;
import com.calmelin.remotecontrol.infrared.InfraredView;
import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.NvStateEnum;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.widget.spinner.MaterialSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.calmelin.widget.checkbox.CheckView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import static app.util.CommonUtils.bytesToString;
import static app.util.CommonUtils.stringToBytes;

public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener, MenuItemAdapter.OnItemLongClickListener, MenuItemAdapter.OnItemClickListener, GatewayEditListener {
    /**
     * Copied from DebugFlags when the class loads. It gates the Log.d traces and the hex dumps of
     * received codes, but not the FileLogger lines, which are always written.
     */
    static final boolean DEBUG = DebugFlags.DEBUG;
    private static final String TAG = "AddDeviceActivity";
    /**
     * Format string for the firmware page. The base comes from the remotecontrol.firmwareUrl
     * system property, or from a built-in default when the property is absent. The two %d slots
     * take the gateway's code and level, each masked to 16 bits by the callers, so a code of
     * 0x10005 with a level of 0x52 gives gw_5_82.html.
     */
    private static final String FIRMWARE_URL = System.getProperty("remotecontrol.firmwareUrl", "http://firmware.example") + "/fwUpdate/esp8266/gw_%d_%d.html";
    private static final boolean ForceUpdateGwVersion = false;

    private final byte STATE_UPDATE_FIRMWARE = 1;
    private final byte STATE_HOST_RENAME = 2;
    /**
     * Level a gateway should report once a firmware update has taken effect. HandleEditGwResult
     * and HandleGetGwLicCode compare SaveData.level with it. It is static, so every instance of
     * this activity shares one value.
     */
    static int NewGwVersion;

    @BindView(R.id.title) TextView mTxtViewTitle;
    @BindView(R.id.menu) Button mBtnMenu;
    @BindView(R.id.goback) Button mBtnGoback;
    @BindView(R.id.tool_bar) RelativeLayout mToolBar;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout mRefreshLayout;
    /**
     * Shared CommHelper instance. onCreate, onStart and onActivityResult each fetch it again,
     * register this activity as the lock-bind listener and set the RF-learn interface type, so the
     * callbacks reach this screen after it returns from another activity.
     */
    CommHelper mCommHelper;

    /**
     * Full-screen dialogs of the add flow, opened in the order type grid (mDeviceTypeDialog),
     * maker list (mCharSortDialog), then the add form. Paths that finish an add dismiss whichever
     * of them are still non-null, and some also null the field so later checks see the dialog as
     * gone.
     */
    private Dialog mAddDeviceDialog;
    private Dialog mCharSortDialog;
    private Dialog mDeviceTypeDialog;
    /**
     * Item list of the open property page. It is set to null by the page's back button and by its
     * dismiss listener, so the edit replies refresh items only while the page is showing.
     */
    private SettingLayout mSettingLayout;
    /**
     * Ripple rows around the up to four learn buttons of showRfLearnCodeDialog.
     * startLearnAinimation animates only the row at mIndex and never touches a row whose
     * visibility is GONE.
     */
    private RippleIntroView mLayout_0;
    private RippleIntroView mLayout_1;
    private RippleIntroView mLayout_2;
    private RippleIntroView mLayout_3;

    /**
     * Sections of the current add page: the operation area, the infrared learn area and the name
     * form. After a successful add, HandleEditNv hides the name form and shows the operation area
     * and its ScrollView parent.
     */
    private RelativeLayout mLayoutOpera;
    private RelativeLayout mLayoutLearn;
    private RelativeLayout mLayoutName;
    /**
     * This field and mCsViewAdapter are non-null only while the dialog from showSetCSDialog is
     * open. Both the back button and the dismiss listener reset them to null and mIndex to -1.
     */
    private SwipeRefreshLayout mCsRefreshView;
    private CheckNameAdapter mCsViewAdapter;

    /**
     * Alert reused by the lock-bind replies. It lives in a field so that its confirm or exit
     * button can dismiss it and set the field back to null, letting the next reply build a fresh
     * one.
     */
    private DialogView mDialogView;
    /**
     * Learn buttons that match mLayout_0 to mLayout_3. dispTestSuccess, dispLearnState and the
     * Next button of the learn page pick one of them by mIndex.
     */
    private Button mButton_0;
    private Button mButton_1;
    private Button mButton_2;
    private Button mButton_3;

    /**
     * Copied from the gateway's DeviceConfig.category, or 1 when no config is found. Any nonzero
     * value hides the add button and blocks long-press operations, camera binding and security
     * saves with the no_admin toast.
     */
    byte mPermission;
    /**
     * Gateway id from the GW_ID intent extra, or -1 when the extra is missing. Device lookups,
     * edits and the row list all filter on it.
     */
    int mGwId;
    /**
     * Layout choice handed to loadInfraredButton: 0 shows the air-conditioner panel and any other
     * value shows the plain key picker. showInfraredCustomDialog starts it at 0.
     */
    int mSelectType;

    /**
     * Index into the type-sorted learn list of the row last clicked. Back and goback use it to
     * pick the entry whose type is sent.
     * Position in mSelectAbTypeList of the type whose parameters are being fetched or saved.
     */
    private int mIndex;
    /**
     * Adapter position of the row whose property page or operation sheet was opened last. The
     * delete, update and lock replies use it to change or remove that row, and several of them set
     * it back to -1 when they finish.
     */
    private int mSelectIndex;
    /**
     * Packed state of the infrared key being added. In the air-conditioner layout, bits 0-7 hold
     * power, 8-11 mode, 12-15 wind speed, 16-23 temperature, 24-27 up/down sweep and 28-31
     * left/right sweep. For other keys it holds the key code from InfraredText.
     * HandleEditNvPara uses this as the mode index for device type 51.
     */
    private long mTmpNvData;
    /**
     * Six-digit check code drawn from SecureRandom in the range 0..999999. It is sent as three BCD
     * bytes when a lock is bound, and HandleLockBind shows it zero-padded, so 4271 appears as
     * 004271. The confirm button of that alert sets it back to 0.
     */
    private int mLockRandom;

    private final boolean GetHttpsTmall_CheckExit = false;
    /**
     * Checks left while waiting for a gateway to confirm new firmware. HandleFirmwareUpdateResult
     * sets it to 15, and each failed check takes one and retries after 10 s. Once it reaches 0,
     * the wait ends with the update-failed toast.
     */
    private byte mUpdateFirmwareTimeOut;

    /**
     * Loader of the firmware page. onResume creates one only when this field is null, and its
     * callback sets the field back to null, so at most one fetch from onResume is pending at a
     * time.
     */
    SoftPageLoader mFirmwareUpdate;
    /**
     * Copy of the gateway record being edited. The rename and security dialogs send it with
     * sendEditGw, and HandleEditGwResult writes it back through updateGwCp on success and then
     * clears it.
     */
    SaveData mTmpGwCp;

    /**
     * Row list of the screen. Position 0 is the gateway itself, with id 0xffff, and the remaining
     * rows are its devices, keyed by each device's vendor id.
     */
    MenuItemAdapter mDeviceAdapter;
    /**
     * Device record being added or edited. HandleEditNv stores it locally once the gateway accepts
     * it, then sets the field back to null.
     */
    DeviceRecord mTmpNvCp;
    /**
     * Last code parameters received, either learned or generated. HandleEditNvPara stores them
     * with addNvPara, the custom-code test button sends them, and HandleRfLearnTest matches test
     * reports against their nvId.
     */
    private NvPara mTmpNvPara;
    /**
     * Working value of the alarm-trigger dialog. 1 sets bit 0x10000 of the device's mac and 0
     * clears it when the user confirms.
     */
    private byte mConfigValue;

    /**
     * Lists behind the camera and alarm-output spinners. Spinner item i+1 maps to element i of the
     * list, because item 0 is the empty choice.
     */
    private ArrayList<AvCp> AvCpList;
    private ArrayList<SaveData> AlarmOutGwCpList;
    private ArrayList<DeviceRecord> AlarmOutNvCpList;

    /**
     * Description of the device being added or relearned. deviceId holds the gateway, type the
     * device id, subType the device type, group its pp or version, index the sub-type id,
     * timestamp the sub type's flag word and flags its subPp, which the logs call CodeType. The
     * handlers return early once clearData has set it to null.
     */
    NvCpBaseInfo mNvCpBaseInfo;
    /**
     * Learn entries for the device in progress. The flags of each AbType double as the nv data
     * sent with learn and generate requests, and generateNvCp builds the final record from the
     * whole list.
     */
    private ArrayList<AbType> mSelectAbTypeList;
    /**
     * Sub types offered in the maker list. getDispList builds the rows in the same order, so a
     * row's original position indexes this list.
     */
    private ArrayList<LargeFrame> mSelectSubTypeList;
    private ArrayList<NvType> mSelectNvTypeList;

    /**
     * True while a posted UI runnable is running; each runnable sets it at the start and clears it
     * at the end. onDestroy waits until it is false.
     */
    boolean IsOnUiThread;

    /**
     * Named steps for mOperaAddStatus. Most of the code assigns and compares raw numbers such as
     * 3, 6, 9 and 11 rather than these names.
     */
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

    /**
     * Zero means back and goback send no learn command. 3 hides the rename view, 5 starts row 0's
     * ripple, and 7 changes what Next does.
     * HandleEditNv sets 3 (code submission started) and 11 (add finished with no
     * follow-up step); 9 makes an update reply finish an add.
     * Add progress: HandleGetNewNvId sets 9, HandleGeneraParaContent sets 6, 3 and 11.
     */
    private byte mOperaAddStatus;
    /**
     * Created lazily on the main looper by dispTestSuccess. A message with what 0, 1 or 2 restores
     * the matching learn button 800 ms after the button was flashed.
     */
    private ButtonResetHandler mHandler;
    /**
     *  0 => none,
     *  1 => check whether the gateway firmware has been updated
     *  */
    byte mCurOperaState = 0;
    /**
     * Status stored in mOperaAddStatus when a maker is picked. The Next button of the custom-code
     * page treats statuses 1 and 2 the same way and asks the gateway for its state.
     */
    private static final byte NORMAL_ADD_AB = 1;
    /**
     * Learn button and its ripple row on the infrared learn area, both set by
     * showInfraLearnCodeView each time that area opens.
     */
    private Button mLearnButton;
    private RippleIntroView mLearnLayout;


    /**
     * Restores a flashed learn button to its normal background. msg.what picks button 0, 1 or 2,
     * and other values do nothing. An exception, for example from a button that clearData has
     * already set to null, is caught and printed.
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
     * Reopens the learn or custom-code flow for a device that already exists. It rebuilds
     * mNvCpBaseInfo from the stored record and its sub type, starts at the first learn entry and
     * branches on the stored device value. If the sub type is missing it returns after
     * mNvCpBaseInfo has been replaced but before any dialog opens. With neither 0x80 nor 0x100 set
     * in the value, nothing is shown.
     */
    private void RelearnOrCustomRfCode(int gwId, short nvId) {
        DeviceRecord deviceItem = mCommHelper.findNv(gwId, nvId);

        mNvCpBaseInfo = new NvCpBaseInfo();
        mNvCpBaseInfo.deviceId = gwId;
        mNvCpBaseInfo.type = nvId;
        mNvCpBaseInfo.subType = deviceItem.model;
        mNvCpBaseInfo.group = deviceItem.version;
        mNvCpBaseInfo.index = deviceItem.revision;

        LargeFrame largeFrame = mCommHelper.findSubType(mNvCpBaseInfo.index);
        if (largeFrame == null) {
            return;
        }

        // The sub type supplies the flag word and the code type (subPp). The later branches test
        // both of them.
        mNvCpBaseInfo.timestamp = largeFrame.subCpFlags;
        mNvCpBaseInfo.flags = largeFrame.subPp;
        mNvCpBaseInfo.mode = 1;

        // Learn entries are looked up by the device's version (group), not by its id, so every
        // device of one version gets the same entry list.
        mSelectAbTypeList = mCommHelper.findCpsByNv(deviceItem.version);

        mIndex = 0;
        long nvValue = mCommHelper.findNvValue(gwId, nvId);
        // Bit 0x80 is tested before 0x100, so a value with both bits set takes the learn path.
        // Status 3 tells the learn page to skip the name form.
        if ((nvValue & 0x80) != 0) {
            mOperaAddStatus = (byte) OPERA_PREPARE_LEARN;
            showRfLearnCodeDialog(mSelectAbTypeList);
        } else if ((nvValue & 0x100) != 0) {
            // When parameters are already stored, they become mTmpNvPara and the page opens in
            // status 6, so its Next button goes straight to the test step with a send button that
            // uses them.
            if (mCommHelper.hasNvPara(mGwId, nvId)) {
                mTmpNvPara = mCommHelper.findNvPara(mGwId, nvId, 0);
                mOperaAddStatus = OPERA_TESTCODE;
                showRfCustomCodeDialog(mSelectAbTypeList);
            } else {
                // With no stored parameters, a generate request goes out. When
                // ProtocolUtil.isBit10Set accepts the flag word it uses code type 1 and data 0.
                // Otherwise it uses code type 0 and the flags of the first entry, the rule
                // HandleEditNv also follows.
                int value = 0;
                long mProcess = 0;
                if (ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)) {
                    value = 1;
                } else {
                    mProcess = mSelectAbTypeList.get(mIndex).flags;
                }

                mOperaAddStatus = OPERA_PREPARE_LEARN;
                showRfCustomCodeDialog(mSelectAbTypeList);
                mCommHelper.sendGwCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) value, mProcess, mNvCpBaseInfo.flags);
            }
        }

    }

    /**
     * Single-choice list of ids min..max, each shown as a two-digit string after adding offset. It
     * preselects the id currently held in record.mac under mask, shifted right by shift. A choice
     * writes the list index plus min back into that field and sends the record. Example: mask
     * 0xff0000000000, shift 40, min 0, max 9, offset 1 lists 01..10, and picking the third item
     * stores 2 in bits 40..47. The offset only changes the labels, never the stored value.
     */
    final void SetIdDialog(final DeviceRecord record, final long mask, final int shift, final int min, final int max, int offset, String title) {
        final ArrayList<String> mContent = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            mContent.add(CommonUtils.intToPaddedString(i + offset, 2));
        }
        int index = (int) ((record.mac & mask) >>> shift) - min;
        new MaterialDialog.Builder(this)
                .setContent(title)
                .setSingleChoiceList(mContent, index, new MaterialDialog.ButtonCallback() {
                    @Override
                    public boolean onClick(DialogInterface dialog, int index) {
                        // Store the chosen id in the bit field selected by mask and shift
                        if (index < max - min + 1) {
                            record.mac &= ~mask;
                            record.mac |= ((long) index + min) << shift;
                        }
                        short group = mCommHelper.findGroupId(record.model, record.revision);
                        // Bit 0x40 of mac selects edit operator 8, otherwise 2. HandleEditNv
                        // handles subCmd 2 and 8 alike as an update, writing the record back and
                        // refreshing the property items.
                        int operator = (record.mac & 0x40L) != 0 ? 8 : 2;
                        mCommHelper.sendEditNv((byte) operator, group, record);
                        // The wait dialog shown here stays up until one of the Handle* callbacks
                        // dismisses it.
                        WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                        return false;
                    }
                })
                .show();
    }

    /**
     * Volume step chooser with steps 1..16. Bits 27..30 of mac hold the step minus one, so a
     * stored 4 preselects item 4, labelled 05, and picking 08 stores 7. The choice is sent through
     * the same edit path as the id dialog.
     */
    final void VolumeStepDialog(final DeviceRecord record) {
        final ArrayList<String> mContent = new ArrayList<>();
        for (int i = 0; i < 16; ) {
            mContent.add(CommonUtils.intToPaddedString(++i, 2));
        }
        // The cast applies to the masked value, which lies below bit 31, so it stays positive and
        // the unsigned shift gives 0..15.
        int index = (int) (record.mac & 0x78000000L) >>> 27;
        new MaterialDialog.Builder(this)
                .setContentRes(R.string.volume_step_length)
                .setSingleChoiceList(mContent, index, new MaterialDialog.ButtonCallback() {
                    @Override
                    public boolean onClick(DialogInterface dialog, int index) {
                        if (index < 16) {
                            record.mac &= ~0x78000000L;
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
     * Adds the learn entry that matches one infrared key to mSelectAbTypeList. Index 0, the
     * air-conditioner panel, adds every entry of nv type 14, but only while the list is empty.
     * Indexes 1..6 look up that type's entries and add the one whose encoded value equals r. An
     * unknown index, or a value with no match, adds nothing.
     */
    private void addAbTypeToList(int index, long r) {
        if (index == 0) {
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
                    AbList = mCommHelper.findCpsByNv((short)0x0c);
            }
            if (AbList == null) {
                return ;
            }

            for (AbType _ab : AbList) {
                // Each entry's encoding is 1 | (flags << bitOffset). For example, flags 0x2a with
                // bitOffset 8 encode to 0x2a01, and only r == 0x2a01 matches that entry.
                if (r == ( 0x01 | ( _ab.flags << _ab.bitOffset))) {
                    boolean Checked = false;
                    for (AbType _tmp : mSelectAbTypeList) {
                        // Duplicates are judged by id alone, so pressing Next twice on the same
                        // key adds the entry once.
                        if (_ab.id == _tmp.id) {
                            Checked = true;
                            break;
                        }
                    }

                    if (!Checked) {
                        mSelectAbTypeList.add(_ab);
                    }
                    // The first match ends the search, so a later entry with the same encoding is
                    // never added.
                    return ;
                }
            }
        }
    }

    /**
     * Creates the firmware loader from pData's code and level when none exists, then starts the
     * fetch. FirmwareCheckCallback receives this activity, pData and the update flag. When update
     * is false the wait dialog is shown as well.
     */
    final void checkFirmwareUpdate(final SaveData pData, boolean update) {
        if (mFirmwareUpdate == null && pData != null) {
            // Both values are masked to 16 bits before they fill the %d slots, so 0x10005 formats
            // as 5.
            int model = 0xffff & pData.code;
            int version = 0xffff & pData.level;
            String url = String.format(FIRMWARE_URL, model, version);
            if (DEBUG) {
                Log.d(TAG, "checkFirmwareUpdate:" + url);
            }
            mFirmwareUpdate = new SoftPageLoader(url, new FirmwareCheckCallback(this, pData, update));
        }
        mFirmwareUpdate.StartFetch();
        if (!update) {
            WaitDialog2.getInstance(this).setMessage("");
        }
    }

    /**
     * One step of the post-update firmware check. While retries remain, it uses one up and calls
     * requestGwVersion again after 10 s. When they run out, it resets mCurOperaState and shows the
     * failure on the UI thread. new Handler() binds to the calling thread's looper; the callers in
     * HandleEditGwResult run inside runOnUiThread, so that looper is the main one.
     */
    private void checkFirmwareVersion() {
        if (mUpdateFirmwareTimeOut > 0) {
            FileLogger.logDebug(TAG, "Update firmware timeout, check later");
            mUpdateFirmwareTimeOut--;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mCommHelper.requestGwVersion(mGwId);
                }
            }, 10000);
        } else {
            FileLogger.logDebug(TAG, "Update firmware timeout, failed");
            mUpdateFirmwareTimeOut = 0;
            // OPERA_UNDEF is 0, which is also the mCurOperaState value for no pending operation.
            mCurOperaState = OPERA_UNDEF;
            runOnUiThread(new Runnable() {
                public void run() {
                    IsOnUiThread = true;
                    Resources res = getResources();
                    // A duration of 1 equals Toast.LENGTH_LONG.
                    Toast.makeText(AddDeviceActivity.this, res.getString(R.string.update_failed) + "!!", 1).show();
                    WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        }
    }

    /**
     * Flashes the learn button of the entry just tested and has mHandler restore it 800 ms later.
     * The button depends on the list size and mIndex. With one entry it is button 1. With two
     * entries, indexes 0 and 1 map to buttons 0 and 2. With three entries they map to buttons 0, 1
     * and 2. Any other size flashes nothing.
     */
    private void dispTestSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                try {
                    if (mHandler == null) {
                        mHandler = new ButtonResetHandler(getMainLooper());
                    }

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

    /**
     * Fills the infrared key page for the current step. Type 0 shows the air-conditioner panel and
     * seeds mTmpNvData from mIndex. Step 0 is all off and step 1 is power on only. Step 2 is
     * cooling at 16°C with speed 3 and both sweeps on. Later steps keep the previous value and
     * raise the temperature by one, up to 30. Each option picker rewrites its own bit field, and
     * Next records the entry and opens the learn area. Other types show a key picker whose choice
     * becomes mTmpNvData.
     */
    final void loadInfraredButton(final View nameView, final int type) {

        final Resources res = getResources();
        RelativeLayout layoutAirCond = nameView.findViewById(R.id.layout_airconditioner);
        RelativeLayout layoutOther = nameView.findViewById(R.id.layout_infrared_other);

        if (type == 0) {
            layoutAirCond.setVisibility(View.VISIBLE);
            layoutOther.setVisibility(View.GONE);

            if (mIndex == 0) {
                // 自定义关，就是所有信息修改成关
                mTmpNvData = 0L;
            } else if (mIndex == 1) {
                mTmpNvData = 1L;
            } else if (mIndex == 2) {
                // 自定义制冷，模式为制冷，温度为16°C，风速为三档，上下、左右扫风都为开
                // Power ON
                mTmpNvData &= ~0xFFL;
                int count = (int) ((mTmpNvData >> 0) & 0xFF);
                count += 1;
                mTmpNvData |= count << 0;
                // Mode: refrigeration
                mTmpNvData &= ~0xF00L;
                count = 3;
                mTmpNvData |= count << 8;
                // Temperature 16°C
                mTmpNvData &= ~0xFF0000L;
                count = 16;
                mTmpNvData |= count << 16;
                // WindSpeed: three
                mTmpNvData &= ~0xF000L;
                count = 3;
                mTmpNvData |= count << 12;
                // WindUpDown: on
                mTmpNvData &= ~0xF000000L;
                count = 1;
                mTmpNvData |= count << 24;
                // WindLeftRight: on
                mTmpNvData &= ~0xF0000000L;
                count = 1;
                // From any value with no bits above 31, step 2 ends at 0x11103301: power 1, mode 3
                // at bit 8, speed 3 at bit 12, 16 at bit 16 and a sweep of 1 at bits 24 and 28.
                // Every value shifted here is small enough that the int never reaches its sign bit
                // before it widens to long.
                mTmpNvData |= count << 28;
            }
            TextView btnPower = nameView.findViewById(R.id.button_power);
            btnPower.setEnabled(false);
            if (mIndex == 0) {
                btnPower.setText(R.string.close);
            } else if (mIndex <= 2) {
                btnPower.setText(R.string.open);
            } else {
                byte val = (byte) ((mTmpNvData >> 0) & 0xFF);
                btnPower.setText(val != 0 ? getResources().getString(R.string.open) :
                        getResources().getString(R.string.close));
            }
            btnPower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_power);
                    final List<String> list = Arrays.asList(res.getString(R.string.close),
                            res.getString(R.string.open));
                    showOptionsPicker(title, list, new OnOptionsSelectListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnPower.setText(list.get(position));
                            mTmpNvData &= ~0xFFL;
                            // Position 0 is close and 1 is open, matching the list order, so the
                            // power byte becomes 0 or 1.
                            mTmpNvData |= position << 0;
                            return true;
                        }
                    });
                }
            });
            final TextView btnMode = nameView.findViewById(R.id.button_mode);
            final TextView btnTemperature = nameView.findViewById(R.id.button_temperature);
            // Steps 0 and 1 carry no mode, so the label is a placeholder and the button stays
            // disabled.
            if (mIndex <= 1) {
                btnMode.setText("--");
            } else if (mIndex == 2) {
                btnMode.setText(R.string.mode_refrigeration);
            } else {
                final byte mode = (byte) ((mTmpNvData >> 8) &0xF);
                btnMode.setText(InfraredText.getModeName(res, mode));
            }
            btnMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_mode);
                    final List<String> list = Arrays.asList(
                            res.getString(R.string.mode_auto),
                            res.getString(R.string.mode_dehumidify),
                            res.getString(R.string.mode_heating),
                            res.getString(R.string.mode_refrigeration),
                            res.getString(R.string.mode_airsuply)
                    );
                    showOptionsPicker(title, list, new OnOptionsSelectListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnMode.setText(list.get(position));
                            // Mode
                            mTmpNvData &= ~0xF00L;
                            // The picker position is the mode number itself: auto 0, dehumidify 1,
                            // heating 2, refrigeration 3, air supply 4. Refrigeration therefore
                            // matches the 3 that step 2 presets.
                            mTmpNvData |= position << 8;
                            // Auto mode carries no temperature: the byte is zeroed and the
                            // temperature button disabled. Any other mode resets the temperature
                            // to 16°C, which is 0x100000 in bits 16..23.
                            if (position == 0) {
                                // Temperature
                                mTmpNvData &= ~0xFF0000L;
                                btnTemperature.setEnabled(false);
                                btnTemperature.setText("--");
                            } else {
                                btnTemperature.setEnabled(true);
                                // Temperature
                                mTmpNvData &= ~0xFF0000L;
                                btnTemperature.setText("16" + "\u2103");
                                mTmpNvData |= 16 << 16;
                            }
                            return true;
                        }
                    });
                }
            });
            // The temperature shows only from step 2 onward and only with a mode other than auto.
            // From step 3, each new page raises the carried value by one until it reaches 30. For
            // example, 16 at step 2 becomes 17 at step 3 and 18 at step 4, while step 2 keeps its
            // preset 16.
            if (mIndex > 1) {
                byte mode = (byte) ((mTmpNvData >> 8) & 0xF);
                if (mode != 0) {
                    int tmp = (byte) ((mTmpNvData >> 16) & 0xFF);
                    if (mIndex != 2 && tmp < 30) {
                        tmp += 1;
                        tmp = (byte) tmp;
                        mTmpNvData &= ~0xFF0000L;
                        mTmpNvData |= tmp << 16;
                    }
                    btnTemperature.setText(tmp + "\u2103");
                } else {
                    btnTemperature.setText("--");
                }
            } else {
                btnTemperature.setText("--");
            }
            btnTemperature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_temp);
                    final List<String> list = new ArrayList<>();
                    // The choices run from 16 to 30°C, so picker position p stores p + 16;
                    // position 4 stores 20.
                    for (int i = 16; i < 31; i++) {
                        list.add(i +"\u2103");
                    }
                    showOptionsPicker(title, list, new OnOptionsSelectListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnTemperature.setText(list.get(position));
                            mTmpNvData &= ~0xFF0000L;
                            mTmpNvData |= (position + 16) << 16;
                            return true;
                        }
                    });
                }
            });
            TextView btnAirSpeed = nameView.findViewById(R.id.button_airspeed);
            if (mIndex <= 1) {
                btnAirSpeed.setText("--");
            } else {
                byte speed = (byte) ((mTmpNvData >> 12) & 0xF);
                btnAirSpeed.setText(InfraredText.getWindSpeedName(res, speed));
            }
            btnAirSpeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_airspeed);
                    // Positions 0..3 stand for auto, one, two and three and are stored unchanged
                    // in bits 12..15.
                    final List<String> list = Arrays.asList(
                            res.getString(R.string.wspeed_auto),
                            res.getString(R.string.wspeed_one),
                            res.getString(R.string.wspeed_two),
                            res.getString(R.string.wspeed_three)
                    );
                    showOptionsPicker(title, list, new OnOptionsSelectListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnAirSpeed.setText(list.get(position));
                            mTmpNvData &= ~0xF000L;
                            mTmpNvData |= position << 12;
                            return true;
                        }
                    });
                }
            });
            TextView btnAirSweepUD = nameView.findViewById(R.id.button_udscan);
            if (mIndex <= 1) {
                btnAirSweepUD.setText("--");
            } else {
                byte val = (byte) ((mTmpNvData >> 24) & 0xF);
                btnAirSweepUD.setText(val != 0 ? getResources().getString(R.string.start) :
                        getResources().getString(R.string.stop));
            }
            btnAirSweepUD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_udsweep);
                    // In both sweep fields, stop is stored as 0 and start as 1, following the list
                    // order.
                    final List<String> list = Arrays.asList(
                            res.getString(R.string.stop),
                            res.getString(R.string.start)
                    );
                    showOptionsPicker(title, list, new OnOptionsSelectListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnAirSweepUD.setText(list.get(position));
                            mTmpNvData &= ~0xF000000L;
                            mTmpNvData |= position << 24;
                            return true;
                        }
                    });
                }
            });
            TextView btnAirSweepLR = nameView.findViewById(R.id.button_lrscan);
            if (mIndex <= 1) {
                btnAirSweepLR.setText("--");
            } else {
                byte val = (byte) ((mTmpNvData >> 28) & 0xF);
                btnAirSweepLR.setText(val != 0 ? getResources().getString(R.string.start) :
                        getResources().getString(R.string.stop));
            }
            btnAirSweepLR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_lrsweep);
                    final List<String> list = Arrays.asList(
                            res.getString(R.string.stop),
                            res.getString(R.string.start)
                    );
                    showOptionsPicker(title, list, new OnOptionsSelectListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnAirSweepLR.setText(list.get(position));
                            mTmpNvData &= ~0xF0000000L;
                            mTmpNvData |= position << 28;
                            return true;
                        }
                    });
                }
            });
            Button btnNextAbKey = nameView.findViewById(R.id.button_ac_next);
            btnNextAbKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next records the current key first and then builds the state summary from
                    // the button labels. A space follows each label unless the locale language
                    // contains zh.
                    if (DEBUG) Log.d("AddDeviceActivity",
                            "infrared custom:" + mIndex + ",NvData:" + Long.toHexString(mTmpNvData));
                    // The entry is added before the learn area opens, so it is already in
                    // mSelectAbTypeList when Finish generates the device record.
                    addAbTypeToList(type, mTmpNvData);
                    StringBuilder sb = new StringBuilder();
                    sb.append(getResources().getString(R.string.infra_ac_curstate));
                    sb.append(getResources().getString(R.string.power));
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(btnPower.getText());
                    sb.append(", ");
                    sb.append(btnMode.getText());
                    sb.append(", ");
                    sb.append(getResources().getString(R.string.temperature));
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(btnTemperature.getText());
                    sb.append(", ");
                    sb.append(getResources().getString(R.string.air_speed));
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(btnAirSpeed.getText());
                    sb.append(", ");
                    sb.append(getResources().getString(R.string.sweep_up_down));
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(btnAirSweepUD.getText());
                    sb.append(", ");
                    sb.append(getResources().getString(R.string.sweep_left_right));
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(btnAirSweepLR.getText());
                    // mTmpNvData is passed by value, so picker changes made after this point do
                    // not alter what the learn button of this area sends.
                    showInfraLearnCodeView(nameView, mTmpNvData, sb.toString());
                }
            });

            // Steps 0 and 1 lock every option. From step 2 all options except power become
            // editable.
            if (mIndex <= 1) {
                btnTemperature.setEnabled(false);
                btnMode.setEnabled(false);
                btnAirSpeed.setEnabled(false);
                btnAirSweepUD.setEnabled(false);
                btnAirSweepLR.setEnabled(false);
            } else {
                btnTemperature.setEnabled(true);
                btnMode.setEnabled(true);
                btnAirSpeed.setEnabled(true);
                btnAirSweepUD.setEnabled(true);
                btnAirSweepLR.setEnabled(true);
            }
        } else {
            layoutOther.setVisibility(View.VISIBLE);
            layoutAirCond.setVisibility(View.GONE);

            final TextView buttonType = nameView.findViewById(R.id.button_bttype);
            buttonType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_infrared_button);
                    boolean isZh = false;
                    // Only a language string exactly equal to zh selects the Chinese key names.
                    // The summaries test with contains instead.
                    if (CommonUtils.getLanguage(AddDeviceActivity.this).equals("zh")) {
                        isZh = true;
                    }
                    final List<String> list = InfraredText.getKeyNames(isZh);
                    showOptionsPicker(title, list, new OnOptionsSelectListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            buttonType.setText(list.get(position));
                            // The key code, not the list position, becomes the pending value that
                            // the learn button sends.
                            mTmpNvData = InfraredText.getKeyCode(position);
                            return true;
                        }
                    });
                }
            });
            final Button btnNextOthKey = nameView.findViewById(R.id.button_other_next);
            btnNextOthKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAbTypeToList(type, mTmpNvData);
                    StringBuilder sb = new StringBuilder();
                    sb.append(getResources().getString(R.string.infra_other_curstate));
                    sb.append(getResources().getString(R.string.learn_button));
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(buttonType.getText());
                    showInfraLearnCodeView(nameView, mTmpNvData, sb.toString());
                }
            });
            // Starts at the first key's code, so pressing Next without picking a key learns key 0.
            mTmpNvData = InfraredText.getKeyCode(0);
        }
    }

    /**
     * Opens the name-and-room form for a device that needs no code learning. The name spinner
     * offers the type's default names. The room spinner offers either the gateway's stored
     * location, locked, when flag 0x200 is set, or the general room list. OK copies the names into
     * mNvCpBaseInfo, sets status 2 and calls getGwState for the gateway.
     */
    private void showAddNormalAbDialog() {
        FileLogger.logDebug("AddDeviceActivity", "showAddNormalAbDialog");

        mAddDeviceDialog = new Dialog(this, R.style.CustomDialog);
        View contentView = getLayoutInflater().inflate(R.layout.add_normal_layout, null);
        RelativeLayout toolBar = contentView.findViewById(R.id.tool_bar);
        toolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolBar.getLayoutParams();
        // The status-bar height is added to the toolbar height because onCreate puts the activity
        // in full-screen mode, so the toolbar draws under the status bar.
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        toolBar.setLayoutParams(params);

        Button buttonBack = contentView.findViewById(R.id.goback);
        buttonBack.setBackgroundResource(R.drawable.ic_chevron_left_black);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAddDeviceDialog.dismiss();
            }
        });
        TextView title = contentView.findViewById(R.id.title);
        title.setText(R.string.add_normal_device);
        Button buttonExit = contentView.findViewById(R.id.menu);
        buttonExit.setVisibility(View.GONE);

        mLayoutName = contentView.findViewById(R.id.layout_normal_name);
        mLayoutOpera = contentView.findViewById(R.id.layout_normal_opera);
        final SpinnerEditText spinnerName = contentView.findViewById(R.id.spinner_nv);
        spinnerName.setSelectedItemPosition(0);
        spinnerName.setAlwaysShowAllItemList(true);
        List<String> list = DeviceNames.getDeviceTypeNames(this, mNvCpBaseInfo.subType,mNvCpBaseInfo.index);
        spinnerName.setList(list);
        final SpinnerEditText spinnerRoom = contentView.findViewById(R.id.spinner_room);
        spinnerRoom.setSelectedItemPosition(0);
        spinnerRoom.setAlwaysShowAllItemList(true);
        List<String> list2;
        // With flag 0x200 set, the room is fixed to the location stored for the gateway
        if ((mNvCpBaseInfo.timestamp & 0x200L) != 0) {
            DeviceRecord cp = mCommHelper.findCpByGw(mGwId);
            list2 = new ArrayList<>(Arrays.asList(CommonUtils.bytesToString(cp.location)));
            spinnerRoom.setEnabled(false);
        } else {
            list2 = DeviceNames.getRoomNames(this);
        }
        spinnerRoom.setList(list2);
        // Group 0x1a gets extra flag bits
        if (mNvCpBaseInfo.group == 0x1a) {
            // Sets bits 32, 40 and 48 of the flag word, the lowest bit of bytes 4, 5 and 6.
            mNvCpBaseInfo.timestamp |= 0x100000000L;
            mNvCpBaseInfo.timestamp |= 0x10000000000L;
            mNvCpBaseInfo.timestamp |= 0x1000000000000L;
            Log.d("AddDeviceActivity", "dbgtag _1");
        }
        Button btnName = contentView.findViewById(R.id.button_name);
        btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = spinnerName.getText().toString();
                String room = spinnerRoom.getText().toString();
                // hash and salt both receive the name and nonce receives the room. Each field is
                // zero-filled before the copy, so no tail of a longer earlier value survives, and
                // at most 20 bytes are copied.
                CommonUtils.fillBytes((byte) 0, mNvCpBaseInfo.hash, 20);
                CommonUtils.copyBytes(mNvCpBaseInfo.hash, CommonUtils.stringToBytes(name), 20);
                CommonUtils.fillBytes((byte) 0, mNvCpBaseInfo.salt, 20);
                CommonUtils.copyBytes(mNvCpBaseInfo.salt, CommonUtils.stringToBytes(name), 20);
                CommonUtils.fillBytes((byte) 0, mNvCpBaseInfo.nonce, 20);
                CommonUtils.copyBytes(mNvCpBaseInfo.nonce, CommonUtils.stringToBytes(room), 20);
                // Status 2 marks the names as entered. The Next button of the custom-code page
                // treats status 2 like status 1.
                mOperaAddStatus = 2;
                mCommHelper.getGwState(mGwId);
                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
            }
        });
        mAddDeviceDialog.setContentView(contentView);
        mAddDeviceDialog.show();

        Window window = mAddDeviceDialog.getWindow();
        // Padding and size are set after show(), once the window exists, so the dialog fills the
        // screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }


    /**
     * Shows the makers of the chosen type as an indexed list. A tap finds the sub type behind the
     * row, copies its code type and flag word into mNvCpBaseInfo, loads the learn entries for the
     * type, and opens the learn page for flag 0x80, the custom-code page for 0x100, or the plain
     * form when neither bit is set. Type 13 sets the status but opens nothing further.
     */
    private void showCharSortDialiog(List<ContactEntry> list) {
        this.mCharSortDialog = new Dialog(this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.charsort_layout, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.tool_bar);
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        relativeLayout.setLayoutParams(layoutParams);
        Button button = (Button) view.findViewById(R.id.goback);
        button.setBackgroundResource(R.drawable.ic_chevron_left_black);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCharSortDialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(R.string.select_producter);
        ((Button) view.findViewById(R.id.menu)).setVisibility(View.GONE);
        IndexableLayout mIndexableLayout = (IndexableLayout) view.findViewById(R.id.indexableLayout);
        mIndexableLayout.setLayoutManager(new LinearLayoutManager(this));
        ContactIndexAdapter adapter = new ContactIndexAdapter(this);
        mIndexableLayout.setAdapter(adapter);
        mIndexableLayout.setOverlayStyle_Center();
        adapter.setDatas(list);
        mIndexableLayout.setCompareMode(0);
        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener() {
            @Override
            public void onItemClick(View view, int originalPosition, int currentPosition, Object entity) {

                boolean selected = false;
                // originalPosition indexes the list handed to setDatas, which getDispList built in
                // the same order as mSelectSubTypeList.
                if (mNvCpBaseInfo != null && mSelectSubTypeList.size() > originalPosition) {
                    short subPP = mSelectSubTypeList.get(originalPosition).subTypeId;
                    mNvCpBaseInfo.index = subPP;
                    // The loop finds the first entry with this sub-type id. That can be an earlier
                    // entry with the same id rather than the tapped row, and its subPp and flags
                    // are the ones used.
                    int i = 0;
                    while (true) {
                        if (i < mSelectSubTypeList.size()) {
                            if (subPP == mSelectSubTypeList.get(i).subTypeId) {
                                mNvCpBaseInfo.flags = mSelectSubTypeList.get(i).subPp;
                                mNvCpBaseInfo.timestamp = mSelectSubTypeList.get(i).subCpFlags;
                                FileLogger.logDebug(TAG, "showCharSortDialiog, SubPP:" + (int) mNvCpBaseInfo.flags + ",SubCp:" + mNvCpBaseInfo.timestamp);
                                selected = true;
                                break;
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                }

                if (selected) {
                    mOperaAddStatus = NORMAL_ADD_AB;
                    mSelectAbTypeList = mCommHelper.findCpsByNv(mNvCpBaseInfo.subType);
                    if (mNvCpBaseInfo.subType != 13) {
                        if ((mNvCpBaseInfo.timestamp & 0x80L) != 0) {
                            FileLogger.logDebug(TAG, "LearnCode show Dialog,Size:" + mSelectAbTypeList.size());
                            showRfLearnCodeDialog(mSelectAbTypeList);
                        } else if ((mNvCpBaseInfo.timestamp & 0x100L) != 0) {
                            FileLogger.logDebug(TAG, "CustomCode show Dialog,Size:" + mSelectAbTypeList.size());
                            showRfCustomCodeDialog(mSelectAbTypeList);
                        } else if ((mNvCpBaseInfo.timestamp & 0x80L) == 0 && (mNvCpBaseInfo.timestamp & 0x100L) == 0) {
                            FileLogger.logDebug(TAG, "normal nv_data, finish");
                            showAddNormalAbDialog();
                        }
                    }
                } else {
                    FileLogger.logDebug(TAG, "error_data_4");
                    Toast.makeText(AddDeviceActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.mCharSortDialog.setContentView(view);
        this.mCharSortDialog.show();
        Window dialogWindow = this.mCharSortDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = -1;
        lp.height = -1;
        dialogWindow.setAttributes(lp);
    }

    final void showCheckOkDialog(int titleId, int msgId) {
        DialogView dialogView = new DialogView();
        dialogView.setButton(this.getResources().getString(R.string.confirm), new DialogView.ButtonListener() {
            @Override
            public void onClick(View view) {
            }
        }, null, null);
        dialogView.showDialog(this, this.getResources().getString(titleId), this.getResources().getString(msgId));
    }

    /**
     * Single choice between two modes, with no item preselected. The first item sends 112 (0x70)
     * through sendGwCmd and the second sends 96 (0x60); HandleNvFullControlSwitch then reports the
     * result.
     */
    final void showFullControlDialog(final int gwId, final short nvSub) {
        ArrayList<String> itemList = new ArrayList<String>();
        itemList.add(this.getResources().getString(R.string.alloff_mode));
        itemList.add(this.getResources().getString(R.string.allcontrol_mode));
        new MaterialDialog.Builder(this).setContentRes(R.string.setting_allcontrol).setSingleChoiceList(itemList, -1, new MaterialDialog.ButtonCallback() {
            @Override
            public boolean onClick(DialogInterface dialogInterface, int value) {
                byte mode = (byte) (value == 0 ? 112 : 96);
                mCommHelper.sendGwCmd(gwId, nvSub, mode);
                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                return false;
            }
        }).show();
    }

    /**
     * Text input limited to 20 bytes for a gateway edit. Empty input is refused with a toast.
     * Otherwise a copy of the gateway record is made. With renameType 0 the input has to equal one
     * of textList's entries, whose valueList id becomes the relay gateway, and unmatched input is
     * refused. The copy is sent with command 8.
     */
    final void showGwRenameDialog(final int gwId, String title, String text, final ArrayList<String> textList, final ArrayList<Integer> valueList, final int renameType) {
        ByteLimitInputDialog.showByteLimitDialog(this, title, text, 20, textList, new ByteLimitInputDialog.InputValidator() {
            @Override
            public boolean validate(String input) {
                if (input == null || input.equals("")) {
                    Toast.makeText(AddDeviceActivity.this, R.string.empty_alert, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    mTmpGwCp = new SaveData();
                    mTmpGwCp = mCommHelper.findGwById(gwId).copy();
                    if (renameType == 0) {
                        int i = 0;
                        while (true) {
                            if (i >= textList.size()) {
                                break;
                            } else if (input.equals(textList.get(i))) {
                                // The relay id is changed on a copy of the store and written back
                                // with saveTo, the same pattern the security page uses for its
                                // settings.
                                NvCpInfo info = mTmpGwCp.store.copy();
                                info.relayGwId = valueList.get(i);
                                mTmpGwCp.store.saveTo(info);
                                break;
                            } else {
                                i++;
                            }
                        }
                        // i equals the list size only when no entry matched the input.
                        if (i == textList.size()) {
                            return false;
                        }
                    }
                    // HandleEditGwResult treats cmdId 8 and 2 as a save. It refreshes the name and
                    // relay items from mTmpGwCp and stores that copy.
                    mCommHelper.sendEditGw((byte) 8, mTmpGwCp);
                    WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                    return true;
                }
            }
        });
    }

    /**
     * Switches the infrared page from the options to the learn area for one key. Learn sends the
     * key value passed in. Next-one returns to the options with mIndex one higher. Finish builds
     * the device record from all collected entries and sends it as an edit in status 9, so
     * HandleEditNv completes the add.
     */
    private void showInfraLearnCodeView(final View addDeviceView, final long mTmpNvData, String learnCodeHint) {
        mLayoutOpera.setVisibility(View.GONE);
        mLayoutLearn.setVisibility(View.VISIBLE);
        ((TextView) addDeviceView.findViewById(R.id.text_current_hint)).setText(learnCodeHint);
        mLearnLayout = (RippleIntroView) addDeviceView.findViewById(R.id.layout_learn);
        mLearnButton = (Button) addDeviceView.findViewById(R.id.button_learn);
        mLearnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the parameter, the snapshot of mTmpNvData taken when this area opened.
                mCommHelper.sendLearnCode(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) 0, mTmpNvData, mNvCpBaseInfo.flags);
            }
        });
        ((Button) addDeviceView.findViewById(R.id.button_nextone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayoutLearn.setVisibility(View.GONE);
                mLayoutOpera.setVisibility(View.VISIBLE);
                // mIndex drives the presets in loadInfraredButton, so from step 3 each page reuses
                // the last state with the temperature one higher.
                mIndex++;
                showInfraredSetting(addDeviceView);
            }
        });
        ((Button) addDeviceView.findViewById(R.id.button_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte type;
                short groupId = mCommHelper.findGroupId(mNvCpBaseInfo.subType, mNvCpBaseInfo.index);
                // generateNvCp takes the whole mSelectAbTypeList. The debug log then prints level
                // entries of thresholds and state entries of readings.
                mTmpNvCp = mCommHelper.generateNvCp(mNvCpBaseInfo, (byte) 0, mSelectAbTypeList);
                if (DEBUG) {
                    StringBuilder log = new StringBuilder();
                    log.append("finish add infrared, mainCount:");
                    log.append(mTmpNvCp.level);
                    log.append(", mainAb:");
                    if (mTmpNvCp.level > 0) {
                        log.append(mTmpNvCp.thresholds[0]);
                    }
                    for (int j = 1; j < mTmpNvCp.level; j++) {
                        log.append("," + (int) mTmpNvCp.thresholds[j]);
                    }
                    log.append(", extCount:");
                    log.append(mTmpNvCp.state);
                    log.append(", extAb:");
                    if (mTmpNvCp.state > 0) {
                        log.append(mTmpNvCp.readings[0]);
                    }
                    for (int j2 = 1; j2 < mTmpNvCp.state; j2++) {
                        log.append("," + (int) mTmpNvCp.readings[j2]);
                    }
                    Log.d(TAG, log.toString());
                }
                // Flag bit 0x40 selects edit type 8 instead of 2. The rename path in
                // showNvOrRoomRenameDialog uses the same rule.
                if ((mTmpNvCp.mac & 64) != 0) {
                    type = 8;
                } else {
                    type = 2;
                }
                mCommHelper.sendEditNv(type, groupId, mTmpNvCp);
                // Status 9 makes the update branch of HandleEditNv store the record, close the add
                // dialogs and clear the add state.
                mOperaAddStatus = 9;
                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
            }
        });
    }

    /**
     * Opens the infrared custom-learn page. showRenameView shows the name form first; then the key
     * options start at step 0, layout type 0 and an empty value. Back closes this page and the
     * type grid and clears the add state.
     */
    private void showInfraredCustomDialog() {
        this.mAddDeviceDialog = new Dialog(this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.add_infrared_custom_layout, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.tool_bar);
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        relativeLayout.setLayoutParams(layoutParams);
        Button button = (Button) view.findViewById(R.id.goback);
        button.setBackgroundResource(R.drawable.ic_chevron_left_black);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddDeviceDialog != null) {
                    mAddDeviceDialog.dismiss();
                    mAddDeviceDialog = null;
                }
                // clearData runs before the type grid closes. The grid's dismiss listener calls
                // clearData again, and the second call finds the fields already reset.
                clearData();
                if (mDeviceTypeDialog != null) {
                    mDeviceTypeDialog.dismiss();
                    mDeviceTypeDialog = null;
                }
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(R.string.infrared_custom_learncode);
        ((Button) view.findViewById(R.id.menu)).setVisibility(View.GONE);
        showRenameView(view, true, false);
        this.mIndex = 0;
        this.mSelectType = 0;
        this.mTmpNvData = 0L;
        // showInfraLearnCodeView switches between mLayoutOpera and mLayoutLearn. showRenameView
        // has already set mLayoutOpera, and this line sets mLayoutLearn before the first key page
        // is built.
        this.mLayoutLearn = (RelativeLayout) view.findViewById(R.id.layout_learncode);
        showInfraredSetting(view);
        this.mAddDeviceDialog.setContentView(view);
        this.mAddDeviceDialog.show();
        Window dialogWindow = this.mAddDeviceDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = -1;
        lp.height = -1;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Shows the step number as mIndex + 1, fills the key options for mSelectType, and wires the
     * type button to DeviceTypeClickListener with the hint view and this page.
     */
    private void showInfraredSetting(View addDeviceView) {
        ((TextView) addDeviceView.findViewById(R.id.text_no)).setText(String.valueOf(mIndex + 1));
        TextView hintView = (TextView) addDeviceView.findViewById(R.id.text_hint);
        loadInfraredButton(addDeviceView, mSelectType);
        TextView button = (TextView) addDeviceView.findViewById(R.id.button_infrtype);
        button.setOnClickListener(new DeviceTypeClickListener(this, hintView, addDeviceView, button));
    }

    /**
     * Yes/No alert for a lock. Yes either binds, sending a fresh six-digit random number as three
     * BCD bytes with operation 1, or unbinds with operation 2 and no data. These are the same
     * operate values that HandleLockBind checks.
     */
    final void showLockBindAlert(final short nvSub, final boolean isUnbindNotBind) {
        DialogView dialogView = new DialogView();
        dialogView.setButton(this.getResources().getString(R.string.no), null, this.getResources().getString(R.string.yes), new DialogView.ButtonListener() {
            @Override
            public void onClick(View view) {
                if (!isUnbindNotBind) {
                    // nextInt(1000000) returns 0..999999, which always fits in six decimal digits
                    // and so in three BCD bytes.
                    mLockRandom = new SecureRandom().nextInt(1000000);
                    mCommHelper.sendGwData(mGwId, nvSub, (byte) 1, BcdCodec.toBcd3(mLockRandom));
                } else {
                    mCommHelper.sendGwData(mGwId, nvSub, (byte) 2, null);
                }
                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
            }
        });
        // The title is the same for both operations; only the message differs.
        dialogView.showDialog(this, isUnbindNotBind ? this.getResources().getString(R.string.alert) : this.getResources().getString(R.string.alert), isUnbindNotBind ? this.getResources().getString(R.string.whether_lock_unbind) : this.getResources().getString(R.string.whether_lock_bind));
    }

    /**
     * Read-only page showing the serial, the registration state and the registration time.
     * regStatus 0, 1 and 2 show unregistered, registered and expired, and any other value shows an
     * empty state. The time is startDay formatted as a date, followed by expireDay formatted as a
     * duration.
     */
    private void showLockCTEIDialog(String title, byte[] serial, byte regStatus, int startDay, int expireDay) {
        String registered;
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.setting_layout, null);
        RelativeLayout layout_head = (RelativeLayout) view.findViewById(R.id.tool_bar);
        layout_head.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = layout_head.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        layout_head.setLayoutParams(params);
        Button btn_goback = (Button) view.findViewById(R.id.goback);
        btn_goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        btn_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((Button) view.findViewById(R.id.menu)).setVisibility(View.GONE);
        SettingLayout settingLayout = (SettingLayout) view.findViewById(R.id.setting_layout);
        String serialString = CommonUtils.bytesToString(serial);
        String serialHint = this.getResources().getString(R.string.ctei_serial_num);
        SettingLayout.SettingItem item = new SettingLayout.SettingItem(0, serialHint, 0, serialString, false, SettingLayout.SEP.FILL, null);
        settingLayout.addItem(item);
        if (regStatus == 0) {
            registered = this.getResources().getString(R.string.unregistered);
        } else if (regStatus == 1) {
            registered = this.getResources().getString(R.string.registered);
        } else if (regStatus != 2) {
            registered = "";
        } else {
            registered = this.getResources().getString(R.string.reg_expired);
        }
        String str_resgister = this.getResources().getString(R.string.whether_registered);
        SettingLayout.SettingItem item2 = new SettingLayout.SettingItem(1, str_resgister, 0, registered, false, SettingLayout.SEP.FILL, null);
        settingLayout.addItem(item2);
        String dayString = TimeUtil.formatDate(startDay);
        String timeString = TimeUtil.formatDuration(expireDay);
        String time = dayString + " " + timeString;
        String time_hint = this.getResources().getString(R.string.reg_time);
        SettingLayout.SettingItem item3 = new SettingLayout.SettingItem(2, time_hint, 0, time, false, SettingLayout.SEP.NO, null);
        settingLayout.addItem(item3);
        dialog.setContentView(view);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = -1;
        lp.height = -1;
        window.setAttributes(lp);
    }

    /**
     * Input of up to 20 bytes used for four kinds of device edit on a copy of the stored record.
     * Type 1 sets the room, 0 the name, 2 the model taken from idList, and 3 the top byte of mac
     * taken from idList. For types 2 and 3 the input has to match a textList entry, or the dialog
     * refuses it. The copy is checked with checkNvCp and sent with operator 8 or 2, chosen by bit
     * 0x40.
     */
    final void showNvOrRoomRenameDialog(final int gwId, final short nvSub, String title, String text, final ArrayList<String> textList, final ArrayList<Integer> idList, final int renameType) {
        ByteLimitInputDialog.showByteLimitDialog(this, title, text, 20, textList, new ByteLimitInputDialog.InputValidator() {
            @Override
            public boolean validate(String input) {
                if (input == null || input.equals("")) {
                    Toast.makeText(AddDeviceActivity.this, R.string.empty_alert, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    mTmpNvCp = new DeviceRecord();
                    mTmpNvCp.copyFrom(mCommHelper.findNv(gwId, nvSub));
                    if (renameType == 1) {
                        CommonUtils.fillBytes((byte) 0, mTmpNvCp.location, 20);
                        CommonUtils.copyBytes(mTmpNvCp.location, CommonUtils.stringToBytes(input), 20);
                    } else if (renameType == 0) {
                        CommonUtils.fillBytes((byte) 0, mTmpNvCp.name, 20);
                        CommonUtils.copyBytes(mTmpNvCp.name, CommonUtils.stringToBytes(input), 20);
                    } else if (renameType == 2) {
                        int i = 0;
                        while (true) {
                            if (i >= textList.size()) {
                                break;
                            } else if (input.equals(textList.get(i))) {
                                mTmpNvCp.model = (short) idList.get(i).shortValue();
                                break;
                            } else {
                                i++;
                            }
                        }
                        if (i == textList.size()) {
                            return false;
                        }
                    } else if (renameType == 3) {
                        int i2 = 0;
                        while (i2 < textList.size()) {
                            if (!input.equals(textList.get(i2))) {
                                i2++;
                                continue;
                            }
                            // The selected value replaces the top byte of the flags
                            long nameBit = (long) idList.get(i2).shortValue() << 56;
                            // The mask keeps bits 0..55 and clears only the top byte, so an id of
                            // 5 leaves 0x05 in bits 56..63.
                            mTmpNvCp.mac &= 0xffffffffffffffL;
                            mTmpNvCp.mac = nameBit | mTmpNvCp.mac;
                            break;
                        }
                        if (i2 == textList.size()) {
                            return false;
                        }
                    }
                    mCommHelper.checkNvCp(mTmpNvCp);
                    short groupId = mCommHelper.findGroupId(mTmpNvCp.model, mTmpNvCp.revision);
                    if ((mTmpNvCp.mac & 64) != 0) {
                        mCommHelper.sendEditNv((byte) 8, groupId, mTmpNvCp);
                    } else {
                        mCommHelper.sendEditNv((byte) 2, groupId, mTmpNvCp);
                    }
                    WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                    return true;
                }
            }
        });
    }

    /**
     * Property page for one row. Row 0 lists the gateway's name, firmware version, id, relay
     * target, IP address and an operation display. Every other row lists device fields, adding
     * items according to the device's version and sub-type flags. Items given itemHandler are
     * clickable; those given null are read-only. mSettingLayout stays set while the page is open
     * so the edit replies can refresh it.
     */
    private void showNvPropertyDialog(int position) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View contentView = getLayoutInflater().inflate(R.layout.setting_layout, null);

        RelativeLayout toolbar = (RelativeLayout) contentView.findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams ltp = toolbar.getLayoutParams();
        ltp.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        toolbar.setLayoutParams(ltp);
        Button goback = (Button) contentView.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing mSettingLayout first stops later edit replies from refreshing a closed
                // page. The gateway record read afterwards only feeds a log line.
                mSettingLayout = null;
                dialog.dismiss();
                Toast.makeText(AddDeviceActivity.this, getString(R.string.tips_to_operate_dv), Toast.LENGTH_SHORT).show();
                short i = mCommHelper.findGwIndex(mGwId);
                SaveData gDetail = mCommHelper.getGwCpAt(i);
                FileLogger.logDebug("AddDeviceActivity","firmware"+"  version_4  database"+": " + (int) gDetail.level);
            }
        });
        TextView title = contentView.findViewById(R.id.title);
        title.setText(R.string.property);
        View menu = contentView.findViewById(R.id.menu);
        menu.setVisibility(View.GONE);


        mSelectIndex = (short) position;
        short gwIndex = mCommHelper.findGwIndex(mGwId);
        SaveData gDetail = mCommHelper.getGwCpAt(gwIndex);
        DeviceConfig gList = mCommHelper.getGwDetailAt(gwIndex);
        DeviceRecord nv = mCommHelper.findNv(mGwId, (short) mDeviceAdapter.getItem(position).id);

        SettingItemHandler itemHandler = new SettingItemHandler(this, gDetail, gwIndex, position, nv, gList);
        mSettingLayout = (SettingLayout) contentView.findViewById(R.id.setting_layout);

        if (position == 0) {
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.gateway_name, getResources().getString(R.string.gateway_name), 0, CommonUtils.bytesToString(gDetail.name), true, SettingLayout.SEP.FILL, itemHandler));
            // The firmware version shows only the low byte of level, in hex, so a level of 0x152
            // shows as 52.
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.firmware_version, getResources().getString(R.string.firmware_version), 0, Integer.toHexString(gDetail.level & 0xff), true, SettingLayout.SEP.FILL, itemHandler));
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.gateway_id, getResources().getString(R.string.gateway_id), 0, gDetail.flags + "", false, SettingLayout.SEP.FILL, null));
            NvCpInfo gwNvCpInfo = gDetail.store.copy();
            // 添加广播中继功能
            if(((gDetail.code >> 16) & 2) > 0){
                SaveData gwTmpData;
                // The relay item appears only with two or more gateways. relayGwId names the
                // target, and an id that matches no gateway shows the local all-gateways text.
                if (mCommHelper.gwList.size() > 1) {
                    String relayName = getResources().getString(R.string.local_all_gateway);
                    gwTmpData = mCommHelper.findGwById(gwNvCpInfo.relayGwId);
                    if (null != gwTmpData) {
                        relayName = getResources().getString(R.string.to_remote) + CommonUtils.bytesToString(gwTmpData.name);
                    }
                    mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.gateway_ss_relay, getResources().getString(R.string.gateway_ss_relay), 0, relayName, true, SettingLayout.SEP.FILL, itemHandler));
                }
            }
            String ipName = "0.0.0.0";
            if(null != gList){
                // The config's limit value is formatted as an IPv4 address. Without a config, the
                // item shows 0.0.0.0.
                ipName = NetworkUtils.intToIpString(gList.limit);
            }
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.gateway_ip, getResources().getString(R.string.gateway_ip), 0, ipName, false, SettingLayout.SEP.FILL, null));
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.gw_op_show, getResources().getString(R.string.gw_op_show), 0, "", true, SettingLayout.SEP.FILL, itemHandler));
        } else {
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.device_name, getResources().getString(R.string.device_name), 0, CommonUtils.bytesToString(nv.name), true, SettingLayout.SEP.FILL, itemHandler));
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.room_name, getResources().getString(R.string.room_name), 0, CommonUtils.bytesToString(nv.location), true, SettingLayout.SEP.FILL, itemHandler));
            //  控制处理->是否在主界面显示(show_on_ui)
            String uiName;
            // Bit 0x2000000 of mac hides the device: clear shows yes and set shows no.
            // showOnUIDialog and the update branch of HandleEditNv use the same reading.
            if((nv.mac & 0x2000000L) == 0){
                uiName = getResources().getString(R.string.yes);
            }else{
                uiName = getResources().getString(R.string.no);
            }
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.show_on_ui, getResources().getString(R.string.show_on_ui), 0, uiName, true, SettingLayout.SEP.FILL, itemHandler));

            // For these four versions the step item shows bits 27..30 plus one, so a stored 7
            // shows as 8.
            if (nv.version == 15 || nv.version == 16
                    || nv.version == 17 || nv.version == 19) {
                String volumeStep;
                // bits 27..30 hold the volume step minus one
                volumeStep =(((nv.mac & 0x78000000L) >> 27) + 1) + "";
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.volume_step_length, getResources().getString(R.string.volume_step_length), 0, volumeStep, true, SettingLayout.SEP.FILL, itemHandler));
            }

            if(0x1A == nv.version){
                // The outdoor unit id is bits 40..47 of mac and the indoor id bits 48..55, both
                // shown in decimal.
                String tmp = (((nv.mac & 0xff0000000000L) >> 40) + 0) + "";
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.outdoor_unit_id, getResources().getString(R.string.outdoor_unit_id), 0, tmp, true, SettingLayout.SEP.FILL, itemHandler));
                tmp = (((nv.mac & 0xff000000000000L) >> 48) + 0) + "";
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.indoor_unit_id, getResources().getString(R.string.indoor_unit_id), 0, tmp, true, SettingLayout.SEP.FILL, itemHandler));
            }

            //do show local control
            LargeFrame nv_info = mCommHelper.findSubType(nv.revision);
            // Flag 0x8000 of the sub type adds the all-control item with an empty value. Any known
            // sub type also adds the operation-display item below it.
            if((nv_info != null) && ((nv_info.subCpFlags & 0x8000L) != 0)){
                String localControl;
                localControl = "";
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.setting_allcontrol, getResources().getString(R.string.setting_allcontrol), 0, localControl, true, SettingLayout.SEP.FILL, itemHandler));
            }

            //设备操作显示(nv_op_show)
            if(null != nv_info) {
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.nv_op_show, getResources().getString(R.string.nv_op_show), 0, "", true, SettingLayout.SEP.FILL, itemHandler));
            }

            if (nv.version == 13) {
                String contactMode;
                if (TextUtils.isEmpty(mDeviceAdapter.getItem(position).description))
                    contactMode = getResources().getString(R.string.already_bind);
                else
                    contactMode = getResources().getString(R.string.unbind);
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.lock_bind, getResources().getString(R.string.lock_bind), 0, contactMode, true, SettingLayout.SEP.FILL, itemHandler));
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.lock_ctei_info, getResources().getString(R.string.lock_ctei_info), 0, "", true, SettingLayout.SEP.FILL, itemHandler));
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.gw_ctei_info, getResources().getString(R.string.gw_ctei_info), 0, "", true, SettingLayout.SEP.FILL, itemHandler));
            }
            // remainingTime is bits 40..47 of mac. Only versions 1 and 37 with that byte equal to
            // 8 or 10 get the turn-off delay item, whose value getTurnOffDelayStr decodes from
            // bits 56..63.
            int remainingTime = (int) ((nv.mac) >> 40) & 0xFF;
            if (((nv.version == 1) || (nv.version == 37)) && ((remainingTime == 0x08) || (remainingTime == 0x0A))) {
                String turnOffDelay;
                int cur = (int) ((nv.mac) >> 56) & 0xFF;
                turnOffDelay = getTurnOffDelayStr(cur);
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.delay_to_turn_off, getResources().getString(R.string.delay_to_turn_off), 0, turnOffDelay, true, SettingLayout.SEP.FILL, itemHandler));
            }
            if (nv.version == 3) {
                String alarm_trigger;
                // Bit 0x10000 set means leave-only alarm and clear means all alarms.
                // showTriggerCondition edits the same bit.
                if ((nv.mac & 0x10000L) != 0)
                    alarm_trigger = getResources().getString(R.string.result_leave_alarm);
                else
                    alarm_trigger = getResources().getString(R.string.result_all_alarm);
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.alarm_trigger, getResources().getString(R.string.alarm_trigger), 0, alarm_trigger, true, SettingLayout.SEP.FILL, itemHandler));
            }
            if(nv.version == 5 || nv.version == 3) {
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.security_setting, getResources().getString(R.string.security_setting), 0, null, true, SettingLayout.SEP.FILL, itemHandler));
            }

            if(nv.version == 23) {
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.camera_go, getResources().getString(R.string.camera_go), 0, null, true, SettingLayout.SEP.FILL, itemHandler));
            }

            // battery holds the parent device's id, with -1 meaning no parent, and code is the
            // gateway used for the lookup. The delete action refuses a device that appears as
            // another device's battery value.
            if (nv.battery != -1) {
                String parent_device;
                DeviceRecord parentNv = mCommHelper.findNv(nv.code, nv.battery);
                if (null != parentNv)
                    parent_device = CommonUtils.bytesToString(parentNv.name);
                else
                    parent_device = "";
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.parent_device, getResources().getString(R.string.parent_device), 0, parent_device, false, SettingLayout.SEP.FILL, null));

            }
            // The device id row appears only in builds whose soft_flag string contains beta.
            if(getResources().getString(R.string.soft_flag).contains("beta")){
                String deviceid;
                deviceid = nv.vendor + "";
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.device_id, getResources().getString(R.string.device_id), 0, deviceid, false, SettingLayout.SEP.FILL, null));
            }
            // Only versions 1 and 2 get a clickable device type; every other version shows the
            // type read-only.
            if (nv.version == 1 || nv.version == 2) {
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.device_type, getResources().getString(R.string.device_type),
                        0, CommonUtils.bytesToString(mCommHelper.findNvType(nv.model).name), true, SettingLayout.SEP.FILL, itemHandler));
            }
            else
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.device_type, getResources().getString(R.string.device_type),
                        0, CommonUtils.bytesToString(mCommHelper.findNvType(nv.model).name), false, SettingLayout.SEP.FILL, null));
        }
        mSettingLayout.addSpace(ScreenUtils.dpToPx(50, getResources()));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mSettingLayout = null;
            }
        });

        dialog.setContentView(contentView);
        dialog.show();//内部会创建view，所以这个方法一定要在页面属性赋值之前
        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0,0,0,0);
        // 宽度持平
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 高度持平
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.setAttributes(lp);
    }

    /**
     * Single choice between yes (shown) and no (hidden), preselected from bit 0x2000000 of
     * record.mac. The choice clears the bit, sets it again for no, and sends the record. The local
     * mIndex shadows the field and only sets the preselected item.
     */
    final void showOnUIDialog(final DeviceRecord record) {
        ArrayList<String> items = new ArrayList<>();
        String yes = getResources().getString(R.string.yes);
        items.add(yes);
        String no = getResources().getString(R.string.no);
        items.add(no);
        int mIndex = 0;
        if ((record.mac & 0x2000000L) != 0)
            mIndex = 1;
        else
            mIndex = 0;
        new MaterialDialog.Builder(AddDeviceActivity.this)
                .setContentRes(R.string.show_on_ui)
                .setSingleChoiceList(items, mIndex, new MaterialDialog.ButtonCallback() {

                    @Override
                    public boolean onClick(DialogInterface dialog, int which) {
                        record.mac &=~ 0x2000000L;
                        if (which != 0)
                            record.mac |= 0x2000000L;
                        short mGroupId = mCommHelper.findGroupId(record.model, record.revision);
                        if ((mTmpNvCp.mac & 0x40L) != 0)
                            mCommHelper.sendEditNv((byte) 8, mGroupId, record);
                        else
                            mCommHelper.sendEditNv((byte) 2, mGroupId, record);
                        WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                        return false;
                    }

                })
                .show();
    }

    /**
     * Bottom sheet of actions for a long-pressed device. Each label is inserted at the front, so
     * the final order is clear code, relearn, set_cs, delete or lock bind/unbind, then cancel.
     * types1 holds each label's action code at the same index: 7, 6, 5, 4 or 2/3, then 1.
     * mNvCpBaseInfo is rebuilt from the device first, so relearn and clear can use it. Every
     * choice calls login and runDelayed(1500) before acting.
     */
    private void showOperaDialog(int position) {
        ArrayList<String> items;
        LargeFrame nv_info;
        mSelectIndex = (short) position;
        final DeviceInfo nv = mDeviceAdapter.getItem(position);
        final short id = (short) nv.id;
        final DeviceRecord mNvCp = mCommHelper.findNv(mGwId, id);
        nv_info = mCommHelper.findSubType(mNvCp.revision);
        if (null == nv_info)
            return;
        mNvCpBaseInfo = new NvCpBaseInfo();
        mNvCpBaseInfo.deviceId = mGwId;
        mNvCpBaseInfo.type = id;
        mNvCpBaseInfo.subType = mNvCp.model;
        mNvCpBaseInfo.group = mNvCp.version;
        mNvCpBaseInfo.index = mNvCp.revision;
        mNvCpBaseInfo.timestamp = nv_info.subCpFlags;
        mNvCpBaseInfo.flags = nv_info.subPp;
        mNvCpBaseInfo.mode = 1;

        items = new ArrayList<>();
        final ArrayList<Integer> types1 = new ArrayList<>();
        String cancel = getResources().getString(R.string.cancel);
        items.add(cancel);
        types1.add(1);

        int types2 = 0;
        if (mNvCp.version == 13) {
            String contactMode;
            // A lock whose description equals the unbind text offers bind; any other description
            // offers unbind.
            if (getResources().getString(R.string.unbind).equals(nv.description)) {
                types2 = 2;
                contactMode = getResources().getString(R.string.lock_bind);
            } else {
                types2 = 3;
                contactMode = getResources().getString(R.string.lock_unbind);
            }
            items.add(0, contactMode);
        } else {
            String delete = getResources().getString(R.string.delete);
            items.add(0, delete);
            types2 = 4;
        }
        types1.add(0, types2);

        if ((nv_info.subCpFlags & 0x2000L) != 0) {
            String set_cs = getResources().getString(R.string.set_cs);
            items.add(0, set_cs);
            types1.add(0, 5);
        }

        // Relearn and clear are offered when either code bit, 0x100 or 0x80, is set, except for
        // code type 51.
        if ((((nv_info.subCpFlags & 0x100L) != 0) || ((nv_info.subCpFlags & 0x80L) != 0)) && nv_info.subPp != 51) {
            String device_learing_code = getResources().getString(R.string.device_learing_code);
            items.add(0, device_learing_code);
            types1.add(0, 6);

            String device_clear_code = getResources().getString(R.string.device_clear_code);
            items.add(0, device_clear_code);
            types1.add(0, 7);
        }

        ListBottomSheet.show(this, items, new ListBottomSheet.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Dialog dialog, int position) {
                FileLogger.logDebug("AddDeviceActivity","onActivityResult mylogin2");
                mCommHelper.login(mCommHelper.getLoginUser(), mCommHelper.getLoginPassword());
                mCommHelper.runDelayed(1500);
                int action = types1.get(position);
                switch (action) {
                    case 2: // lock bind
                    case 3: // lock unbind
                    case 4://del
                        // Actions 2, 3 and 4 share one body. For a lock, the branch decides
                        // between bind and unbind from the description again rather than from the
                        // action code.
                        if (mNvCp.version == 13) {
                            if (getResources().getString(R.string.unbind).equals(nv.description)) {
                                //send to door
                                mLockRandom = new SecureRandom().nextInt(1000000);
                                mCommHelper.sendGwData(mGwId, id, (byte) 1, BcdCodec.toBcd3(mLockRandom));
                            } else {
                                //send to door
                                mCommHelper.sendGwData(mGwId, mNvCp.vendor, (byte) 2, null);
                            }
                            WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                        } else if ((mNvCp.mac & 0x1000000L) != 0) {
                            Toast.makeText(AddDeviceActivity.this, R.string.unable_delete, Toast.LENGTH_SHORT).show();
                        } else {
                            // A device that is another device's parent, meaning its id appears in
                            // their battery field, cannot be deleted.
                            boolean hasChild = false;
                            ArrayList<DeviceRecord> arrayList = mCommHelper.listNvByGw(mGwId);
                            for (int i = 0; i < arrayList.size(); i++) {
                                DeviceRecord nvCp = arrayList.get(i);
                                if(nvCp.battery == id) {
                                    hasChild = true;
                                    break;
                                }
                            }
                            if(hasChild) {
                                Toast.makeText(AddDeviceActivity.this, R.string.delete_parent_alert, Toast.LENGTH_SHORT).show();
                            } else {
                                String str = CommonUtils.bytesToString(mNvCp.location) + ":" + CommonUtils.bytesToString(mNvCp.name);
                                DialogView dialogView = new DialogView();
                                dialogView.setButton(getResources().getString(R.string.no), null, getResources().getString(R.string.yes), new DialogView.DialogButtonListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CommHelper commHelper = CommHelper.getInstance();
                                                DeviceRecord nv = commHelper.findNv(mGwId, id);
                                                // Flag 0x40 on the device selects delete command 9,
                                                // otherwise 3. HandleEditNv removes the row at
                                                // mSelectIndex for subCmd 3 or 9.
                                                if ((nv.mac & 0x40L) != 0) {
                                                    Log.d("AddDeviceActivity", "onCreate DV_DEL_DN");
                                                    commHelper.setInterfaceParam((byte) 9, mGwId, id);
                                                } else {
                                                    Log.d("AddDeviceActivity", "onCreate DV_DEL");
                                                    commHelper.setInterfaceParam((byte) 3, mGwId, id);
                                                }
                                                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                                            }
                                        });
                                dialogView.showDialog(AddDeviceActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.delete_device_alert, str));
                            }
                        }
                        break;
                    case 1://cancel
                        break;
                    case 5: { // Set cs
                        // A row showing the empty-code text has no code to link, so the action
                        // stops with a toast.
                        if (getResources().getString(R.string.empty_code_relearn).equals(nv.description)) {
                            Toast.makeText(AddDeviceActivity.this, R.string.error_empty_code, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ArrayList<ChainSetItem> orderItems = new ArrayList<>();
                        ArrayList<DeviceRecord> nvList = mCommHelper.nvList;
                        // Candidates are other devices on this gateway whose sub type has flag
                        // 0x2000 and the same code type. Their version must equal this device's,
                        // or, when this device is version 1, be 2, 35 or 36. The device itself is
                        // skipped by vendor id.
                        for (int i = 0; i < nvList.size(); i++) {
                            DeviceRecord mDr = nvList.get(i);
                            LargeFrame mLf = mCommHelper.findSubType(mDr.revision);
                            if (null != mLf && ((mLf.subCpFlags & 0x2000L) != 0) && (mDr.code == mGwId) && (mLf.subPp == nv_info.subPp)) {
                                if ((mDr.version == mNvCp.version) || ((mNvCp.version == 1) &&
                                        ((mDr.version == 2) || (mDr.version == 35) || (mDr.version == 36))))
                                {
                                    if (mNvCp.vendor != mDr.vendor) {
                                        String group_name = CommonUtils.bytesToString(mDr.location);
                                        String nv_name = CommonUtils.bytesToString(mDr.name);
                                        group_name += ":" + nv_name;
                                        ChainSetItem orderItem = new ChainSetItem(mNvCp.vendor, mDr.vendor, false, group_name, "");
                                        orderItems.add(orderItem);
                                    }
                                }
                            }
                        }
                        // The dialog opens before setNvBySubtype is sent, so mCsRefreshView and
                        // mCsViewAdapter exist when HandleEditCs comes to tick the linked rows for
                        // subCmd 4.
                        showSetCSDialog(mNvCp.vendor, orderItems);
                        mCommHelper.setNvBySubtype(mGwId, mNvCp.vendor);
                        WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                    }
                    break;
                    case 6:
                        // Locks (version 13) never start a relearn.
                        if ((mNvCp.version != 13))
                            RelearnOrCustomRfCode(mGwId, id);
                        break;
                    case 7: {
                        // Clear the learned code
                        FileLogger.logDebug("AddDeviceActivity","EditNvPara 0");
                        String str = CommonUtils.bytesToString(mNvCp.location) + ":" + CommonUtils.bytesToString(mNvCp.name);
                        DialogView dialogView = new DialogView();
                        dialogView.setButton(getResources().getString(R.string.no), null, getResources().getString(R.string.yes), new DialogView.DialogButtonListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommHelper commHelper = CommHelper.getInstance();
                                        FileLogger.logDebug("AddDeviceActivity","EditNvPara 3");
                                        // Flag 0x40 selects setLockTimer operation 9 over 3, with
                                        // value 0. HandleEditNvPara reports subCmd 3 or 9 as a
                                        // cleared code and marks the row as needing a code.
                                        if((mNvCpBaseInfo.timestamp & 0x40L) != 0) {
                                            FileLogger.logDebug("AddDeviceActivity","EditNvPara 1");
                                            commHelper.setLockTimer((byte) 9, mNvCp.code, mNvCp.vendor, 0L);
                                        }
                                        else {
                                            FileLogger.logDebug("AddDeviceActivity","EditNvPara 2");
                                            commHelper.setLockTimer((byte) 3, mNvCp.code, mNvCp.vendor, 0L);
                                        }
                                        WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                                    }
                                });
                        dialogView.showDialog(AddDeviceActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.clear_code_alert, str));
                    }
                    break;
                }
            }

        });
    }

    /**
     * Bottom picker over one list, with the first option preselected. When the picker runs as a
     * dialog, its container is stretched to full width at the bottom and the window slides in
     * without dimming. The listener's position is the index into the list.
     */
    final void showOptionsPicker(String title, List<String> list, OnOptionsSelectListener eventListener) {
        OptionsPickerView pvCustomAnim = new OptionsPickerBuilder(this, eventListener)
                .setTitleText(title)
                .setContentTextSize(20).setSelectOptions(0).setOutSideColor(0).isDialog(true)
                .build();

        pvCustomAnim.setPicker(list);

        Dialog mDialog = pvCustomAnim.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvCustomAnim.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0);
                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
                lp.height = WindowManager.LayoutParams.MATCH_PARENT; //高度

                dialogWindow.setAttributes(lp);
            }
        }

        pvCustomAnim.show();
    }

    /**
     * Shows either the operation area (isReamonte false) or the name form (true). The name form
     * fills the alias spinner through TmallDataHelper, and the room spinner from the gateway's
     * alias (flag 0x200), the cached gateway names, or a fetch. For RF custom code in group 3 it
     * also shows two fortify boxes, both checked. OK copies the names into mNvCpBaseInfo, stores
     * the mode byte, sets status 2 and calls getGwState.
     */
    private void showRenameView(View view, boolean isReamonte, boolean isRfCustomCode){
        mLayoutName = view.findViewById(R.id.layout_name);

        mLayoutOpera = view.findViewById(R.id.layout_opera);
        // When the operation area sits in a ScrollView, that parent is shown or hidden together
        // with it.
        ViewParent parent = mLayoutOpera.getParent();

        if(isReamonte == false){
            mLayoutName.setVisibility(View.GONE);
            if(parent instanceof ScrollView){
                ((ScrollView)parent).setVisibility(View.VISIBLE);
            }
            mLayoutOpera.setVisibility(View.VISIBLE);
        }else{
            mLayoutName.setVisibility(View.VISIBLE);
            mLayoutOpera.setVisibility(View.GONE);
            if(parent instanceof ScrollView){
                ((ScrollView)parent).setVisibility(View.GONE);
            }

            TmallDataHelper tmallDataHelper = new TmallDataHelper(this);

            WaitDialog2.getInstance(this).setMessage("");

            final SpinnerEditText aliasSpinner = view.findViewById(R.id.spinner_nv);
            aliasSpinner.setSelectedItemPosition(0);
            aliasSpinner.setAlwaysShowAllItemList(true);

            FileLogger.logDebug("AddDeviceActivity", "manager.getAlias __2");
            tmallDataHelper.fetchAliases(mNvCpBaseInfo.subType, mNvCpBaseInfo.index, new SpinnerNameCallback(this, aliasSpinner));

            final SpinnerEditText roomSpinner = view.findViewById(R.id.spinner_room);
            roomSpinner.setSelectedItemPosition(0);
            roomSpinner.setAlwaysShowAllItemList(true);

            // With flag 0x200 the room is fixed to the gateway's place
            if((mNvCpBaseInfo.timestamp & 0x200L) != 0L){
                ArrayList<String> places = new ArrayList<String>();
                DeviceRecord parentGw = mCommHelper.findCpByGw(mGwId);
                places.add(CommonUtils.bytesToString(parentGw.alias));
                roomSpinner.setEnabled(false);
                roomSpinner.setList(places);
            }else if(mCommHelper.gwNameList != null && mCommHelper.gwNameList.size() > 0){
                roomSpinner.setList(mCommHelper.gwNameList);
            } else{
                WaitDialog2.getInstance(this).setMessage("");
                FileLogger.logDebug("AddDeviceActivity","manager.getPlace __3");
                tmallDataHelper.fetchPlaces(new PlaceListCallback(this, roomSpinner));
            }

            CheckBox leave_fortify_view = null;
            CheckBox home_fortify_view = null;

            if(isRfCustomCode){
                leave_fortify_view = view.findViewById(R.id.check_leave_fortify);//"设防：离家";
                home_fortify_view = view.findViewById(R.id.check_home_fortify);//在家防守;
                if(mNvCpBaseInfo.group == 3){
                    leave_fortify_view.setVisibility(View.VISIBLE);
                    leave_fortify_view.setChecked((byte)1);
                    leave_fortify_view.setClickable(false);
                    home_fortify_view.setChecked((byte) 1);
                    home_fortify_view.setVisibility(View.VISIBLE);
                }else{
                    leave_fortify_view.setVisibility(View.GONE);
                    home_fortify_view.setVisibility(View.GONE);
                }
            }
            final CheckBox fhovfortify = home_fortify_view;
            // fv is 1 when there is no home box or the box is unchecked at this point, otherwise
            // 0. For group 3 the box starts checked, which gives 0.
            final byte fv = fhovfortify == null || fhovfortify.getCheckeState() == (byte)0 ? (byte) 1 : (byte) 0;

            Button nicknameOkButton = view.findViewById(R.id.button_name);
            nicknameOkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String alias_name = aliasSpinner.getText().toString();
                    String room_name = roomSpinner.getText().toString();
                    CommonUtils.fillBytes((byte)0, mNvCpBaseInfo.hash, 20);
                    CommonUtils.copyBytes(mNvCpBaseInfo.hash, CommonUtils.stringToBytes(alias_name), 20);
                    CommonUtils.fillBytes((byte)0, mNvCpBaseInfo.salt, 20);
                    CommonUtils.copyBytes(mNvCpBaseInfo.salt, CommonUtils.stringToBytes(alias_name), 20);
                    CommonUtils.fillBytes((byte)0, mNvCpBaseInfo.nonce, 20);
                    CommonUtils.copyBytes(mNvCpBaseInfo.nonce, CommonUtils.stringToBytes(room_name), 20);
                    mNvCpBaseInfo.mode = fv;
                    mOperaAddStatus = 2;
                    mCommHelper.getGwState(mGwId);
                    WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                }
            });
        }
    }

    /**
     * Custom RF code page. It shows the name form unless the status is 3 or 6, picks the step-1
     * picture and tip by sub type (16 and 14 have their own), and enables Next only while the
     * check box is ticked. Next acts on mOperaAddStatus: 1 or 2 calls getGwState, 3 requests code
     * generation, 6 moves to step 2 with a test-send button, 9 sends the add again, and 11 closes
     * the page and its parents.
     */
    private void showRfCustomCodeDialog(ArrayList<AbType> list) {
        FileLogger.logDebug("AddDeviceActivity","showRfCustomCodeDialog");

        final Dialog dialog = new Dialog(AddDeviceActivity.this, R.style.CustomDialog);

        LayoutInflater inflater = AddDeviceActivity.this.getLayoutInflater();
        final View rootView = inflater.inflate(R.layout.add_rfcustom_layout, null);

        RelativeLayout tool_bar = rootView.findViewById(R.id.tool_bar);
        tool_bar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams tool_bar_layoutParams = tool_bar.getLayoutParams();
        tool_bar_layoutParams.height
                = ScreenUtils.getStatusBarHeight(AddDeviceActivity.this)
                + (int) getResources().getDimension(R.dimen.toolbar_hei);
        tool_bar.setLayoutParams(tool_bar_layoutParams);

        Button goback = rootView.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView title_view = rootView.findViewById(R.id.title);
        title_view.setText(R.string.add_rf_device);

        Button menu = rootView.findViewById(R.id.menu);
        menu.setVisibility(View.GONE);

        // The name form is skipped when a code is already being generated (status 3) or has been
        // received (status 6).
        showRenameView(rootView, (mOperaAddStatus == 3 || mOperaAddStatus == 6) == false, true);

        int custom_pic = R.drawable.custom_switch_step1;
        int step_index = R.string.custom_switch_tip1;
        switch (mNvCpBaseInfo.index){
            case 16:
            {
                custom_pic = R.drawable.custom_jp_switch_step1;
                step_index = R.string.custom_jpswitch_tip1;
                TextView extra_hint_view = rootView.findViewById(R.id.text_hint_ext);
                extra_hint_view.setVisibility(View.VISIBLE);
                extra_hint_view.setText(getResources().getString(R.string.note) + getResources().getString(R.string.learncode_in_onehour));
                break;
            }
            case 14:
            {
                custom_pic = R.drawable.custom_jp_warn_step1;
                step_index = R.string.custom_jpwarn_tip1;
                break;
            }
        }

        final CheckBox check_custom = rootView.findViewById(R.id.check_box);
        final Button next_view = rootView.findViewById(R.id.button_next);
        final TextView operaHintView = rootView.findViewById(R.id.text_opera_hint);
        if(step_index != 0){
            operaHintView.setText("1." + getResources().getString(step_index));
        }else{
            operaHintView.setText("1.");
        }

        ImageView imgview = rootView.findViewById(R.id.opera_tip);
        RequestOptions options = new RequestOptions().centerCrop()
                .error(android.R.drawable.stat_notify_error)
                .dontAnimate()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(this)
                .load(custom_pic)
                .apply(options)
                .into(imgview);

        next_view.setEnabled(false);

        // The label reads next for code type 5 or 4, or when isBit10Set accepts the flag word;
        // otherwise it reads finish.
        next_view.setText(mNvCpBaseInfo.flags == 5 || mNvCpBaseInfo.flags == 4
                || ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp) == true ? R.string.next : R.string.finish);

        next_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLogger.logDebug("AddDeviceActivity", "Next click,mOperaAddStatus:" + mOperaAddStatus);
                if(mOperaAddStatus == 1 || mOperaAddStatus == 2){
                    mCommHelper.getGwState(mGwId);
                }else if(mOperaAddStatus == 6){
                    FileLogger.logDebug("AddDeviceActivity","Finish Add, CurIndex:" + mIndex + ",Size:" + mSelectAbTypeList.size());

                    int stepCustomPic = R.drawable.custom_jp_switch_step2;
                    int stepIndex = R.string.custom_jpswitch_tip2;
                    switch (mNvCpBaseInfo.index) {
                        case 14: {
                            stepCustomPic = R.drawable.custom_jp_warn_step2;
                            stepIndex = R.string.custom_jpwarn_tip2;
                            break;
                        }
                    }
                    if(stepIndex != 0)
                        operaHintView.setText(stepIndex);

                    RequestOptions options = new RequestOptions().centerCrop()
                            .error(android.R.drawable.stat_notify_error)
                            .dontAnimate()
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(AddDeviceActivity.this)
                            .load(stepCustomPic)
                            .apply(options)
                            .into(imgview);

                    RippleIntroView layoutCustomRipple = rootView.findViewById(R.id.layout_custom_ripple);
                    layoutCustomRipple.setVisibility(View.VISIBLE);
                    check_custom.setVisibility(View.INVISIBLE);
                    Button custom_ripple = rootView.findViewById(R.id.button_custom_ripple);
                    custom_ripple.setOnClickListener(new View.OnClickListener() {

                    @Override
                        public void onClick(View v) {
                            // Sends the stored code parameters so the user can test the device.
                            // mTmpNvPara was set when the code arrived or, for a relearn, from the
                            // stored parameters.
                            mCommHelper.sendRf(mGwId, mTmpNvPara.size, mTmpNvPara.buffer);
                        }
                    });
                    // Status 11 makes the next press close the page.
                    mOperaAddStatus = 11;
                    next_view.setText(R.string.finish);
                    return;
                } else if(mOperaAddStatus == 11){
                    clearData();
                    dialog.dismiss();
                    if (mCharSortDialog != null) {
                        mCharSortDialog.dismiss();
                    }
                    if (mDeviceTypeDialog != null) {
                        mDeviceTypeDialog.dismiss();
                    }
                    return;
                } else if(mOperaAddStatus == 9){
                    short groupId =
                            mCommHelper.findGroupId
                                    (mNvCpBaseInfo.subType, mNvCpBaseInfo.index);

                    // findGroupId returns -1 when no group exists. The add is then abandoned with
                    // an error toast.
                    if(groupId == -1){
                        FileLogger.logDebug("AddDeviceActivity","error_data_3");
                        Toast.makeText(AddDeviceActivity.this,R.string.error_data,Toast.LENGTH_LONG).show();
                        return;
                    }

                    mTmpNvCp =
                            mCommHelper.generateNvCp
                                    (mNvCpBaseInfo, (byte) 0, mSelectAbTypeList);

                    // Flag 0x40 selects add command 7 over 1. HandleEditNv treats both as an add.
                    if(((mNvCpBaseInfo.timestamp & 0x40L )!= (long)0)){
                        mCommHelper.sendEditNv((byte) 7, groupId, mTmpNvCp);
                    } else {
                        mCommHelper.sendEditNv((byte) 1, groupId, mTmpNvCp);
                    }
                    return;
                }else if(mOperaAddStatus == 3){
                    int cd_type = 0;

                    long nvData = 0L;
                    // Code type 1 with data 0 for code type 5 or 4, or when isBit10Set accepts the
                    // flag word. Otherwise code type 0 is sent with the flags of the entry at
                    // mIndex.
                    if(mNvCpBaseInfo.flags == 5 || mNvCpBaseInfo.flags == 4
                            || ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp) == true){
                        cd_type = 1;
                    }else{
                        nvData = mSelectAbTypeList.get(mIndex).flags;
                    }
                    FileLogger.logDebug("AddDeviceActivity","GeneraParaContent, GwId:" + mNvCpBaseInfo.deviceId + ",NvId:" + mNvCpBaseInfo.type + ",CdType:" + cd_type + ",NvData:" + nvData + ",CodeType:" + mNvCpBaseInfo.flags);
                    mCommHelper.sendGwCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) cd_type, nvData, mNvCpBaseInfo.flags);
                }else{
                    // Any other status does nothing and leaves the wait dialog hidden.
                    return;
                }
                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
            }
        });

        check_custom.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CheckBox view, byte state) {
                if (state == 1) {
                    next_view.setEnabled(true);
                } else {
                    next_view.setEnabled(false);
                }
            }
        });

        dialog.setContentView(rootView);

        dialog.show();

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = -1;
        lp.height = -1;
        dialogWindow.setAttributes(lp);
    }


    /**
     * Learn page for RF devices with up to four learn buttons. The entries are regrouped by their
     * flags, buttons are labelled with their names, and a press sends a learn command for its
     * entry. Picture and tip depend on the sub type. Next steps through the entries while the
     * status is 7 or finishes. goback and the back key send a learn command with -1 for the
     * current entry.
     */
    private void showRfLearnCodeDialog(final  ArrayList<AbType> abTypes_s){
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog");
        final Dialog dialog = new Dialog(AddDeviceActivity.this,R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.add_rflearn_layout, null);
        RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.tool_bar);
        rl.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams param = rl.getLayoutParams();
        param.height = ScreenUtils.getStatusBarHeight(AddDeviceActivity.this)
                + (int)getResources().getDimension(R.dimen.toolbar_hei);
        rl.setLayoutParams(param);
        int learnRemoteDrawId = R.drawable.learn_remoter_step1;
        int learnTipStringId = R.string.learn_sensorgas_tip;
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_1");
        // Order the learn entries by their type (0..3)
        final ArrayList<AbType> abTypes = new ArrayList<>();
        for(int t = 0;t < 4;t++){
            // Entries with flags outside 0..3 are dropped, and entries with equal flags keep their
            // original order. For example, flags [2, 0, 2, 1] come out as [0, 1, 2, 2].
            for(int i = 0;i < abTypes_s.size();i++){
                if(abTypes_s.get(i).flags == t){
                    abTypes.add(abTypes_s.get(i));
                }
            }
        }
        Button goback = (Button)view.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOperaAddStatus != 0){
                    long data = 0;
                    int id = 0;
                    if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)) {
                        mIndex = 0;
                        id = 1;
                    } else{
                        // mIndex is -1 after clearData or after a linkage dialog closes, and is
                        // then treated as the first entry.
                        if(mIndex == -1){
                            mIndex = 0;
                        }
                        if(abTypes.size() > mIndex)
                            data = abTypes.get(mIndex).flags;
                    }
                    mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId,mNvCpBaseInfo.type,(short)id,data,(short)-1);

                }
                dialog.dismiss();
            }
        });
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_2");

        TextView titleView = (TextView)view.findViewById(R.id.title);
        titleView.setText(R.string.add_rf_device);

        Button sosView = view.findViewById(R.id.menu);
        sosView.setVisibility(View.GONE);

        // The name form is shown unless a learn has already been prepared (status 3).
        showRenameView(view,mOperaAddStatus != 3,true);
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_3");
        // Cases 8 and 32 fall through. 8 sets the fence picture and then takes the body tip. 32
        // sets the four-key picture and takes the remote tip. Case 7 swaps in the body picture
        // only when case 8 has not already set one.
        switch (mNvCpBaseInfo.index){
            case 8:
                learnRemoteDrawId = R.drawable.learn_infra_fence;
            case 7:
                if(learnRemoteDrawId == R.drawable.learn_remoter_step1)
                    learnRemoteDrawId = R.drawable.learn_infra_body;
                learnTipStringId = R.string.learn_infrabody_tip;
                break;
            case 6:
                learnRemoteDrawId = R.drawable.learn_door_wind;
                learnTipStringId = R.string.learn_sensorwind_tip;
                break;
            case 32:
                learnRemoteDrawId = R.drawable.rf4_key_hint;
            case 15:
                learnTipStringId = R.string.learn_remote_tip;
                break;
            case 33:
                learnRemoteDrawId = R.drawable.learn_sos;
                break;
            case 10:
                learnRemoteDrawId = R.drawable.learn_sensor_gas;
                break;
            case 11:
                learnRemoteDrawId = R.drawable.learn_sensor_smoke;
                learnTipStringId = R.string.learn_sensorsmoke_tip;
                break;
            case 12:
                learnRemoteDrawId = R.drawable.learn_sensor_water;
                learnTipStringId = R.string.learn_sensorwater_tip;
                break;
            case 17:
                learnRemoteDrawId = R.drawable.learn_switch;
                learnTipStringId = R.string.learn_slbidir_hint;

                TextView tv = view.findViewById(R.id.text_hint_ext);
                tv.setVisibility(View.VISIBLE);
                tv.setText(new StringBuilder().append(getResources().getString(R.string.note)).
                        append(getResources().getString(R.string.learncode_in_onehour)).toString());
                break;
            case 18:
                learnRemoteDrawId = R.drawable.learn_switch;
                learnTipStringId = R.string.learn_slbidir_hint;

                TextView tv1 = view.findViewById(R.id.text_hint_ext);
                tv1.setVisibility(View.VISIBLE);
                tv1.setText(new StringBuilder().append(getResources().getString(R.string.note)).
                        append(getResources().getString(R.string.learncode_in_onehour)).toString());
                break;
            case 19:
                learnRemoteDrawId = R.drawable.learn_switch;
                learnTipStringId = R.string.learn_slbidir_hint;

                TextView tv2 = view.findViewById(R.id.text_hint_ext);
                tv2.setVisibility(View.VISIBLE);
                tv2.setText(new StringBuilder().append(getResources().getString(R.string.note)).
                        append(getResources().getString(R.string.learncode_in_onehour)).toString());
                break;
            // Any other sub type shows the extra hint view with whatever text the layout holds and
            // uses the remote tip.
            default:
                TextView tv_def = view.findViewById(R.id.text_hint_ext);;
                tv_def.setVisibility(View.VISIBLE);
                learnTipStringId = R.string.learn_remote_tip;
                break;
        }
        TextView textOperaHint = (TextView)view.findViewById(R.id.text_opera_hint);
        textOperaHint.setText(learnTipStringId != 0 ? ("2." + getResources().getString(learnTipStringId)) : "");
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_4");
        ImageView operaTipView = (ImageView) view.findViewById(R.id.opera_tip);
        RequestOptions options = new RequestOptions().centerCrop().error(android.R.drawable.stat_notify_error).dontAnimate().
                priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(AddDeviceActivity.this).load(learnRemoteDrawId).apply(options).into(operaTipView);

        TextView textLearnHint = (TextView)view.findViewById(R.id.text_learn);
        textLearnHint.setText("1." + getResources().getString(R.string.click_to_learn));

        mLayout_0 = (RippleIntroView)view.findViewById(R.id.layout_learn_0);
        mLayout_1 = (RippleIntroView)view.findViewById(R.id.layout_learn_1);
        mLayout_2 = (RippleIntroView)view.findViewById(R.id.layout_learn_2);
        mLayout_3 = (RippleIntroView)view.findViewById(R.id.layout_learn_3);
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_5");
        // With an ordinary code type and no entries, all four rows are hidden and no learn button
        // is wired.
        if(mNvCpBaseInfo.flags != 5 && mNvCpBaseInfo.flags != 4 && !ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)
                && abTypes.size() < 1){
            FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_7");
            mLayout_0.setVisibility(View.GONE);
            mLayout_1.setVisibility(View.GONE);
            mLayout_2.setVisibility(View.GONE);
            mLayout_3.setVisibility(View.GONE);
            FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_8");
        }else{
            // Row 0 keeps animating when the page is rebuilt while a learn is running (status 5).
            if(mOperaAddStatus == 5){
                mLayout_0.startAnimation();
            }else{
                mLayout_0.stopAnimation();
            }
            FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6" + "  sub_pp:" + mNvCpBaseInfo.flags);
            mButton_0 = (Button)view.findViewById(R.id.button_learn_0);
            String codeStr0 = CommonUtils.bytesToString(abTypes.get(0).name);
            mButton_0.setText(getResources().getString(R.string.learn_some_code,codeStr0));
            FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_1");
            // Code types 5 and 4, a flag word accepted by isBit10Set, or a single entry use the
            // generic learn label instead of the entry's name.
            if(mNvCpBaseInfo.flags == 5 || mNvCpBaseInfo.flags == 4 ||
                    ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp) || abTypes.size() == 1){
                FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_2");
                mButton_0.setText(R.string.learn_code);
            }
            mButton_0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIndex = 0;
                    int id = 0;
                    long data = 0;
                    if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                        id = 1;
                    }else{
                        data = abTypes.get(mIndex).flags;
                    }
                    FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_0" + "   nv_data = " + data);
                    // A row that is animating sends -1 in place of the code type.
                    // HandleChLearnReady stops every animation when it receives flags -1.
                    if(mLayout_0.isAnimation){
                        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_0_A" + "   nv_data = " + data);
                        mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, (short) -1);
                    }else{
                        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_0_B" + "   nv_data = " + data);
                        mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, mNvCpBaseInfo.flags);
                    }
                }
            });

            // Those same cases, or fewer than two entries, show only row 0.
            if(mNvCpBaseInfo.flags == 5 || mNvCpBaseInfo.flags == 4 ||
                    ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp) || abTypes.size() < 2){
                FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_5");
                mLayout_1.setVisibility(View.GONE);
                mLayout_2.setVisibility(View.GONE);
                mLayout_3.setVisibility(View.GONE);
                FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_6");
            }else{
                FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_7" + "  ab_size:" + abTypes.size() + "  ab:" + (int) abTypes.get(0).flags + "  ab:" + (int) abTypes.get(1).flags);
                mLayout_1.stopAnimation();
                mButton_1 = (Button)view.findViewById(R.id.button_learn_1);
                String codeStr1 = CommonUtils.bytesToString(abTypes.get(1).name);
                mButton_1.setText(getResources().getString(R.string.learn_some_code,codeStr1));
                // Rows 1..3 start out not clickable.
                mButton_1.setClickable(false);
                mButton_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIndex = 1;
                        int id = 0;
                        long data = 0;
                        if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                            id = 1;
                        }else{
                            data = abTypes.get(mIndex).flags;
                        }
                        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_1" + "   nv_data = " + data);
                        if(mLayout_1.isAnimation)
                            mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, (short) -1);
                        else
                            mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, mNvCpBaseInfo.flags);
                    }
                });
                if (abTypes.size() < 4)
                    mButton_1.setClickable(false);

                if(abTypes.size() < 3){
                    mLayout_2.setVisibility(View.GONE);
                    mLayout_3.setVisibility(View.GONE);
                }else{
                    FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_8");
                    mLayout_2.stopAnimation();
                    mButton_2 = (Button)view.findViewById(R.id.button_learn_2);
                    String codeStr2 = CommonUtils.bytesToString(abTypes.get(2).name);
                    mButton_2.setText(getResources().getString(R.string.learn_some_code,codeStr2));
                    mButton_2.setClickable(false);
                    mButton_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIndex = 2;
                            int id = 0;
                            long data = 0;
                            if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                                id = 1;
                            }else{
                                data = abTypes.get(mIndex).flags;
                            }
                            FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_2" + "   nv_data = " + data);
                            if(mLayout_2.isAnimation)
                                mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, (short) -1);
                            else
                                mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, mNvCpBaseInfo.flags);
                        }
                    });
                    if (abTypes.size() < 4)
                        mButton_2.setClickable(false);

                    if(abTypes.size() < 4){
                        mLayout_3.setVisibility(View.GONE);
                    }else {
                        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_9");
                        mLayout_3.stopAnimation();
                        mButton_3 = (Button)view.findViewById(R.id.button_learn_3);
                        String codeStr3 = CommonUtils.bytesToString(abTypes.get(3).name);
                        mButton_3.setText(getResources().getString(R.string.learn_some_code,codeStr3));
                        mButton_3.setClickable(false);
                        mButton_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mIndex = 3;
                                int id = 0;
                                long data = 0;
                                if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                                    id = 1;
                                }else{
                                    data = abTypes.get(mIndex).flags;
                                }
                                FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_3" + "   nv_data = " + data);
                                if(mLayout_3.isAnimation)
                                    mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, (short) -1);
                                else
                                    mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) id, data, mNvCpBaseInfo.flags);
                            }
                        });
                    }
                }
            }
        }

        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_6_9");
        Button nextView = (Button)view.findViewById(R.id.button_next);
        // The label becomes finish for a single entry or when isBit10Set accepts the flag word;
        // otherwise the layout's own label stays.
        if(mSelectAbTypeList.size() == 1){
            nextView.setText(R.string.finish);
        }else if(mNvCpBaseInfo != null && ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
            nextView.setText(R.string.finish);
        }
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_10");
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLogger.logDebug("AddDeviceActivity","Next click,mOperaAddStatus:" + mOperaAddStatus);
                // In status 7, Next moves mIndex to the next row. Past the last row it clears data
                // and closes this dialog and both parent dialogs, nulling their fields so later
                // checks see them as gone.
                if(7 == mOperaAddStatus){
                    mIndex++;
                    if(mIndex >= abTypes.size() || ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                        clearData();
                        dialog.dismiss();
                        if(mCharSortDialog != null) {
                            mCharSortDialog.dismiss();
                            mCharSortDialog = null;
                        }
                        if(mDeviceTypeDialog != null) {
                            mDeviceTypeDialog.dismiss();
                            mDeviceTypeDialog = null;
                        }
                    }else {
                        int id = 0;
                        long data = 0;
                        // Only lists of two or three entries are stepped here; any other size
                        // returns without sending anything.
                        if (abTypes.size() == 2) {
                            if(mButton_0 != null)
                                mButton_0.setClickable(true);
                            if(mButton_1 != null)
                                mButton_1.setClickable(false);
                            if(mLayout_1 != null)
                                mLayout_1.stopAnimation();
                            if (!ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp))
                                data = abTypes.get(mIndex).flags;
                            else
                                id = 1;
                        } else if (abTypes.size() == 3) {
                            if(mIndex == 1) {
                                if(mButton_0 != null)
                                    mButton_0.setClickable(false);
                                if(mLayout_0 != null)
                                    mLayout_0.stopAnimation();
                                if(mButton_1 != null)
                                    mButton_1.setClickable(true);
                            }else if(mIndex == 2){
                                if(mButton_1 != null)
                                    mButton_1.setClickable(false);
                                if(mLayout_1 != null)
                                    mLayout_1.stopAnimation();
                                if(mButton_2 != null)
                                    mButton_2.setClickable(true);
                            }
                            if (!ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp))
                                data = abTypes.get(mIndex).flags;
                            else
                                id = 1;
                        } else {
                            return;
                        }
                        // The learn command for the new mIndex goes out with the sub-type code
                        // type.
                        mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId,mNvCpBaseInfo.type,(short)id,data, mNvCpBaseInfo.flags);
                    }

                }else{
                    FileLogger.logDebug("AddDeviceActivity","Finish Add, CurIndex:"+mIndex+",Size:"+abTypes.size());
                    // When hasDeviceParams reports stored parameters, the page closes. Otherwise
                    // the user is asked whether to leave without parameters while a learn command
                    // with -1 goes out. The first listener, bound to the no button, clears the
                    // state and closes this page and its parents.
                    if(mCommHelper.hasDeviceParams(mNvCpBaseInfo.deviceId,mNvCpBaseInfo.type)) {
                        clearData();
                        dialog.dismiss();
                        if (mCharSortDialog != null) {
                            mCharSortDialog.dismiss();
                            mCharSortDialog = null;
                        }
                        if (mDeviceTypeDialog != null) {
                            mDeviceTypeDialog.dismiss();
                            mDeviceTypeDialog = null;
                        }
                    }else{
                        showWhetherSaveDialog(R.string.alert, R.string.no_para_whether_exit, new DialogView.DialogButtonListener() {
                            @Override
                            public void onClick(View v) {
                                clearData();
                                dialog.dismiss();
                                if (mCharSortDialog != null) {
                                    mCharSortDialog.dismiss();
                                    mCharSortDialog = null;
                                }
                                if (mDeviceTypeDialog != null) {
                                    mDeviceTypeDialog.dismiss();
                                    mDeviceTypeDialog = null;
                                }
                            }
                        }, new DialogView.DialogButtonListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId,mNvCpBaseInfo.type,(short) 0,0,(short)-1);
                    }
                }
            }
        });
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_11");
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is always consumed, so it never closes this dialog. It only sends a
                // learn command with -1 for the current entry when mIndex is inside the list and a
                // step has started.
                if(keyCode == android.view.KeyEvent.KEYCODE_BACK){
                    if(mOperaAddStatus != 0){
                        if(mIndex < abTypes.size() && mIndex >= 0){
                            int id = 0;
                            long data = 0;
                            if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                                id = 1;
                            }else{
                                data = abTypes.get(mIndex).flags;
                            }
                            mCommHelper.sendLearnCommand(mNvCpBaseInfo.deviceId,mNvCpBaseInfo.type,(short) id,data,(short)-1);
                        }
                    }
                    return true;
                }else{
                    return false;
                }
            }
        });
        FileLogger.logDebug("AddDeviceActivity","showRfLearnCodeDialog_12");
        dialog.setContentView(view);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Lists candidate devices for linkage, with a tick per row. Ticking sends sendEditNvCmd 7 and
     * unticking sends 9 for the row's (nvId, subId) pair. HandleEditCs then sets or clears the
     * tick at mIndex. Pull-to-refresh requests the current links again unless the list is empty.
     * Back and dismissal both reset mIndex and the two adapter fields.
     */
    private void showSetCSDialog(final short type, final ArrayList<ChainSetItem> items){
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        final View dialogView = getLayoutInflater().inflate(R.layout.refresh_recycleview_layout, null);

        final RelativeLayout toolBar = dialogView.findViewById(R.id.tool_bar);
        toolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams toolBarLayoutParams = toolBar.getLayoutParams();
        toolBarLayoutParams.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);

        toolBar.setLayoutParams(toolBarLayoutParams);
        DeviceRecord records=mCommHelper.findNv(mGwId,type);
        String csStr=getString(R.string.set_cs)+"    "+ CommonUtils.bytesToString(records.location)+":"+ CommonUtils.bytesToString(records.name);
        TextView title = dialogView.findViewById(R.id.title);
        title.setText(csStr);
        Button mBackView = dialogView.findViewById(R.id.goback);
        mBackView.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mBackView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                mIndex=-1;
                mCsViewAdapter=null;
                mCsRefreshView=null;
                dialog.dismiss();
            }
        });

        mCsRefreshView = dialogView.findViewById(R.id.refresh_layout);
        mCsRefreshView.setColorSchemeColors(Color.GREEN);
        mCsRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!items.isEmpty()){
                    mCommHelper.setNvBySubtype(mGwId, type);
                }else{
                    if(mCsRefreshView!=null)
                        mCsRefreshView.setRefreshing(false);
                }

            }
        });
        RecyclerView mRecyclerView = dialogView.findViewById(R.id.recycler_view);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        final LinearLayoutManager robotManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mCsViewAdapter = new CheckNameAdapter(this, false,items);
        mCsViewAdapter.setItemClickListener(new CheckNameAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position, boolean isChecked) {
                // mIndex remembers the tapped row until HandleEditCs updates it.
                mIndex=(short)position;
                ChainSetItem item=mCsViewAdapter.getItems().get(position);
                ShortPair shortPair=new ShortPair((short)item.nvId,(short)item.subId);

                // When isChecked is false the tap adds a link; otherwise it removes one.
                if(!isChecked){
                    boolean bCheck=true;
                    DeviceRecord records=mCommHelper.findNv(mGwId,shortPair.first);
                    // A device with sub type 20 may have only one link. If any row is already
                    // ticked, the new tick is undone with a toast and nothing is sent.
                    if(records.revision==20){
                        if(mCsViewAdapter!=null){
                            List<ChainSetItem> itemList=mCsViewAdapter.getItems();
                            for(int i=0;i<itemList.size();i++){
                                if(itemList.get(i).checked==true){
                                    Toast.makeText(AddDeviceActivity.this,R.string.Only_one_device_can_be_set,Toast.LENGTH_SHORT).show();
                                    mCsViewAdapter.setItemChecked(position,false);
                                    bCheck=false;
                                    break;
                                }
                            }
                        }
                    }
                    if(!bCheck)
                        return;

                    mCommHelper.sendEditNvCmd(mGwId,(byte)7,shortPair);
                }else{
                    mCommHelper.sendEditNvCmd(mGwId,(byte)9,shortPair);
                }
                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");

            }
        });
        mRecyclerView.setLayoutManager(robotManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mCsViewAdapter);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIndex=-1;
                mCsViewAdapter=null;
                mCsRefreshView=null;
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
        // set full screen, call these after setContentView
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

    }

    /**
     * Two-item multi-choice for the alarm trigger. oldValue 0 preselects both items; any other
     * value preselects only item 1. Only toggling item 0 changes mConfigValue: checked gives 0 and
     * unchecked gives 1. Confirm sets bit 0x10000 for 1 and clears it for 0 on a copy of source,
     * checks the copy and sends it with operator 8 or 2.
     */
    final void showTriggerCondition(byte oldValue, final DeviceRecord source) {
        mConfigValue = oldValue;
        ArrayList<String> hour = new ArrayList<>();
        hour.add(getResources().getString(R.string.trigger_home_alarm));
        hour.add(getResources().getString(R.string.trigger_leave_alarm));
        int selected[] = new int[1];
        if (oldValue == (byte) 0) {
            selected = new int[2];
            selected[0] = 0;
            selected[1] = 1;
        } else {
            selected[0] = 1;
        }

        new MaterialDialog.Builder(this)
                .setContentRes(R.string.alarm_trigger)
                .setMultiChoiceItems(hour, selected, new MaterialDialog.CheckedCallback() {
                    @Override
                    public void onItemChecked(DialogInterface dialog, int which, byte isCheded) {
                        if (which == 0) {//home
                            if (isCheded == (byte) 1)
                                mConfigValue = 0;
                            else
                                mConfigValue = 1;
                        }
                    }
                })

                .setNeutralButtonRes(R.string.confirm, new MaterialDialog.ButtonCallback() {
                    @Override
                    public boolean onClick(DialogInterface dialog, int which) {
                        mTmpNvCp = new DeviceRecord();
                        mTmpNvCp.copyFrom(source);
                        if (mConfigValue == (byte) 1)
                            mTmpNvCp.mac = mTmpNvCp.mac | 0x10000L;
                        else
                            mTmpNvCp.mac = mTmpNvCp.mac & (~0x10000L);
                        mCommHelper.checkNvCp(mTmpNvCp);
                        short groupId = mCommHelper.findGroupId(mTmpNvCp.model, mTmpNvCp.revision);
                        if ((mTmpNvCp.mac & 0x40L) != 0) {
                            mCommHelper.sendEditNv((byte) 8, groupId, mTmpNvCp);
                        } else {
                            mCommHelper.sendEditNv((byte) 2, groupId, mTmpNvCp);
                        }
                        WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                        return false;
                    }
                }).setPositiveButtonRes(R.string.cancel, null)
                .show();

    }

    /**
     * Info page shown while the gateway is in RS485 add mode. goback, Finish and the back key each
     * send the same sendAddModeCmd with -1 values and close the page.
     */
    private void showRs485AddNvDialog(String title1,String msg1,Integer resource1){

        FileLogger.logDebug("AddDeviceActivity","showRs485AddNvDialog");

        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        final View dialogView = getLayoutInflater().inflate(R.layout.add_rs485_layout, null);

        final RelativeLayout toolBar = dialogView.findViewById(R.id.tool_bar);
        toolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams toolBarLayoutParams = toolBar.getLayoutParams();
        toolBarLayoutParams.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);

        toolBar.setLayoutParams(toolBarLayoutParams);

        Button mBackView = dialogView.findViewById(R.id.goback);
        mBackView.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mBackView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                FileLogger.logDebug("AddDeviceActivity","btn_back1");
                mCommHelper.sendAddModeCmd(mNvCpBaseInfo.deviceId, (short) -1, (short) -1, 0, (short) -1);
                dialog.dismiss();
            }
        });

        TextView title = dialogView.findViewById(R.id.title);
        title.setText(title1);
        Button editBtn = dialogView.findViewById(R.id.menu);
        editBtn.setVisibility(View.GONE);

        TextView hint=dialogView.findViewById(R.id.text_AddRs485Hint);
        hint.setText(msg1);
        ImageView opera_tip = dialogView.findViewById(R.id.opera_tip);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(android.R.drawable.stat_notify_error)
                .dontAnimate()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide
                .with(AddDeviceActivity.this)
                .load(resource1)
                .apply(options)
                .into(opera_tip);

        Button rs485_finish = dialogView.findViewById(R.id.button_finish);
        rs485_finish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                FileLogger.logDebug("AddDeviceActivity","btn_finish");
                mCommHelper.sendAddModeCmd(mNvCpBaseInfo.deviceId, (short) -1, (short) -1, 0, (short) -1);
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    FileLogger.logDebug("AddDeviceActivity","btn_bak2");
                    mCommHelper.sendAddModeCmd(mNvCpBaseInfo.deviceId, (short) -1, (short) -1, 0, (short) -1);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();

        // set full screen, call these after setContentView
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
    /**
     * Same as the RS485 add page, plus a Scan button that sends the add-mode command with the
     * given subtype in place of the last -1. showTypeSelectDialog passes 351.
     */
    private void showRs485ScanNvDialog(String title1,String msg1,Integer resource1,String msg2,final short subtype){

        FileLogger.logDebug("AddDeviceActivity","showRs485ScanNvDialog");

        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        final View dialogView = getLayoutInflater().inflate(R.layout.add_scan_layout, null);

        final RelativeLayout toolBar = dialogView.findViewById(R.id.tool_bar);
        toolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams toolBarLayoutParams = toolBar.getLayoutParams();
        toolBarLayoutParams.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);

        toolBar.setLayoutParams(toolBarLayoutParams);

        Button mBackView = dialogView.findViewById(R.id.goback);
        mBackView.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mBackView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                FileLogger.logDebug("AddDeviceActivity","btn_back1");
                mCommHelper.sendAddModeCmd(mNvCpBaseInfo.deviceId, (short) -1, (short) -1, 0, (short) -1);
                dialog.dismiss();
            }
        });

        TextView title = dialogView.findViewById(R.id.title);
        title.setText(title1);
        Button editBtn = dialogView.findViewById(R.id.menu);
        editBtn.setVisibility(View.GONE);

        TextView hint=dialogView.findViewById(R.id.text_AddScanHint);
        hint.setText(msg1);
        TextView errorHing=dialogView.findViewById(R.id.text_AddErrorHint);
        errorHing.setText(msg2);

        ImageView opera_tip = dialogView.findViewById(R.id.opera_tip);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(android.R.drawable.stat_notify_error)
                .dontAnimate()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide
                .with(AddDeviceActivity.this)
                .load(resource1)
                .apply(options)
                .into(opera_tip);
        Button btn_Scan=dialogView.findViewById(R.id.button_scan);
        btn_Scan.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                FileLogger.logDebug("AddDeviceActivity","btn_scan");
                mCommHelper.sendAddModeCmd(mNvCpBaseInfo.deviceId, (short) -1, (short) -1, 0, subtype);
            }
        });

        Button rs485_finish = dialogView.findViewById(R.id.button_finish);
        rs485_finish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                FileLogger.logDebug("AddDeviceActivity","btn_finish");
                mCommHelper.sendAddModeCmd(mNvCpBaseInfo.deviceId, (short) -1, (short) -1, 0, (short) -1);
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    FileLogger.logDebug("AddDeviceActivity","btn_bak2");
                    mCommHelper.sendAddModeCmd(mNvCpBaseInfo.deviceId, (short) -1, (short) -1, 0, (short) -1);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();

        // set full screen, call these after setContentView
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Grid of device types. A pick calls relogin and runDelayed(1500), stores the gateway, type
     * and pp in mNvCpBaseInfo, and branches. Type 27 sends control 301 and opens the RS485 page.
     * Type 28 opens the scan page. Types 12..15, 17..19 and 21 use sub type 50 with code type 51:
     * 21 opens the custom page and the rest start InfraredView for result 4. Any other type lists
     * its makers. Dismissing the grid clears the add state.
     */
    private void showTypeSelectDialog(final ArrayList<NvType> nvTypes) {
        mDeviceTypeDialog = new Dialog(AddDeviceActivity.this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.refresh_recycleview_layout, null);

        RelativeLayout toolbar = view.findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        lp.height = ScreenUtils.getStatusBarHeight(this) + (int)getResources().getDimension(R.dimen.toolbar_hei);
        toolbar.setLayoutParams(lp);

        Button goBack = (Button) view.findViewById(R.id.goback);
        goBack.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeviceTypeDialog.dismiss();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.select_device_type);
        Button addSwitchBtn = (Button) view.findViewById(R.id.menu);
        addSwitchBtn.setVisibility(View.GONE);

        ArrayList<DeviceTypeItem> items = new ArrayList<>();
        for (short i = 0; i < nvTypes.size(); ++i) {
            // Each icon name gets the suffix _0.
            String icon = CommonUtils.bytesToString(nvTypes.get(i).icon) + "_" + "0";
            items.add(new DeviceTypeItem(nvTypes.get(i).nvType, icon, CommonUtils.bytesToString(nvTypes.get(i).name),
                    CommonUtils.bytesToString(nvTypes.get(i).hint), getResources().getColor(R.color.gray_light3)));
        }
        ImageItemAdapter adapter = new ImageItemAdapter(this, true, items);
        adapter.setOnItemClickListener(new ImageItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0 || position >= nvTypes.size()) {
                    FileLogger.logDebug("AddDeviceActivity", "error_data_5" + "   pos:" + position + "  size:" + nvTypes.size());
                    Toast.makeText(AddDeviceActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                } else {
                    if (DEBUG) {
                        Log.d("AddDeviceActivity", "mylogin4");
                    }
                    mCommHelper.relogin(mCommHelper.getStatusBytes(), mCommHelper.getLoginToken());
                    mCommHelper.runDelayed(1500);

                    short Type = nvTypes.get(position).nvType;
                    if (mNvCpBaseInfo == null) {
                        mNvCpBaseInfo = new NvCpBaseInfo();
                    }
                    mNvCpBaseInfo.deviceId = mGwId;
                    mNvCpBaseInfo.subType = Type;
                    mNvCpBaseInfo.group = nvTypes.get(position).nvPp;
                    mNvCpBaseInfo.version = 0;
                    FileLogger.logDebug("AddDeviceActivity", "Select Nv, NvType:" + mNvCpBaseInfo.subType + "NvPp:" + mNvCpBaseInfo.group);
                    if (mNvCpBaseInfo.subType == 27) {
                        mCommHelper.sendControl(mNvCpBaseInfo.deviceId, (short) -1, (short) -1, 0L, (short) 301);
						showRs485AddNvDialog(getString(R.string.add_rs485_device), getString(R.string.add_rs485_tips), R.drawable.learn_switch);
                    } else if (mNvCpBaseInfo.subType == 28) {
                        showRs485ScanNvDialog(getString(R.string.scan_zh_ac_device), getString(R.string.scan_zh_ac_tips), R.drawable.sclock_config_step2, getString(R.string.scan_zh_ac_error_tips), (short) 351);
                    } else if (mNvCpBaseInfo.subType == 12
                            || mNvCpBaseInfo.subType == 13
                            || mNvCpBaseInfo.subType == 14
                            || mNvCpBaseInfo.subType == 15
                            || mNvCpBaseInfo.subType == 17
                            || mNvCpBaseInfo.subType == 18
                            || mNvCpBaseInfo.subType == 19
                            || mNvCpBaseInfo.subType == 21) {
                        mNvCpBaseInfo.index = 50;
                        // The flag word is taken from sub type 50's record.
                        mNvCpBaseInfo.timestamp = mCommHelper.findSubType((short) 50).subCpFlags;
                        mNvCpBaseInfo.flags = 51;
                        if (mNvCpBaseInfo.subType == 21) {
                            mSelectAbTypeList = new ArrayList<>();

                            FileLogger.logDebug("AddDeviceActivity", "error_data_6" + "   pos:" + position + "  size:" + nvTypes.size());

                            showInfraredCustomDialog();

                            FileLogger.logDebug("AddDeviceActivity", "error_data_7" + "   pos:" + position + "  size:" + nvTypes.size());

                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("GwId", mGwId);
                            intent.putExtra("NvCpBaseInfo", mNvCpBaseInfo);
                            intent.setClass(AddDeviceActivity.this, InfraredView.class);
                            // onActivityResult checks request code 4 to add the row for the new
                            // device.
                            AddDeviceActivity.this.startActivityForResult(intent, 4);
                        }
                    } else {
                        mSelectSubTypeList = mCommHelper.findNvInfoList(mGwId, Type);
                        List<ContactEntry> entries = getDispList(Type, mSelectSubTypeList);
						showCharSortDialiog(entries);
                    }
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnabled(false);

        mDeviceTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearData();
            }
        });
        mDeviceTypeDialog.setContentView(view);
        mDeviceTypeDialog.show();

        Window win = mDeviceTypeDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp1 = win.getAttributes();
        lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp1);
    }

    /**
     * Two-button question: cancelListener is bound to the no button and saveListener to the yes
     * button.
     */
    private void showWhetherSaveDialog(int msgId, int messageId,
                               DialogView.DialogButtonListener cancelListener,
                               DialogView.DialogButtonListener saveListener) {
        DialogView dlgView = new DialogView();
        dlgView.setButton(getResources().getString(R.string.no), cancelListener,
                getResources().getString(R.string.yes), saveListener);
        dlgView.showDialog(this, getResources().getString(msgId), getResources().getString(messageId));
    }

    /**
     * On the UI thread, stops the ripple on every visible learn row and, when bstart is true,
     * restarts it on the row at mIndex only. Rows whose visibility is GONE are left alone. A row
     * already set to null by clearData ends the pass in the catch.
     */
    private void startLearnAinimation(final boolean bstart, final short flags) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                try {
                    if (bstart) {
                        if (mLayout_0.getVisibility() != View.GONE) {
                            mLayout_0.stopAnimation();
                        }
                        if (mLayout_1.getVisibility() != View.GONE) {
                            mLayout_1.stopAnimation();
                        }
                        if (mLayout_2.getVisibility() != View.GONE) {
                            mLayout_2.stopAnimation();
                        }
                        if (mLayout_3.getVisibility() != View.GONE) {
                            mLayout_3.stopAnimation();
                        }

                        if (mIndex == 0) {
                            if (mLayout_0.getVisibility() != View.GONE) {
                                mLayout_0.startAnimation();
                            }
                        } else if (mIndex == 1) {
                            if (mLayout_1.getVisibility() != View.GONE) {
                                mLayout_1.startAnimation();
                            }
                        } else if (mIndex == 2) {
                            if (mLayout_2.getVisibility() != View.GONE) {
                                mLayout_2.startAnimation();
                            }
                        } else if (mIndex == 3) {
                            if (mLayout_3.getVisibility() != View.GONE) {
                                mLayout_3.startAnimation();
                            }
                        }
                    } else {
                        if (mLayout_0.getVisibility() != View.GONE) {
                            mLayout_0.stopAnimation();
                        }
                        if (mLayout_1.getVisibility() != View.GONE) {
                            mLayout_1.stopAnimation();
                        }
                        if (mLayout_2.getVisibility() != View.GONE) {
                            mLayout_2.stopAnimation();
                        }
                        if (mLayout_3.getVisibility() != View.GONE) {
                            mLayout_3.stopAnimation();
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
     * Formats a count of half hours: odd counts end in 30m, so 5 gives 2h 30m and 4 gives 2h.
     */
    public String GetCarry0_5_HourStr(int lim) {
		return lim % 2 == 1 ? "" + lim / 2 + "h 30m" : "" + lim / 2 + 'h';
    }

    @Override
	public void HandleChLearnReady(short status, short flags) {
        FileLogger.logDebug("AddDeviceActivity", "HandleChLearnReady, result:" + status + ",CodeType:" + flags);
        if (status == 0) {
            if(flags == -1) {
                mOperaAddStatus = 3;
                startLearnAinimation(false, flags);
            } else {
                mOperaAddStatus = 5;
                startLearnAinimation(true, flags);
            }
        } else if (status == 14) {
			FileLogger.logDebug("AddDeviceActivity", "ChLearnReady, user offline");
            mCommHelper.relogin(mCommHelper.getStatusBytes(), mCommHelper.getLoginToken());
            mCommHelper.runDelayed(1500);
        } else if (status == 55 || status == 54 || status == 53) {
            mCommHelper.getGwLicCode(mGwId, (byte) 0);
            mCommHelper.runDelayed(1500);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    mOperaAddStatus = 3;
                    Toast.makeText(AddDeviceActivity.this,
                            getResources().getString(R.string.prapare_learncode_failed) + ":" + status,
                            Toast.LENGTH_SHORT).show();
                    IsOnUiThread = false;
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                IsOnUiThread = false;
            }
        });
    }

    @Override
	public void HandleChLearnResult(byte status, short flags, NvPara s) {
        FileLogger.logDebug("AddDeviceActivity", "HandleChLearnResult, result:" + status);

        if(mNvCpBaseInfo == null) {
            FileLogger.logDebug("AddDeviceActivity", "Data is clean");
            return;
        }

        if (status == 0) {
        	if (DEBUG) {
                StringBuffer infobuf = new StringBuffer("HandleChLearnResult, "
                        + " GwId:" + s.gwId
						+ ",NvId:" + s.nvId
                        + ",CdType:" + s.type
						+ ",NvData:" + s.nvData
						+ ",CodeType:" + s.buffer.length);
                FileLogger.logDebug("AddDeviceActivity", infobuf.toString());

                // Debug dump of the code bytes as a hex list, such as 0x5,0xa1.
                StringBuffer buffer = new StringBuffer("0x" + Integer.toHexString(s.buffer.data[0] & 0xFF));
                for (int i = 1; i < s.size; ++i) {
                    buffer.append(",0x" + Integer.toHexString(s.buffer.data[i] & 0xFF));
                }
                FileLogger.logDebug("AddDeviceActivity", "RfCode:" + buffer.toString());
        	}
        	mCommHelper.setLearnMode(s.gwId, (byte) 0, flags);
            if( ProtocolUtil.isSpecialDevice(s.buffer)) {
            	if (mIndex < 0 || mIndex >= 4) {
                    return;
                }

                FileLogger.logDebug("AddDeviceActivity", "checkRfCode success");

                mOperaAddStatus = 6;

                if(mNvCpBaseInfo.group != 21) {
                    dispLearnState(R.string.learn_sucess, mNvCpBaseInfo.flags);
                }
                startLearnAinimation(false, mNvCpBaseInfo.flags);

                mTmpNvPara = s;
				if((mNvCpBaseInfo.timestamp & 0x40L) != 0L) {
                    // The operator depends on flag 0x40 and on version: with 0x40 it is 7 for
                    // version 0, the value showTypeSelectDialog sets, or 8 otherwise; without it,
                    // 1 or 2. HandleEditNvPara accepts all four.
                    mCommHelper.editNvPara(mNvCpBaseInfo.version == 0 ?
							(byte) 7 : (byte) 8, s);
                } else {
                    mCommHelper.editNvPara(mNvCpBaseInfo.version != 0 ? (byte) 2 :
                            (byte) 1, s);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                        IsOnUiThread = false;
                    }
                });
            }
        } else if (status == 14) {
			FileLogger.logDebug("AddDeviceActivity", "ChLearnResult, user offline");
            mCommHelper.relogin(mCommHelper.getStatusBytes(), mCommHelper.getLoginToken());
            mCommHelper.runDelayed(1500);
        } else {
            mOperaAddStatus = 3;
            dispLearnState(R.string.learn_fail, mNvCpBaseInfo.flags);
        }
    }

    @Override
	public void HandleEditCs(final short status, final byte subCmd, final int count, final ShortPair[] entries) {
        FileLogger.logDebug("AddDeviceActivity", "HandleEditCs:" + status + ", SubCmd:" + subCmd + ",Count:" + count);

        Runnable runnable = null;
        if (status == 0) {
            switch (subCmd) {
                case 4:
                    runnable = new Runnable() {
						@Override
						public void run() {
							IsOnUiThread = true;
							if (null != mCsRefreshView) {
								mCsRefreshView.setRefreshing(false);
							}

							if (null != mCsViewAdapter) {
								List<ChainSetItem> list = mCsViewAdapter.getItems();
								// entries may hold fewer than count pairs; the first null entry
								// ends the scan.
								for (int k = 0; k < count; ++k) {
									if (null == entries[k]) {
										break;
									}

									for (int i = 0; i < list.size(); ++i) {
										if ((list.get(i).nvId == entries[k].first)
												&& (list.get(i).subId == entries[k].second)) {
											mCsViewAdapter .setItemChecked(i, true);
										}
									}
								}
							}

							WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
							IsOnUiThread = false;
						}
					};
                    break;
                case 1:
                case 7:
                    runnable = new Runnable() {
						@Override
						public void run() {
							IsOnUiThread = true;
							// With mIndex -1 the row and the wait dialog are left as they are.
							if (mIndex >= 0 && mIndex < mCsViewAdapter.getItems().size()) {
								mCsViewAdapter.setItemChecked(mIndex, true);
								mIndex = -1;
								WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
								Toast.makeText(AddDeviceActivity.this,
										R.string.add_cs_success, Toast.LENGTH_SHORT).show();
							}
							IsOnUiThread = false;
						}
					};
                    break;
                case 3:
                case 9:
                    runnable = new Runnable() {
						@Override
						public void run() {
							IsOnUiThread = true;

							if (mIndex >= 0 && mIndex < mCsViewAdapter.getItems().size()) {
								mCsViewAdapter.setItemChecked(mIndex, false);
								mIndex = -1;
								WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
								Toast.makeText(AddDeviceActivity.this,
										R.string.del_cs_success, Toast.LENGTH_SHORT).show();
							}
							IsOnUiThread = false;
						}
					};
                    break;
            }
        } else {
            if (24 == status) {
                runnable = new Runnable() {
					@Override
					public void run() {
						IsOnUiThread = true;

						WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
						Toast.makeText(AddDeviceActivity.this,
								R.string.error_empty_code, Toast.LENGTH_SHORT).show();

						IsOnUiThread = false;
					}
				};
            } else {
                runOnUiThread(new Runnable() {
					@Override
					public void run() {
						IsOnUiThread = true;

						Toast.makeText(AddDeviceActivity.this,
								getResources().getString(R.string.unknow) + ":" + status,
								Toast.LENGTH_SHORT).show();
						WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();

						IsOnUiThread = false;
					}
				});
                return;
            }
        }

        if (null != runnable) {
            runOnUiThread(runnable);
        }
    }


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
                    if (cmdId != 8 && cmdId != 2) {
                        if (cmdId == 4) {
                            if (mCurOperaState == 1) {
                                if (data.flags == mGwId) {
                                    short index = mCommHelper.findGwIndex(data.flags);
                                    SaveData gw_cp = mCommHelper.getGwCpAt(index);
                                    FileLogger.logDebug("AddDeviceActivity", "firmware mGwId:" + mGwId + "   gw_cp.gw_id:" + data.flags);
                                    FileLogger.logDebug("AddDeviceActivity", "firmware localVersion:" + Integer.toHexString(gw_cp.level) + ",netVersion:" + Integer.toHexString(data.level));
                                    if (data.level == NewGwVersion) {
                                        if (mSettingLayout != null) {
                                            SettingLayout.SettingItem item = mSettingLayout.getItem(R.string.firmware_version);
                                            // Shows the low byte of the new level in hex, the same
                                            // format as the property page.
                                            String f = Integer.toHexString(data.level & 0xff);
                                            item.value = f;
                                            mSettingLayout.refreshItem(item);
                                        }

                                        // Row id 0xffff is the gateway row that onCreate puts at
                                        // position 0.
                                        int pos = mDeviceAdapter.findPositionById(0xffff);
                                        if (pos != -1) {
                                            mCommHelper.busy = true;
                                            mDeviceAdapter.updateItemDetail(pos, getResources().getString(R.string.update_success), Color.RED);
                                        }

                                        mCommHelper.updateGwCp(index, data, mCommHelper.deviceInfoList.get(index).category);
                                        short index1 = mCommHelper.findGwIndex(mGwId);
                                        SaveData cp = mCommHelper.getGwCpAt(index1);
                                        FileLogger.logDebug("AddDeviceActivity", "firmware  version_5  database: " + cp.level);
                                        mCurOperaState = 0;

                                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();

                                        Toast.makeText(AddDeviceActivity.this, R.string.update_success, Toast.LENGTH_LONG).show();

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                                            }
                                        }, 3000);

                                    } else {
                                        checkFirmwareVersion();
                                    }

                                }

                            }

                        }
                        IsOnUiThread = false;
                        return;
                    } else {
                        // The name comes from the record this activity sent, not from data.
                        String name = CommonUtils.bytesToString(mTmpGwCp.name);
                        if (mSettingLayout != null) {
                            SettingLayout.SettingItem item = mSettingLayout.getItem(R.string.gateway_name);
                            if (item != null) {
                                item.value = name;
                                mSettingLayout.refreshItem(item);
                            }

                            FileLogger.logDebug("AddDeviceActivity", "SecurityPara:" + retCode + ",Cmd:" + cmdId);
                            item = mSettingLayout.getItem(R.string.gateway_ss_relay);
                            if (item != null) {
                                String allGateway = getResources().getString(R.string.local_all_gateway);
                                // The relay label is rebuilt the same way as on the property page:
                                // a relay id that matches no gateway shows the local all-gateways
                                // text.
                                NvCpInfo nvCp = mTmpGwCp.store.copy();

                                SaveData peer = null;
                                peer = mCommHelper.findGwById(nvCp.relayGwId);
                                item.value = (null == peer) ? allGateway : getResources().getString(R.string.to_remote) + CommonUtils.bytesToString(peer.name);
                                mSettingLayout.refreshItem(item);
                            }
                        }
                        FileLogger.logDebug("AddDeviceActivity", "rename:" + name);
                        mDeviceAdapter.setItemName(mSelectIndex, name);
                        if (mTmpGwCp != null) {
                            mCommHelper.busy = true;
                            short index = mCommHelper.findGwIndex(mTmpGwCp.flags);
                            mCommHelper.updateGwCp(index, mTmpGwCp, mCommHelper.deviceInfoList.get(index).category);
                        }
                        mTmpGwCp = null;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        toast = Toast.makeText(AddDeviceActivity.this, R.string.edit_success, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    if (cmdId == 4 && mCurOperaState == 1) {
                        checkFirmwareVersion();
                    }
                    WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                    toast = Toast.makeText(AddDeviceActivity.this, mCommHelper.getErrorMessage(retCode), Toast.LENGTH_SHORT);
                    toast.show();
                }
                IsOnUiThread = false;
            }
        });
    }


    @Override
    public void HandleEditNv(final short result, final byte subCmd, final DeviceRecord nvCp) {
        FileLogger.logDebug("AddDeviceActivity", "HandleEditNv, result:" + result + ",SubCmd:" + subCmd);
        if (result == 0 || 7 == result) {
            if (subCmd == 1 || subCmd == 7) {
                if (mNvCpBaseInfo == null) {
                    FileLogger.logDebug("AddDeviceActivity", "Data is clean");
                    return;
                }

                FileLogger.logDebug("AddDeviceActivity", "add NvCp success, GwId:" + mTmpNvCp.code + ",NvId:" + (mTmpNvCp.vendor & 0xFF));
                // A negative return shows error_nv_over and ends the add without a row.
                int ret = mCommHelper.addNvRecord(mTmpNvCp);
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
                        // With neither code bit the device is complete, so the status becomes 11
                        // and every add dialog closes.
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
                                View v = (View) mLayoutOpera.getParent();
                                if (v instanceof ScrollView) {
                                    v.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if (mTmpNvCp != null) {
                            // The new row shows the empty-code text until a code is stored for the
                            // device.
                            String deviceTypeStr = mCommHelper.getDeviceName(mTmpNvCp.model, (byte) 0);
                            String relearnName = "";
                            if (!mCommHelper.hasLearnedCode(mTmpNvCp.code, mTmpNvCp.vendor)) {
                                String str = getResources().getString(R.string.empty_code_relearn);
                                relearnName = str;
                            }
                            String location = CommonUtils.bytesToString(mTmpNvCp.location);
                            String deviceName = CommonUtils.bytesToString(mTmpNvCp.name);
                            String deviceNameTmp = location + ":" + deviceName;
                            DeviceInfo device = new DeviceInfo(mTmpNvCp.vendor, deviceTypeStr, deviceNameTmp, relearnName, getResources().getColor(R.color.orange), false);
                            mDeviceAdapter.addItem(device);
                            mTmpNvCp = null;
                        }
                        IsOnUiThread = false;
                    }
                });

                // A learn device (0x80) only gets the list check and mIndex reset here; only
                // custom code (0x100) sends a request.
                if ((mNvCpBaseInfo.timestamp & 0x80) != 0 || (mNvCpBaseInfo.timestamp & 0x100) != 0) {
                    if (mSelectAbTypeList.size() <= 0) return;
                    mIndex = 0;
                    // 提交教码
                    if ((mNvCpBaseInfo.timestamp & 0x100) != 0) {
                        short codeType = 0;
                        // Code type 1 with data 0 when isBit10Set accepts the flag word; otherwise
                        // 0 with the first entry's flags.
                        if (ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)) {
                            codeType = 1;
                        }
                        mOperaAddStatus = 3;
                        long nv_value = 0;
                        if (codeType == 0) {
                            nv_value = mSelectAbTypeList.get(mIndex).flags;
                        }
                        // The wait dialog is a view: it is shown on the UI thread, not on this one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                            }
                        });
                        mCommHelper.sendGwCommand(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, codeType, nv_value, mNvCpBaseInfo.flags);
                        FileLogger.logDebug("AddDeviceActivity", "start to genera rf code,GwId:" + mNvCpBaseInfo.deviceId + ",NvId:" + mNvCpBaseInfo.type + ",CodeType:" + mNvCpBaseInfo.flags + ",nv_data:0x" + Long.toHexString(nv_value));
                    }
                }
            } else if (subCmd == 3 || subCmd == 9) {
                // The row to remove is the one chosen in showOperaDialog, held in mSelectIndex.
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
                    // Without a pending record there is nothing to write back.
                    if (mTmpNvCp == null) return;

                    // 更新信息
                    mCommHelper.busy = true;
                    DeviceInfo device = mDeviceAdapter.getItem(mSelectIndex);
                    int index = mCommHelper.indexOfNv(mGwId, (short) device.id);
                    mCommHelper.updateNvRecord(index, mTmpNvCp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IsOnUiThread = true;
                            if (mSettingLayout != null) {
                                SettingLayout.SettingItem name = mSettingLayout.getItem(R.string.device_name);
                                name.value = CommonUtils.bytesToString(mTmpNvCp.name);
                                mSettingLayout.refreshItem(name);

                                SettingLayout.SettingItem roomName = mSettingLayout.getItem(R.string.room_name);
                                roomName.value = CommonUtils.bytesToString(mTmpNvCp.location);
                                mSettingLayout.refreshItem(roomName);

                                SettingLayout.SettingItem type = mSettingLayout.getItem(R.string.device_type);
                                type.value = CommonUtils.bytesToString(mCommHelper.getDeviceTypeInfo(mTmpNvCp.model).name);
                                mSettingLayout.refreshItem(type);
                                SettingLayout.SettingItem delayToTurnOffItem = mSettingLayout.getItem(R.string.delay_to_turn_off);
                                if (delayToTurnOffItem != null) {
                                    int delayToTurnOff = (int) ((mTmpNvCp.mac >> 56) & 0xFF);
                                    String turnOffDelayStr = getTurnOffDelayStr(delayToTurnOff);
                                    delayToTurnOffItem.value = turnOffDelayStr;
                                    mSettingLayout.refreshItem(delayToTurnOffItem);
                                }

                                // isHiden is true when the hide bit is clear, so the item shows
                                // yes for a visible device.
                                boolean isHiden = (mTmpNvCp.mac & 0x2000000L) != 0 ? false : true;
                                SettingLayout.SettingItem hideOnUiItem = mSettingLayout.getItem(R.string.show_on_ui);
                                hideOnUiItem.value = isHiden ? getResources().getString(R.string.yes) : getResources().getString(R.string.no);
                                mSettingLayout.refreshItem(hideOnUiItem);

                                //volume step length
                                SettingLayout.SettingItem volume = mSettingLayout.getItem(R.string.volume_step_length);
                                if (volume != null) {
                                    long length = ((mTmpNvCp.mac & 0x78000000L) >> 27L) + 1;
                                    volume.value = length + "";
                                    mSettingLayout.refreshItem(volume);
                                }

                                SettingLayout.SettingItem outdoor = mSettingLayout.getItem(R.string.outdoor_unit_id);
                                if (outdoor != null) {
                                    int outdoorID = (int) ((mTmpNvCp.mac & 0xFF0000000000L) >> 40);
                                    outdoor.value = outdoorID + "";
                                    mSettingLayout.refreshItem(outdoor);
                                }

                                SettingLayout.SettingItem indoor = mSettingLayout.getItem(R.string.indoor_unit_id);
                                if (indoor != null) {
                                    int indoorID = (int) ((mTmpNvCp.mac & 0xFF000000000000L) >> 48);
                                    indoor.value = indoorID + "";
                                    mSettingLayout.refreshItem(indoor);
                                }

                                SettingLayout.SettingItem triggerItem = mSettingLayout.getItem(R.string.alarm_trigger);
                                if (triggerItem != null) {
                                    boolean bOneAlarm = (mTmpNvCp.mac & 0x00000000000010000L) != 0; // 1: leave alarm; 0: all alarms
                                    triggerItem.value = bOneAlarm ? getResources().getString(R.string.result_leave_alarm) : getResources().getString(R.string.result_all_alarm);
                                    mSettingLayout.refreshItem(triggerItem);
                                }
                            }
                            String location = CommonUtils.bytesToString(mTmpNvCp.location);
                            String deviceName = CommonUtils.bytesToString(mTmpNvCp.name);
                            String deviceNameTmp = location + ":" + deviceName;
                            mDeviceAdapter.setItemName(mSelectIndex, deviceNameTmp);

                            WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                            Toast.makeText(AddDeviceActivity.this, R.string.edit_success, Toast.LENGTH_SHORT).show();
                            IsOnUiThread = false;
                        }
                    });
                }
            }
        } else {
            if (result == 14) {
                //用户下线
                FileLogger.logDebug("AddDeviceActivity", "EditNv, user offline");
                mCommHelper.relogin(mCommHelper.getStatusBytes(), mCommHelper.getLoginData());
                mCommHelper.runDelayed(1500);
                return;
            }
            // Result 9 is handled like a successful delete.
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        String status;
                        // The failure text follows the subCmd pair. An update during an infrared
                        // add (status 9) counts as an add failure.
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
                            status = mCommHelper.getErrorMessage(result);
                        }
                        Toast.makeText(AddDeviceActivity.this, status, Toast.LENGTH_SHORT).show();
                        mSelectIndex = -1;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        IsOnUiThread = false;
                    }
                });
            }
        }
    }



    @Override
    public void HandleGetNewNvId(final short result, short nv_id) {
        FileLogger.logDebug("AddDeviceActivity", "HandleGetNewNvId:" + nv_id +",result:" + result);
        if (mNvCpBaseInfo == null){
            FileLogger.logDebug("AddDeviceActivity", "Data is clean");
            return;
        }
        if (result == 0) {

            if (mNvCpBaseInfo == null){
                return ;
            }
            mNvCpBaseInfo.type = nv_id;

            FileLogger.logDebug("AddDeviceActivity", "Success get NvId,OperaStatus:" + mOperaAddStatus);
            FileLogger.logDebug("AddDeviceActivity", "HandleGetNewNvId:" + mNvCpBaseInfo.flags);
            mTmpNvCp = mCommHelper.generateNvCp(mNvCpBaseInfo, (byte) 0, mSelectAbTypeList);
            short groupId = mCommHelper.findGroupId(mTmpNvCp.model, mTmpNvCp.revision);
            if (groupId == -1) {
                runOnUiThread(new Runnable()  {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        FileLogger.logDebug("AddDeviceActivity", "error_data_2");
                        Toast.makeText(AddDeviceActivity.this, R.string.error_data, Toast.LENGTH_LONG).show();
                        IsOnUiThread = false;

                    }
                });

                return ;
            }

            if ( (mNvCpBaseInfo.timestamp & 0x40) != 0){
                mCommHelper.sendEditNv((byte) 7, groupId, mTmpNvCp);
            } else {
                mCommHelper.sendEditNv((byte) 1, groupId, mTmpNvCp);
            }
            mOperaAddStatus = 9;
        } else if (result == 14) {
            FileLogger.logDebug("AddDeviceActivity","GetNewUserId, user offline");
            mCommHelper.login(mCommHelper.getLoginUser(),mCommHelper.getLoginPassword());
            mCommHelper.runDelayed(1500);
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.retry_later) + ":" + result, Toast.LENGTH_SHORT).show();
                    WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        }
    }
    @Override
    public void HandleEditNvPara(final short result, final byte subCmd, NvPara nvPara){
        FileLogger.logDebug("AddDeviceActivity", "HandleEditNvPara,result:" + result + ",SubCmd:" + subCmd);
        if (result == 0 || result == 7) {
            // UI update after deleting the code
            if (subCmd == 3 || subCmd == 9) {
                runOnUiThread(new Runnable()  {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
                        int position = mDeviceAdapter.findPositionById(mNvCpBaseInfo.type);
                        if (position >= 0 && position < mDeviceAdapter.getItemCount()) {
                            mDeviceAdapter.updateItemDetail(position, getResources().getString(R.string.empty_code_relearn), getResources().getColor(R.color.orange));
                        }
                        IsOnUiThread = false;
                    }
                });
            } else if (subCmd == 1 || subCmd == 7 || subCmd == 0
                    || subCmd == 2 || subCmd == 8) {
                if (mNvCpBaseInfo == null) {
                    FileLogger.logDebug("AddDeviceActivity","Data is clean");
                    return;
                }

                int selectType = 0;
                long modeIndex = 0;
                // The parameters are stored before the bit checks, so custom-code devices also
                // keep them even though they return on the next line.
                if (mCommHelper.addNvPara(mTmpNvPara) < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IsOnUiThread = true;
                            FileLogger.logDebug("AddDeviceActivity", "Add NvPara to local failed, over");
                            WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                            Toast.makeText(AddDeviceActivity.this, R.string.error_nvpara_over, Toast.LENGTH_SHORT).show();
                            IsOnUiThread = false;
                        }
                    });
                    return;
                }
                if ((mNvCpBaseInfo.timestamp & 0x100L) != 0) {
                    return;
                }
                if ((mNvCpBaseInfo.timestamp & 0x80L) == 0) {
                    return;
                }
                // A custom code is sent as selectType 1 with modeIndex 0. Code type 51 takes its
                // mode from mTmpNvData; every other type uses the selected entry at mIndex, which
                // must still be inside mSelectAbTypeList.
                if (ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)) {
                    //  custom code
                    selectType = 1;
                } else {
                    // Code type 51 takes its mode index from mTmpNvData, the infrared key value,
                    // and every other type takes it from the entry at mIndex.
                    if (mNvCpBaseInfo.flags == 51) {
                        modeIndex = mTmpNvData;
                    }
                    else {
                        modeIndex = mSelectAbTypeList.get(mIndex).flags;
                    }
                }
                
                mCommHelper.setNvCodeMode(mNvCpBaseInfo.deviceId, mNvCpBaseInfo.type, (short) selectType, modeIndex, (short)-1);
                runOnUiThread(new Runnable()  {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.save_something_success, getResources().getString(R.string.code)), Toast.LENGTH_SHORT).show();
                        int position = mDeviceAdapter.findPositionById(mNvCpBaseInfo.type);
                        if (position >= 0 && position < mDeviceAdapter.getItemCount()) {
                            mDeviceAdapter.updateItemDetail(position, "", getResources().getColor(R.color.orange));
                        }
                        IsOnUiThread = false;
                        if (mCommHelper.isDuplicateNv(mTmpNvPara)) {
                            showCheckOkDialog(R.string.reminder, R.string.rf_code_double_hint);

                        }
                    }
                });

            }
        } else if (result == 14) {
            FileLogger.logDebug("AddDeviceActivity","EditNvPara, user offline");
            mCommHelper.login(mCommHelper.getLoginUser(),mCommHelper.getLoginPassword());
            mCommHelper.runDelayed(1500);

        } else {
            FileLogger.logDebug("AddDeviceActivity", "Add or del NvPara failed");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    Toast toast;
                    if (subCmd == 1 || subCmd == 7) {
                        String code = getResources().getString(R.string.code);
                        String error_info = getResources().getString(R.string.save_something_fail, code);
                        toast = Toast.makeText(AddDeviceActivity.this, error_info + ":" + result, Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.send_failed) + ":" + result, Toast.LENGTH_SHORT);
                    }

                    toast.show();
                    WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                    IsOnUiThread = false;
                }
            });
        }
    }


    @Override
    public void HandleGetGwLicCode(final short result, final int gw_id, final short Lic_Code) {
        FileLogger.logDebug("AddDeviceActivity", "HandleGetGwLicCode, result:" + result + ",GwId:" + gw_id + ",Lic_code:" + Lic_Code);
        Runnable task = null;
        if (result == 0) {
            task = new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    if (mCurOperaState == 1 && gw_id == mGwId) {  // Update firmware
                        final SaveData gw = mCommHelper.findGwById(gw_id);
                        if (gw != null && gw.level != NewGwVersion) {
                            FileLogger.logDebug("AddDeviceActivity", "Update firmware over, check whether the firmware has been updated successful");
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FileLogger.logDebug("AddDeviceActivity", "Update firmware over _1  "+  mCurOperaState);
                                    mCommHelper.sendGwCommand(gw_id);
                                    WaitDialog2.getInstance(AddDeviceActivity.this).setMessage(R.string.check_firmware_updated);
                                }
                            }, 10000);
                        }
                    }
                    IsOnUiThread = false;
                }
            };
        } else if (mCurOperaState == 1) {
            if (mUpdateFirmwareTimeOut > 0) {
                FileLogger.logDebug("AddDeviceActivity", "Update firmware timeout, check later");
                mUpdateFirmwareTimeOut--;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCommHelper.getGwLicCode(gw_id, (byte) 1);
                    }
                }, 10000);
            } else {
                FileLogger.logDebug("AddDeviceActivity", "Update firmware timeout, failed");
                mUpdateFirmwareTimeOut = 0;
                mCurOperaState = 0;

                task = new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.update_failed) + "!!", Toast.LENGTH_LONG).show();
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        IsOnUiThread = false;

                    }
                };
            }
        }
        if (task != null) {
            runOnUiThread(task);
        }
    }


    @Override
    public void HandleFirmwareUpdateResult(final short result) {
        FileLogger.logDebug("AddDeviceActivity","HandleFirmwareUpdateResult:" + result);
        if (result == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    WaitDialog2.getInstance(AddDeviceActivity.this).setMessage(R.string.updating_firmware);

                    // check the update result after a fixed delay
                    if (mTmpGwCp != null) {
                        // One check after 30 s plus up to 15 retries 10 s apart bounds the wait at
                        // about 180 s.
                        mUpdateFirmwareTimeOut = 15;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCommHelper.getGwLicCode(mTmpGwCp.flags, (byte) 1);
                            }
                        }, 30000);
                    }
                    IsOnUiThread = false;
                }
            });
        } else {
            mCurOperaState = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
                    WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                    Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.update_failed) + ":" + result, Toast.LENGTH_LONG).show();
                    IsOnUiThread = false;
                }
            });
        }
    }

    @Override
    public void HandleGwRpInfo(short info_type, byte[] info_) {
        String info = "";
        int len = 0;
        for (byte b : info_) {
            if (b != 0) {
                len++;
            } else {
                break;
            }
        }
        if (info_type != 1) {
            info = info_type + " " + new String(info_, 0, len);
        } else {
            info = new String(info_, 0, len) + " " + getString(R.string.add_success);
        }
        FileLogger.logDebug("AddDeviceActivity", "HandleGwRpInfo, info_type:" + info_type + info);
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }



    @Override
    public void HandleGeneraParaContent(short result, byte ParaType8, NvPara nvPara) {
        FileLogger.logDebug("AddDeviceActivity", "HandleGeneraParaContent, result:" + result + ",SubCmd:" + ParaType8 + ",ParaSize:" + nvPara.size +",CodeType:" + nvPara.buffer.length);
        if(DEBUG) {
            StringBuffer stringBuffer = new StringBuffer("0x" + Integer.toHexString(nvPara.buffer.data[0] & 0xFF));
            for (int i = 1; i < nvPara.size; i++) {
                stringBuffer.append(",0x" + Integer.toHexString(nvPara.buffer.data[i] & 0xFF));
            }
            FileLogger.logDebug("AddDeviceActivity", "RfCode:" + stringBuffer.toString());
        }

        if (result != 0) {
            if(result == 14){
                FileLogger.logDebug("AddDeviceActivity","GeneraParaContent, user offline");
                mCommHelper.login(mCommHelper.getLoginUser(),mCommHelper.getLoginPassword());
                mCommHelper.runDelayed(1500);
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        FileLogger.logDebug("AddDeviceActivity", "CustomCode,Size:" + mSelectAbTypeList.size());
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.req_rfcode_failed) + ":" + result, Toast.LENGTH_SHORT).show();
                        IsOnUiThread = false;
                    }
                });
            }
            return;
        }

        if (ParaType8 == 6) {
            mTmpNvPara = nvPara;

            if(ProtocolUtil.isBit10Set(mNvCpBaseInfo.timestamp)){
                mOperaAddStatus = 6;
                FileLogger.logDebug("AddDeviceActivity", "CustomCode,Size:" + mSelectAbTypeList.size());


                if (mCommHelper.addNvPara(mTmpNvPara) < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IsOnUiThread = true;
                            String code = getResources().getString(R.string.code);
                            String error_info = getResources().getString(R.string.save_something_fail, code);
                            Toast.makeText(AddDeviceActivity.this, error_info, Toast.LENGTH_SHORT).show();
                            IsOnUiThread = false;

                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        int position = mDeviceAdapter.findPositionById(mNvCpBaseInfo.type);
                        mDeviceAdapter.updateItemDetail(position, "", getResources().getColor(R.color.orange));
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        IsOnUiThread = false;
                    }
                });
                return;

            }

            if (mCommHelper.addNvPara(mTmpNvPara) < 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        String code = getResources().getString(R.string.code);
                        String error_info = getResources().getString(R.string.save_something_fail, code);
                        Toast.makeText(AddDeviceActivity.this, error_info, Toast.LENGTH_SHORT).show();
                        IsOnUiThread = false;

                    }
                });
            }

            // With three entries, the replies for indexes 0 and 1 request entries 1 and 2, and the
            // reply for index 2 finishes.
            mIndex++;
            if(mIndex < mSelectAbTypeList.size()){
                if (mNvCpBaseInfo == null){
                    FileLogger.logDebug("AddDeviceActivity","Data is clean");
                    return;
                }
                mOperaAddStatus = 3;
                mCommHelper.requestGeneraPara(mNvCpBaseInfo.deviceId,mNvCpBaseInfo.type,(short)0,mSelectAbTypeList.get(mIndex).flags,mNvCpBaseInfo.flags);
            } else {
                FileLogger.logDebug("AddDeviceActivity", "CustomCode,Size:" + mSelectAbTypeList.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        WaitDialog2.getInstance(AddDeviceActivity.this).dismiss();
                        if (mDeviceAdapter != null) {
                            int position = mDeviceAdapter.findPositionById(mNvCpBaseInfo.type);
                            if (position >= 0 && position < mDeviceAdapter.getItemCount()) {
                                mDeviceAdapter.updateItemDetail(position, "", getResources().getColor(R.color.orange));
                            }
                        }
                        IsOnUiThread = false;
                    }
                });
                mOperaAddStatus = 11;
            }
        }
    }

    @Override
    public void HandleLockBind(short id, byte operate) {

        FileLogger.logDebug("AddDeviceActivity", "HandleLockBind:" + id + "," + "SubCmd:" + operate);

        if (id == 0) {
            //成功
            if(operate == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;

                        String sCode = String.format( "%06d", mLockRandom);
                        // One DialogView is reused; its confirm button dismisses it, sets the
                        // field to null and resets the check code to 0.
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
                            if (mSelectIndex >= 0 && mSelectIndex < mDeviceAdapter.getItemCount()) {
                                mDeviceAdapter.updateItemDetail(mSelectIndex, getResources().getString(R.string.unbind), getResources().getColor(R.color.orange));
                                short llNvId = (short) mDeviceAdapter.getItem(mSelectIndex).id;
                                int index = mCommHelper.indexOfNv(mGwId, llNvId);
                                if(index!=-1){
                                    mCommHelper.paramList.get(index).end &= (~0x00ff0000L);
                                }
                            }
                        }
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
                        if( id == 0x41 ){

                            if (mDeviceAdapter != null) {
                                if (mSelectIndex >= 0 && mSelectIndex < mDeviceAdapter.getItemCount()) {
                                    mDeviceAdapter.updateItemDetail(mSelectIndex, "", getResources().getColor(R.color.orange));

                                    short llNvId = (short) mDeviceAdapter.getItem(mSelectIndex).id;
                                    int index = mCommHelper.indexOfNv(mGwId, llNvId);
                                    if(index!=-1){
                                        mCommHelper.paramList.get(index).end &= (~0x00fe0000L);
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

        if( OpSubCmd == (byte)0x81 ) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IsOnUiThread = true;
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


                    if (operate == 0) {
                        if (mDeviceAdapter != null) {
                            if (mSelectIndex >= 0 && mSelectIndex < mDeviceAdapter.getItemCount()) {
                                mDeviceAdapter.updateItemDetail(mSelectIndex, "", getResources().getColor(R.color.orange));

                                short llNvId = (short) mDeviceAdapter.getItem(mSelectIndex).id;
                                int index = mCommHelper.indexOfNv(mGwId, llNvId);
                                if(index!=-1){
                                    mCommHelper.paramList.get(index).end &= (~0x00fe0000L);
                                }
                            }
                        }

                        mDialogView.setContent(
                                getResources().getString(R.string.bind_success), 18);
                        mDialogView.showDialog(AddDeviceActivity.this);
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

    /**
     * Any nonzero login result opens the login dialog after the wait dialog closes.
     */
    public void HandleLoginResult(short resultCode, boolean IsReLink) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                WaitDialog2 dialog = WaitDialog2.getInstance(AddDeviceActivity.this);
                dialog.dismiss();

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
            if (mGwId == tmpList.get(i).id) {
                short nvId = tmpList.get(i).priority;
                NvStateEnum value = tmpList.get(i).state.state;

                int position = mDeviceAdapter.findPositionById(nvId);
                String image = mDeviceAdapter.getImageName(position);

                String prifix = null;
                prifix = image.substring(0, image.length() - 1);

                if (position != -1) {
                    String state = null;
                    if(prifix!=null) {
                        state = (value == NvStateEnum.NVSTATE_HIGHLIGHT) ? (prifix+"1") :
                                ((value == NvStateEnum.NVSTATE_ALARM) ? (prifix+"2") : (prifix+"0"));
                    }
                    String finalState = state;
                    // The icon change is posted to the main looper, as the runOnUiThread work
                    // elsewhere is.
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

        if (mTmpNvPara == null) {
            return;
        }

        for (int i = 0; tmpList != null && i < tmpList.size(); i++) {
            if (mTmpNvPara == null) {
                break;
            }

            if (mTmpNvPara.nvId == tmpList.get(i).priority) {
                // Status 7 turns the learn page's Next into a step to the following entry.
                mOperaAddStatus = 7;

                dispTestSuccess();
            }
        }
    }

    @Override
    public void HandleSendRfCode(short rc, int devId) {
        FileLogger.logDebug("AddDeviceActivity", "HandleSendRfCode:" + rc +
                ",OperaStatus:" + mOperaAddStatus);
        if (rc != 0) {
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

    /**
     * Toggles a controllable device (mac bit 4) from its row icon, whose tag holds the device id.
     * Model 5 alternates the low byte of end between 3 and 2. Models 12 and 15..19 always send 1.
     * Models 14, 26 and 63 send start | 1 only when the low byte of end is 0, and send 0
     * otherwise. Any other model flips bit 0 of end, so 0x10 becomes 0x11.
     */
    public void IconBtnOnClick(View view) {
        int tagId = (Integer) view.getTag();
        short nvId = (short) tagId;
        int index = mCommHelper.indexOfNv(mGwId, nvId);
        DeviceRecord record = mCommHelper.getNvRecord(mGwId, nvId);
        if (record != null) {
            long newStatus = 0L;
            // only controllable devices toggle their state
            if ((record.mac & 4L) > 0L) {
                SoundVibrator.getInstance(this).playSoundPool("switch_2.wav");
                if (record.model == 5) {
                    long status = mCommHelper.paramList.get(index).end;
                    long cleared = status & ~0xffL;
                    long value = (status & 0xffL) != 3L ? cleared | 3L : cleared | 2L;
                    mCommHelper.controlNv(mGwId, nvId, value);
                } else {
                    long status = mCommHelper.paramList.get(index).end;
                    short devType = record.model;
                    if (devType == 15 || devType == 16 || devType == 17 || devType == 18
                            || devType == 19 || devType == 12) {
                        newStatus = 1L;
                    } else if (devType == 14 || devType == 26 || devType == 63) {
                        if ((status & 0xffL) == 0L) {
                            newStatus = mCommHelper.paramList.get(index).start | 1L;
                        }
                    } else {
                        newStatus = status ^ 1L;
                    }
                    mCommHelper.controlNv(mGwId, nvId, newStatus);
                }
            }
            CommonUtils.bytesToString(record.name);
        }
    }

    /**
     * Resets the add-flow state: the three lists are emptied and set to null, the pending base
     * info, record and parameters are dropped, mIndex becomes -1 and the status 0. The section
     * layouts, learn rows 0..2 and buttons 0..2 are released. Handlers that later find
     * mNvCpBaseInfo null treat the add as ended.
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

    /**
     * Sets the learn button at mIndex to the given text on the UI thread. An id of 0 does nothing,
     * and code type 51 or more than four entries leave the buttons unchanged.
     */
    public void dispLearnState(final int id, final short abTypeId) {
        if (id == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsOnUiThread = true;
                try {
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
     * Builds one entry per sub type, in list order, so a row's original position indexes the same
     * list.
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
     * Decodes a delay held in one byte: 0 is disabled, 1..60 are seconds, 61..120 are minutes
     * 1..60, and 121..144 are half hours starting at 1h. So 90 gives 30m, 121 gives 1h, 122 gives
     * 1h 30m and 144 gives 12h 30m. Larger values show INVLID.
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLogger.logDebug("AddDeviceActivity", "onActivityResult, requestCode:" + requestCode);

        mCommHelper = CommHelper.getInstance();
        mCommHelper.setLockBindListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_RF_LEARN);

        if(requestCode == 4) {
            if (mDeviceTypeDialog != null) {
                mDeviceTypeDialog.dismiss();
                mDeviceTypeDialog = null;
            }


            mNvCpBaseInfo = null;

            if (resultCode == 1) {

                int input_gw_id = data.getIntExtra("GwId", 0);
                short nv_id = data.getShortExtra("NvId", (short)0);

                DeviceRecord deviceRecord = mCommHelper.findNv(input_gw_id, nv_id);

                if(DEBUG) Log.d("AddDeviceActivity", "firmware soft_version _Result :");

                if(deviceRecord != null) {
                    short model_id = deviceRecord.model;
                    String model = mCommHelper.getDeviceName(model_id, (byte) 0);
                    String status = (mCommHelper.isCodeValid(deviceRecord.code, deviceRecord.vendor)) ? "" : getResources().getString(R.string.empty_code_relearn);
                    String location_name = CommonUtils.bytesToString(deviceRecord.location) + ":" + CommonUtils.bytesToString(deviceRecord.name);
                    DeviceInfo deviceInfo = new DeviceInfo(nv_id, model, location_name, status, this.getResources().getColor(R.color.orange), false);
                    mDeviceAdapter.addItem(deviceInfo);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (DEBUG) Log.d("AddDeviceActivity", "onclick:"+view.getId());
        switch (view.getId()) {
            case R.id.goback:
                Intent intent = new Intent();
                intent.putExtra("DATA_RESULT", false);
                setResult(RESULT_CANCELED, intent);
                finish();
                break;

            case R.id.menu:
                short gw_index = mCommHelper.findGwIndex(mGwId);
                DeviceConfig deviceConfig = mCommHelper.deviceInfoList.get(gw_index);
                if((deviceConfig!=null) && (deviceConfig.active)) {
                    if(mPermission != 0) {
                        Toast.makeText(this, R.string.no_admin, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mSelectNvTypeList = mCommHelper.getRelatedNvData(mGwId, true);
                    if (DEBUG) Log.d("AddDeviceActivity", "chnv_ver: size:" + mSelectNvTypeList.size());
                    showTypeSelectDialog(mSelectNvTypeList);
                } else {
                    Toast.makeText(this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IsOnUiThread = false;
        ScreenUtils.setFullScreen(this, true);
        ScreenUtils.setStatusBarColor(this, R.color.translucent);
        setContentView(R.layout.refresh_recycleview_layout);

        mGwId = getIntent().getIntExtra("GW_ID", -1);
        FileLogger.logDebug("AddDeviceActivity", "onCreate, gw_id:" + mGwId);
        mCommHelper = CommHelper.getInstance();
        mCommHelper.setLockBindListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_RF_LEARN);

        DeviceConfig deviceConfig = mCommHelper.findDeviceByGwId(mGwId);
        if(deviceConfig != null) {
            mPermission = deviceConfig.category;
        }else{
            mPermission = 1;
        }

        ButterKnife.bind(this);
        mToolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = mToolBar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        mToolBar.setLayoutParams(params);
        mBtnGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mBtnGoback.setOnClickListener(this);

        if(mPermission != 0){
            mBtnMenu.setVisibility(View.GONE);
        } else {
            mBtnMenu.setBackgroundResource(R.drawable.ic_add_black);
            mBtnMenu.setOnClickListener(this);
        }
        mTxtViewTitle.setText(R.string.device_manage);

        short gw_index = mCommHelper.findGwIndex(mGwId);
        SaveData saveData = mCommHelper.getGwCpAt(gw_index);

        ArrayList<DeviceRecord> nvCpList = mCommHelper.nvList;

        ArrayList<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();
        String itemName = getString(R.string.gateway_property);
        String model = mCommHelper.getDeviceName((short)3, (byte)2);
        String detail = CommonUtils.bytesToString(saveData.name);
        DeviceInfo deviceInfo = new DeviceInfo(0xffff, model, detail, itemName, this.getResources().getColor(R.color.orange), false);
        deviceInfoList.add(deviceInfo);

        for(int i=0; i<nvCpList.size(); i++) {
            // paramList is read with the same index as nvList, so each device is paired with the
            // state entry at its own position.
            if (nvCpList.get(i).code != mGwId) continue;

            String status = "";
            ScheduleEntry bypass = mCommHelper.paramList.get(i);
            if( nvCpList.get(i).version == 13 ) {
                if (bypass != null) {
                    IntBytes intBytes = new IntBytes();
                    intBytes.setInt((int) bypass.start);
                    // For locks, a midHighByte of the start value other than 1 shows the unbind
                    // status.
                    if(!(intBytes.midHighByte == 1)) {
                        status = getResources().getString(R.string.unbind);
                    }
                }
            } else {
                status = (mCommHelper.isCodeValid(nvCpList.get(i).code, nvCpList.get(i).vendor)) ? "" : getResources().getString(R.string.empty_code_relearn);
            }

            byte onoff;
            // Version 5 counts a low byte of 1 or 2 as on; every other version counts only 1.
            if( nvCpList.get(i).version == 5)
            {
                if(((bypass.start & 0x0ff) == 1)||((bypass.start & 0x0ff) == 2))
                {
                    onoff = 1;
                }else{
                    onoff = 0;
                }
            } else if( (bypass.start & 0x0ff) == 0x01)
                onoff = 1;
            else onoff = 0;

            model = mCommHelper.getDeviceName(nvCpList.get(i).model, onoff);
            detail = CommonUtils.bytesToString(nvCpList.get(i).location) + ":" + CommonUtils.bytesToString(nvCpList.get(i).name);
            deviceInfo = new DeviceInfo(nvCpList.get(i).vendor, model, detail, status, this.getResources().getColor(R.color.orange),false);
            deviceInfoList.add(deviceInfo);
        }

        mDeviceAdapter = new MenuItemAdapter(this, true, deviceInfoList);
        mDeviceAdapter.setShowInfo(true);
        mDeviceAdapter.setOnItemClickListener(this);
        mDeviceAdapter.setOnItemLongClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mDeviceAdapter);
        mRefreshLayout.setEnabled(false);

        Toast.makeText(this, getString(R.string.tips_to_operate_dv), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        while (IsOnUiThread);
        super.onDestroy();
        if(mCommHelper != null) mCommHelper = null;
    }

    @Override
    public void onItemClick(View view, int pos) {
        showNvPropertyDialog(pos);
        short gw_index = mCommHelper.findGwIndex(mGwId);
        FileLogger.logDebug("AddDeviceActivity", "firmware  version_3  database: "+mCommHelper.getGwCpAt(gw_index).level);
    }

    @Override
    public void onItemLongClick(View view, int pos) {
        if(mPermission != 0) {
            Toast.makeText(this, R.string.no_admin, Toast.LENGTH_SHORT).show();
            return;
        }

        showOperaDialog(pos);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(DEBUG) Log.d("AddDeviceActivity", "onKeyDown, KeyCode:"+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mRefreshLayout.isRefreshing()) return false;

            Intent intent = new Intent();
            intent.putExtra("DATA_RESULT", false);
            setResult(RESULT_CANCELED, intent);
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        short gw_index = mCommHelper.findGwIndex(mGwId);
        if(gw_index != -1) {
            SaveData saveData = mCommHelper.gwList.get(gw_index);

            if(DEBUG) Log.d("AddDeviceActivity", "firmware soft_version _R :" + saveData.level);

            if(mFirmwareUpdate == null){
                String url = String.format(FIRMWARE_URL, saveData.code & 0x0ffff, saveData.level & 0x0ffff);

                if(DEBUG) Log.d("AddDeviceActivity", "checkFirmwareUpdate:"+url);
                mFirmwareUpdate = new SoftPageLoader(url, new SoftPageLoader.ScoreCallback() {

                    @Override
                    public void onScore(int score) {
                        FileLogger.logDebug("AddDeviceActivity", "getNewVersion:"+score);

                        int pos;
                        if(score > saveData.level) {
                            pos = mDeviceAdapter.findPositionById(0xffff);
                            if(pos != -1)mDeviceAdapter.updateItemDetail(pos, getResources().getString(R.string.firmware_need_update), Color.RED);
                        }else{

                            pos = mDeviceAdapter.findPositionById(0xffff);
                            if(pos != -1)mDeviceAdapter.updateItemDetail(pos, getResources().getString(R.string.gateway_property), Color.RED);
                        }

                        mFirmwareUpdate = null;
                    }
                });
                mFirmwareUpdate.StartFetch();
            }


        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCommHelper = CommHelper.getInstance();
        mCommHelper.setLockBindListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_RF_LEARN);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLogger.flush();
    }

    /**
     * Camera binding page for a device. Spinner item 0 is empty and item i+1 is the i-th camera;
     * the current choice comes from bits 48..55 of mac. Save, allowed only with permission 0,
     * stores 0xff there for the empty choice or the chosen camera's avId, then sends the record
     * with operator 8 or 2.
     */
    public void showCameraGoDialog(final Activity activity, DeviceRecord nvRecord){
        final Dialog dialog=new Dialog(activity,R.style.CustomDialog);
        View layout = activity.getLayoutInflater().inflate(R.layout.camera_go_layout,null,false);

        mTmpNvCp = new DeviceRecord();
        mTmpNvCp.copyFrom(mCommHelper.findNv(nvRecord.code, nvRecord.vendor));

        //ToolBar
        RelativeLayout toolBar = (RelativeLayout) layout.findViewById(R.id.tool_bar);
        toolBar.setBackgroundColor(activity.getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolBar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        toolBar.setLayoutParams(params);
        Button menuButton = (Button)layout.findViewById(R.id.goback);
        menuButton.setBackgroundResource(R.drawable.ic_chevron_left_black);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView titleView = (TextView) layout.findViewById(R.id.title);
        titleView.setText(R.string.security_setting);

        menuButton = (Button)layout.findViewById(R.id.menu);
        params = menuButton.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        menuButton.setLayoutParams(params);
        menuButton.setText(R.string.save);
        menuButton.setTextColor(getResources().getColor(R.color.purple));
        menuButton.setBackgroundColor(Color.TRANSPARENT);
        menuButton.setTextSize(16.0f);

        ScrollView scrollView = (ScrollView) layout.findViewById(R.id.scroll_view);

        ArrayList<String> items = new ArrayList<String>();
        AvCpList = new ArrayList<AvCp>();
        byte avId = 0;
        items.add(0, getString(R.string.empty));
        // j runs one ahead of i because item 0 is the empty choice.
        for(int i=0, j=1; i<mCommHelper.avList.size(); i++, j++) {
            AvCp avCp = mCommHelper.getAvAt((short)i);
            AvCpList.add(avCp);
            items.add(j, CommonUtils.bytesToString(avCp.name));
        }

        MaterialSpinner spinner = (MaterialSpinner) layout.findViewById(R.id.spinner_camera_go);
        spinner.setItems(items);

        // the bound camera's av id is kept in bits 48..55 of mac
        avId = (byte)((mTmpNvCp.mac>>48)&0x0ffL);
        int av_index = 0;
        // When no camera has the stored avId, av_index ends at the list size, which selects item
        // 0.
        for(av_index=0; av_index<AvCpList.size(); av_index++){
            if(AvCpList.get(av_index).avId == avId) {
                break;
            }
        }

        Log.d("AddDeviceActivity", "Camera_Go _avid ___7: " + avId);

        if(av_index < AvCpList.size()){
            Log.d("AddDeviceActivity", "Camera_Go _0: " + "  _1");
            spinner.setSelectedIndex(av_index + 1);
        }else{
            Log.d("AddDeviceActivity", "Camera_Go _0: " + "  _2");
            spinner.setSelectedIndex(0);
        }

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("AddDeviceActivity", "Camera_Go _1" );
                if(mPermission != 0) {
                    Toast.makeText(AddDeviceActivity.this, R.string.no_admin, Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("AddDeviceActivity", "Camera_Go _2" );
                byte selected = (byte)spinner.getSelectedIndex();
                if (selected == 0) {
                    Log.d("AddDeviceActivity", "Camera_Go _3" );
                    mTmpNvCp.mac = mTmpNvCp.mac | (0xffL<<48);
                    Log.d("AddDeviceActivity", "Camera_Go _4" );
                } else {
                    Log.d("AddDeviceActivity", "Camera_Go _5" );
                    mTmpNvCp.mac = mTmpNvCp.mac & (~(0xffL<<48));
                    mTmpNvCp.mac = mTmpNvCp.mac | (((long)AvCpList.get(selected-1).avId)<<48);
                    Log.d("AddDeviceActivity", "Camera_Go _6" );
                }

                Log.d("AddDeviceActivity", "Camera_Go _7  " + (byte)((mTmpNvCp.mac>>48)&0x0ffL) );
                short groupId = mCommHelper.findGroupId(mTmpNvCp.model, mTmpNvCp.revision);

                Log.d("AddDeviceActivity", "Camera_Go _8" );
                if((mTmpNvCp.mac&0x40L) != 0) {
                    mCommHelper.sendEditNv((byte) 8, groupId, mTmpNvCp);
                    Log.d("AddDeviceActivity", "Camera_Go _9" );
                }else{
                    mCommHelper.sendEditNv((byte) 2, groupId, mTmpNvCp);
                    Log.d("AddDeviceActivity", "Camera_Go _A" );
                }

                WaitDialog2.getInstance(activity).setMessage("");
            }
        });

        dialog.setContentView(layout);
        dialog.show();

        Window window = dialog.getWindow();
        window.setSoftInputMode(1024);

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Security settings of the gateway at SeqNo, loaded from its store into an NvCpInfo. Sections
     * depend on capability: phones unless phoneMode is 1, a disarm password when enabled, voice
     * when supported, DC power by mode or firmware, and three alarm-output pickers. Save, allowed
     * only with permission 0, reads every row back into mNvCp, writes it into a copy of the
     * gateway record and sends edit 8.
     */
    public void showSecurityPropetyDialog(final Activity mActivity, short SeqNo)
    {
        final Dialog dlg = new Dialog(mActivity, R.style.CustomDialog);
        View mView = mActivity.getLayoutInflater().inflate(R.layout.security_property_layout, null, false);
        RelativeLayout toolbar = (RelativeLayout) mView.findViewById(R.id.tool_bar);

        toolbar.setBackgroundColor(mActivity.getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(AddDeviceActivity.this) + (int)(getResources().getDimension(R.dimen.toolbar_hei));
        toolbar.setLayoutParams(params);
        Button goback = (Button) mView.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText(R.string.security_setting);


        Button menu = (Button) mView.findViewById(R.id.menu);
        android.view.ViewGroup.LayoutParams layoutParams = menu.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
        menu.setLayoutParams(layoutParams);
        menu.setText(R.string.save);
        menu.setTextColor(getResources().getColor(R.color.purple));
        menu.setBackgroundColor(0);
        menu.setTextSize(16);


        final ScrollView scrollView = (ScrollView) mView.findViewById(R.id.scroll_view);
        SaveData mGwCp = mCommHelper.getGwCpAt(SeqNo);
        final DeviceConfig deviceInfo = mCommHelper.deviceInfoList.get(SeqNo);
        final NvCpInfo mNvCp = new NvCpInfo();
        mNvCp.load(mCommHelper.getGwCpAt(SeqNo).store.code, 0);

        final RelativeLayout layout_hint_phone = (RelativeLayout) mView.findViewById(R.id.layout_hint_phone);
        final RecyclerView recyclerViewPhone = (RecyclerView) mView.findViewById(R.id.recyclerview_phone);

        if(mNvCp.phoneMode != 1 ){
            recyclerViewPhone.setVisibility(View.VISIBLE);
            layout_hint_phone.setVisibility(View.VISIBLE);

            PhoneAdapter mPhoneAdapter = new PhoneAdapter(mActivity, mNvCp.phones);
            recyclerViewPhone.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
            recyclerViewPhone.setAdapter(mPhoneAdapter);
        }

        AlarmPlanAdapter mAlarmPlanAdapter = new AlarmPlanAdapter(mActivity, mNvCp.schedules);
        RecyclerView recycleviewAlarmReminder = (RecyclerView) mView.findViewById(R.id.recyclerview_alarm_disalarm);
        recycleviewAlarmReminder.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recycleviewAlarmReminder.setAdapter(mAlarmPlanAdapter);


        ArrayList<String> mAlarmDisalarmDelays = new ArrayList<>();
        mAlarmDisalarmDelays.add(0, "1" +getResources().getString(R.string.second));
        // Index 0 is 1 s and index i is 5i s, up to 95 s, so a stored delay d selects index d/5
        // and the 1 s value maps back to index 0.
        for(int i=1; i<20; i++)
            mAlarmDisalarmDelays.add(i, String.valueOf(5*i) + getResources().getString(R.string.second) );

        MaterialSpinner mSpinnerDisalramDelay = (MaterialSpinner) mView.findViewById(R.id.spinner_delay);
        mSpinnerDisalramDelay.setItems(mAlarmDisalarmDelays);
        mSpinnerDisalramDelay.setSelectedIndex(mNvCp.delay/5);

        final TextInputEditText editDisarmPass = (TextInputEditText) mView.findViewById(R.id.edit_disarm);
        if(mNvCp.disarmEnabled == 1)
        {
            editDisarmPass.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (editDisarmPass.hasFocus()) {
                        // While the password field has focus, a layout change scrolls the page by
                        // the field's bottom plus 100 dp, keeping the field above the keyboard.
                        scrollView.scrollBy(0, bottom + ScreenUtils.dpToPx(100, getResources()));
                    }
                }
            });

            editDisarmPass.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            editDisarmPass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Input that parses to 0 is cleared, and any non-digit character is stripped
                    // from the text.
                    String str = editable.toString();
                    try {
                        int value = Integer.valueOf(str).intValue();
                        if (value == 0) {
                            editable.delete(0, str.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Pattern p = Pattern.compile("[^0-9]");
                    Matcher m = p.matcher(str);
                    String finalString = m.replaceAll("").trim();
                    if (!finalString.equals(str)) {
                        editable.replace(0, str.length(), finalString);
                    }
                }
            });

            editDisarmPass.setInputType(InputType.TYPE_CLASS_TEXT);
            if (mNvCp.disarmPassword != 0) {
                editDisarmPass.setText("" + mNvCp.disarmPassword);
            }
        }else{
            RelativeLayout layout_disarm = (RelativeLayout) mView.findViewById(R.id.layout_disarm);
            layout_disarm.setVisibility(View.GONE);
        }

        MaterialSpinner mSpinnerVoice = (MaterialSpinner) mView.findViewById(R.id.spinner_voice);
        if(mNvCp.voiceUnsupported == 0)
        {
            ArrayList<String> mVoiceItems = new ArrayList<>(Arrays.asList(getResources().getString(R.string.enable), getResources().getString(R.string.disable)));
            mSpinnerVoice.setItems(mVoiceItems);
            mSpinnerVoice.setSelectedIndex(mNvCp.voiceIndex);
        }else{
            RelativeLayout layout_voice_off = (RelativeLayout) mView.findViewById(R.id.layout_voice_off);
            layout_voice_off.setVisibility(View.GONE);
        }


        MaterialSpinner mSpinnerPowerDCSwitcher = (MaterialSpinner) mView.findViewById(R.id.spinner_power_dc_en);
        // Shown for powerDcMode 1, or for a gateway with code 1001 at level 81 or higher. The save
        // applies the same test before reading the spinner.
        if(mNvCp.powerDcMode == 1 || (mGwCp.level >= 81 && mGwCp.code == 1001)) {
            ArrayList<String> mPowerDCModes = new ArrayList<>(Arrays.asList(getResources().getString(R.string.disable), getResources().getString(R.string.enable)));
            mSpinnerPowerDCSwitcher.setItems(mPowerDCModes);
            mSpinnerPowerDCSwitcher.setSelectedIndex(mNvCp.powerDcSelected);
        }else{
            RelativeLayout layout_power_dc_en = (RelativeLayout) mView.findViewById(R.id.layout_power_dc_en);
            layout_power_dc_en.setVisibility(View.GONE);
        }


        // Alarm output candidates: relay entries of every gateway; index 0 means none
        AlarmOutGwCpList = new ArrayList<>();
        AlarmOutNvCpList = new ArrayList<>();
        ArrayList<String> alarmOutItems = new ArrayList<>();
        SaveData mAlarmOutGwCp;
        alarmOutItems.add(0, getString(R.string.empty));
        short i, j;
        for(i=0, j=1; i<mCommHelper.gwList.size(); i++)
        {
            mAlarmOutGwCp = mCommHelper.getGwCpAt(i);
            DeviceConfig mDeviceConfig = mCommHelper.deviceInfoList.get(i);
            if(mDeviceConfig != null)
            {
                // Candidates are collected only when this gateway's level is at least 80 or
                // alarmOutOption is set, and when both this gateway and the candidate have
                // category 0. From each such gateway, devices with control bit 4 and version 1
                // become items; with more than two gateways, each name carries its gateway's
                // prefix.
                if((mGwCp.level >= 80 || mNvCp.alarmOutOption > 0) && mDeviceConfig.category == 0 && deviceInfo.category == 0)
                {
                    AlarmOutGwCpList.add(mAlarmOutGwCp);
                    for(short k=0; k<mCommHelper.nvList.size(); k++)
                    {
                        DeviceRecord mNvCpEntry = mCommHelper.nvList.get(k);
                        if(mNvCpEntry.code == mAlarmOutGwCp.flags && (mNvCpEntry.mac&4L) > 0 && mNvCpEntry.version == 1)
                        {
                            alarmOutItems.add(j, mCommHelper.gwList.size() > 2
                                    ? String.format("%s . %s . %s", bytesToString(mAlarmOutGwCp.name), bytesToString(mNvCpEntry.location), bytesToString(mNvCpEntry.name))
                                    : String.format("%s . %s", bytesToString(mNvCpEntry.location), bytesToString(mNvCpEntry.name)));
                            AlarmOutNvCpList.add(mNvCpEntry);
                            j ++;
                        }
                    }
                }
            }
        }
        MaterialSpinner mSpinnerAlarmOut0 = (MaterialSpinner) mView.findViewById(R.id.spinner_AlarmOut0);
        MaterialSpinner mSpinnerAlarmOut1 = (MaterialSpinner) mView.findViewById(R.id.spinner_AlarmOut1);
        MaterialSpinner mSpinnerAlarmOut2 = (MaterialSpinner) mView.findViewById(R.id.spinner_AlarmOut2);


        TextView mDisAlarmOutText0 = (TextView) mView.findViewById(R.id.txt_DisAlarmOut_0);
        final CheckView mCheckView0 = (CheckView) mView.findViewById(R.id.checkview_DisAlarmOut_0);
        mCheckView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLogger.logDebug("AddDeviceActivity", "ext_485_type _AA ");
                ((CheckView)view).toggle();
            }
        });

        if(mNvCp.alarmOutChecked[0] == 0){
            mCheckView0.setChecked((byte) (0));
        }else{
            mCheckView0.setChecked((byte) (1));
        }

        TextView mDisAlarmOutText1 = (TextView) mView.findViewById(R.id.txt_DisAlarmOut_1);
        final CheckView mCheckView1 = (CheckView) mView.findViewById(R.id.checkview_DisAlarmOut_1);
        mCheckView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLogger.logDebug("AddDeviceActivity", "ext_485_type _AA ");
                ((CheckView)view).toggle();
            }
        });

        if(mNvCp.alarmOutChecked[1] == 0){
            mCheckView1.setChecked((byte) (0));
        }else{
            mCheckView1.setChecked((byte) (1));
        }


        TextView mDisAlarmOutText2 = (TextView) mView.findViewById(R.id.txt_DisAlarmOut_2);
        final CheckView mCheckView2 = (CheckView) mView.findViewById(R.id.checkview_DisAlarmOut_2);
        mCheckView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLogger.logDebug("AddDeviceActivity", "ext_485_type _AA ");
                ((CheckView)view).toggle();
            }
        });

        if(mNvCp.alarmOutChecked[2] == 0){
            mCheckView2.setChecked((byte) (0));
        }else{
            mCheckView2.setChecked((byte) (1));
        }


        // Bit 0 of code >> 16 enables the three disarm-output boxes; without it all three are
        // hidden.
        if(((mGwCp.code >> 16) & 0x01) == 0) {

            mCheckView2.setVisibility(View.GONE);
            mDisAlarmOutText2.setVisibility(View.GONE);

            mCheckView1.setVisibility(View.GONE);
            mDisAlarmOutText1.setVisibility(View.GONE);

            mCheckView0.setVisibility(View.GONE);
            mDisAlarmOutText0.setVisibility(View.GONE);
        }


        mSpinnerAlarmOut0.setItems(alarmOutItems);
        // Each spinner preselects the device matching its stored output by gateway code and
        // vendor, or item 0 when none matches.
        for(i=0; i<AlarmOutNvCpList.size(); i++)
        {
            if(AlarmOutNvCpList.get(i).code  == mNvCp.alarmOuts[0].code
                    && AlarmOutNvCpList.get(i).vendor == mNvCp.alarmOuts[0].vendor)
                break;
        }
        mSpinnerAlarmOut0.setSelectedIndex(i<AlarmOutNvCpList.size() ? i+1 : 0);

        mSpinnerAlarmOut1.setItems(alarmOutItems);
        for(i=0; i<AlarmOutNvCpList.size(); i++)
        {
            if(AlarmOutNvCpList.get(i).code == mNvCp.alarmOuts[1].code && AlarmOutNvCpList.get(i).vendor == mNvCp.alarmOuts[1].vendor)
                break;
        }
        mSpinnerAlarmOut1.setSelectedIndex(i<AlarmOutNvCpList.size() ? i+1 : 0);

        mSpinnerAlarmOut2.setItems(alarmOutItems);
        for(i=0; i<AlarmOutNvCpList.size(); i++)
        {
            if(AlarmOutNvCpList.get(i).code == mNvCp.alarmOuts[2].code && AlarmOutNvCpList.get(i).vendor == mNvCp.alarmOuts[2].vendor)
                break;
        }
        mSpinnerAlarmOut2.setSelectedIndex(i<AlarmOutNvCpList.size() ? i+1 : 0);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mPermission != 0) {
                    Toast.makeText(AddDeviceActivity.this, R.string.no_admin, Toast.LENGTH_SHORT).show();
                    return;
                }

                // An enabled disarm password needs at least 6 digits.
                if(mNvCp.disarmEnabled == 1 && editDisarmPass.getText().length() < 6){
                    Toast.makeText(AddDeviceActivity.this, R.string.password_set_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(mNvCp.phoneMode != 1 ){

                    // Each phone is read from the RecyclerView child at the same index. A row that
                    // fails to read is left unchanged by the catch.
                    for (int j = 0; j < mNvCp.phones.length; j++) {
                        try {
                            View phoneItem = recyclerViewPhone.getChildAt(j);
                            PhoneAdapter.ViewHolder viewHolder = (PhoneAdapter.ViewHolder) recyclerViewPhone.getChildViewHolder(phoneItem);
                            String number = viewHolder.phoneEdit.getText().toString();
                            String countryCode = viewHolder.countryCodeView.getText().toString();
                            byte[] numberByte = null;
                            // A country-code field still showing its placeholder text stores the
                            // bare number. Otherwise the plus is dropped and code-number is
                            // stored, so +44 and 1234 give 44-1234. Either way the number is
                            // padded with zeros, or cut, to 16 bytes.
                            if (getResources().getString(R.string.country_code).equals(countryCode)) {
                                numberByte = stringToBytes(number);

                                Log.d("AddDeviceActivity", "code_phone SaveB:  " + countryCode + "-" + number);

                            } else if (!number.equals("")) {
                                countryCode = countryCode.replace("+", "");
                                numberByte = stringToBytes(countryCode + "-" + number);

                                Log.d("AddDeviceActivity", "code_phone SaveA:  " + countryCode + "-" + number);

                            }
                            // Number field is 16 bytes, zero padded
                            for (int k = 0; k < 16; k++) {
                                if (numberByte == null || k >= numberByte.length)
                                    mNvCp.phones[j].number[k] = 0x00;
                                else
                                    mNvCp.phones[j].number[k] = numberByte[k];
                            }
                            mNvCp.phones[j].phoneAlarm = (byte) viewHolder.phoneCheck.getCheckeState();
                            mNvCp.phones[j].messageAlarm = (byte) viewHolder.messageCheck.getCheckeState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                for (int j = 0; j < mNvCp.schedules.length; j++) {
                    View scheduleItem = recycleviewAlarmReminder.getChildAt(j);
                    AlarmPlanAdapter.PlanViewHolder viewHolder = (AlarmPlanAdapter.PlanViewHolder) recycleviewAlarmReminder.getChildViewHolder(scheduleItem);

                    byte selectedIdx = (byte)viewHolder.actionSpinner.getSelectedIndex();
                    // Spinner index 0 stores action -1; every other index is stored as it is.
                    mNvCp.schedules[j].action = (byte)(selectedIdx == 0 ? -1 : selectedIdx);

                    int timeHour = (byte) viewHolder.hourSpinner.getSelectedIndex();
                    int timeMinute = (byte) viewHolder.minuteSpinner.getSelectedIndex();
                    // Hour and minute indexes become milliseconds, so 7 and 30 give 27000000.
                    int timeGap = timeHour * 60 * 60 * 1000 + timeMinute * 1 * 60 * 1000;
                    mNvCp.schedules[j].time = timeGap;
                }

                // The delay is the index times 5, and 0 becomes 1, matching the 1 s label of index
                // 0.
                mNvCp.delay = (byte) (mSpinnerDisalramDelay.getSelectedIndex() * 5);
                if(mNvCp.delay == 0) mNvCp.delay = 1;


                try {
                    if(mNvCp.disarmEnabled == 1)
                        mNvCp.disarmPassword = Integer.parseInt(editDisarmPass.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if(mNvCp.voiceUnsupported == 0)
                    mNvCp.voiceIndex = (byte) mSpinnerVoice.getSelectedIndex();


                if(mNvCp.powerDcMode == 1 || (mGwCp.level >= 81 && mGwCp.code == 1001)) {
                    mNvCp.powerDcSelected = (byte) mSpinnerPowerDCSwitcher.getSelectedIndex();
                }


                if(mCheckView0.getVisibility() == View.VISIBLE)
                    mNvCp.alarmOutChecked[0] = mCheckView0.getCheckeState();

                if(mCheckView0.getVisibility() == View.VISIBLE)
                    mNvCp.alarmOutChecked[1] = mCheckView1.getCheckeState();

                if(mCheckView0.getVisibility() == View.VISIBLE)
                    mNvCp.alarmOutChecked[2] = mCheckView2.getCheckeState();

                // An output already chosen in an earlier spinner is cleared
                byte alarmOutIdx0, alarmOutIdx1, alarmOutIdx2;
                alarmOutIdx0 = (byte) mSpinnerAlarmOut0.getSelectedIndex();
                if(alarmOutIdx0 == 0)
                {
                    mNvCp.alarmOuts[0].vendor = (short) -1;
                    mNvCp.alarmOuts[0].code   = -1;
                }else{
                    mNvCp.alarmOuts[0].vendor = AlarmOutNvCpList.get(alarmOutIdx0 - 1).vendor;
                    mNvCp.alarmOuts[0].code   = AlarmOutNvCpList.get(alarmOutIdx0 - 1).code;
                }

                alarmOutIdx1 = (byte) mSpinnerAlarmOut1.getSelectedIndex();
                // A later output equal to an earlier one is cleared, so choosing the same relay in
                // all three spinners keeps it only in output 0. A cleared output 1 becomes index 0
                // before output 2 is compared with it.
                if(alarmOutIdx1 == 0 || alarmOutIdx1 == alarmOutIdx0)
                {
                    alarmOutIdx1 = 0;
                    mNvCp.alarmOuts[1].vendor = (short) -1;
                    mNvCp.alarmOuts[1].code   = -1;
                }else{
                    mNvCp.alarmOuts[1].vendor = AlarmOutNvCpList.get(alarmOutIdx1 - 1).vendor;
                    mNvCp.alarmOuts[1].code   = AlarmOutNvCpList.get(alarmOutIdx1 - 1).code;
                }

                alarmOutIdx2 = (byte) mSpinnerAlarmOut2.getSelectedIndex();
                if(alarmOutIdx2 == 0 || alarmOutIdx2 == alarmOutIdx0 || alarmOutIdx2 == alarmOutIdx1)
                {
                    mNvCp.alarmOuts[2].vendor = (short) -1;
                    mNvCp.alarmOuts[2].code   = -1;
                }else{
                    mNvCp.alarmOuts[2].vendor = AlarmOutNvCpList.get(alarmOutIdx2 - 1).vendor;
                    mNvCp.alarmOuts[2].code   = AlarmOutNvCpList.get(alarmOutIdx2 - 1).code;
                }


                if (DEBUG) {
                    for(short i=0; i<mNvCp.phones.length; i++)
                        Log.d("AddDeviceActivity", "PhoneNum:" + bytesToString(mNvCp.phones[i].number) + ",CallEn:" + mNvCp.phones[i].phoneAlarm + ",SmsEn:" + mNvCp.phones[i].messageAlarm);
                    Log.d("AddDeviceActivity", "Delay:" + mNvCp.delay + ",Pass:***");
                }


                // The settings go into a copy of the gateway record. HandleEditGwResult writes
                // mTmpGwCp back once command 8 succeeds.
                mTmpGwCp = mCommHelper.gwList.get(SeqNo).copy();
                mTmpGwCp.store.saveTo(mNvCp);
                mCommHelper.sendEditGw((byte) 8, mTmpGwCp);


                WaitDialog2.getInstance(mActivity).setMessage("");
            }
        });


        dlg.setContentView(mView);
        dlg.show();
        Window window = dlg.getWindow();
        window.setSoftInputMode(1024);

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

    }
}
