package com.calmelin.remotecontrol;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.ShortPair;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.RequestOptions;
import com.calmelin.communicator.parameters.ChainSetItem;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.widget.dialog.MaterialDialog;
import com.calmelin.widget.dialog.WaitDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for adding and configuring devices under the gateway mGwId. Each helper builds a
 * full-screen Dialog and routes user actions to mCommHelper as gateway commands.
 */
public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener,DeviceAdapter.CommandListener, DeviceAdapter.AdapterListener, GatewayEditListener {

    /**
     * These three fields are non-null only while the dialog from showSetCSDialog is open. Both the
     * back button and the dismiss listener reset them to null and mIndex to -1.
     */
    private SwipeRefreshLayout mCsRefreshView;
    private int mIndex;
    private CheckNameAdapter mCsViewAdapter;
    /**
     * Shows the items of one subtype as a checkable list. Checking sends command 7 and unchecking
     * sends command 9 for the item's nvId and subId pair.
     */
    private void showSetCSDialog(final short type, final ArrayList<ChainSetItem> items){
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        final View dialogView = getLayoutInflater().inflate(R.layout.refresh_recycleview_layout, null);

        final RelativeLayout toolBar = dialogView.findViewById(R.id.tool_bar);
        toolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams toolBarLayoutParams = toolBar.getLayoutParams();
        // Toolbar height is the status bar height plus the toolbar dimension, for example 24 + 56
        // = 80 px, so the title sits below the status bar when the window is full screen.
        toolBarLayoutParams.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);

        toolBar.setLayoutParams(toolBarLayoutParams);
        DeviceRecord records=mCommHelper.findNv(mGwId,type);
        // The title reads as the set_cs text, four spaces, then location:name of the record for
        // this subtype.
        String csStr=getString(R.string.set_cs)+"    "+ CommonUtils.bytesToString(records.location)+":"+ CommonUtils.bytesToString(records.name);
        TextView title = dialogView.findViewById(R.id.title);
        title.setText(csStr);
        Button mBackView = dialogView.findViewById(R.id.goback);
        mBackView.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mBackView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Clears the dialog state here as well as in the dismiss listener, so nothing
                // keeps pointing at a closed dialog.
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
                // With an empty list no request is sent, so the spinner is stopped right away.
                // Otherwise nothing in this method stops it.
                if(!items.isEmpty()){
                    mCommHelper.setNvBySubtype(mGwId, type);
                }else{
                    // The null check matters because the field may already have been cleared by a
                    // dismiss before this callback runs.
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
                // Remembers the position being acted on, and cleared to -1 when the dialog closes.
                mIndex=(short)position;
                ChainSetItem item=mCsViewAdapter.getItems().get(position);
                ShortPair shortPair=new ShortPair((short)item.nvId,(short)item.subId);

                // When isChecked is false the tap is a request to check the item. For records with
                // revision 20 at most one item may be checked, so the request is refused if any
                // item is already checked.
                if(!isChecked){
                    boolean bCheck=true;
                    DeviceRecord records=mCommHelper.findNv(mGwId,shortPair.first);
                    if(records.revision==20){
                        if(mCsViewAdapter!=null){
                            List<ChainSetItem> itemList=mCsViewAdapter.getItems();
                            for(int i=0;i<itemList.size();i++){
                                if(itemList.get(i).checked==true){
                                    Toast.makeText(AddDeviceActivity.this,R.string.Only_one_device_can_be_set,Toast.LENGTH_SHORT).show();
                                    // Rolls the visual check back and skips the command, so the
                                    // list stays in step with what was actually sent.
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
                // The wait dialog is shown with an empty message after either command is sent.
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


    CommHelper mCommHelper;
    int mGwId;

    /**
     * Edits the alarm trigger flag of source. oldValue 0 preselects both entries, and any other
     * value preselects only entry 1.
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
                        // Only entry 0 affects the result. Checking it gives mConfigValue 0 and
                        // unchecking it gives 1, while toggling entry 1 changes nothing.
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
                        // Edits go to a fresh record, mTmpNvCp, built from source via copyFrom
                        // rather than to source itself.
                        mTmpNvCp = new DeviceRecord();
                        mTmpNvCp.copyFrom(source);
                        // mConfigValue 1 sets bit 16 of mac (0x10000) and any other value clears
                        // it. For example, mac 0x40 becomes 0x10040.
                        if (mConfigValue == (byte) 1)
                            mTmpNvCp.mac = mTmpNvCp.mac | 0x10000L;
                        else
                            mTmpNvCp.mac = mTmpNvCp.mac & (~0x10000L);
                        mCommHelper.checkNvCp(mTmpNvCp);
                        short groupId = mCommHelper.findGroupId(mTmpNvCp.model, mTmpNvCp.revision);
                        // Bit 6 of mac (0x40) selects edit command 8. Without that bit, command 2
                        // is used.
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

    DeviceRecord mTmpNvCp;
    private byte mConfigValue;

    /**
     * Shows the RS485 add hint with a Glide-loaded image. Every way out sends sendAddModeCmd with
     * subtype -1 before dismissing.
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
                // The same exit command is sent from the back button, the finish button and the
                // hardware back key, so the gateway is told whichever way the user leaves.
                mCommHelper.sendAddModeCmd(mNvCpBaseInfo.id, (short) -1, (short) -1, 0, (short) -1);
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
                .c()
                .k(android.R.drawable.stat_notify_error)
                .m()
                .priority(Priority.HIGH)
                .h(h.e);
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
                mCommHelper.sendAddModeCmd(mNvCpBaseInfo.id, (short) -1, (short) -1, 0, (short) -1);
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key and returns true, so the default cancel does not close the
                // dialog without sending the exit command.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    FileLogger.logDebug("AddDeviceActivity","btn_bak2");
                    mCommHelper.sendAddModeCmd(mNvCpBaseInfo.id, (short) -1, (short) -1, 0, (short) -1);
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
        // Removes the window's default padding so that MATCH_PARENT really covers the whole
        // screen.
        decorView.setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
    /**
     * Like showRs485AddNvDialog, but adds a scan button and a second hint line (msg2).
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
                mCommHelper.sendAddModeCmd(mNvCpBaseInfo.id, (short) -1, (short) -1, 0, (short) -1);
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
                .c()
                .k(android.R.drawable.stat_notify_error)
                .m()
                .priority(Priority.HIGH)
                .h(h.e);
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
                // Scan sends the given subtype instead of -1 and keeps the dialog open, so it can
                // be pressed again. Only finish, back and the hardware back key send -1 and close.
                mCommHelper.sendAddModeCmd(mNvCpBaseInfo.id, (short) -1, (short) -1, 0, subtype);
            }
        });

        Button rs485_finish = dialogView.findViewById(R.id.button_finish);
        rs485_finish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                FileLogger.logDebug("AddDeviceActivity","btn_finish");
                mCommHelper.sendAddModeCmd(mNvCpBaseInfo.id, (short) -1, (short) -1, 0, (short) -1);
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the key, so the exit command is always sent before this
                // dialog closes through the back key.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    FileLogger.logDebug("AddDeviceActivity","btn_bak2");
                    mCommHelper.sendAddModeCmd(mNvCpBaseInfo.id, (short) -1, (short) -1, 0, (short) -1);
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
    NvCpBaseInfo mNvCpBaseInfo;
}
