/*
 * Edits one mcmd record and sends it with sendEditMcmd. The record is either an existing one found
 * through the shared CommHelper by the MCMD_ID extra, or a new one placed in a free slot. onCreate
 * copies the record into tempMcmdCp, unpacks its avId into a week byte and a seconds-of-day value,
 * and fills the binding spinner with gateway timer rows followed by device rows. It also lists the
 * record's steps in a MenuItemAdapter whose last row is an "add" row. Tapping a step opens
 * showMcmdStepDialog, which packs up to three action choices into that entry's score, and long
 * presses delete or reorder steps. Saving reads the controls back into tempMcmdCp and repacks
 * avId; HandleEditMcmdResult then stores the record locally and returns it to the caller once the
 * reply reports success.
 */
package com.calmelin.remotecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.expression.DebugFlags;
import app.evvidex.frame.AbType;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.Entry;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.NvType;
import app.evvidex.frame.Record;
import app.evvidex.frame.SaveData;
import app.comm.CommHelper;
import app.comm.McmdEditListener;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calmelin.communicator.parameters.ContactEntry;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.widget.checkbox.CheckView;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.ListBottomSheet;
import com.calmelin.widget.spinner.MaterialSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen that edits one record's name, its binding (none, a gateway timer or a device), the timer
 * or lock-user settings and its ordered steps. It is the fourth listener of CommHelper, so the
 * reply to a save arrives in HandleEditMcmdResult.
 */
public class AddMcmdCpActivity<T> extends AppCompatActivity implements View.OnClickListener, MenuItemAdapter.OnItemLongClickListener, MenuItemAdapter.OnItemClickListener, McmdEditListener {
    private static final boolean DEBUG = DebugFlags.DEBUG;
    private static final String TAG = "AddMcmdCpActivity";

