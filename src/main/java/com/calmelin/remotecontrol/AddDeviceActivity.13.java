package com.calmelin.remotecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.expression.DebugFlags;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.IntBytes;
import app.evvidex.frame.NvType;
import app.evvidex.frame.SaveData;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.spinner.MaterialSpinner;

import java.util.ArrayList;

/**
 * Device list for one gateway, whose id comes from the "GW_ID" extra. Row 0 is always the gateway
 * itself with id 0xffff; the other rows are the records whose code equals that gateway id. Only a
 * user with permission 0 can add, edit or long-press devices.
 */
public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener, MenuItemAdapter.OnItemLongClickListener
        ,MenuItemAdapter.OnItemClickListener ,GatewayEditListener {

    static final boolean DEBUG = DebugFlags.DEBUG;

    @BindView(R.id.tool_bar) RelativeLayout mToolBar;
    @BindView(R.id.goback) Button mBtnGoback;
    @BindView(R.id.title) TextView mTxtViewTitle;
    @BindView(R.id.menu) Button mBtnMenu;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout mRefreshLayout;
    CommHelper mCommHelper;
    private Dialog mDeviceTypeDialog;
    MenuItemAdapter mDeviceAdapter;
    SoftPageLoader mFirmwareUpdate;

    int mGwId;
    byte mPermission;
    DeviceRecord mTmpNvCp;
    NvCpBaseInfo mNvCpBaseInfo;
    boolean IsOnUiThread;

    private ArrayList<NvType> mSelectNvTypeList;
    private ArrayList<AvCp> AvCpList;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLogger.logDebug("AddDeviceActivity", "onActivityResult, requestCode:" + requestCode);

        // The helper is fetched again and this activity re-registered as its listener, so that it
        // gets events after returning from the launched screen.
        mCommHelper = CommHelper.getInstance();
        mCommHelper.setLockBindListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_RF_LEARN);

        if(requestCode == 4) {
            if (mDeviceTypeDialog != null) {
                mDeviceTypeDialog.dismiss();
                mDeviceTypeDialog = null;
            }


            // Cleared for every request-4 result, whether the add succeeded or not.
            mNvCpBaseInfo = null;

            if (resultCode == 1) {

                // A missing extra reads as 0, and findNv then decides whether anything is added.
                int input_gw_id = data.getIntExtra("GwId", 0);
                short nv_id = data.getShortExtra("NvId", (short)0);

                DeviceRecord deviceRecord = mCommHelper.findNv(input_gw_id, nv_id);

                if(DEBUG) Log.d("AddDeviceActivity", "firmware soft_version _Result :");

                // If no record matches, the list stays as it was.
                if(deviceRecord != null) {
                    short model_id = deviceRecord.model;
                    String model = mCommHelper.getDeviceName(model_id, (byte) 0);
                    String status = (mCommHelper.isCodeValid(deviceRecord.code, deviceRecord.vendor)) ? "" : getResources().getString(R.string.empty_code_relearn);
                    String location_name = CommonUtils.bytesToString(deviceRecord.location) + ":" + CommonUtils.bytesToString(deviceRecord.name);
                    // The row id is nv_id, the same value that onCreate takes from the record's
                    // vendor field.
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
                // Adding devices needs the gateway to be known and active, and the user to have
                // permission 0.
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

        // -1 marks an intent started without a gateway id.
        mGwId = getIntent().getIntExtra("GW_ID", -1);
        FileLogger.logDebug("AddDeviceActivity", "onCreate, gw_id:" + mGwId);
        mCommHelper = CommHelper.getInstance();
        mCommHelper.setLockBindListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_RF_LEARN);

        DeviceConfig deviceConfig = mCommHelper.findDeviceByGwId(mGwId);
        // An unknown gateway falls back to permission 1, so the add button is hidden and edits are
        // refused.
        if(deviceConfig != null) {
            mPermission = deviceConfig.category;
        }else{
            mPermission = 1;
        }

        // Must run after setContentView and before any bound view is used.
        ButterKnife.bind(this);
        mToolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = mToolBar.getLayoutParams();
        // The window is full screen, so the toolbar is made taller by the status bar height to
        // keep its content below it.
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
        String detail = CommonUtils.bytesToString(saveData.token);
        // Id 0xffff tags the gateway row; onResume's firmware check finds that row by this id.
        DeviceInfo deviceInfo = new DeviceInfo(0xffff, model, detail, itemName, this.getResources().getColor(R.color.orange), false);
        deviceInfoList.add(deviceInfo);

        for(int i=0; i<nvCpList.size(); i++) {
            // A device record's code holds the id of the gateway it belongs to.
            if (nvCpList.get(i).code != mGwId) continue;

            String status = "";
            // paramList is read at the same index as nvList.
            ScheduleEntry bypass = mCommHelper.paramList.get(i);
            // Version 13 rows show "unbind" unless byte midHighByte of bypass.start is 1. Other
            // versions are flagged when their code is not valid.
            if( nvCpList.get(i).version == 13 ) {
                if (bypass != null) {
                    IntBytes intBytes = new IntBytes();
                    intBytes.setInt((int) bypass.start);
                    if(!(intBytes.midHighByte == 1)) {
                        status = getResources().getString(R.string.unbind);
                    }
                }
            } else {
                status = (mCommHelper.isCodeValid(nvCpList.get(i).code, nvCpList.get(i).vendor)) ? "" : getResources().getString(R.string.empty_code_relearn);
            }

            byte onoff;
            // Version 5 counts low byte 1 or 2 as on; every other version counts only 1. The
            // on/off value picks the model name that is shown.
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
        // Pull-to-refresh is off, but onKeyDown still checks isRefreshing.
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
            // Back is ignored while a refresh is running.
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

            // Only one firmware check runs at a time. The callback clears the loader, so a later
            // resume can check again.
            if(mFirmwareUpdate == null){
                // Masking to 16 bits keeps the page name unsigned: a stored major of -1 gives
                // 65535.
                String url = String.format("http://firmware.example/fwUpdate/esp8266/gw_%d_%d.html", saveData.major & 0x0ffff, saveData.minor & 0x0ffff);

                if(DEBUG) Log.d("AddDeviceActivity", "checkFirmwareUpdate:"+url);
                mFirmwareUpdate = new SoftPageLoader(url, new SoftPageLoader.ScoreCallback() {

                    @Override
                    public void onScore(int score) {
                        FileLogger.logDebug("AddDeviceActivity", "getNewVersion:"+score);

                        int pos;
                        // A page score above the gateway's level marks row 0xffff as needing an
                        // update. Otherwise the plain gateway label is put back.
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
                mFirmwareUpdate.start();
            }


        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-registered each time the screen becomes visible, since the helper's listener is
        // shared.
        mCommHelper = CommHelper.getInstance();
        mCommHelper.setLockBindListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_RF_LEARN);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending log lines are written out while the activity is stopped.
        FileLogger.flush();
    }

    /**
     * Full-screen dialog that links a device to a camera user, stored in byte 48..55 of mac, and
     * sends the edit to the gateway on save.
     */
    public void showCameraGoDialog(final Activity activity, DeviceRecord nvRecord){
        final Dialog dialog=new Dialog(activity,R.style.CustomDialog);
        View layout = activity.getLayoutInflater().inflate(R.layout.camera_go_layout,null,false);

        // Edits go to a separate record, mTmpNvCp, not to the one returned by findNv.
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
        // Index 0 is the "empty" choice, so spinner index = AvCpList index + 1.
        items.add(0, getString(R.string.empty));
        for(int i=0, j=1; i<mCommHelper.avList.size(); i++, j++) {
            AvCp avCp = mCommHelper.getUser((short)i);
            AvCpList.add(avCp);
            items.add(j, CommonUtils.bytesToString(avCp.name));
        }

        MaterialSpinner spinner = (MaterialSpinner) layout.findViewById(R.id.spinner_camera_go);
        spinner.setItems(items);

        // the bound camera's av id is kept in bits 48..55 of mac
        avId = (byte)((mTmpNvCp.mac>>48)&0x0ffL);
        int av_index = 0;
        // If no user matches, av_index ends at AvCpList.size() and "empty" is selected.
        for(av_index=0; av_index<AvCpList.size(); av_index++){
            if(AvCpList.get(av_index).id == avId) {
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
                // Permission is checked again here because the dialog can be opened without it.
                if(mPermission != 0) {
                    Toast.makeText(AddDeviceActivity.this, R.string.no_admin, Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("AddDeviceActivity", "Camera_Go _2" );
                byte selected = (byte)spinner.getSelectedIndex();
                if (selected == 0) {
                    Log.d("AddDeviceActivity", "Camera_Go _3" );
                    // "Empty" stores 0xff in bits 48..55, which matches no user id.
                    mTmpNvCp.mac = mTmpNvCp.mac | (0xffL<<48);
                    Log.d("AddDeviceActivity", "Camera_Go _4" );
                } else {
                    Log.d("AddDeviceActivity", "Camera_Go _5" );
                    // The old id byte is cleared before the new one is ORed in. For example, id 5
                    // gives 0x0005_0000_0000_0000 in those bits.
                    mTmpNvCp.mac = mTmpNvCp.mac & (~(0xffL<<48));
                    mTmpNvCp.mac = mTmpNvCp.mac | (((long)AvCpList.get(selected-1).id)<<48);
                    Log.d("AddDeviceActivity", "Camera_Go _6" );
                }

                Log.d("AddDeviceActivity", "Camera_Go _7  " + (byte)((mTmpNvCp.mac>>48)&0x0ffL) );
                short groupId = mCommHelper.findGroupId(mTmpNvCp.model, mTmpNvCp.revision);

                Log.d("AddDeviceActivity", "Camera_Go _8" );
                // Bit 6 of mac chooses edit command 8 rather than 2.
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

        // Zero decor padding and MATCH_PARENT size make the dialog cover the whole screen. This is
        // set after show() so the window exists.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

    }
}
