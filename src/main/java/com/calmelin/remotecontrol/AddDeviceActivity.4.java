package com.calmelin.remotecontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.LargeFrame;
import app.evvidex.frame.NvCpInfo;
import app.evvidex.frame.SaveData;
import app.net.packet.NetworkUtils;
import app.ui.ScreenUtils;
import app.util.BcdCodec;
import app.util.CommonUtils;
import app.util.FileLogger;
import com.calmelin.communicator.parameters.ChainSetItem;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.ListBottomSheet;
import com.calmelin.widget.dialog.MaterialDialog;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.layout.SettingLayout;

import java.security.SecureRandom;
import java.util.ArrayList;

public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener, DeviceAdapter.CommandListener, DeviceAdapter.AdapterListener, GatewayEditListener {
    DeviceAdapter mDeviceAdapter;
    int mGwId;
    CommHelper mCommHelper;
    DeviceRecord mTmpNvCp;
    NvCpBaseInfo mNvCpBaseInfo;
    private SettingLayout mSettingLayout;
    private int mLockRandom;
    private int mSelectIndex;

    /**
     * Opens a full-screen property list. Position 0 is the gateway itself, and any other position
     * is a device of gateway mGwId.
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
                mSettingLayout = null;
                dialog.dismiss();
                Toast.makeText(AddDeviceActivity.this, getString(R.string.tips_to_operate_dv), Toast.LENGTH_SHORT).show();
                short i = mCommHelper.findGwIndex(mGwId);
                SaveData gDetail = mCommHelper.getGwDetailAt(i);
                FileLogger.logDebug("AddDeviceActivity","firmware"+"  version_4  database"+": " + (int) gDetail.level);
            }
        });
        TextView title = contentView.findViewById(R.id.title);
        title.setText(R.string.property);
        View menu = contentView.findViewById(R.id.menu);
        menu.setVisibility(View.GONE);


        // Positions above 32767 wrap in the short cast.
        mSelectIndex = (short) position;
        short gwIndex = mCommHelper.findGwIndex(mGwId);
        SaveData gDetail = mCommHelper.getGwDetailAt(gwIndex);
        DeviceConfig gList = mCommHelper.getGwCpAt(gwIndex);
        DeviceRecord nv = mCommHelper.findNv(mGwId, (short) mDeviceAdapter.getItem(position).id);

        SettingItemHandler itemHandler = new SettingItemHandler(this, gDetail, gwIndex, position, nv, gList);
        mSettingLayout = (SettingLayout) contentView.findViewById(R.id.setting_layout);

        // Only rows built with itemHandler are editable; rows passed null are read-only.
        if (position == 0) {
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.gateway_name, getResources().getString(R.string.gateway_name), 0, CommonUtils.bytesToString(gDetail.token), true, SettingLayout.SEP.FILL, itemHandler));
            // level is shown as unsigned hex without padding, so 0x05 appears as "5" and 0x80 as
            // "80".
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.firmware_version, getResources().getString(R.string.firmware_version), 0, Integer.toHexString(gDetail.level & 0xff), true, SettingLayout.SEP.FILL, itemHandler));
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.gateway_id, getResources().getString(R.string.gateway_id), 0, gDetail.flags + "", false, SettingLayout.SEP.FILL, null));
            NvCpInfo gwNvCpInfo = gDetail.store.copy();
            // 添加广播中继功能
            if((gDetail.salt[2] & 2) > 0){
                SaveData gwTmpData;
                if (mCommHelper.gwList.size() > 1) {
                    // This name stays as the default when relayGwId matches no known gateway.
                    String relayName = getResources().getString(R.string.local_all_gateway);
                    gwTmpData = mCommHelper.findGwById(gwNvCpInfo.relayGwId);
                    if (null != gwTmpData) {
                        relayName = getResources().getString(R.string.to_remote) + CommonUtils.bytesToString(gwTmpData.token);
                    }
                    mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.gateway_ss_relay, getResources().getString(R.string.gateway_ss_relay), 0, relayName, true, SettingLayout.SEP.FILL, itemHandler));
                }
            }
            // Without a gateway config, the address shows as 0.0.0.0.
            String ipName = "0.0.0.0";
            if(null != gList){
                ipName = NetworkUtils.intToIpString(gList.limit);
            }
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.gateway_ip, getResources().getString(R.string.gateway_ip), 0, ipName, false, SettingLayout.SEP.FILL, null));
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.gw_op_show, getResources().getString(R.string.gw_op_show), 0, "", true, SettingLayout.SEP.FILL, itemHandler));
        } else {
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.device_name, getResources().getString(R.string.device_name), 0, CommonUtils.bytesToString(nv.name), true, SettingLayout.SEP.FILL, itemHandler));
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.room_name, getResources().getString(R.string.room_name), 0, CommonUtils.bytesToString(nv.location), true, SettingLayout.SEP.FILL, itemHandler));
            //  控制处理->是否在主界面显示(show_on_ui)
            String uiName;
            // Bit 25 (0x2000000) set means the device is hidden, so a clear bit shows "yes".
            // showOnUIDialog writes the same bit.
            if((nv.mac & 0x2000000L) == 0){
                uiName = getResources().getString(R.string.yes);
            }else{
                uiName = getResources().getString(R.string.no);
            }
            mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.show_on_ui, getResources().getString(R.string.show_on_ui), 0, uiName, true, SettingLayout.SEP.FILL, itemHandler));

            if (nv.version == 15 || nv.version == 16
                    || nv.version == 17 || nv.version == 19) {
                String volumeStep;
                // bits 27..30 hold the volume step minus one
                volumeStep =(((nv.mac & 0x78000000L) >> 27) + 1) + "";
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.volume_step_length, getResources().getString(R.string.volume_step_length), 0, volumeStep, true, SettingLayout.SEP.FILL, itemHandler));
            }

            if(0x1A == nv.version){
                // Byte 5 is the outdoor unit id and byte 6 the indoor unit id. Each is masked
                // within a long, so it is always 0..255.
                String tmp = (((nv.mac & 0xff0000000000L) >> 40) + 0) + "";
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.outdoor_unit_id, getResources().getString(R.string.outdoor_unit_id), 0, tmp, true, SettingLayout.SEP.FILL, itemHandler));
                tmp = (((nv.mac & 0xff000000000000L) >> 48) + 0) + "";
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.indoor_unit_id, getResources().getString(R.string.indoor_unit_id), 0, tmp, true, SettingLayout.SEP.FILL, itemHandler));
            }

            //do show local control
            LargeFrame nv_info = mCommHelper.findNvInfo(nv.revision);
            // Bit 15 (0x8000) of the frame timestamp adds the local control row, which has an
            // empty value.
            if((nv_info != null) && ((nv_info.timestamp & 0x8000L) != 0)){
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
                // An empty description shows already_bind, and a non-empty one shows unbind.
                if (TextUtils.isEmpty(mDeviceAdapter.getItem(position).description))
                    contactMode = getResources().getString(R.string.already_bind);
                else
                    contactMode = getResources().getString(R.string.unbind);
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.lock_bind, getResources().getString(R.string.lock_bind), 0, contactMode, true, SettingLayout.SEP.FILL, itemHandler));
            }
            // The cast binds to the shifted value before the & 0xFF mask. The mask removes sign
            // extension, giving byte 5 as 0..255. The delay item appears only for versions 1 and
            // 37 when that byte is 8 or 10.
            int remainingTime = (int) ((nv.mac) >> 40) & 0xFF;
            if (((nv.version == 1) || (nv.version == 37)) && ((remainingTime == 0x08) || (remainingTime == 0x0A))) {
                String turnOffDelay;
                // The top byte is read the same way. A top byte of 0x85 shifts to -123, and the
                // mask turns it into 133.
                int cur = (int) ((nv.mac) >> 56) & 0xFF;
                turnOffDelay = getTurnOffDelayStr(cur);
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.delay_to_turn_off, getResources().getString(R.string.delay_to_turn_off), 0, turnOffDelay, true, SettingLayout.SEP.FILL, itemHandler));
            }
            if (nv.version == 3) {
                String alarm_trigger;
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

            // A battery value of -1 means no parent. A parent id that matches no device on gateway
            // nv.code shows an empty name.
            if (nv.battery != -1) {
                String parent_device;
                DeviceRecord parentNv = mCommHelper.findNv(nv.code, nv.battery);
                if (null != parentNv)
                    parent_device = CommonUtils.bytesToString(parentNv.name);
                else
                    parent_device = "";
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.parent_device, getResources().getString(R.string.parent_device), 0, parent_device, false, SettingLayout.SEP.FILL, null));

            }
            // The raw device id is shown only when the soft_flag string contains "beta".
            if(getResources().getString(R.string.soft_flag).contains("beta")){
                String deviceid;
                deviceid = nv.vendor + "";
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.device_id, getResources().getString(R.string.device_id), 0, deviceid, false, SettingLayout.SEP.FILL, null));
            }
            // The device type can be changed only for versions 1 and 2.
            if (nv.version == 1 || nv.version == 2) {
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.device_type, getResources().getString(R.string.device_type),
                        0, CommonUtils.bytesToString(mCommHelper.findNvCp(nv.model).name), true, SettingLayout.SEP.FILL, itemHandler));
            }
            else
                mSettingLayout.addItem(new SettingLayout.SettingItem(R.string.device_type, getResources().getString(R.string.device_type),
                        0, CommonUtils.bytesToString(mCommHelper.findNvCp(nv.model).name), false, SettingLayout.SEP.FILL, null));
        }
        mSettingLayout.addSpace(ScreenUtils.dpToPx(50, getResources()));

        // Both this listener and the back button clear mSettingLayout, so it is null whenever no
        // property dialog is open.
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
        // Without the decor padding removed, MATCH_PARENT would still leave a margin around the
        // content.
        decorView.setPadding(0,0,0,0);
        // 宽度持平
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 高度持平
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.setAttributes(lp);
    }

    final void showOnUIDialog(final DeviceRecord record) {
        ArrayList<String> items = new ArrayList<>();
        String yes = getResources().getString(R.string.yes);
        items.add(yes);
        String no = getResources().getString(R.string.no);
        items.add(no);
        int mIndex = 0;
        // A set bit 25 means hidden, so "no" (index 1) is preselected.
        if ((record.mac & 0x2000000L) != 0)
            mIndex = 1;
        else
            mIndex = 0;
        new MaterialDialog.Builder(AddDeviceActivity.this)
                .setContentRes(R.string.show_on_ui)
                .setSingleChoiceList(items, mIndex, new MaterialDialog.ButtonCallback() {

                    @Override
                    public boolean onClick(DialogInterface dialog, int which) {
                        // Bit 25 is cleared first and set again only for "no" (which != 0). Either
                        // choice leaves exactly one state in the record before it is sent.
                        record.mac &=~ 0x2000000L;
                        if (which != 0)
                            record.mac |= 0x2000000L;
                        short mGroupId = mCommHelper.findGroupId(record.model, record.revision);
                        // The command code comes from bit 6 of mTmpNvCp, not from record. mTmpNvCp
                        // must therefore be set before this dialog is used. Bit set sends edit
                        // command 8, otherwise 2.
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
     * Builds the action sheet for one device. Every entry is inserted at index 0 of both items and
     * types1 together, so a sheet position always maps to its action code. Top to bottom the order
     * is: clear code (7), learn code (6), set cs (5), bind/unbind/delete (2/3/4), cancel (1). No
     * sheet is shown when the device has no LargeFrame.
     */
    private void showOperaDialog(int position) {
        ArrayList<String> items;
        LargeFrame nv_info;
        mSelectIndex = (short) position;
        final DeviceInfo nv = mDeviceAdapter.getItem(position);
        final short id = (short) nv.id;
        final DeviceRecord mNvCp = mCommHelper.findNv(mGwId, id);
        nv_info = mCommHelper.findNvInfo(mNvCp.revision);
        if (null == nv_info)
            return;
        mNvCpBaseInfo = new NvCpBaseInfo();
        mNvCpBaseInfo.gwId = mGwId;
        mNvCpBaseInfo.nvId = id;
        mNvCpBaseInfo.model = mNvCp.model;
        mNvCpBaseInfo.version = mNvCp.version;
        mNvCpBaseInfo.revision = mNvCp.revision;
        mNvCpBaseInfo.flags = nv_info.timestamp;
        mNvCpBaseInfo.status = nv_info.status;
        mNvCpBaseInfo.mode = 1;

        items = new ArrayList<>();
        final ArrayList<Integer> types1 = new ArrayList<>();
        String cancel = getResources().getString(R.string.cancel);
        items.add(cancel);
        types1.add(1);

        int types2 = 0;
        if (mNvCp.version == 13) {
            String contactMode;
            // A description equal to the unbind string offers bind (2); any other description
            // offers unbind (3).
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

        if ((nv_info.timestamp & 0x2000L) != 0) {
            String set_cs = getResources().getString(R.string.set_cs);
            items.add(0, set_cs);
            types1.add(0, 5);
        }

        // Learn and clear appear when bit 8 (0x100) or bit 7 (0x80) is set, except when status is
        // 51.
        if ((((nv_info.timestamp & 0x100L) != 0) || ((nv_info.timestamp & 0x80L) != 0)) && nv_info.status != 51) {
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
                // This runs for every choice, cancel included: it logs in again with the stored
                // credentials and calls runDelayed(1500) before the chosen action.
                mCommHelper.login(mCommHelper.getLoginUser(), mCommHelper.getLoginPassword());
                mCommHelper.runDelayed(1500);
                int action = types1.get(position);
                switch (action) {
                    // Codes 2, 3 and 4 share one path. The branch taken is decided again from the
                    // version and description, not from the action code.
                    case 2: // lock bind
                    case 3: // lock unbind
                    case 4://del
                        if (mNvCp.version == 13) {
                            if (getResources().getString(R.string.unbind).equals(nv.description)) {
                                //send to door
                                mLockRandom = new SecureRandom().nextInt(1000000);
                                // Bind addresses the device by id with command 1 and the BCD
                                // payload. Unbind addresses it by vendor with command 2 and no
                                // payload.
                                mCommHelper.sendGwData(mGwId, id, (byte) 1, BcdCodec.toBcd3(mLockRandom));
                            } else {
                                //send to door
                                mCommHelper.sendGwData(mGwId, mNvCp.vendor, (byte) 2, null);
                            }
                            WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                        } else if ((mNvCp.mac & 0x1000000L) != 0) {
                            Toast.makeText(AddDeviceActivity.this, R.string.unable_delete, Toast.LENGTH_SHORT).show();
                        } else {
                            // A device that another record names as its parent (battery == id)
                            // cannot be deleted.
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
                                                // The record is looked up again when the user
                                                // confirms, so the bit 6 (0x40) check reads the
                                                // current flags. A set bit sends interface command
                                                // 9, otherwise 3.
                                                DeviceRecord nv = commHelper.findNv(mGwId, id);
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
                        // A device whose description equals empty_code_relearn gets a toast only.
                        // The return leaves onItemSelected without sending anything.
                        if (getResources().getString(R.string.empty_code_relearn).equals(nv.description)) {
                            Toast.makeText(AddDeviceActivity.this, R.string.error_empty_code, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ArrayList<ChainSetItem> orderItems = new ArrayList<>();
                        ArrayList<DeviceRecord> nvList = mCommHelper.nvList;
                        for (int i = 0; i < nvList.size(); i++) {
                            DeviceRecord mDr = nvList.get(i);
                            LargeFrame mLf = mCommHelper.findNvInfo(mDr.revision);
                            // Candidates must be on the same gateway, have bit 13 (0x2000) set and
                            // share the same status. They must also have the same version, or be
                            // version 2, 35 or 36 when this device is version 1. The device itself
                            // is excluded by vendor.
                            if (null != mLf && ((mLf.timestamp & 0x2000L) != 0) && (mDr.code == mGwId) && (mLf.status == nv_info.status)) {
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
                        // The dialog is opened before setNvBySubtype is sent.
                        showSetCSDialog(mNvCp.vendor, orderItems);
                        mCommHelper.setNvBySubtype(mGwId, mNvCp.vendor);
                        WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
                    }
                    break;
                    case 6:
                        // For version 13 the learn choice does nothing.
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
                                        // This reads the mNvCpBaseInfo field at confirm time, so
                                        // it holds the flags from the most recent showOperaDialog
                                        // call. Bit 6 of those flags selects lock timer command 9
                                        // or 3.
                                        if((mNvCpBaseInfo.flags & 0x40L) != 0) {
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
}