    @BindView(R.id.tool_bar) RelativeLayout mToolBar;
    @BindView(R.id.goback) Button mBtnGoback;
    @BindView(R.id.menu) Button mBtnMenu;
    @BindView(R.id._txt_view_title) TextView mTxtViewTitle;
    @BindView(R.id.et_name) EditText mEditName;
    @BindView(R.id.recyclerview) RecyclerView mRecyclerView;
    @BindView(R.id.recyclerviewRe) SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.spinner_bind_nv) MaterialSpinner mSpinner_bind_nv;
    @BindView(R.id.spinner_lock_user_num) MaterialSpinner mSpinner_lock_user_num;
    @BindView(R.id.spinner_Hour) MaterialSpinner mSpinner_Hour;
    @BindView(R.id.spinner_Minute) MaterialSpinner mSpinner_Minute;
    @BindView(R.id.spinner_Second) MaterialSpinner mSpinner_Second;

    @BindView(R.id.checkview_week0) CheckView mCheckview_week0;
    @BindView(R.id.checkview_week1) CheckView mCheckview_week1;
    @BindView(R.id.checkview_week2) CheckView mCheckview_week2;
    @BindView(R.id.checkview_week3) CheckView mCheckview_week3;
    @BindView(R.id.checkview_week4) CheckView mCheckview_week4;
    @BindView(R.id.checkview_week5) CheckView mCheckview_week5;
    @BindView(R.id.checkview_week6) CheckView mCheckview_week6;

    @BindView(R.id.lb_Hour) TextView mLb_Hour;
    @BindView(R.id.lb_Minute) TextView mLb_Minute;
    @BindView(R.id.lb_Second) TextView mLb_Second;
    @BindView(R.id.lb_lock_user_num) TextView mLb_lock_user_num;
    @BindView(R.id.lb_unrepeat) TextView mLb_unrepeat;
    @BindView(R.id.lb_start_timer) TextView mLb_start_timer;
    @BindView(R.id.sw_start_timer) Switch mSw_start_timer;

    @BindView(R.id.grid_week) GridLayout mGrid_week;

    /**
     * True only while the runnable posted by HandleEditMcmdResult is setting the result and
     * finishing; onDestroy spins on it.
     */
    private boolean IsOnUiThread;
    /**
     * Set by McmdSaveToSvr just before sending, and read by HandleEditMcmdResult to choose between
     * adding and updating the local copy, so a save must always go through McmdSaveToSvr.
     */
    private boolean IsNewMcmdCp;
    /**
     * Cleared in onCreate when the bound gateway's category is not 0. While false, saving and step
     * editing only show the no_admin toast.
     */
    private boolean Edit_Enable;

    private CommHelper mCommHelper;

    /**
     * The stored record as found by findMcmd, or null when a new record is being created. It is
     * only read here, as the baseline for change detection and for the parent binding sent on
     * save.
     */
    private Record mMcmdCp;
    private byte mMcmdId;
    private int mSelectIndex;
    /**
     * Points at the entry being edited in the step dialog. After onItemClick it is the entries
     * slot itself, not a copy.
     */
    private Entry mMcmdStep;
    /**
     * Scratch copy of the step under edit. The dialog's confirm button fills it and then copies it
     * back into the record.
     */
    private Entry tempMcmdStep;
    /**
     * Working copy that every control writes into. It is what gets serialized and sent.
     */
    private Record tempMcmdCp;

    private ArrayList<SaveData> BindGwCpList;   //挂载网关数据
    /**
     * Flag values of gateways that can act as timer triggers, in the same order as spinner rows 1
     * to size.
     */
    private ArrayList<Integer> BindGwTimerList; //可定时触发的网关id
    /**
     * Devices offered as bindings, in the same order as the spinner rows that follow the timer
     * rows.
     */
    private ArrayList<DeviceRecord> BindNvCpList;   //挂载nv数据

    /**
     * Binding vendor or marker as last chosen in the spinner. -2 marks a timer binding and -1 no
     * binding, mirroring the record's width field.
     */
    private short tempBindNv;
    private int tempBindGw;

    /**
     * Week byte unpacked from avId: bits 0 to 6 are the day checkboxes week0 to week6 and bit 7 is
     * the start switch.
     */
    private int tempTimerWeek;
    /**
     * Seconds since midnight for a timer binding, or the lock user number for a version 38 device.
     * Kept below 86400 on load.
     */
    private int tempTimerDate;

    private ArrayList<SaveData> SelGwCpList;
    private ArrayList<DeviceRecord> SelNvCpList;
    /**
     * Label lists and same-index value arrays for the step dialog's three action spinners. The
     * label at position i maps to value[i].
     */
    private ArrayList<String> NvAction1List;
    private byte[] NvAction1ValueList;
    private ArrayList<String> NvAction2List;
    private byte[] NvAction2ValueList;
    private ArrayList<String> NvAction3List;
    private int[] NvAction3ValueList;

    private MenuItemAdapter mDeviceAdapter;
    private ArrayList<AbType> mSelectAbTypeList;
    private ArrayList<LargeFrame> mSelectSubTypeList;
    private ArrayList<NvType> mSelectNvTypeList;

    /**
     * Builds the whole editor. It loads or creates the working record, decodes avId, builds the
     * binding, lock-user and time spinners, wires the week checkboxes and step list, and finally
     * locks the controls if the bound gateway's category is non-zero.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IsOnUiThread = false;
        Edit_Enable = true;
        ScreenUtils.setFullScreen(this, true);
        ScreenUtils.setStatusBarColor(this, R.color.translucent);
        setContentView(R.layout.mcmd_recyclerview_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ButterKnife.bind(this);
        mCommHelper = CommHelper.getInstance();
        // Registers this activity as the receiver of edit results before anything can be sent,
        // then selects the device interface type.
        mCommHelper.setFourthListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_DEVICE);
        // A missing extra gives -1, which becomes the byte 0xFF and is used as the id for
        // findMcmd.
        mMcmdId = (byte)getIntent().getIntExtra("MCMD_ID",-1);

        // Debug trace of every known record's stamp, index and label.
        if(mCommHelper.mcmdList.size() > 0)
        {
            for(int i = 0 ; i < mCommHelper.mcmdList.size() ; i ++)
            {
                Log.d(TAG, "onCreate "+mCommHelper.mcmdList.get(i).stamp+ "  "+i+"  "+ CommonUtils.bytesToString(mCommHelper.mcmdList.get(i).label));
            }
        }
        // findMcmd searches the records of the current status value. A null result means the id is
        // not known there, so a new record is set up below.
        mMcmdCp = mCommHelper.findMcmd(mCommHelper.getStatusLong(),mMcmdId);
        tempMcmdCp = new Record();
        mMcmdStep = new Entry();
        tempMcmdStep = new Entry();

        FileLogger.logDebug(TAG, "onCreate, mcmd_id:"+mMcmdId);
        if(mMcmdCp == null)
        {
            // A new record takes the first free slot number as its mode. The default label is the
            // mcmd string followed by mode + 1; for example, mode 0 gives a label ending in 1.
            tempMcmdCp.mode = mCommHelper.findFreeAvSlot(mCommHelper.getStatusLong());
            tempMcmdCp.stamp = mCommHelper.getStatusLong();
            tempMcmdCp.avId = 0;
            // A width and height of -1 mean "not bound". A width of -2 means a gateway timer,
            // with the gateway id in height.
            tempMcmdCp.width = -1;
            tempMcmdCp.height = -1;
            tempMcmdCp.count = 0;

            String smcmd = String.format("%s%d",getString(R.string.mcmd),tempMcmdCp.mode + 1);
            // The label is a fixed 20-byte field. It is zero-filled first, so a shorter name
            // leaves no bytes from an earlier value.
            CommonUtils.fillBytes((byte)0,tempMcmdCp.label,  20);
            CommonUtils.copyBytes(tempMcmdCp.label, CommonUtils.stringToBytes(smcmd), 20);
        }else{
            // Editing works on a copy, so mMcmdCp keeps the stored state that McmdCfgIsChanged
            // compares against.
            tempMcmdCp.copyFrom(mMcmdCp);
        }

        // avId packs two fields: the top byte is the week byte and the low 24 bits are a
        // seconds-of-day count (or the lock user number for a version 38 device). For example,
        // week 0x81 with 08:30:00 gives 30600 in the low bits. When bit 31 is set, the arithmetic
        // shift sign-extends, so tempTimerWeek becomes negative (0x81 reads as -127). Every later
        // test masks only the low 8 bits, so the bit checks come out the same.
        tempTimerWeek = (tempMcmdCp.avId&0xff000000)>>24;
        tempTimerDate = tempMcmdCp.avId&0x00ffffff;
        tempBindNv =  tempMcmdCp.width;
        tempBindGw = tempMcmdCp.height;

        // A value at or above 86400 cannot be a time of day, so it is reset to midnight; this
        // keeps the hour index below 24. A version 38 lock-user value, which is below 1000, passes
        // unchanged.
        if(tempTimerDate >= 24*60*60){
            tempTimerDate = 0;
        }

        // Toolbar height is the status bar height plus the toolbar dimension, because the screen
        // is full screen and the toolbar draws under the status bar.
        mToolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams layout_1 = mToolBar.getLayoutParams();
        layout_1.height =ScreenUtils.getStatusBarHeight(this) + (int)getResources().getDimension(R.dimen.toolbar_hei);
        mToolBar.setLayoutParams(layout_1);

        mBtnGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mBtnGoback.setOnClickListener(this);

        // The menu button is reused as a text Save button sized to its content.
        mBtnMenu = (Button) findViewById(R.id.menu);
        ViewGroup.LayoutParams layout = mBtnMenu.getLayoutParams();   //取控件当前的布局参数
        layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBtnMenu.setLayoutParams(layout);
        mBtnMenu.setText(R.string.save);
        mBtnMenu.setTextColor(getResources().getColor(R.color.purple));
        mBtnMenu.setBackgroundColor(Color.TRANSPARENT);
        mBtnMenu.setTextSize(20);
        mBtnMenu.setOnClickListener(this);
        mTxtViewTitle.setText(String.format("%s%s",getString(R.string.setting),getString(R.string.mcmd_manage)));
        mEditName.setText(CommonUtils.bytesToString(tempMcmdCp.label));

        // Spinner rows are, in order: row 0 for no binding, then one row per timer gateway, then
        // one row per bindable device. The two loops below must keep this order, since the
        // selection code depends on it.
        ArrayList<String> mBind_Nv = new ArrayList<>();
        BindNvCpList = new ArrayList<>();
        BindGwCpList = new ArrayList<>();
        BindGwTimerList = new ArrayList<>();

        mBind_Nv.add(0, getString(R.string.empty));

        // Row counter that starts after the empty row. The two loops share it.
        short index = 1;
        // First pass: every gateway with level at least 100 becomes a timer row, and its flags
        // value is remembered as the id written to height when that row is chosen.
        for(short i = 0 ; i < mCommHelper.gwList.size(); i++)
        {
            DeviceConfig element = mCommHelper.deviceInfoList.get(i);
            SaveData cElement = mCommHelper.getGwCpAt(i);
            if(element != null && cElement.level >= 100)
            {
                String bOnlie = "";
                if(!element.active)
                    bOnlie = getString(R.string.offline);
                mBind_Nv.add(index,String.format("%s . %s%s",CommonUtils.bytesToString(cElement.name), getString(R.string.timing_trigger), bOnlie));
                // The Integer position in BindGwTimerList equals spinner row minus 1.
                BindGwTimerList.add(new Integer(cElement.flags));
                index++;
            }
        }

        // Second pass: gateways with level at least 70 contribute their matching devices as
        // binding rows.
        for(short i = 0 ; i < mCommHelper.gwList.size(); i++)
        {
            DeviceConfig element = mCommHelper.deviceInfoList.get(i);
            SaveData cElement = mCommHelper.getGwCpAt(i);
            String bLongPress = "";
            String bOnlie = "";

            if(element == null || cElement.level < 70)
                continue;
            BindGwCpList.add(cElement);

            for(short k = 0 ; k < mCommHelper.nvList.size(); k++) {
                DeviceRecord cpElement = mCommHelper.nvList.get(k);
                // A device belongs to this gateway when its code equals the gateway's flags value.
                if(cpElement.code == cElement.flags)
                {
                    // Only devices with bit value 8 set in mac, and version 1, 37 or 38, can be
                    // bound.
                    if((cpElement.mac & 8L) > 0L)
                    {
                        if(cpElement.version == 1 || cpElement.version == 37 || cpElement.version == 38)
                        {
                            // Adds the long_press suffix only for the combination of gateway code
                            // 1002 and device vendor 2.
                            if(cElement.code == 1002 && cpElement.vendor == 2) {
                                bLongPress = getString(R.string.long_press);
                            }else{
                                bLongPress = "";
                            }

                            if(!element.active)
                            {
                                bOnlie = getString(R.string.offline);
                            }else{
                                bOnlie = "";
                            }

                            // The gateway name is put in front of the device location and name
                            // only when more than two gateways are known.
                            String temp = mCommHelper.gwList.size() > 2 ? String.format("%s . %s . %s%s%s", CommonUtils.bytesToString(cElement.name), CommonUtils.bytesToString(cpElement.location),CommonUtils.bytesToString(cpElement.name),bLongPress,bOnlie)
                                    : String.format("%s . %s%s%s", CommonUtils.bytesToString(cpElement.location),CommonUtils.bytesToString(cpElement.name),bLongPress,bOnlie);
                            mBind_Nv.add(index, temp);
                            BindNvCpList.add(cpElement);
                            index ++;
                        }
                    }
                }
            }
        }

        mSpinner_bind_nv.setItems(mBind_Nv);
        // Any record that is not a timer binding (width != -2) is looked up among the devices by
        // code == height and vendor == width. A timer binding is looked up among the gateways by
        // height alone. If nothing matches, the spinner falls back to row 0.
        if(tempMcmdCp.height == -1 || tempMcmdCp.width != -2){
            short i;
            for(i = 0 ; i < BindNvCpList.size() ; i ++)
            {
                if(BindNvCpList.get(i).code == tempMcmdCp.height && BindNvCpList.get(i).vendor == tempMcmdCp.width){
                    break;
                }
            }
            if(i >= BindNvCpList.size()){
                mSpinner_bind_nv.setSelectedIndex(0);
            }else{
                // Device rows start after the empty row and the timer rows. For example, with 2
                // timer gateways, device index 1 is spinner row 4.
                mSpinner_bind_nv.setSelectedIndex(i+1+BindGwTimerList.size());
            }
        }else {
            short i;
            for(i = 0 ; i < BindGwTimerList.size() ; i ++)
            {
                if(BindGwTimerList.get(i).intValue() == tempMcmdCp.height){
                    break;
                }
            }
            if(i >= BindGwTimerList.size()){
                mSpinner_bind_nv.setSelectedIndex(0);
            }else{
                // Timer rows start at row 1, so timer index i is row i + 1.
                mSpinner_bind_nv.setSelectedIndex(i+1);
            }
        }
        // Lock user choices run from 000 to 999, zero-padded to three digits. The index equals the
        // number.
        ArrayList<String> mLock_user = new ArrayList<>();
        for(short i = 0 ; i < 1000; i++)
        {
            String buf = ""+i;
            while(buf.length() < 3){
                buf = "0"+buf;
            }
            mLock_user.add(buf);
        }
        mSpinner_lock_user_num.setItems(mLock_user);
        // For a version 38 binding, tempTimerDate holds the stored lock user number, so it is also
        // the spinner index.
        if(tempTimerDate < mSpinner_lock_user_num.getItems().size()){
            mSpinner_lock_user_num.setSelectedIndex(tempTimerDate);
        }else{
            mSpinner_lock_user_num.setSelectedIndex(0);
        }

        // Sets the initial visibility from the stored binding. Timer controls show for width -2;
        // otherwise the lock user picker shows only when the bound device has version 38.
        if(tempMcmdCp.width == -2)//获取定时器id，设置定时器组件
        {
            mSpinner_lock_user_num.setVisibility(View.GONE);
            mLb_lock_user_num.setVisibility(View.GONE);
            mLb_start_timer.setVisibility(View.VISIBLE);
            mSw_start_timer.setVisibility(View.VISIBLE);
            mLb_unrepeat.setVisibility(View.VISIBLE);
            mGrid_week.setVisibility(View.VISIBLE);
            mSpinner_Hour.setVisibility(View.VISIBLE);
            mLb_Hour.setVisibility(View.VISIBLE);
            mSpinner_Minute.setVisibility(View.VISIBLE);
            mLb_Minute.setVisibility(View.VISIBLE);
            mSpinner_Second.setVisibility(View.VISIBLE);
            mLb_Second.setVisibility(View.VISIBLE);
        }else{
            mLb_Second.setVisibility(View.GONE);
            mSpinner_Second.setVisibility(View.GONE);
            mLb_Minute.setVisibility(View.GONE);
            mSpinner_Minute.setVisibility(View.GONE);
            mLb_Hour.setVisibility(View.GONE);
            mSpinner_Hour.setVisibility(View.GONE);
            mGrid_week.setVisibility(View.GONE);
            mLb_unrepeat.setVisibility(View.GONE);
            mSw_start_timer.setVisibility(View.GONE);
            mLb_start_timer.setVisibility(View.GONE);
            // The device is looked up by gateway code in height and vendor in width, the same pair
            // the device rows match on.
            DeviceRecord iCp = mCommHelper.findNv(tempMcmdCp.height, tempMcmdCp.width);
            if(iCp != null && iCp.version == 38) {
                FileLogger.logDebug(TAG, "lock_user_num _visible_2");
                mLb_lock_user_num.setVisibility(View.VISIBLE);
                mSpinner_lock_user_num.setVisibility(View.VISIBLE);
            }else{
                FileLogger.logDebug(TAG, "lock_user_num _gone_2");
                mSpinner_lock_user_num.setVisibility(View.GONE);
                mLb_lock_user_num.setVisibility(View.GONE);
            }
        }
        // Keeps the visible controls and the temporary week, time and binding values in step with
        // the chosen row. This listener is attached after the initial selection has been set
        // above.
        mSpinner_bind_nv.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                FileLogger.logDebug(TAG, "MonCreate_B"+position+"   id"+id);
                // Handles a timer row, which is any row from 1 to the number of timer gateways.
                if(BindGwTimerList.size() > 0 && position >= 1 && position < BindGwTimerList.size() + 1)
                {
                    mSpinner_lock_user_num.setVisibility(View.GONE);
                    mLb_lock_user_num.setVisibility(View.GONE);
                    mLb_start_timer.setVisibility(View.VISIBLE);
                    mSw_start_timer.setVisibility(View.VISIBLE);
                    mLb_unrepeat.setVisibility(View.VISIBLE);
                    mGrid_week.setVisibility(View.VISIBLE);
                    mSpinner_Hour.setVisibility(View.VISIBLE);
                    mLb_Hour.setVisibility(View.VISIBLE);
                    mSpinner_Minute.setVisibility(View.VISIBLE);
                    mLb_Minute.setVisibility(View.VISIBLE);
                    mSpinner_Second.setVisibility(View.VISIBLE);
                    mLb_Second.setVisibility(View.VISIBLE);
                    FileLogger.logDebug(TAG, "MonCreate_B _Visible");
                    // Entering timer mode from a non-timer binding starts with the switch on and
                    // no repeat days, one minute from now. For example, 23:59:30 gives 86370 + 60
                    // = 86430, which wraps modulo 86400 to 30, so the time shown is 00:00:30.
                    if(tempBindNv != -2)
                    {
                        tempBindNv = -2;
                        tempTimerWeek = 0x80;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        int buf_H = curDate.getHours();
                        int buf_M = curDate.getMinutes();
                        int buf_S = curDate.getSeconds();
                        String str = formatter.format(curDate);
                        FileLogger.logDebug(TAG, "保存日志的时间"+str);
                        tempTimerDate = (buf_H*3600+buf_M*60+buf_S+60) % (24*60*60);
                    }
                    // Redraws the switch, all seven day boxes and the repeat label from the week
                    // bits. The same logic runs at the end of onCreate for the initial state.
                    if((tempTimerWeek & 0x80) == 0){
                        mSw_start_timer.setChecked(false);
                    }else{
                        mSw_start_timer.setChecked(true);
                    }
                    if((tempTimerWeek & 0x01) > 0){
                        mCheckview_week0.setChecked((byte)1);
                    }else{
                        mCheckview_week0.setChecked((byte)0);
                    }
                    if((tempTimerWeek & 0x02) > 0){
                        mCheckview_week1.setChecked((byte)1);
                    }else{
                        mCheckview_week1.setChecked((byte)0);
                    }
                    if((tempTimerWeek & 0x04) > 0){
                        mCheckview_week2.setChecked((byte)1);
                    }else{
                        mCheckview_week2.setChecked((byte)0);
                    }
                    if((tempTimerWeek & 0x08) > 0){
                        mCheckview_week3.setChecked((byte)1);
                    }else{
                        mCheckview_week3.setChecked((byte)0);
                    }
                    if((tempTimerWeek & 0x10) > 0){
                        mCheckview_week4.setChecked((byte)1);
                    }else{
                        mCheckview_week4.setChecked((byte)0);
                    }
                    if((tempTimerWeek & 0x20) > 0){
                        mCheckview_week5.setChecked((byte)1);
                    }else{
                        mCheckview_week5.setChecked((byte)0);
                    }
                    if((tempTimerWeek & 0x40) > 0){
                        mCheckview_week6.setChecked((byte)1);
                    }else{
                        mCheckview_week6.setChecked((byte)0);
                    }
                    if((tempTimerWeek & 0x7f) > 0) {
                        mLb_unrepeat.setText(R.string.repeat);
                    }else{
                        mLb_unrepeat.setText(R.string.unrepeat);
                    }
                    // Splits seconds-of-day into the hour, minute and second spinners. For
                    // example, 45296 gives 12, then 2096 mod 3600 gives 34 minutes, leaving 56
                    // seconds.
                    mSpinner_Hour.setSelectedIndex(tempTimerDate/3600);
                    int buf_S = tempTimerDate%3600;
                    FileLogger.logDebug(TAG, "MonCreate_H:"+tempTimerDate/3600);
                    mSpinner_Minute.setSelectedIndex(buf_S/60);
                    FileLogger.logDebug(TAG, "MonCreate_M:"+buf_S/60);
                    buf_S = buf_S%60;
                    FileLogger.logDebug(TAG, "MonCreate_S:"+buf_S);
                    mSpinner_Second.setSelectedIndex(buf_S);
                }else{
                    mLb_Second.setVisibility(View.GONE);
                    mSpinner_Second.setVisibility(View.GONE);
                    mLb_Minute.setVisibility(View.GONE);
                    mSpinner_Minute.setVisibility(View.GONE);
                    mLb_Hour.setVisibility(View.GONE);
                    mSpinner_Hour.setVisibility(View.GONE);
                    mGrid_week.setVisibility(View.GONE);
                    mSw_start_timer.setVisibility(View.GONE);
                    mLb_unrepeat.setVisibility(View.GONE);
                    mLb_start_timer.setVisibility(View.GONE);
                    FileLogger.logDebug(TAG, "MonCreate_B_Gone");
                    // Handles a device row. Its index in BindNvCpList is position minus the timer
                    // count minus 1.
                    if(position > BindGwTimerList.size() && position < BindNvCpList.size()+BindGwTimerList.size()+1)
                    {
                        if(BindNvCpList.get(position-BindGwTimerList.size()-1) != null && BindNvCpList.get(position-BindGwTimerList.size()-1).version == 38) {
                            FileLogger.logDebug(TAG, "lock_user_num _visible_1");
                            mLb_lock_user_num.setVisibility(View.VISIBLE);
                            mSpinner_lock_user_num.setVisibility(View.VISIBLE);
                            // A version 38 device stores week 0x7f and its lock user number in the
                            // time field. Other devices store zeros.
                            tempTimerWeek = 0x7f;
                        }else{
                            FileLogger.logDebug(TAG, "lock_user_num _gone_1");
                            mSpinner_lock_user_num.setVisibility(View.GONE);
                            mLb_lock_user_num.setVisibility(View.GONE);
                            tempTimerWeek = 0;
                        }
                        tempTimerDate = 0;
                        tempBindNv = BindNvCpList.get(position-BindGwTimerList.size()-1).vendor;
                        tempBindGw = BindNvCpList.get(position-BindGwTimerList.size()-1).code;
                        // tempTimerDate was just set to 0, so the lock user picker resets to 000
                        // whenever another device row is chosen.
                        if(tempTimerDate < mSpinner_lock_user_num.getItems().size()){
                            mSpinner_lock_user_num.setSelectedIndex(tempTimerDate);
                        }else{
                            mSpinner_lock_user_num.setSelectedIndex(0);
                        }
                        FileLogger.logDebug(TAG, "lock_user_num nv_cp:"+ CommonUtils.bytesToString(BindNvCpList.get(position-BindGwTimerList.size()-1).name));
                    }else{
                        // Handles the empty row, and any position outside both ranges: it clears
                        // the binding to -1/-1 and hides the lock user picker.
                        tempTimerWeek = 0;
                        tempTimerDate = 0;
                        tempBindNv = -1;
                        tempBindGw = -1;
                        mSpinner_lock_user_num.setVisibility(View.GONE);
                        mLb_lock_user_num.setVisibility(View.GONE);
                        FileLogger.logDebug(TAG, "lock_user_num _gone_3");
                    }
                }
            }
        });

        // Initial state of the timer controls, decoded from the stored week byte. The masks read
        // only the low 8 bits, so a sign-extended negative week gives the same result.
        if((tempTimerWeek & 0x80) == 0){
            mSw_start_timer.setChecked(false);
        }else{
            mSw_start_timer.setChecked(true);
        }
        if((tempTimerWeek & 0x7f) > 0) {
            mLb_unrepeat.setText(R.string.repeat);
        }else{
            mLb_unrepeat.setText(R.string.unrepeat);
        }
        if((tempTimerWeek & 0x01) > 0){
            mCheckview_week0.setChecked((byte)1);
        }else{
            mCheckview_week0.setChecked((byte)0);
        }
        if((tempTimerWeek & 0x02) > 0){
            mCheckview_week1.setChecked((byte)1);
        }else{
            mCheckview_week1.setChecked((byte)0);
        }
        if((tempTimerWeek & 0x04) > 0){
            mCheckview_week2.setChecked((byte)1);
        }else{
            mCheckview_week2.setChecked((byte)0);
        }
        if((tempTimerWeek & 0x08) > 0){
            mCheckview_week3.setChecked((byte)1);
        }else{
            mCheckview_week3.setChecked((byte)0);
        }
        if((tempTimerWeek & 0x10) > 0){
            mCheckview_week4.setChecked((byte)1);
        }else{
            mCheckview_week4.setChecked((byte)0);
        }
        if((tempTimerWeek & 0x20) > 0){
            mCheckview_week5.setChecked((byte)1);
        }else{
            mCheckview_week5.setChecked((byte)0);
        }
        if((tempTimerWeek & 0x40) > 0){
            mCheckview_week6.setChecked((byte)1);
        }else{
            mCheckview_week6.setChecked((byte)0);
        }

        // Each day checkbox toggles one week bit (week0 is 0x01 up to week6 at 0x40) and updates
        // the repeat label. Bit 7, the start switch, is never touched here.
        mCheckview_week0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCheckview_week0.getCheckeState() != 1){
                    mCheckview_week0.setChecked((byte)1);
                    tempTimerWeek |= 1;
                }else{
                    mCheckview_week0.setChecked((byte)0);
                    tempTimerWeek &= ~0x01;
                }
                if((tempTimerWeek & 0x7f) > 0) {
                    mLb_unrepeat.setText(R.string.repeat);
                }else{
                    mLb_unrepeat.setText(R.string.unrepeat);
                }
            }
        });
        mCheckview_week1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCheckview_week1.getCheckeState() != 1){
                    mCheckview_week1.setChecked((byte)1);
                    tempTimerWeek |= 0x02;
                }else{
                    mCheckview_week1.setChecked((byte)0);
                    tempTimerWeek &= ~0x02;
                }
                if((tempTimerWeek & 0x7f) > 0) {
                    mLb_unrepeat.setText(R.string.repeat);
                }else{
                    mLb_unrepeat.setText(R.string.unrepeat);
                }
            }
        });
        mCheckview_week2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCheckview_week2.getCheckeState() != 1){
                    mCheckview_week2.setChecked((byte)1);
                    tempTimerWeek |= 0x04;
                }else{
                    mCheckview_week2.setChecked((byte)0);
                    tempTimerWeek &= ~0x04;
                }
                if((tempTimerWeek & 0x7f) > 0) {
                    mLb_unrepeat.setText(R.string.repeat);
                }else{
                    mLb_unrepeat.setText(R.string.unrepeat);
                }
            }
        });
        mCheckview_week3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCheckview_week3.getCheckeState() != 1){
                    mCheckview_week3.setChecked((byte)1);
                    tempTimerWeek |= 0x08;
                }else{
                    mCheckview_week3.setChecked((byte)0);
                    tempTimerWeek &= ~0x08;
                }
                if((tempTimerWeek & 0x7f) > 0) {
                    mLb_unrepeat.setText(R.string.repeat);
                }else{
                    mLb_unrepeat.setText(R.string.unrepeat);
                }
            }
        });
        mCheckview_week4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCheckview_week4.getCheckeState() != 1){
                    mCheckview_week4.setChecked((byte)1);
                    tempTimerWeek |= 0x10;
                }else{
                    mCheckview_week4.setChecked((byte)0);
                    tempTimerWeek &= ~0x10;
                }
                if((tempTimerWeek & 0x7f) > 0) {
                    mLb_unrepeat.setText(R.string.repeat);
                }else{
                    mLb_unrepeat.setText(R.string.unrepeat);
                }
            }
        });
        mCheckview_week5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCheckview_week5.getCheckeState() != 1){
                    mCheckview_week5.setChecked((byte)1);
                    tempTimerWeek |= 0x20;
                }else{
                    mCheckview_week5.setChecked((byte)0);
                    tempTimerWeek &= ~0x20;
                }
                if((tempTimerWeek & 0x7f) > 0) {
                    mLb_unrepeat.setText(R.string.repeat);
                }else{
                    mLb_unrepeat.setText(R.string.unrepeat);
                }
            }
        });
        mCheckview_week6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCheckview_week6.getCheckeState() != 1){
                    mCheckview_week6.setChecked((byte)1);
                    tempTimerWeek |= 0x40;
                }else{
                    mCheckview_week6.setChecked((byte)0);
                    tempTimerWeek &= ~0x40;
                }
                if((tempTimerWeek & 0x7f) > 0) {
                    mLb_unrepeat.setText(R.string.repeat);
                }else{
                    mLb_unrepeat.setText(R.string.unrepeat);
                }
            }
        });

        // Hour items run from 00 to 23 and minute and second items from 00 to 59, so each index
        // equals its numeric value.
        ArrayList<String> mHour = new ArrayList<>();
        for(short i = 0 ; i < 24 ; i++){
            String buf = String.format("%d",i);
            if(buf.length() == 1){
                buf = "0"+buf;
            }
            mHour.add(buf);
        }
        this.mSpinner_Hour.setItems(mHour);

        ArrayList<String> mMinute = new ArrayList<>();
        for(short i = 0 ; i < 60 ; i++){
            String buf = String.format("%d",i);
            if(buf.length() == 1){
                buf = "0"+buf;
            }
            mMinute.add(buf);
        }
        this.mSpinner_Minute.setItems(mMinute);

        ArrayList<String> mSecond = new ArrayList<>();
        for(short i = 0 ; i < 60 ; i++){
            String buf = String.format("%d",i);
            if(buf.length() == 1){
                buf = "0"+buf;
            }
            mSecond.add(buf);
        }
        this.mSpinner_Second.setItems(mSecond);

        // Applies the stored time to the spinners once their items exist. Setting a selection
        // before setItems would have no items to select.
        mSpinner_Hour.setSelectedIndex(tempTimerDate/3600);
        int buf_S = tempTimerDate%3600;
        FileLogger.logDebug(TAG, "MonCreate_H:"+tempTimerDate/3600);
        mSpinner_Minute.setSelectedIndex(buf_S/60);
        FileLogger.logDebug(TAG, "MonCreate_M:"+buf_S/60);
        buf_S = buf_S%60;
        FileLogger.logDebug(TAG, "MonCreate_S:"+buf_S);
        mSpinner_Second.setSelectedIndex(buf_S);

        // Builds one adapter row per stored step, in entries order, so row i always refers to
        // entries[i].
        ArrayList<DeviceInfo> deviceInfoList = new ArrayList<>();
        for(short i = 0 ; i < tempMcmdCp.count ; i++)
        {
            String gw_name = null;
            String nv_name = "";
            String action = "";
            int index_id = 0;

            // key -1 with rank -1 marks an empty step. key -2 with rank -1 marks a delay, whose
            // score is the number of seconds.
            if(tempMcmdCp.entries[i].key == -1 && tempMcmdCp.entries[i].rank == -1){
                gw_name = getString(R.string.sel_null);
                index_id = -1;
            }else if(tempMcmdCp.entries[i].key == -2 && tempMcmdCp.entries[i].rank == -1){
                gw_name = getString(R.string.set_delay);
                action = String.format("%d s",tempMcmdCp.entries[i].score);
                index_id = -2;
            }else {
                // Any other step names a device by gateway code (key) and vendor (rank). A missing
                // device gives an invalid_operation row with id -3, but the entry is kept.
                index_id = mCommHelper.indexOfNv(tempMcmdCp.entries[i].key, tempMcmdCp.entries[i].rank);
                if(index_id >= 0 && index_id < mCommHelper.nvList.size())
                {
                    DeviceRecord nElement = mCommHelper.nvList.get(index_id);
                    nv_name = mCommHelper.getDeviceName(nElement.model,(byte)0);
                    // The gateway name prefix is used only when more than two gateways are known,
                    // as in the binding spinner.
                    gw_name = mCommHelper.gwList.size() > 2 ? String.format("%s.%s.%s",CommonUtils.bytesToString(mCommHelper.getGwById(nElement.code).name),CommonUtils.bytesToString(nElement.location),CommonUtils.bytesToString(nElement.name)):String.format("%s.%s",CommonUtils.bytesToString(nElement.location),CommonUtils.bytesToString(nElement.name));
                    action = getNvAction12Str(nElement.version, tempMcmdCp.entries[i].score);
                }else{
                    gw_name = getString(R.string.invalid_operation);
                    index_id = -3;
                }
            }
            DeviceInfo deviceInfo= new DeviceInfo
                    (index_id, nv_name, gw_name, action, getResources().getColor(R.color.orange), true);
            deviceInfoList.add(deviceInfo);
        }

        // The trailing row starts a new step. onItemClick recognises it because its position
        // equals count.
        String gw_name = getString(R.string.add_device_action);
        DeviceInfo deviceInfo = new DeviceInfo
                (-1, null, gw_name, "", getResources().getColor(R.color.orange), true);
        deviceInfoList.add(deviceInfo);

        mDeviceAdapter = new MenuItemAdapter(this,true,deviceInfoList);
        mDeviceAdapter.setShowInfo(true);
        mDeviceAdapter.setOnItemClickListener(this);
        mDeviceAdapter.setOnItemLongClickListener(this);
        FileLogger.logDebug(TAG, "MonCreate_9");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mDeviceAdapter);
        // Pull-to-refresh is turned off; the layout is used only as a container.
        mRefreshLayout.setEnabled(false);

        FileLogger.logDebug(TAG, "MonCreate_A "+tempMcmdCp.height+"  NV"+tempMcmdCp.width);
        // If the bound gateway has a non-zero category, every editing control is disabled and
        // Edit_Enable is cleared. From then on Save, step taps and the back-button prompt are
        // blocked or skipped.
        short index_buf = mCommHelper.findGwIndex(tempBindGw);
        if(index_buf != -1)
        {
            DeviceConfig element = mCommHelper.deviceInfoList.get(index_buf);
            if(element.category != 0){
                Edit_Enable = false;
                mEditName.setEnabled(false);
                mSpinner_bind_nv.setEnabled(false);
                mSpinner_lock_user_num.setEnabled(false);
                mSw_start_timer.setEnabled(false);
                mCheckview_week0.setEnabled(false);
                mCheckview_week1.setEnabled(false);
                mCheckview_week2.setEnabled(false);
                mCheckview_week3.setEnabled(false);
                mCheckview_week4.setEnabled(false);
                mCheckview_week5.setEnabled(false);
                mCheckview_week6.setEnabled(false);
                mSpinner_Hour.setEnabled(false);
                mSpinner_Minute.setEnabled(false);
                mSpinner_Second.setEnabled(false);
            }
        }
    }

    /**
     * Registers the fourth listener and interface type again each time the activity starts, so
     * save replies come here after returning from another screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mCommHelper = CommHelper.getInstance();
        mCommHelper.setFourthListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_DEVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes buffered log lines out when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FileLogger.flush();
    }

    /**
     * Before teardown, spins while the result runnable is running, then drops the reference to the
     * shared helper.
     */
    @Override
    public void onDestroy() {
        while (IsOnUiThread) {
            // wait until the result handler's UI work has finished
        }
        super.onDestroy();

        if(mCommHelper != null)
            mCommHelper = null;
    }

    /**
     * Registers again with CommHelper, since the launched screen may have replaced the listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FileLogger.logDebug(TAG, "onActivityResult, requestCode:"+requestCode);
        mCommHelper = CommHelper.getInstance();
        mCommHelper.setFourthListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_DEVICE);

        switch(requestCode)
        {
            // Request code 4 with result 1 carries a chosen GwId and NvId. If that device is
            // found, it is appended as an adapter row; the empty_code_relearn note is added when
            // hasValidCode fails for its code and vendor.
            case 4:
                if(resultCode == 1)
                {
                    int gw_id = data.getIntExtra("GwId", 0);
                    short nv_id = data.getShortExtra("NvId", (short) 0);
                    final DeviceRecord nv_cp = mCommHelper.findNv(gw_id, nv_id);
                    if(nv_cp != null)
                    {
                        String nv_name = mCommHelper.getDeviceName(nv_cp.model,(byte)0);
                        String buf = mCommHelper.hasValidCode(nv_cp.code,nv_cp.vendor) ? "":getResources().getString(R.string.empty_code_relearn);
                        String dev_name = CommonUtils.bytesToString(nv_cp.location)+":"+CommonUtils.bytesToString(nv_cp.name);
                        DeviceInfo nv_info= new DeviceInfo
                                (nv_id, nv_name, dev_name, buf, getResources().getColor(R.color.orange), false);
                        mDeviceAdapter.addItem(nv_info);
                    }
                }
                break;
            // Any other request code is ignored.
            default:
                return;
        }
    }

    public void IconBtnOnClick(View v) {
        v.getTag();
    }

    /**
     * Receives the reply to sendEditMcmd. Codes 0 and 7 count as success; -1 means the command
     * timed out, and any other code shows the helper's error message.
     */
    @Override
    public void HandleEditMcmdResult(short err_code,byte mode){
        switch (err_code){
            case 0:
            case 7:
                // IsNewMcmdCp, set in McmdSaveToSvr, decides whether the local list gains the
                // record or has the entry at its mode's index replaced. If that index is not
                // found, the local list is left as is.
                if(IsNewMcmdCp){
                    mCommHelper.addMcmdGroup(tempMcmdCp);//添加数据
                }else{
                    int buf = mCommHelper.indexOfAvPara(mCommHelper.getStatusLong(), tempMcmdCp.mode);//得到数据索引
                    if(buf != -1) {
                        mCommHelper.updateMcmdGroup(buf, tempMcmdCp);//更新数据
                    }
                }
                // Finishing runs on the UI thread with result code 32, the record's mode as
                // MCMD_ID, and whether it was new as NEW_MCMD_ID.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IsOnUiThread = true;
                        Intent data = new Intent();
                        data.putExtra("MCMD_ID", tempMcmdCp.mode);
                        data.putExtra("NEW_MCMD_ID", IsNewMcmdCp);
                        setResult(32, data);
                        AddMcmdCpActivity.this.finish();
                        IsOnUiThread = false;
                    }
                });
                break;
            case -1:
                Toast.makeText(AddMcmdCpActivity.this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(AddMcmdCpActivity.this, mCommHelper.getErrorMessage(err_code), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Two-button prompt. The no button runs Msel0 and the yes button runs Msel1; callers pass
     * discard as Msel0 and save as Msel1.
     */
    private void showWhetherSaveDialog(int title, int msg, DialogView.ButtonListener Msel0, DialogView.ButtonListener Msel1)
    {
        DialogView mView = new DialogView();
        mView.setButton(getResources().getString(R.string.no),Msel0,getResources().getString(R.string.yes),Msel1);
        mView.showDialog(this, getResources().getString(title), getResources().getString(msg));
    }
    /**
     * One-button notice whose confirm button only closes it.
     */
    private void showCheckOkDialog(int title, int msg)
    {
        DialogView mView = new DialogView();
        mView.setButton(getResources().getString(R.string.confirm),new DialogView.ButtonListener() {
            @Override
            public void onClick(View widget) {

            }
        },null,null);
        mView.showDialog(this, getResources().getString(title), getResources().getString(msg));
    }
    /**
     * Same one-button notice, used when a save is refused because the bound gateway is offline.
     */
    private void McmdSaveShowCheckOkDialog(int title, int msg)
    {
        DialogView mView = new DialogView();
        Resources res = getResources();
        mView.setButton(res.getString(R.string.confirm),new DialogView.ButtonListener() {
            @Override
            public void onClick(View w) {

            }
        },null,null);
        mView.showDialog(this, res.getString(title), res.getString(msg));
    }

    /**
     * Writes the name field and the spinner binding into tempMcmdCp, then compares the record with
     * the stored one. Week and time controls are not read here; avId changes only in
     * McmdSaveToSvr.
     */
    private boolean McmdCfgIsChanged(){
        CommonUtils.fillBytes((byte)0, tempMcmdCp.label, 20);
        CommonUtils.copyBytes(tempMcmdCp.label, CommonUtils.stringToBytes(mEditName.getText().toString()), 20);
        int buf = mSpinner_bind_nv.getSelectedIndex();
        if(BindGwTimerList.size() > 0 && buf >= 1 && buf < BindGwTimerList.size() + 1){
            tempMcmdCp.height = BindGwTimerList.get(buf-1).intValue();
            tempMcmdCp.width = -2;
        }else if(buf > BindGwTimerList.size() && buf <= BindGwTimerList.size() + BindNvCpList.size()){
            tempMcmdCp.height = BindNvCpList.get(buf-1-BindGwTimerList.size()).code;
            tempMcmdCp.width = BindNvCpList.get(buf-1-BindGwTimerList.size()).vendor;
        }else{
            tempMcmdCp.height = -1;
            tempMcmdCp.width = -1;
        }
        // A new record counts as changed only once it has at least one step; a name or binding
        // alone returns false.
        if(mMcmdCp == null)
        {
            if(tempMcmdCp.count != 0)
            {
                return true;
            }
            return false;
        }else {
            // An existing record is compared byte by byte over the first 360 bytes of both
            // serialized forms, and the first difference returns true.
            byte[] mcmd_buf = mMcmdCp.toBytes();
            byte[] mcmd_temp = tempMcmdCp.toBytes();
            for(int a = 0 ; a < 360 ; a ++)
            {
                if(mcmd_buf[a] != mcmd_temp[a])
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears and then drops the three selection lists. Each is checked for null first, so calling
     * this twice is harmless.
     */
    public void clearData() {
        if (null != mSelectSubTypeList) {
            mSelectSubTypeList.clear();
        }
        mSelectSubTypeList = null;
        if (null != mSelectNvTypeList) {
            mSelectNvTypeList.clear();
        }
        mSelectNvTypeList = null;
        if (null != mSelectAbTypeList) {
            mSelectAbTypeList.clear();
        }
        mSelectAbTypeList = null;
    }

    /**
     * Fills the action label lists and their value arrays for one device, according to its
     * version. The lists and arrays must already be allocated by showMcmdStepDialog; the three
     * lists are emptied first, but old array values past the new lengths remain.
     */
    public void createNvAction12List(DeviceRecord nvRecord){
        NvAction1List.clear();
        NvAction2List.clear();
        NvAction3List.clear();
        // With no device, the default choices are close (0) and open (1).
        if(nvRecord == null)
        {
            NvAction1List.add(getString(R.string.close));
            NvAction1ValueList[0] = 0;
            NvAction1List.add(getString(R.string.open));
            NvAction1ValueList[1] = 1;
        }else{
            switch (nvRecord.version){
                case 5:
                    NvAction1List.add(getString(R.string.home_alarm));
                    NvAction1ValueList[0] = 1;
                    NvAction1List.add(getString(R.string.leave_alarm));
                    NvAction1ValueList[1] = 2;
                    NvAction1List.add(getString(R.string.disalarm));
                    NvAction1ValueList[2] = 3;
                    break;
                case 1:
                    NvAction1List.add(getString(R.string.close));
                    NvAction1ValueList[0] = 0;
                    NvAction1List.add(getString(R.string.open));
                    NvAction1ValueList[1] = 1;
                    break;
                case 2:
                    NvAction1List.add(getString(R.string.close));
                    NvAction1ValueList[0] = 0;
                    NvAction1List.add(getString(R.string.open));
                    NvAction1ValueList[1] = 1;
                    NvAction1List.add(getString(R.string.stop));
                    NvAction1ValueList[2] = 2;
                    break;
                case 12:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    NvAction1List.add(getString(R.string.close));
                    NvAction1ValueList[0] = 0;
                    NvAction1List.add(getString(R.string.open_or_close));
                    NvAction1ValueList[1] = 1;
                    break;
                // Versions 14, 26 and 63 add a second list of 15 temperatures, 16 to 30, whose
                // values equal the temperature.
                case 14:
                case 26:
                case 63:
                    byte buff = 0;
                    NvAction1List.add(getString(R.string.close));
                    NvAction1ValueList[0] = 0;
                    NvAction1List.add(getString(R.string.open));
                    NvAction1ValueList[1] = 1;
                    for(buff = 0; buff < 15; buff ++) {
                        NvAction2List.add(String.format("%s: %d", getString(R.string.temperature), 16 + buff));
                        NvAction2ValueList[buff] = (byte)(16 + buff);
                    }
                    break;
                // Version 35 offers brightness 0 to 99. Version 36 offers brightness 0 to 100 and
                // a third list of colour temperatures from 3000 to 6500 in steps of 100, which
                // makes 36 entries.
                case 35:
                    NvAction1List.add(getString(R.string.close));
                    NvAction1ValueList[0] = 0;
                    NvAction1List.add(getString(R.string.open));
                    NvAction1ValueList[1] = 1;
                    for(byte i = 0; i < 100; i++){
                        NvAction2List.add(String.format("%s %d", getString(R.string.brightness), i));
                        NvAction2ValueList[i] = i;
                    }
                    break;
                case 36:
                    NvAction1List.add(getString(R.string.close));
                    NvAction1ValueList[0] = 0;
                    NvAction1List.add(getString(R.string.open));
                    NvAction1ValueList[1] = 1;
                    for(byte i = 0; i <= 100; i++){
                        NvAction2List.add(String.format("%s %d", getString(R.string.brightness), i));
                        NvAction2ValueList[i] = i;
                    }
                    int temp_cct = 3000;
                    int temo_index = 0;
                    while(temp_cct <= 6500){
                        NvAction3List.add(String.format("%s %d", getString(R.string.cct), temp_cct));
                        NvAction3ValueList[temo_index] = temp_cct;
                        temp_cct+=100;
                        temo_index ++;
                    }
                    break;
                // Version 32 offers nine kmusic entries, numbered 0 to 8, whose values equal the
                // number.
                case 32:
                    for(byte buf = 0; buf < 9; buf ++){
                        NvAction1List.add(String.format("kmusic%d", buf));
                        NvAction1ValueList[buf] = buf;
                    }
                    break;
                case 33:
                    NvAction1List.add(getString(R.string.source_local));
                    NvAction1ValueList[0] = 0;
                    NvAction1List.add(getString(R.string.source_tf));
                    NvAction1ValueList[1] = 1;
                    NvAction1List.add(getString(R.string.source_usb));
                    NvAction1ValueList[2] = 2;
                    NvAction1List.add(getString(R.string.source_aux));
                    NvAction1ValueList[3] = 3;
                    NvAction1List.add(getString(R.string.source_bluetooth));
                    NvAction1ValueList[4] = 4;
                    break;
                // Version 34 shows labels 1 to 15 for values 0 to 14.
                case 34:
                    for(byte buf = 0; buf < 15; buf ++){
                        NvAction1List.add(String.format("%d", buf + 1));
                        NvAction1ValueList[buf] = buf;
                    }
                    break;
                // Other versions take their choices from findCpsByNv. Each entry's name is the
                // label and its minValue, cut to a byte, is the value.
                default:
                    ArrayList<AbType> NvCps = mCommHelper.findCpsByNv(nvRecord.version);
                    if (null != NvCps && NvCps.size() > 0) {
                        for(int i = 0; i < NvCps.size(); i ++){
                            NvAction1List.add(CommonUtils.bytesToString(NvCps.get(i).name));
                            NvAction1ValueList[i] = (byte)NvCps.get(i).minValue;
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Turns a step's score into the text shown in its row. The low byte is the action, and the
     * second byte is the level used by the temperature and brightness versions. For example, score
     * 6657 is 26 × 256 + 1; for version 14 this reads as temperature 26 with the open label.
     */
    public String getNvAction12Str(short version, int value){
        String buf = "";
        // The byte casts keep only 8 bits, so action values above 127 compare and print as
        // negative numbers.
        byte action = (byte) (value & 0xff);
        byte level = (byte) ((value >> 8) & 0xff);
        switch (version){
            case 5:
                if(action == 1)
                {
                    buf = getString(R.string.home_alarm);
                }else if(action == 2){
                    buf = getString(R.string.leave_alarm);
                }else if(action == 3){
                    buf = getString(R.string.disalarm);
                }else{
                    buf = String.format("%d", action);
                }
                break;
            case 1:
                if(action == 0)
                {
                    buf = getString(R.string.close);
                }else if(action == 1){
                    buf = getString(R.string.open);
                }else{
                    buf = String.format("%d", action);
                }
                break;
            case 14:
            case 26:
            case 63:
                if(action == 0)
                {
                    buf = getString(R.string.close);
                }else if(action == 1){
                    buf = getString(R.string.open);
                }else{
                    buf = getString(R.string.unknow);
                }
                buf = String.format("%s%d %s", getString(R.string.temperature), level, buf);
                break;
            case 2:
                if(action == 0)
                {
                    buf = getString(R.string.close);
                }else if(action == 1){
                    buf = getString(R.string.open);
                }else if(action == 2){
                    buf = getString(R.string.stop);
                }else{
                    buf = String.format("%d", action);
                }
                break;
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                if(action == 0)
                {
                    buf = getString(R.string.close);
                }else if(action == 1){
                    buf = getString(R.string.open_or_close);
                }else{
                    buf = getString(R.string.unknow);
                }
                break;
            case 35:
            case 36:
                if(action == 0)
                {
                    buf = getString(R.string.close);
                }else if(action == 1){
                    buf = getString(R.string.open);
                }else{
                    buf = String.format("kmusic%d", action);
                }
                buf = String.format("%s%d %s", getString(R.string.brightness), level, buf);
                break;
            case 32:
                buf = String.format("kmusic%d", action);
                break;
            case 33:
                switch (action){
                    case 0:
                        buf = getString(R.string.source_local);
                        break;
                    case 1:
                        buf = getString(R.string.source_tf);
                        break;
                    case 2:
                        buf = getString(R.string.source_usb);
                        break;
                    case 3:
                        buf = getString(R.string.source_aux);
                        break;
                    case 4:
                        buf = getString(R.string.source_bluetooth);
                        break;
                    default:
                        buf = String.format("%d", action);
                        break;
                }
                break;
            case 34:
                buf = String.format("%d", action + 1);
                break;
            // For other versions the label comes from the findCpsByNv entry whose minValue byte
            // equals the action. If more than one matches, the last one wins; if none does, the
            // text stays empty.
            default:
                ArrayList<AbType> NvCps = mCommHelper.findCpsByNv(version);
                buf = "";
                if (null != NvCps && NvCps.size() > 0) {
                    for(int i = 0; i < NvCps.size(); i ++){
                        if(action == (byte)NvCps.get(i).minValue) {
                            buf = CommonUtils.bytesToString(NvCps.get(i).name);
                        }
                    }
                }
                break;
        }
        return buf;
    }

    /**
     * Handles the toolbar buttons. Back asks about saving only when something changed and editing
     * is allowed; Save sends the record unless the screen is read-only.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback: //点击返回图标事件
                if(McmdCfgIsChanged() && Edit_Enable){
                    // Choosing no leaves with result 0 and MCMD_ID -1 without sending. Choosing
                    // yes sends, and the screen then closes only after a successful reply.
                    showWhetherSaveDialog(R.string.alert, R.string.whether_save, new DialogView.ButtonListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.putExtra("MCMD_ID",-1);
                                AddMcmdCpActivity.this.setResult(0,intent);

                                AddMcmdCpActivity.this.finish();
                            }
                        }, new DialogView.ButtonListener() {
                            @Override
                            public void onClick(View view) {
                                McmdSaveToSvr();
                            }
                        });
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("MCMD_ID",-1);
                    AddMcmdCpActivity.this.setResult(0,intent);
                    AddMcmdCpActivity.this.finish();
                }
                break;
            case R.id.menu: //点击保存图标事件
                if(!Edit_Enable){
                    Toast.makeText(AddMcmdCpActivity.this, R.string.no_admin, Toast.LENGTH_SHORT).show();
                    break;
                }
                McmdSaveToSvr();
                break;
            default:
                break;
        }
    }

    /**
     * Reads every control into tempMcmdCp, repacks avId and sends the record, unless the bound
     * gateway is known and offline. The screen stays open until HandleEditMcmdResult reports
     * success.
     */
    private void McmdSaveToSvr(){
        CommonUtils.fillBytes((byte)0,tempMcmdCp.label,  20);
        CommonUtils.copyBytes(tempMcmdCp.label, CommonUtils.stringToBytes(mEditName.getText().toString()), 20);
        int buf = mSpinner_bind_nv.getSelectedIndex();

        // For a timer row, height becomes the gateway's id and width becomes -2. Each week bit is
        // then forced to match the switch and checkboxes, so the stored byte follows what is on
        // screen.
        if(BindGwTimerList.size() > 0 && buf >= 1 && buf < BindGwTimerList.size() + 1){
            tempMcmdCp.height = BindGwTimerList.get(buf-1).intValue();
            tempMcmdCp.width = -2;
            // Masks such as 0xfe also clear every bit above bit 7. This turns a sign-extended
            // negative week into a value from 0 to 255 before it is packed.
            tempTimerWeek = (mSw_start_timer.isChecked()) ? (tempTimerWeek | 0x80):(tempTimerWeek & 0x7f);
            tempTimerWeek = (mCheckview_week0.getCheckeState() == 0) ? (tempTimerWeek & 0xfe):(tempTimerWeek | 0x01);
            tempTimerWeek = (mCheckview_week1.getCheckeState() == 0) ? (tempTimerWeek & 0xfd):(tempTimerWeek | 0x02);
            tempTimerWeek = (mCheckview_week2.getCheckeState() == 0) ? (tempTimerWeek & 0xfb):(tempTimerWeek | 0x04);
            tempTimerWeek = (mCheckview_week3.getCheckeState() == 0) ? (tempTimerWeek & 0xf7):(tempTimerWeek | 0x08);
            tempTimerWeek = (mCheckview_week4.getCheckeState() == 0) ? (tempTimerWeek & 0xef):(tempTimerWeek | 0x10);
            tempTimerWeek = (mCheckview_week5.getCheckeState() == 0) ? (tempTimerWeek & 0xdf):(tempTimerWeek | 0x20);
            tempTimerWeek = (mCheckview_week6.getCheckeState() == 0) ? (tempTimerWeek & 0xbf):(tempTimerWeek | 0x40);
            tempTimerWeek = (mCheckview_week0.getCheckeState() == 0) ? (tempTimerWeek & 0xfe):(tempTimerWeek | 0x01);
            // For example, 08:30:00 gives 3600 × 8 + 60 × 30 + 0 = 30600.
            tempTimerDate = 60*60*mSpinner_Hour.getSelectedIndex() + 60*mSpinner_Minute.getSelectedIndex() + mSpinner_Second.getSelectedIndex();
            FileLogger.logDebug(TAG, "MonCreate_C "+tempMcmdCp.height+"  NV"+tempMcmdCp.width);
        }else if(buf > BindGwTimerList.size() && buf <= BindGwTimerList.size() + BindNvCpList.size()){
            tempMcmdCp.height = BindNvCpList.get(buf-1-BindGwTimerList.size()).code;
            tempMcmdCp.width = BindNvCpList.get(buf-1-BindGwTimerList.size()).vendor;
            if(BindNvCpList.get(buf-1-BindGwTimerList.size()).version == 38) {
                tempTimerWeek = 0x7f;
                tempTimerDate = mSpinner_lock_user_num.getSelectedIndex();
            }else{
                tempTimerWeek = 0;
                tempTimerDate = 0;
            }
            FileLogger.logDebug(TAG, "MonCreate_D "+tempMcmdCp.height+"  NV"+tempMcmdCp.width);
        }else{
            tempMcmdCp.height = -1;
            tempMcmdCp.width = -1;
            tempTimerWeek = 0;
            tempTimerDate = 0;
            FileLogger.logDebug(TAG, "MonCreate_E "+tempMcmdCp.height+"  NV"+tempMcmdCp.width);
        }
        // height is the gateway id for a timer and the gateway code for a device. Both are looked
        // up with findGwIndex, and an inactive gateway stops the save with a notice.
        if(tempMcmdCp.height != -1) {
            short iGw = mCommHelper.findGwIndex(tempMcmdCp.height);
            if(iGw != -1){
                if(!mCommHelper.deviceInfoList.get(iGw).active){
                    McmdSaveShowCheckOkDialog(R.string.reminder,R.string.bind_gw_offline);
                    return;
                }
            }
        }
        // Packs the week into the top byte and the time or lock user number into the low bits. For
        // example, week 0x7f with lock user 5 gives 0x7F000005. Shifting a sign-extended week left
        // by 24 drops its upper ones, so the top byte stays correct.
        tempMcmdCp.avId = (tempTimerWeek<<24)|tempTimerDate;
        FileLogger.logDebug(TAG, "MonCreate_F "+tempMcmdCp.height+"  NV"+tempMcmdCp.width);

        // For an existing record, parent is its stored binding height; for a new one it is -1.
        int parent = -1;
        if(mMcmdCp == null)
        {
            IsNewMcmdCp = true;
        }else{
            IsNewMcmdCp = false;
            parent = mMcmdCp.height;
        }
        mCommHelper.sendEditMcmd((byte) 8, tempMcmdCp, parent);//保存数据到服务器
    }

    /**
     * Opens the step editor for a tapped row. Tapping the trailing row adds a step unless 31
     * already exist.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if(!Edit_Enable){
            Toast.makeText(AddMcmdCpActivity.this, R.string.no_admin, Toast.LENGTH_SHORT).show();
            return;
        }
        // Adapter rows map one-to-one to entries. The row at position count is the trailing "add"
        // row. entries[count] is read before the limit check, so entries must hold more than count
        // slots.
        mMcmdStep = tempMcmdCp.entries[position];
        boolean add_flag = false;
        if(position == tempMcmdCp.count){
            // Adding stops at 31 steps, so count never goes above 31.
            if(position >= 31)
            {
                return;
            }
            add_flag = true;
        }
        showMcmdStepDialog(this, position, mMcmdStep, add_flag);
    }

    /**
     * A long press opens the delete and reorder menu for that row.
     */
    @Override
    public void onItemLongClick(View itemView, int position) {
        showOperaDialog(position);
    }

    /**
     * Back key works like the toolbar back button, except the prompt depends on McmdCfgIsChanged
     * alone. Returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DEBUG) Log.d(TAG, "onclick: onKeyDown, KeyCode:"+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(McmdCfgIsChanged()){
                showWhetherSaveDialog(R.string.alert, R.string.whether_save, new DialogView.ButtonListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("MCMD_ID",-1);
                        AddMcmdCpActivity.this.setResult(0,intent);

                        AddMcmdCpActivity.this.finish();
                    }
                }, new DialogView.ButtonListener() {
                    @Override
                    public void onClick(View view) {
                        McmdSaveToSvr();
                    }
                });
            }else{
                Intent intent = new Intent();
                intent.putExtra("MCMD_ID",-1);
                AddMcmdCpActivity.this.setResult(0,intent);
                AddMcmdCpActivity.this.finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows delete, move up, move down and cancel for a step row. The index is kept in
     * mSelectIndex, which the sheet's listener reads when a choice is made.
     */
    private void showOperaDialog(final int position) {
        mSelectIndex = position;
        final int id_ = mDeviceAdapter.getItem(position).id;

        // The last adapter row is the add row and has no step behind it, so nothing is offered.
        if (position == mDeviceAdapter.getItemCount() -1) {
            //这个item是"add operation"指令，不接受操作
            return;
        }


        ArrayList<String> opera_items = new ArrayList<>();
        opera_items.add(0,getResources().getString(R.string.delete));
        opera_items.add(getResources().getString(R.string.move_up));
        opera_items.add(getResources().getString(R.string.move_down));
        opera_items.add(getResources().getString(R.string.cancel));

        ListBottomSheet.show(this,opera_items,new ListBottomSheet.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Dialog dialog, int index) {
                    Log.d(TAG, "mcmdstep_st_   "+index);
                    switch (index){
                        // Delete removes the adapter row first and then shifts the entries left
                        // from the selected index. Adapter rows and entries stay aligned one to
                        // one.
                        case 0:
                            mDeviceAdapter.removeItem(mSelectIndex);
                            // Delete shifts the later steps down by one. The old last slot keeps
                            // its data, but it now lies past count and is not shown or counted.
                            if(mSelectIndex < (tempMcmdCp.count -1)){
                                for(int i = mSelectIndex ; i < (tempMcmdCp.count -1) ; i ++){
                                    tempMcmdCp.entries[i].copyFrom(tempMcmdCp.entries[i+1]);
                                }
                            }
                            tempMcmdCp.count --;
                            break;
                        // Move up swaps entries i-1 and i through a scratch entry, then moves the
                        // adapter row above to just below. For example, rows A,B with i = 1 become
                        // B after the removal, and inserting A at 1 gives B,A.
                        case 1:
                            if(mSelectIndex > 0) {
                                Entry bufer0 = new Entry();
                                DeviceInfo device_info;
                                bufer0.copyFrom(tempMcmdCp.entries[mSelectIndex-1]);
                                tempMcmdCp.entries[mSelectIndex - 1].copyFrom(tempMcmdCp.entries[mSelectIndex]);
                                tempMcmdCp.entries[mSelectIndex].copyFrom(bufer0);

                                device_info = mDeviceAdapter.getItem(mSelectIndex -1);
                                mDeviceAdapter.removeItem(mSelectIndex -1);
                                mDeviceAdapter.insertItem(mSelectIndex,device_info);
                            }else{
                                return;
                            }
                            break;
                        // Move down is allowed only above the last step, so a step never swaps
                        // with the add row. Taking row i+1 out and inserting it at i turns A,B
                        // into B,A.
                        case 2:
                            if(mSelectIndex < (tempMcmdCp.count - 1))
                            {
                                Entry bufer1 = new Entry();
                                DeviceInfo device_info;
                                bufer1.copyFrom(tempMcmdCp.entries[mSelectIndex+1]);
                                tempMcmdCp.entries[mSelectIndex + 1].copyFrom(tempMcmdCp.entries[mSelectIndex]);
                                tempMcmdCp.entries[mSelectIndex].copyFrom(bufer1);

                                device_info = mDeviceAdapter.getItem(mSelectIndex +1);
                                mDeviceAdapter.removeItem(mSelectIndex +1);
                                mDeviceAdapter.insertItem(mSelectIndex,device_info);
                            }else{
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                }
        });
    }
    /**
     * Builds display pairs from each entry's mac and dataA byte fields, in list order; an empty
     * list gives an empty result.
     */
    public List<ContactEntry> getDispList(short gw_id, ArrayList<LargeFrame> unbind_list){
        List<ContactEntry> unbind_sublist = new ArrayList<ContactEntry>();
        for(int i = 0 ; i < unbind_list.size() ; i++){
            String unbind_subtitle = CommonUtils.bytesToString(unbind_list.get(i).mac);
            String unbind_substring = CommonUtils.bytesToString(unbind_list.get(i).dataA);

            ContactEntry unbind_contact = new ContactEntry(unbind_subtitle, unbind_substring);
            unbind_sublist.add(unbind_contact);
        }
        return unbind_sublist;
    }
    /**
     * Full-screen dialog that edits one step. Its first spinner picks none, delay or a device, and
     * up to three action spinners build the packed score. Confirm writes the step into the record
     * and its adapter row.
     */
    public void showMcmdStepDialog(Activity activity, final int index, final Entry mcmdstep, final boolean use_add){

        Log.d(TAG, "mcmdstep create");
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);

        // The original step is kept as mMcmdStep, and edits go into tempMcmdStep until confirm.
        this.mMcmdStep = mcmdstep;
        this.tempMcmdStep.copyFrom(mcmdstep);
        final View view = activity.getLayoutInflater().inflate(R.layout.mcmd_step_setting_layout, null, false);
        final RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.tool_bar);
        layout.setBackgroundColor(activity.getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams layout_2 = layout.getLayoutParams();
        layout_2.height = ScreenUtils.getStatusBarHeight(this) + (int)getResources().getDimension(R.dimen.toolbar_hei);
        layout.setLayoutParams(layout_2);
        //设置toolbar标题
        TextView mTxtViewTitle = (TextView)view.findViewById(R.id.title);
        mTxtViewTitle.setText(R.string.edit_device_action);
        //设置返回图标
        final Button btnGoback = (Button)view.findViewById(R.id.goback);
        btnGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        // The dialog's back button sends the whole record when McmdCfgIsChanged reports a
        // difference, and otherwise just closes the dialog.
        btnGoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (McmdCfgIsChanged()){
                    McmdSaveToSvr();
                }else{
                    dialog.dismiss();
                }
            }
        });

        //设置确认按钮
        final Button btnMenu = (Button)view.findViewById(R.id.menu);
        ViewGroup.LayoutParams layout_1 = btnMenu.getLayoutParams();   //取控件当前的布局参数
        layout_1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout_1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnMenu.setLayoutParams(layout_1);
        btnMenu.setText(R.string.confirm);
        btnMenu.setTextColor(getResources().getColor(R.color.purple));
        btnMenu.setBackgroundColor(Color.TRANSPARENT);
        btnMenu.setTextSize(20);

        // The arrays hold 255 values, enough for the longest list built here (250 delay choices).
        // Lists and arrays are new each time the dialog opens.
        ArrayList<String> mSel_Nv = new ArrayList<>();
        SelNvCpList = new ArrayList<>();
        SelGwCpList = new ArrayList<>();
        NvAction1List = new ArrayList<>();
        NvAction2List = new ArrayList<>();
        NvAction3List = new ArrayList<>();
        NvAction1ValueList = new byte[255];
        NvAction2ValueList = new byte[255];
        NvAction3ValueList = new int[255];

        // Rows 0 and 1 are fixed as none and delay, so device k in SelNvCpList is row k + 2.
        mSel_Nv.add(0, getString(R.string.sel_null));
        mSel_Nv.add(1, getString(R.string.set_delay));

        short index_id = 2;
        for(short i = 0 ; i < mCommHelper.gwList.size(); i++)
        {
            DeviceConfig element = mCommHelper.deviceInfoList.get(i);
            if(element == null)
                continue;

            SaveData cElement = mCommHelper.getGwCpAt(i);
            SelGwCpList.add(cElement);
            for(short k = 0 ; k < mCommHelper.nvList.size(); k++) {
                DeviceRecord cpElement = mCommHelper.nvList.get(k);
                if(cpElement.code == cElement.flags)
                {
                    // Here a device is offered as a step target when mac has bit value 4 set. The
                    // binding spinner instead checks bit value 8.
                    if((cpElement.mac & 4L) > 0L) {
                        String temp = mCommHelper.gwList.size() > 2 ? String.format("%s . %s . %s", CommonUtils.bytesToString(cElement.name), CommonUtils.bytesToString(cpElement.location),CommonUtils.bytesToString(cpElement.name))
                            : String.format("%s . %s", CommonUtils.bytesToString(cpElement.location),CommonUtils.bytesToString(cpElement.name));
                        Log.d("mcmd_step", temp);
                        mSel_Nv.add(index_id, temp);
                        SelNvCpList.add(cpElement);
                        index_id ++;
                    }
                }
            }
        }

        MaterialSpinner mSel_nv = (MaterialSpinner)view.findViewById(R.id.spinner_sel_nv);
        MaterialSpinner NvAction1 = (MaterialSpinner)view.findViewById(R.id.set_operation_1);
        MaterialSpinner NvAction2 = (MaterialSpinner)view.findViewById(R.id.set_operation_2);
        MaterialSpinner NvAction3 = (MaterialSpinner)view.findViewById(R.id.set_operation_3);
        TextView        TxtAction2 = (TextView)view.findViewById(R.id.txt_set_operation_2);
        TextView        TxtAction3 = (TextView)view.findViewById(R.id.txt_set_operation_3);

        mSel_nv.setItems(mSel_Nv);
        // Rebuilds the action lists when the target changes. Row 0 empties them, row 1 offers
        // delays of 1 to 250 seconds, and device rows use createNvAction12List.
        mSel_nv.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                Log.d("mcmd_step", "select _item");
                if(position == 0) {
                    NvAction1List.clear();
                    NvAction2List.clear();
                    NvAction3List.clear();
                }else if(position == 1)//延迟参数设置1-250 * 1S
                {
                    NvAction1List.clear();
                    for(short i = 0 ; i < 250 ; i ++){
                        NvAction1List.add(String.format("%d s", i+1));
                        // Delays above 127 seconds wrap to negative bytes, for example 200 becomes
                        // -56. The & 0xff on confirm turns them back into 200.
                        NvAction1ValueList[i] = (byte)(i+1);
                    }
                    NvAction2List.clear();
                    NvAction3List.clear();
                }else{
                    createNvAction12List(SelNvCpList.get(position - 2));
                }
                if(NvAction1List.size() != 0) {
                    NvAction1.setItems(NvAction1List);
                }
                if(NvAction2List.size() != 0){
                    NvAction2.setItems(NvAction2List);
                    NvAction2.setVisibility(View.VISIBLE);
                    TxtAction2.setVisibility(View.VISIBLE);
                }else{
                    NvAction2.setVisibility(View.GONE);
                    TxtAction2.setVisibility(View.GONE);
                }
                if(NvAction3List.size() != 0){
                    NvAction3.setItems(NvAction3List);
                    NvAction3.setVisibility(View.VISIBLE);
                    TxtAction3.setVisibility(View.VISIBLE);
                }else{
                    NvAction3.setVisibility(View.GONE);
                    TxtAction3.setVisibility(View.GONE);
                }
            }
        });

        // Preselects the step's current target. A delay gives row 1, a matching device gives row i
        // + 2, and an empty or unknown step falls to row 0.
        if(mMcmdStep.key == -2 && mMcmdStep.rank == -1){
            index_id = 1;
        }else{
            index_id = 0;
            for(short i = 0 ; i < SelNvCpList.size(); i++)
            {
                if(SelNvCpList.get(i).code == mMcmdStep.key && SelNvCpList.get(i).vendor == mMcmdStep.rank){
                    //列表前两项为空值和延迟设置
                    index_id = (short)(i + 2);
                    break;
                }
            }
        }
        mSel_nv.setSelectedIndex(index_id);

        // Unpacks the score the same way confirm packs it: byte 0 for action 1, byte 1 for action
        // 2, and the rest for action 3. For example, 262156801 gives 1, 50 and 4000.
        int score = this.tempMcmdStep.score;
        byte action1 = (byte) (score & 0xff);
        byte action2 = (byte) ((score >> 8) & 0xff);
        int action3 = (score >> 16);
        // Builds the action lists once for the preselected row, because the spinner listener above
        // is not relied on to run for the initial selection.
        if(index_id == 0) {
            NvAction1List.clear();
            NvAction2List.clear();
            NvAction3List.clear();
        }else if(index_id == 1)//延迟参数设置1-250 * 1S
        {
            NvAction1List.clear();
            for(short i = 0 ; i < 250 ; i ++){
                NvAction1List.add(String.format("%d s", i+1));
                NvAction1ValueList[i] = (byte)(i+1);
            }
            NvAction2List.clear();
            NvAction3List.clear();
        }else{
            createNvAction12List(SelNvCpList.get(index_id - 2));
        }
        if(NvAction1List.size() != 0) {
            NvAction1.setItems(NvAction1List);
            short i = 0;
            // Finds the value matching the stored action and selects that label. An unmatched
            // value falls back to the first label.
            for(i = 0 ; i < NvAction1List.size() && NvAction1ValueList[i] != action1; i++);
            if(i >= NvAction1List.size()) i = 0;
            NvAction1.setSelectedIndex(i);
        }
        if(NvAction2List.size() != 0){
            NvAction2.setItems(NvAction2List);
            short i = 0;
            for(i = 0 ; i < NvAction2List.size() && NvAction2ValueList[i] != action2; i++);
            if(i >= NvAction2List.size()) i = 0;
            NvAction2.setSelectedIndex(i);
        }else{
            NvAction2.setVisibility(View.GONE);
            TxtAction2.setVisibility(View.GONE);
        }
        if(NvAction3List.size() != 0){
            NvAction3.setItems(NvAction3List);
            Log.d("mcmd_step", "buf_2: "+action3);
            short i = 0;
            for(i = 0 ; i < NvAction3List.size() && NvAction3ValueList[i] != action3; i++);
            if(i >= NvAction3List.size()) i = 0;
            NvAction3.setSelectedIndex(i);
        }else{
            NvAction3.setVisibility(View.GONE);
            TxtAction3.setVisibility(View.GONE);
        }
        // Confirm writes the target, computes the score as action1 + action2 × 256 + action3 ×
        // 65536 from the selected values, and copies the step into the record. For example, open
        // (1), brightness 50 and 4000 K give 1 + 12800 + 262144000 = 262156801.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((byte)mSel_nv.getSelectedIndex() > 1){
                    tempMcmdStep.key = SelNvCpList.get((byte)mSel_nv.getSelectedIndex() -2).code;
                    tempMcmdStep.rank = SelNvCpList.get((byte)mSel_nv.getSelectedIndex() -2).vendor;
                }else if((byte)mSel_nv.getSelectedIndex() == 1){
                    tempMcmdStep.key = -2;
                    tempMcmdStep.rank = -1;
                }else{
                    tempMcmdStep.key = -1;
                    tempMcmdStep.rank = -1;
                }
                byte action1 = 0;
                byte action2 = 0;
                int action3 = 0;
                int item_pos = NvAction1.getSelectedIndex();
                // Action 1 is read whenever the spinner has a selection. Actions 2 and 3 count
                // only when their lists are non-empty, otherwise they stay 0.
                if (item_pos >= 0) action1 = NvAction1ValueList[item_pos];
                item_pos = (byte)NvAction2.getSelectedIndex();
                if(NvAction2List.size() != 0 && item_pos >= 0) action2 = NvAction2ValueList[item_pos];
                item_pos = (byte)NvAction3.getSelectedIndex();
                if(NvAction3List.size() != 0 && item_pos >= 0) action3 = NvAction3ValueList[item_pos];
                tempMcmdStep.score = (action1 & 0xff) + (action2 & 0xff)*256 + action3*65536;
                mMcmdStep.copyFrom(tempMcmdStep);
                // Both the slot behind mMcmdStep and entries[index] are written, and they are the
                // same entry whenever onItemClick opened the dialog.
                tempMcmdCp.entries[index].copyFrom(tempMcmdStep);
                String gw_name = null;
                String nv_name = "";
                String action = "";
                // The row text is built with the same rules as in onCreate, using findNv directly
                // and skipping the gateway prefix when that gateway is not found.
                if(tempMcmdStep.key == -1 && tempMcmdStep.rank == -1){
                    gw_name = getString(R.string.sel_null);
                }else if(tempMcmdStep.key == -2 && tempMcmdStep.rank == -1){
                    gw_name = getString(R.string.set_delay);
                    action = String.format("%d s",tempMcmdStep.score);
                }else {
                    DeviceRecord nElement = mCommHelper.findNv(tempMcmdStep.key, tempMcmdStep.rank);
                    if(nElement != null)
                    {
                        nv_name = mCommHelper.getDeviceName(nElement.model,(byte)0);
                        SaveData gElement = mCommHelper.getGwById(nElement.code);
                        gw_name = mCommHelper.gwList.size() > 2 && gElement != null? String.format("%s . %s . %s",CommonUtils.bytesToString(gElement.name),CommonUtils.bytesToString(nElement.location),CommonUtils.bytesToString(nElement.name)):String.format("%s . %s",CommonUtils.bytesToString(nElement.location),CommonUtils.bytesToString(nElement.name));
                        action = getNvAction12Str(nElement.version,tempMcmdStep.score);
                    }else{
                        gw_name = getString(R.string.invalid_operation);
                    }
                }
                mDeviceAdapter.updateItemAll(index,gw_name,nv_name,action);
                // Confirming on the "add" row grows count and appends a new "add" row, so that row
                // stays last.
                if(use_add){
                    tempMcmdCp.count ++;
                    gw_name = getString(R.string.add_device_action);
                    DeviceInfo deviceInfo = new DeviceInfo
                            (-1, null, gw_name, "", getResources().getColor(R.color.orange), true);
                    mDeviceAdapter.addItem(deviceInfo);
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
        // The window options are applied after show, and the dialog is stretched to fill the
        // screen with no padding.
        Window dialogWindow = dialog.getWindow();

        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);//与邻边的距离
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取dialog布局参数属性，用于改变大小
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
    }
}
