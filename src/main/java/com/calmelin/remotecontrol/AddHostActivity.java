/*
 * Lists the user's gateways and drives adding, binding, sharing and refreshing them through the
 * shared CommHelper, whose replies come back through the GatewayListener and EvviDexListener
 * callbacks implemented here. Adding starts from the trailing row with id -1. Wi‑Fi provisioning
 * runs an EvviDexTask and then polls for readiness, while QR and GPRS scans return through
 * onActivityResult and bind directly; mScanGw records which phase the add flow is in. A refresh is
 * a chain in which most reply cases of HandleFetchDataComplete send the next request: type tables,
 * the gateway list, McmdCp and AvCp lists, each gateway's node list, then each node's parameters,
 * with mFetchDataIndex as the shared cursor. Reply handlers post their view work with
 * runOnUiThread and raise IsOnUiThread while it runs, and onDestroy waits on that flag.
 */
package com.calmelin.remotecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.evvidex.frame.AbType;
import app.evvidex.frame.AddressInfo;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.ChNvItem;
import app.evvidex.frame.DeviceRecord;
import app.base.comm.frame.EspConfig;
import app.evvidex.frame.Header;
import app.evvidex.frame.Pair;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.NvType;
import app.evvidex.frame.Record;
import app.evvidex.frame.SaveData;
import app.evvidex.frame.LargeFrame;

import app.comm.CommHelper;
import app.comm.EvviDexListener;
import app.comm.EvviDexTask;
import app.comm.GatewayListener;

import app.net.packet.NetworkUtils;
import app.net.packet.SequenceInfo;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.PermissionHelper;
import app.util.StorageUtils;

import app.qr.encode.QrEncoder;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.communicator.parameters.EventInfo;
import com.calmelin.communicator.parameters.GwBaseInfo;
import com.calmelin.communicator.parameters.IdNamePair;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.RunStatus;
import com.calmelin.communicator.parameters.UpdateItem;
import com.calmelin.widget.checkbox.CheckBox;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.ListBottomSheet;
import com.calmelin.widget.dialog.MaterialDialog;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.popover.PopoverController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as click, pull-to-refresh, row, popover, gateway-reply and provisioning listener at once.
 * The Handle* methods are the gateway replies, and they hand every view change to runOnUiThread
 * instead of touching views directly.
 */
public class AddHostActivity extends AppCompatActivity implements
                                                               View.OnClickListener,
                                                               SwipeRefreshLayout.OnRefreshListener,
                                                               MenuItemAdapter.OnItemClickListener,
                                                               MenuItemAdapter.OnItemLongClickListener,
                                                               GatewayListener,
                                                               EvviDexListener,
                                                               PopoverController.OnPopoverItemClickListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "AddHostActivity";

    /**
     * Values for mCurOperaState. HandleGetGwLicCode acts only while the state equals
     * STATE_SCAN_LOCALGWCP, which the scan dialog sets when a row is tapped.
     */
    final private byte STATE_UPDATE_FIRMWARE = 1;
    final private byte STATE_HOST_RENAME = 2;
    final private byte STATE_SCAN_LOCALGWCP = 3;

    /**
     * Row picked in the scan dialog, or -1. It indexes mGwBaseInfoList and mScanHostAdapter alike,
     * because both are filled at the same positions. HandleGetGwLicCode reads it, and
     * HandleRpWrSvrResult uses it and then resets it to -1.
     */
    private int mScanSelectIndex;

    /**
     * Raised by each posted UI runnable while it runs, and by the readiness polling thread in
     * onEvviDexSuccess for its whole loop. onDestroy spins until it is false again.
     */
    private boolean IsOnUiThread;

    /**
     * Gateway rows keyed by gateway id (SaveData.flags), closed by an 'add gateway' row with id
     * -1. onItemClick treats that row as the add button, and onItemLongClick ignores it.
     */
    private MenuItemAdapter mHostListAdapter;
    /**
     * Gateways found by a local scan, stored at the same positions as the rows of
     * mScanHostAdapter, so a row index selects the server id, gateway id, licence code and
     * address. In the bind-polling mode of HandleScanLocalDevice it holds a single entry, and
     * HandleGwWifiState reads entry 0.
     */
    private ArrayList<GwBaseInfo> mGwBaseInfoList;
    private NameInfoAdapter mScanHostAdapter;

    private PopoverController mPopover;

    /**
     * Phase of the add flow. 0 is idle, 2 means Wi‑Fi provisioning was started, 3 means readiness
     * is being polled after provisioning, 4 means the Wi‑Fi state of a locally found gateway is
     * awaited, and 5 follows a GPRS code scan. onEvviDexSuccess treats 1 as provisioning only,
     * with no bind. The resend runnable and HandleTmCmdAirKissReady act only at 2 or more.
     */
    byte mScanGw = 0;
    /**
     * Index of the gateway the row menu acted on, or -1. HandleBindGw deletes that CommHelper
     * entry and row, HandleChangeGwAdmin marks it as admin, and HandleReadGwBind takes its id for
     * the user list.
     */
    int mGwSelectIndex;

    private byte mCurOperaState = 0;

    /**
     * The shared CommHelper. onCreate, onStart and onActivityResult each fetch it again and
     * register this activity as its gateway listener, so replies reach this screen.
     */
    CommHelper mCommHelper;

    @BindView(R.id.tool_bar) RelativeLayout mToolBar;
    @BindView(R.id.goback) Button mBtnGoback;
    @BindView(R.id.menu) Button mBtnMenu;
    @BindView(R.id.title) TextView mTxtViewTitle;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout mRefreshLayout;

    /**
     * Wake lock held while the provisioning page is open. null means none is held, and
     * acquireCpuWakeLock and releaseCpuLock both use that as their guard.
     */
    private PowerManager.WakeLock sCpuWakeLock;

    /**
     * Credentials and BSSID that the resend runnable sends every 5 s while mScanGw is 2 or more.
     * Its BSSID starts zeroed and onEvviDexSuccess overwrites it with the reported one.
     */
    private EspConfig s_cfg;
    private Handler handler;
    private Runnable runable;
    private String qr_code;
    /**
     * Only one provisioning task is kept. The confirm button cancels the previous task before it
     * starts a new one.
     */
    public EvviDexTask mEvviDexAsyncTask;

    /**
     * Set while the provisioning page is open, so a second call to showWifiConnectDialog returns
     * at once instead of stacking a second page.
     */
    private Dialog mWifiConfigDialog;
    /**
     * User list dialog and its adapter, both set to null on dismissal. HandleBindGw reads a
     * non-null adapter as meaning that a removal reply concerns a user row rather than the gateway
     * itself.
     */
    private Dialog mUserManageDialog;
    private UserAdapter mUserManagerAdapter;
    /**
     * Shared by two flows. The transfer dialog stores the position in its shown names there, which
     * is later mapped to a users index. The delete-binding path stores the users index of the row
     * to remove. -1 means nothing is chosen.
     */
    int selectedIndex;

    /**
     * 1 while a refresh chain runs, 0 otherwise. It keeps a second refresh from starting, and
     * tells Back, row taps and fetch errors that a running refresh has to be wound down.
     */
    int mRefresh_f;
    /**
     * Position in mUpdateDataList of the type table being fetched; fetchNextTypeData advances it.
     */
    private int mFetchTypeIndex;
    /**
     * Cursor of the refresh. It first indexes CommHelper.gwList while node lists are fetched, then
     * CommHelper.nvList while node parameters are fetched, and is -1 when no fetch runs.
     */
    int mFetchDataIndex;
    /**
     * Wi‑Fi state polls left for a locally found gateway. HandleScanLocalDevice sets it to 12, and
     * at 5 s per poll the wait ends after about a minute.
     */
    private byte mGetWifiStateCount;

    /**
     * Type tables the server reported as out of date, walked in order by fetchNextTypeData.
     */
    private ArrayList<UpdateItem> mUpdateDataList;

    public void IconBtnOnClick(View v) {

        v.getTag();
    }

    /**
     * Merges a fetched gateway list into the rows on the UI thread in three passes. The first
     * renames rows whose id matches a gateway and appends rows for new ones. The second drops rows
     * whose id is not in the list. The third makes sure an add row closes the list. Example: rows
     * [A, B, add] with list [A, C] become [A, B, add, C] after the first pass, [A, C] after the
     * second (the add row is dropped because it is no longer last), and [A, C, add] after the
     * third.
     */
    private void UpdateHostList(final ArrayList<SaveData> gwList) {

        FileLogger.logDebug(TAG, "fetch_gw _9");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                IsOnUiThread = true;

                FileLogger.logDebug(TAG, "fetch_gw _7");

            // The inner row scan has no break, so every row carrying the gateway's id is renamed.
            for(int n = 0; n < gwList.size(); n++) {

                boolean found = false;
                SaveData gw = gwList.get(n);

                    for(int i = 0; i < mHostListAdapter.getItemCount(); i++) {
                        if(mHostListAdapter.getItem(i).id == gw.flags) {

                            mHostListAdapter.setItemName(i, CommonUtils.bytesToString(gw.name));

                            found = true;
                            }
                        }

                    if(!found) {

                        String name2 = getResources().getString(R.string.add_sub_device);
                        DeviceInfo item = new DeviceInfo(gw.flags, "ic_check_circle_green", CommonUtils.bytesToString(gw.name),
                                name2, getResources().getColor(R.color.gray),true);
                        mHostListAdapter.insertItem(mHostListAdapter.getItemCount(), item);
                    }
                }

                FileLogger.logDebug(TAG, "fetch_gw _8: " + mHostListAdapter.getItemCount() + "  " + gwList.size());

                // Runs only when there are more rows than gateways. The add row survives only
                // while it is the last row. With an empty gateway list every row goes, the add row
                // too, and the last step then adds nothing because it needs at least one row.
                if(mHostListAdapter.getItemCount() > gwList.size()) {

                    for(int i = 0; i < mHostListAdapter.getItemCount(); i++) {
                        DeviceInfo item = mHostListAdapter.getItem(i);
                        boolean found = false;

                        for(int n = 0; n < gwList.size(); n++) {
                            if(item.id == gwList.get(n).flags || (item.id == -1 && i == mHostListAdapter.getItemCount() - 1)) {
                                found = true;
                                break;
                            }
                        }
                        if(!found) {
                            FileLogger.logDebug(TAG, "fetch_gw _6: " + item.id);
                            mHostListAdapter.removeItem(i);
                            // Steps back so that the row shifted into position i is checked on the
                            // next turn.
                            i --;
                        }
                    }
                }

                if(mHostListAdapter.getItemCount() > 0 && mHostListAdapter.getItem(mHostListAdapter.getItemCount() - 1).id != -1)
                    mHostListAdapter.addItem(new DeviceInfo(-1, "ic_menu_white", getResources().getString(R.string.add_gateway),
                                "", getResources().getColor(R.color.gray),true));

                IsOnUiThread = false;
            }
        });
    }

    /**
     * Takes the lock only when none is held, so repeated calls while the page is open do nothing.
     * The acquire carries a timeout, so the system drops the lock by itself if releaseCpuLock is
     * not reached.
     */
    private void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) {
            return;
        }

        Log.d(TAG, "WakeLock.acquire");

        sCpuWakeLock = createPartialWakeLock(context);
        sCpuWakeLock.acquire(10*70*1000); //700s
    }

    /**
     * Builds a SCREEN_DIM_WAKE_LOCK, which keeps the CPU running and the screen on at low
     * brightness, under the given tag.
     */
    private PowerManager.WakeLock createPartialWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "scr_on:scron");
    }

    /**
     * Offers the three ways to add a gateway, plus cancel. Any pick, cancel included, first sends
     * a login with the stored account and starts a 1500 ms login check. A pick that still lacks a
     * permission requests it and stops, so the user has to choose again after granting it.
     */
    private void showAddGwDialog(int gw_id) {

        ArrayList<String> menu;

        menu = new ArrayList<>(Arrays.asList(getResources().getString(R.string.wifi_smart_config),
                getResources().getString(R.string.scan_gprs),getResources().getString(R.string.scan_qr),
                getResources().getString(R.string.cancel)));

        ListBottomSheet.show(AddHostActivity.this, menu, new ListBottomSheet.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Dialog dialog, int index) {

                FileLogger.logDebug(TAG, "mylogin3");

                mCommHelper.login(mCommHelper.getAccount(), mCommHelper.getPassword());
                mCommHelper.startLoginCheck(1500);

                PermissionHelper permissionHelper = new PermissionHelper(AddHostActivity.this);

                switch (index) {
                    case 0:

                        // From Android 9 on, provisioning first checks PermissionHelper id 6. If
                        // it is missing, request 16 is made and the page does not open.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                            if (permissionHelper.needsPermission((byte) 6, false)) {
                                permissionHelper.requestPermissions(16);
                                return;
                            }
                        }

                        // Enables the resend runnable and the success handling in
                        // onEvviDexSuccess for a full add.
                        mScanGw = 2;
                        mCommHelper.operaAction = OperaAction.OPERAACTION_CONFIG;

                        // Opening the page sends nothing yet; the provisioning starts from its
                        // confirm button.
                        showWifiConnectDialog(AddHostActivity.this, R.string.add_gateway);

                        break;
                    case 1:

                        // Both scan choices need PermissionHelper id 2 before the help page and
                        // scanner are shown.
                        if(permissionHelper.needsPermission((byte) 2, false)) {
                            permissionHelper.requestPermissions(2);
                            return;
                        }

                        // Request code 12 routes the scanned value to the GPRS branch of
                        // onActivityResult, which accepts ids from 16777216 to 33554432.
                        showAddGwStep2Dialog(getResources().getString(R.string.scan_gprs), getResources().getString(R.string.scan_gprs_help),
                                null, getResources().getString(R.string.next), 12);

                        break;
                    case 2:

                        if(permissionHelper.needsPermission((byte) 2, false)) {
                            permissionHelper.requestPermissions(2);
                            return;
                        }

                        // Request code 10 routes the scanned value to the QR branch of
                        // onActivityResult, which accepts values from 33554432 to 2147483647.
                        showAddGwStep2Dialog(getResources().getString(R.string.scan_qr), getResources().getString(R.string.share_code_help),
                                null, getResources().getString(R.string.next), 10);

                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Full-screen help page shown before a scan: a caller-given title and text, an optional image
     * and a button. The button opens ScanQRActivity with request_code, so the scanned text comes
     * back to onActivityResult.
     */
    private void showAddGwStep2Dialog(final String title, final String info, final Integer src, String button, final int request_code) {

        FileLogger.logDebug(TAG, "showAddGwStep2Dialog");

        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View v = getLayoutInflater().inflate(R.layout.add_rs485_layout, null);

        RelativeLayout toolbar = (RelativeLayout) v.findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        toolbar.setLayoutParams(params);

        Button btnBack1 = (Button) v.findViewById(R.id.goback);
        btnBack1.setBackgroundResource(R.drawable.ic_chevron_left_black);
        btnBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLogger.logDebug(TAG, "btn_back1");
                dialog.dismiss();
            }
        });

        TextView txtViewTitle = (TextView) v.findViewById(R.id.title);
        txtViewTitle.setText(title);

        Button btnMenu = (Button) v.findViewById(R.id.menu);
        btnMenu.setVisibility(View.GONE);

        TextView textView = (TextView) v.findViewById(R.id.text_AddRs485Hint);
        textView.setText(info);

        ImageView imageView = (ImageView) v.findViewById(R.id.opera_tip);

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(android.R.drawable.stat_notify_error)
                .dontAnimate()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        if(src != null) {
            Glide.with(this)
                    .load(src)
                    .apply(options)
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        Button btnFinish = (Button) v.findViewById(R.id.button_finish);
        btnFinish.setText(button);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLogger.logDebug(TAG, "btn_finish  " + request_code);

                Intent intent = new Intent();
                intent.setClass(AddHostActivity.this, ScanQRActivity.class);
                // The page closes right after the scanner starts, so returning from the scanner
                // lands on the gateway list.
                startActivityForResult(intent, request_code);

                dialog.dismiss();
            }
        });

        // Back closes only this page; returning true marks the key as handled.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    FileLogger.logDebug(TAG, "btn_bak2");
                    dialog.dismiss();
                    return true;
                }

                return false;
            }
        });

        dialog.setContentView(v);
        dialog.show();

        // Padding and size are set after show() on the created window, which stretches the page
        // over the whole screen. The other full-screen dialogs here repeat the same steps.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * One-button notice whose confirm listener is empty.
     */
    private void showCheckOkDialog(int titleId, int messageId) {
        DialogView dialogView = new DialogView();

        dialogView.setButton(getResources().getString(R.string.confirm),
                new DialogView.DialogButtonListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, null, null);
        dialogView.showDialog(this, getResources().getString(titleId), getResources().getString(messageId));
    }

    /**
     * Yes/no confirmation. No gets a null listener and Yes runs the caller's listener.
     */
    final void showDeleteDialog(int titleId, int messageId, final DialogView.DialogButtonListener listener) {
        DialogView dialogView = new DialogView();

        dialogView.setButton(getResources().getString(R.string.no), null,
                            getResources().getString(R.string.yes), listener);
        dialogView.showDialog(this,
                getResources().getString(titleId), getResources().getString(messageId));
    }

    /**
     * Builds the menu for a long-pressed gateway from its category in CommHelper. The pick is
     * handled by GatewayOptionListener, which gets the row index, the CommHelper index and the
     * gateway id.
     */
    private void showOperaDialog(final int index) {

        final int gwId = mHostListAdapter.getItem(index).id;
        // Row ids are gateway ids, and getGwIndex maps one to its position in CommHelper's list.
        short gwIndex = mCommHelper.getGwIndex(gwId);
        ArrayList<String> menu;

        // gateways owned by the user get the full menu, the others can only be unbound
        if(mCommHelper.getGwDetailAt(gwIndex).category == 0) {

            menu = new ArrayList<>(Arrays.asList(getResources().getString(R.string.share),
                    getResources().getString(R.string.config_wifi),
                    getResources().getString(R.string.user_manage),
                    getResources().getString(R.string.delete),
                    getResources().getString(R.string.cancel)));
        } else {

            menu = new ArrayList<>(Arrays.asList(getResources().getString(R.string.remove_bind),
                    getResources().getString(R.string.cancel)));
        }

        ListBottomSheet.show(AddHostActivity.this, menu, new GatewayOptionListener(AddHostActivity.this, gwIndex, gwId, index));
    }

    /**
     * Form for the production write to a locally scanned gateway. Production number, gateway type
     * and admin id are pre-filled from preferences, where -1 means nothing is stored. Confirm
     * stores those three values and sends startGwCpWrSvr with mode 1 and the gateway's server id,
     * gateway id, licence code and address. The password is sent but not stored. The answer comes
     * to HandleStartGwCpWrSvr.
     */
    private void showProductionSetting(final Context context, final GwBaseInfo gwInfo) {

        View v = LayoutInflater.from(context).inflate(R.layout.production_setting, null, false);
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.setContent("").setCustomView(v).show();

        int production_num = (Integer) StorageUtils.getPreference(-1, "ProductionNum", Integer.class, AddHostActivity.this);
        short gateway_type = (Short) StorageUtils.getPreference((short)-1, "HostType", Short.class, AddHostActivity.this);
        long admin_id = (Long) StorageUtils.getPreference((long)-1, "AdmId", Long.class, AddHostActivity.this);

        final TextInputEditText productionNum = (TextInputEditText) v.findViewById(R.id.production_num);
        final TextInputEditText gatewayType = (TextInputEditText) v.findViewById(R.id.gateway_type);
        final TextInputEditText adminId = (TextInputEditText) v.findViewById(R.id.admin_id);
        final TextInputEditText adminPwd = (TextInputEditText) v.findViewById(R.id.admin_pwd);

        if(production_num != -1) {

            productionNum.setText("" + production_num);
        }

        if(gateway_type != -1) {

            gatewayType.setText("" + gateway_type);
        }

        if(admin_id != -1) {

            adminId.setText("" + admin_id);
        }

        Button button = (Button) v.findViewById(R.id.button_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must be filled. An empty one shows a toast and leaves the form
                // open.
                if(productionNum.getText().toString().equals("") ||
                        gatewayType.getText().toString().equals("") ||
                        adminId.getText().toString().equals("") ||
                        adminPwd.getText().toString().equals("")){

                    Toast.makeText(context, R.string.content_empty, Toast.LENGTH_SHORT).show();

                    return;
                }

                // All four values are parsed before any preference is written, so text such as
                // '12a', or a gateway type of 40000 (above the short range), throws before
                // anything is saved or sent. The exception is only printed, and the form closes
                // below in both cases.
                try {

                    int production_num;
                    short gateway_type;
                    long adm_id;
                    int sec_code;

                    production_num = Integer.valueOf(productionNum.getText().toString());
                    gateway_type = Short.valueOf(gatewayType.getText().toString());
                    adm_id = Long.valueOf(adminId.getText().toString());
                    sec_code = Integer.valueOf(adminPwd.getText().toString());

                    StorageUtils.putPreference(production_num, "ProductionNum", AddHostActivity.this);
                    StorageUtils.putPreference(gateway_type, "HostType", AddHostActivity.this);
                    StorageUtils.putPreference(adm_id, "AdmId", AddHostActivity.this);

                    FileLogger.logDebug(TAG, "TmCmd_StartGwCpWrSvr, svr_id:" + gwInfo.svrId + ",gw_id:" + gwInfo.gwId
                            + ",lic_code:" + Integer.toHexString(gwInfo.licCode) + ",ip:" + NetworkUtils.intToIpString(gwInfo.ip)
                            + ",port:" + (int) gwInfo.port);

                    mCommHelper.startGwCpWrSvr((byte) 1, production_num, adm_id, sec_code, gateway_type, gwInfo);

                }
                catch (Exception e) {

                    e.printStackTrace();
                }

                builder.dismiss();
            }
        });

        button = (Button) v.findViewById(R.id.button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
    }

    /**
     * Full-screen page showing the share code as text and as a QR bitmap 250 dp on each side,
     * encoded from the same decimal string.
     */
    private void showShareDialog(final String share_code) {

        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View v = getLayoutInflater().inflate(R.layout.share_layout, null);

        RelativeLayout toolbar = (RelativeLayout) v.findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        toolbar.setLayoutParams(params);

        Button btnBack1 = (Button) v.findViewById(R.id.goback);
        btnBack1.setBackgroundResource(R.drawable.ic_chevron_left_black);
        btnBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView txtViewTitle = (TextView) v.findViewById(R.id.title);
        txtViewTitle.setText(R.string.share_code);

        Button btnMenu = (Button) v.findViewById(R.id.menu);
        btnMenu.setVisibility(View.INVISIBLE);

        ImageView QrImage = (ImageView) v.findViewById(R.id.image_qr);
        Bitmap Qr_bitmap = QrEncoder.encode(share_code, ScreenUtils.dpToPx(250, getResources()),
                ScreenUtils.dpToPx(250, getResources()));
        QrImage.setBackground(new BitmapDrawable(getResources(), Qr_bitmap));

        TextView textViewCode = (TextView) v.findViewById(R.id.txt_code);
        textViewCode.setText(share_code);

        dialog.setContentView(v);
        dialog.show();

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Lets the admin, at position id in users, hand over to another user. The choice list leaves
     * that entry out. Confirm maps the chosen position back to a users index and sends
     * changeGwAdmin with the admin's and the successor's ids, both taken from the entries' time
     * field. The result arrives in HandleChangeGwAdmin.
     */
    private void showTransferUserSelection(final int gw_id, final int id, final ArrayList<EventInfo> users) {

        selectedIndex = 0;

        final ArrayList<String> names = new ArrayList<>();

        for(int i = 0; i < users.size(); i++) {

            if(i == id)
                continue;

            names.add(users.get(i).text);
        }

        new MaterialDialog.Builder(this)
                .setTitleRes(R.string.transfer_admin).setSingleChoiceList(names, selectedIndex, new MaterialDialog.ButtonCallback() {

                    @Override
                    public boolean onClick(DialogInterface dialog, int which) {

                        selectedIndex = which;

                        return true;
                    }
                }).setPositiveButtonRes(R.string.confirm, new MaterialDialog.ButtonCallback() {

                    @Override
                    public boolean onClick(DialogInterface dialog, int which) {

                        if(selectedIndex >= 0 && selectedIndex < names.size()) {

                            // the list shown skips the current admin, map back to the users index
                            if(selectedIndex >= id)
                                selectedIndex++;

                            // Example: with four users and the admin at 1, the list shows users 0,
                            // 2 and 3. Picking position 1 gives 1 >= 1, so users index 2 is taken.
                            long op_id = users.get(selectedIndex).time;
                            long ref_id = users.get(id).time;

                            mCommHelper.changeGwAdmin(gw_id, ref_id, op_id);

                            WaitDialog2.getInstance(AddHostActivity.this).setMessage("");

                            FileLogger.logDebug(TAG, "CircleProgressbar_8:");
                        }

                        // Reset to -1 so that HandleBindGw does not remove a user row based on
                        // this choice.
                        selectedIndex = -1;
                        return false;
                    }
                }).setNegativeButtonRes(R.string.cancel, null).show();
    }

    /**
     * Full-screen list of the users bound to gateway gwId. A row's action depends on its status. A
     * status-0 entry starts an admin transfer. Any other entry, after a yes, sends editBindGw(9)
     * with that user's id. HandleBindGw answers it by removing the row while this dialog's adapter
     * is still set.
     */
    private void showUserManagement(final int gwId, final ArrayList<EventInfo> users) {

        mUserManageDialog = new Dialog(this, R.style.CustomDialog);
        View v = getLayoutInflater().inflate(R.layout.usermanage_layout, null);

        RelativeLayout toolbar = (RelativeLayout) v.findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        toolbar.setLayoutParams(params);

        Button btnBack1 = (Button) v.findViewById(R.id.goback);
        btnBack1.setBackgroundResource(R.drawable.ic_chevron_left_black);
        btnBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUserManageDialog.dismiss();

                mUserManageDialog = null;
                mUserManagerAdapter = null;
            }
        });

        TextView txtViewTitle = (TextView) v.findViewById(R.id.title);
        txtViewTitle.setText(R.string.user_manage);

        Button btnMenu = (Button) v.findViewById(R.id.menu);
        btnMenu.setVisibility(View.INVISIBLE);

        mUserManagerAdapter = new UserAdapter(this, users);
        mUserManagerAdapter.setTransferClickListener(new UserAdapter.OnTransferClickListener() {
            @Override
            public void onTransferClick(final int index) {

                // A transfer needs at least one other user to receive it.
                if(users.get(index).status == 0) {

                    if(users.size() <= 1) {

                        Toast.makeText(AddHostActivity.this, R.string.unavailable_to_transfer, Toast.LENGTH_SHORT).show();
                    } else {

                        showTransferUserSelection(gwId, index, users);
                    }

                } else {

                    // Remembered for HandleBindGw, which removes this row once the server
                    // confirms.
                    selectedIndex = index;

                    showDeleteDialog(R.string.delete_bind, R.string.delete_bind_msg, new DialogView.DialogButtonListener() {
                        @Override
                        public void onClick(View view) {

                            mCommHelper.editBindGw((byte)9, users.get(index).time, gwId);
                        }
                    });
                }
            }
        });

        RecyclerView usersRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        usersRecyclerView.setLayoutManager(layoutManager);
        usersRecyclerView.setAdapter(mUserManagerAdapter);

        mUserManageDialog.setContentView(v);
        mUserManageDialog.show();

        // Any dismissal clears the dialog and the adapter. From then on, HandleBindGw's removal
        // branch deletes the selected gateway instead of a user row.
        mUserManageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mUserManagerAdapter = null;
                mUserManageDialog = null;
            }
        });

        Window window = mUserManageDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Full-screen Wi‑Fi provisioning page that moves through three panels: credential input, an
     * instruction page with a confirmation check box, and a progress panel. Confirming starts the
     * EvviDexTask and a 5 s resend of the credentials. The outcome arrives in onEvviDexSuccess or
     * onEvviDexFailed, and both close this page and release the wake lock taken at the end here.
     */
    public void showWifiConnectDialog(final Activity activity, int title) {

        if(mWifiConfigDialog != null)
            return;

        mWifiConfigDialog = new Dialog(activity, R.style.CustomDialog);

        View v = activity.getLayoutInflater().inflate(R.layout.wifi_connect, null);

        RelativeLayout toolbar = (RelativeLayout) v.findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) +
                (int) getResources().getDimension(R.dimen.toolbar_hei);
        toolbar.setLayoutParams(params);

        TextView txtViewTitle = (TextView) v.findViewById(R.id.title);
        txtViewTitle.setText(title);

        Button btnBack = (Button) v.findViewById(R.id.goback);
        btnBack.setBackgroundResource(R.drawable.ic_chevron_left_black);
        // Leaving by the back button also releases the wake lock and sets mScanGw to 0, which
        // stops the resend runnable at its next tick.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                releaseCpuLock();

                mWifiConfigDialog.dismiss();
                mWifiConfigDialog = null;
                mScanGw = 0;
            }
        });

        Button btnMenu = (Button) v.findViewById(R.id.menu);
        btnMenu.setVisibility(View.GONE);


        final NestedScrollView scrollInput = (NestedScrollView)v.findViewById(R.id.scrollview_input);
        scrollInput.setVisibility(View.VISIBLE);

        final NestedScrollView scrollEnsure = (NestedScrollView)v.findViewById(R.id.scrollview_ensure);
        scrollEnsure.setVisibility(View.GONE);

        final NestedScrollView scrollAnimation = (NestedScrollView)v.findViewById(R.id.scrollview_animation);
        scrollAnimation.setVisibility(View.GONE);

        final TextInputEditText ssid = (TextInputEditText)v.findViewById(R.id.wifi_ssid);
        // Pre-filled with the SSID of the network the phone is on.
        ssid.setText(NetworkUtils.getSsid(activity));

        final TextInputEditText password = (TextInputEditText)v.findViewById(R.id.wifi_pass);
        password.setFocusable(true);
        password.setFocusableInTouchMode(true);
        password.requestFocus();

        TextView txtViewHelp = (TextView) v.findViewById(R.id.ssid_input_help);

        Button btn_setting_connect = (Button)v.findViewById(R.id.wifi_connect);
        btn_setting_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ssidStr = ssid.getText().toString();
                String passStr = password.getText().toString();

                // '<unknown ssid>' is what Android reports when the SSID cannot be read, so it
                // counts as missing.
                if(ssidStr.equals("<unknown ssid>") || ssidStr.equals("")) {
                    Toast.makeText(AddHostActivity.this, R.string.error_wifi_ssid_hint, Toast.LENGTH_SHORT).show();

                    return;
                }

                // An empty password also fails this check, so a network without a key cannot be
                // entered.
                if(passStr.length() < 8) {
                    Toast.makeText(AddHostActivity.this, R.string.error_wifi_pass_hint, Toast.LENGTH_SHORT).show();

                    return;
                }

                scrollInput.setVisibility(View.GONE);
                scrollEnsure.setVisibility(View.VISIBLE);
            }
        });

        TextView txtViewStep1 = (TextView) v.findViewById(R.id.text_example1_tip);
        ImageView imageViewStep1_1 = (ImageView) v.findViewById(R.id.imageview_example11);
        ImageView imageViewStep1_2 = (ImageView) v.findViewById(R.id.imageview_example12);

        RequestOptions options1 = new RequestOptions()
                .centerCrop()
                .error(android.R.drawable.stat_notify_error)
                .dontAnimate()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // The package name picks the illustrations. The gf build shows one lock picture per step
        // and hides the second image. Every other build shows the master picture with the lock
        // picture beside it.
        if(getResources().getString(R.string.gf_package_name).equals(getPackageName())) {

            txtViewStep1.setText(R.string.sclock_config_step1);
            Glide.with(this)
                    .load(R.drawable.sclock_config_step1)
                    .apply(options1)
                    .into(imageViewStep1_1);

            imageViewStep1_2.setVisibility(View.GONE);
        } else if(getResources().getString(R.string.hx_package_name).equals(getPackageName())){

            txtViewStep1.setText(R.string.scmaster_config_step1);
            Glide.with(this)
                    .load(R.drawable.scmaster_config_step1)
                    .apply(options1)
                    .into(imageViewStep1_1);

            Glide.with(this)
                    .load(R.drawable.sclock_config_step1)
                    .apply(options1)
                    .into(imageViewStep1_2);
        } else {

            txtViewStep1.setText(R.string.scmaster_config_step1);
            Glide.with(this)
                    .load(R.drawable.scmaster_config_step1)
                    .apply(options1)
                    .into(imageViewStep1_1);

            Glide.with(this)
                    .load(R.drawable.sclock_config_step1)
                    .apply(options1)
                    .into(imageViewStep1_2);
        }

        TextView txtViewStep2 = (TextView) v.findViewById(R.id.text_example2_tip);
        ImageView imageViewStep2_1 = (ImageView) v.findViewById(R.id.imageview_example21);
        ImageView imageViewStep2_2 = (ImageView) v.findViewById(R.id.imageview_example22);

        if(getResources().getString(R.string.gf_package_name).equals(getPackageName())) {

            txtViewStep2.setText(R.string.sclock_config_step2);
            Glide.with(this)
                    .load(R.drawable.sclock_config_step2)
                    .apply(options1)
                    .into(imageViewStep2_1);

            imageViewStep2_2.setVisibility(View.GONE);
        } else if(getResources().getString(R.string.hx_package_name).equals(getPackageName())){

            txtViewStep2.setText(R.string.scmaster_config_step2);
            Glide.with(this)
                    .load(R.drawable.scmaster_config_step2)
                    .apply(options1)
                    .into(imageViewStep2_1);

            Glide.with(this)
                    .load(R.drawable.sclock_config_step2)
                    .apply(options1)
                    .into(imageViewStep2_2);
        } else {

            txtViewStep2.setText(R.string.scmaster_config_step2);
            Glide.with(this)
                    .load(R.drawable.scmaster_config_step2)
                    .apply(options1)
                    .into(imageViewStep2_1);

            Glide.with(this)
                    .load(R.drawable.sclock_config_step2)
                    .apply(options1)
                    .into(imageViewStep2_2);
        }

        final Button btn_setting_confirm = (Button)v.findViewById(R.id.setting_confirm);
        btn_setting_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 is stored for the SSID, and type 1 goes to the task as its fourth string
                // argument.
                byte IsSsidHidden = 0;
                final byte type = 1;

                final String ssidStr = ssid.getText().toString();
                String passStr = password.getText().toString();
                final String bssidStr = NetworkUtils.getBssid(activity);
                final String str_is_share_code = Integer.toString(type);

                s_cfg = new EspConfig();
                s_cfg.setSsid(ssidStr.getBytes());
                s_cfg.setPassword(passStr.getBytes());
                s_cfg.setMode(IsSsidHidden);
                // The BSSID starts as 6 zero bytes until onEvviDexSuccess fills it in.
                for(int i = 0; i < 6; i++)
                    s_cfg.bssid[i] = 0;

                // resend the wifi config every 5s while a gateway is being added
                handler = new Handler();
                runable = new Runnable() {
                    public void run() {
                        // The runnable reschedules itself only while mScanGw is 2 or more. Setting
                        // mScanGw to 0 anywhere therefore ends the chain after at most one more
                        // tick, without removing the callback.
                        if(mScanGw >= 2) {
                            mCommHelper.sendRpWrSvrCmd((byte) 0, s_cfg);
                            handler.postDelayed(this, 5000);
                        }
                    }
                };

                handler.postDelayed(runable, 5000);

                // Cancels any earlier task so that only the new one runs.
                if(mEvviDexAsyncTask != null)
                    mEvviDexAsyncTask.cancelEvviDex();

                mEvviDexAsyncTask = new EvviDexTask(activity);
                mEvviDexAsyncTask.setListener(AddHostActivity.this);
                // Arguments in the order the task reads them: SSID, BSSID of the phone's current
                // network, password, type.
                mEvviDexAsyncTask.execute(ssidStr,bssidStr,passStr,str_is_share_code);

                final WaitDialog2 waitDialog = WaitDialog2.getInstance(activity);

                // Back on the wait dialog cancels the task, detaches this listener so that a later
                // Back does nothing more, and resets mScanGw. Returning false leaves the key to
                // the dialog's own handling.
                waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            if(mEvviDexAsyncTask != null) {
                                mEvviDexAsyncTask.cancelEvviDex();

                                waitDialog.setOnKeyListener(null);
                            }

                            mScanGw = 0;
                        }

                        return false;
                    }
                });

                waitDialog.setMessage(R.string.network_configing);

                scrollEnsure.setVisibility(View.GONE);
                scrollAnimation.setVisibility(View.VISIBLE);
            }
        });

        TextView textView = (TextView) v.findViewById(R.id.setting_hint);
        textView.setText(R.string.config_wifi_instruction);

        // The confirm button is enabled only while the box reports checked == 1.
        CheckBox checkboxSSID = (CheckBox)v.findViewById(R.id.setting_check);
        checkboxSSID.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckBox checkBox, byte checked) {

                if(checked == 1) {

                    btn_setting_confirm.setEnabled(true);
                } else {
                    btn_setting_confirm.setEnabled(false);
                }
            }
        });

        mWifiConfigDialog.setContentView(v);
        mWifiConfigDialog.show();

        // Clears the field on any dismissal, so the page can be opened again.
        mWifiConfigDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                mWifiConfigDialog = null;
            }
        });

        Window window = mWifiConfigDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // The lock is taken once the page shows. It is released when the page closes by its back
        // button, by failure, or by a successful provisioning or bind.
        acquireCpuWakeLock(activity);
    }

    /**
     * Registers with CommHelper again first, because the screen just left may have installed its
     * own listener. The request code then selects the branch: 2 returns from AddDeviceActivity, 10
     * from a QR scan and 12 from a GPRS scan. A null data intent ends here for every code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        mCommHelper = CommHelper.getInstance();
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_GATEWAY);
        mCommHelper.setGatewayListener(this);

        FileLogger.logDebug(TAG, "onActivityResult_0:  " + requestCode);

        if(data == null)
            return;

        switch (requestCode) {
            case 2:

                // Row names are read again from CommHelper's records only while it is busy. Rows
                // whose id it no longer knows keep their old name.
                if(mCommHelper.busy) {
                    for(int i = 0; i < mHostListAdapter.getItemCount(); i++) {
                        SaveData gw = mCommHelper.getGw(mHostListAdapter.getItem(i).id);

                        if(gw != null)
                            mHostListAdapter.setItemName(i, CommonUtils.bytesToString(gw.name));
                    }
                }

                break;
            case 10://scan qr
                String str = data.getStringExtra("QR_CODE");

                try {

                    // Long.valueOf throws for text that is not a number, and the catch turns that
                    // into the invalid-code toast.
                    long id = Long.valueOf(str);

                    // The accepted range is 33554432 to 2147483647 inclusive. For example,
                    // 40000000 binds and 20000000 is refused. The upper bound also keeps the int
                    // cast below exact.
                    if(id > 2147483647 || id < 33554432) {

                        Toast.makeText(this, getString(R.string.msg_qr_code_invalid), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mCommHelper.operaAction = OperaAction.OPERAACTION_CONFIG;

                    mCommHelper.bindByQrCode((int)id);
                } catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.msg_qr_code_invalid), Toast.LENGTH_SHORT).show();
                }

                break;

            case 12: //scan gprs

                String str2 = data.getStringExtra("QR_CODE");

                FileLogger.logDebug(TAG, "onActivityResult_4 " + str2);

                try {

                    long id = Long.valueOf(str2);

                    // The accepted range is 16777216 to 33554432 inclusive. For example, 20000000
                    // binds and 40000000 is refused.
                    if(id > 33554432 || id < 16777216 ) {

                        Toast.makeText(this, getString(R.string.msg_qr_code_invalid), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Phase 5 marks a GPRS bind in progress; HandleBindGw resets it.
                    mScanGw = 5;
                    mCommHelper.operaAction = OperaAction.OPERAACTION_CONFIG;

                    // The hx build uses the bind variant that also carries the session id.
                    if(getResources().getString(R.string.hx_package_name).equals(getPackageName())) {

                        mCommHelper.editBindGwHx((byte)7, mCommHelper.getUserId(), (int)id,
                                (short)mCommHelper.sessionId);
                    } else {
                        mCommHelper.editBindGw((byte)7, mCommHelper.getUserId(), (int)id);
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.msg_qr_code_invalid), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Toolbar back. A running refresh is abandoned first: operaAction goes to none, the cursor to
     * -1, and the wait dialog and spinner close. The screen then finishes with RESULT_CANCELED and
     * DATA_RESULT false.
     */
    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.goback:

                if(mRefresh_f == 1) {

                    mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;
                    mFetchDataIndex = -1;
                    mRefresh_f = 0;

                    WaitDialog2.getInstance(this).dismiss();
                    mRefreshLayout.setRefreshing(false);
                }

                Intent it = new Intent();
                it.putExtra("DATA_RESULT", false);
                setResult(RESULT_CANCELED, it);
                finish();

                break;
        }
    }

    /**
     * Sets up the toolbar, the refresh popover and the gateway rows from CommHelper's cached list.
     * It registers as listener, then sends a login with the stored credentials.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        IsOnUiThread = false;

        mRefresh_f = 0;

        setContentView(R.layout.refresh_recycleview_layout);

        ScreenUtils.setFullScreen(this, true);
        ScreenUtils.setStatusBarColor(this, R.color.translucent);
        ButterKnife.bind(this);

        mToolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = mToolBar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int)getResources().getDimension(R.dimen.toolbar_hei);

        mToolBar.setLayoutParams(params);

        mBtnGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        mBtnGoback.setOnClickListener(this);


        mPopover = new PopoverController(this, this);
        mPopover.setBackgroundColor(getResources().getColor(R.color.popover));

        mBtnMenu.setBackgroundResource(R.drawable.ic_more_vert_black);
        mBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mPopover.isShowing())
                    mPopover.dismissPopover();
                else {
                    // Popover anchor. In landscape it is the left edge at the button's mid-height.
                    // Otherwise it is the button's horizontal centre, 45 dp below its top.
                    int orientation = getResources().getConfiguration().orientation;

                    Rect viewRect = ScreenUtils.getViewRect(AddHostActivity.this, view);

                    Point anchorPoint = null;

                    if(orientation == Configuration.ORIENTATION_LANDSCAPE)
                        anchorPoint = new Point(viewRect.left, viewRect.centerY());
                    else
                        anchorPoint = new Point(viewRect.centerX(), viewRect.top + ScreenUtils.dpToPx(45, getResources()));

                    ArrayList<String> item = new ArrayList<>();
                    item.add(getResources().getString(R.string.refresh));

                    // The single item, position 0, is handled by popViewItemClicked as a refresh.
                    mPopover.showAtPoint(anchorPoint, 2, item, (ViewGroup) mToolBar.getParent());
                }
            }
        });

        String dev_name = getResources().getString(R.string.soft_flag);

        // production and beta builds can scan local gateways by long-pressing the menu
        if(dev_name.contains("production") || dev_name.contains("beta")) {
            mBtnMenu.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The empty scan dialog opens before scanLocalGw is sent. Replies therefore
                    // find mScanHostAdapter set and fill the dialog, instead of starting the
                    // bind-polling mode.
                    mCommHelper.operaAction = OperaAction.OPERAACTION_UPDATE;

                    ArrayList<IdNamePair> currentList = new ArrayList<IdNamePair>();
                    showScanDeviceDialog(AddHostActivity.this, currentList);

                    mCommHelper.scanLocalGw(1);
                    return true;
                }
            });
        }

        mTxtViewTitle.setText(R.string.gateway_manage);

        FileLogger.logDebug(TAG, "yellow2,GwId:,Online: error");

        mCommHelper = CommHelper.getInstance();
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_GATEWAY);
        mCommHelper.setGatewayListener(this);

        ArrayList<SaveData> gwList = mCommHelper.gwList;

        mGwSelectIndex = -1;
        mScanSelectIndex = -1;
        mGwBaseInfoList = new ArrayList<>();

        ArrayList<DeviceInfo> list = new ArrayList<>();

        // Each gateway's icon comes from the deviceInfoList entry at the same position. A gateway
        // past the end of that list gets the yellow icon until a state reply arrives.
        for (short i = 0; i < gwList.size(); i++) {

            String name = CommonUtils.bytesToString(gwList.get(i).name);

            String iconFileName;

            if(mCommHelper.deviceInfoList.size() > i) {

                iconFileName = mCommHelper.deviceInfoList.get(i).enabled? "ic_check_circle_green" : "ic_error_circle_yellow";
            } else {

                iconFileName = "ic_error_circle_yellow";
            }

            String subName = getResources().getString(R.string.add_sub_device);

            DeviceInfo item = new DeviceInfo(gwList.get(i).flags, iconFileName,
                    name, subName, getResources().getColor(R.color.gray),true);
            list.add(item);
        }

        // The id -1 add row closes the initial list; onItemClick opens the add menu for it.
        list.add(new DeviceInfo(-1, "ic_menu_white", getResources().getString(R.string.add_gateway),
                            "", getResources().getColor(R.color.gray),true));

        mCommHelper.login(mCommHelper.getAccount(), mCommHelper.getPassword());
        mHostListAdapter = new MenuItemAdapter(this, true, list);
        mHostListAdapter.setShowInfo(true);
        mHostListAdapter.setOnItemClickListener(this);
        mHostListAdapter.setOnItemLongClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mHostListAdapter);

        // Configure the refreshing colors
        mRefreshLayout.setColorSchemeColors(Color.GREEN);

        mRefreshLayout.setOnRefreshListener(this);

        Toast.makeText(this, getString(R.string.tips_to_operate_gw), Toast.LENGTH_SHORT).show();
    }

    /**
     * Busy-waits while IsOnUiThread is raised, so teardown does not begin while a posted runnable
     * or the readiness polling thread holds it. The polling thread keeps the flag raised for its
     * whole loop, which can last about six minutes.
     */
    @Override
    public void onDestroy() {

        FileLogger.logDebug(TAG, "onDestroy");

        while(IsOnUiThread) {};

        super.onDestroy();

        // Only the field is cleared; the listener registration on the shared helper is left as it
        // is.
        if(mCommHelper != null) {
            mCommHelper = null;
        }
    }

    /**
     * Provisioning failed. State is reset at once, and mScanGw 0 also stops the resend runnable.
     * Then, on the UI thread, the provisioning page closes with its wake lock, the wait dialog
     * loses its Back handler and closes, and a failure toast shows.
     */
    @Override
    public void onEvviDexFailed() {

        mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;
        mScanGw = 0;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                IsOnUiThread = true;

                if(mWifiConfigDialog != null) {

                    releaseCpuLock();

                    mWifiConfigDialog.dismiss();
                    mWifiConfigDialog = null;
                }

                WaitDialog2 dialog = WaitDialog2.getInstance(AddHostActivity.this);
                dialog.setOnKeyListener(null);
                dialog.dismiss();
                Toast.makeText(AddHostActivity.this, R.string.network_config_failed, Toast.LENGTH_SHORT).show();

                IsOnUiThread = false;
            }
        });
    }

    /**
     * Provisioning succeeded. The reported BSSID, a hex string, is written into s_cfg so that
     * later resends carry it, and the page closes. With mScanGw 1 the flow ends with a success
     * toast. Otherwise a background thread waits 5 s, sets mScanGw to 3, and calls
     * checkAirKissReady(deviceId) every 5 s until HandleTmCmdAirKissReady changes mScanGw or 72
     * polls have passed.
     */
    @Override
    public void onEvviDexSuccess(final String bssid, final String deviceId) {

        FileLogger.logDebug(TAG, "onEvviDexSuccess");

        CommonUtils.hexStringToBytes(s_cfg.bssid, bssid);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                IsOnUiThread = true;

                if(mWifiConfigDialog != null) {

                    releaseCpuLock();

                    mWifiConfigDialog.dismiss();
                    mWifiConfigDialog = null;
                }

                IsOnUiThread = false;
            }
        });

        if(mScanGw == 1) {

            mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;
            mScanGw = 0;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    IsOnUiThread = true;

                    WaitDialog2 dialog = WaitDialog2.getInstance(AddHostActivity.this);
                    dialog.setOnKeyListener(null);
                    dialog.dismiss();
                    Toast.makeText(AddHostActivity.this, R.string.network_config_successful, Toast.LENGTH_SHORT).show();

                    IsOnUiThread = false;
                }
            });
        } else {

            // The wait dialog stays open with the binding message until a bind reply or the
            // timeout calls setBindResult.
            WaitDialog2.getInstance(this).setMessage(R.string.binding_gateway);

            new Thread(new Runnable() {

                @Override
                public void run() {

                    IsOnUiThread = true;

                    try {

                        Thread.sleep(5000);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                    // Phase 3 still passes the resend runnable's test of 2 or more, so the
                    // credentials keep being resent during polling.
                    mScanGw = 3;
                    // poll the server every 5s, at most 72 times
                    byte delay = 12 * 6;

                    while(mScanGw == 3 && delay > 0) {

                        delay--;

                        mCommHelper.checkAirKissReady(deviceId);

                        try {

                            Thread.sleep(5000);
                        }
                        catch(Exception e) {

                            e.printStackTrace();
                        }
                    }

                    // Running out of polls, about six minutes, reports failure. A loop ended early
                    // by a reply leaves the outcome to that reply's handler.
                    if(delay <= 0) {

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                setBindResult(false, getResources().getString(R.string.network_config_failed));
                            }
                        });
                    }

                    IsOnUiThread = false;
                }
            }).start();
        }
    }

    /**
     * A tap first winds down a running refresh. It then opens the add menu for the id -1 row, or
     * AddDeviceActivity for a gateway row. Request code 2 makes onActivityResult re-read the row
     * names on return.
     */
    @Override
    public void onItemClick(View view, int index) {

        if(mRefresh_f == 1) {

            mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;
            mFetchDataIndex = -1;
            mRefresh_f = 0;

            WaitDialog2.getInstance(this).dismiss();
            mRefreshLayout.setRefreshing(false);
        }

        if(mHostListAdapter.getItem(index).id == -1) {

            showAddGwDialog(0);
        } else {

            Intent intent = new Intent();
            intent.putExtra("GW_ID", mHostListAdapter.getItem(index).id);
            intent.setClass(AddHostActivity.this, AddDeviceActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * A long press opens the menu of a gateway row; the add row ignores it.
     */
    @Override
    public void onItemLongClick(View view, int index) {

        if(mHostListAdapter.getItem(index).id != -1)
            showOperaDialog(index);
    }

    /**
     * The first Back during a refresh only cancels the refresh and returns false. A Back with no
     * refresh running resets mScanGw, which stops any resend runnable, and finishes with
     * RESULT_CANCELED.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(mRefresh_f == 1) {

                mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;
                mFetchDataIndex = -1;
                mRefresh_f = 0;

                WaitDialog2.getInstance(this).dismiss();
                mRefreshLayout.setRefreshing(false);

                return false;
            }

            mScanGw = 0;

            Intent it = new Intent();
            it.putExtra("DATA_RESULT", false);
            setResult(RESULT_CANCELED, it);

            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the fetch chain only when none runs. mRefresh_f returns to 0 when
     * HandleFetchDataComplete finishes or fails the chain, or when the user cancels it.
     */
    @Override
    public void onRefresh() {

        if(mRefresh_f == 0) {

            mRefresh_f = 1;

            FileLogger.logDebug(TAG, "start refresh");

            mCommHelper.operaAction = OperaAction.OPERAACTION_REFRESH;
            mCommHelper.startRefresh();
        }
    }

    /**
     * Registers on every start, because another screen may have taken the shared helper's listener
     * while this one was hidden.
     */
    @Override
    protected void onStart() {

        super.onStart();

        mCommHelper = CommHelper.getInstance();
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_GATEWAY);
        mCommHelper.setGatewayListener(this);
    }

    /**
     * Flushes the file log each time the screen leaves view.
     */
    @Override
    protected void onStop() {

        super.onStop();

        FileLogger.flush();
    }

    /**
     * Answer to a share request. Results 0 and 23 both count as success and show the code. 14
     * means the user is offline: a login is sent and nothing is shown. 15, 19 and any other code
     * close the wait dialog with a toast. Every case except 14 ends in the single runOnUiThread
     * call below.
     */
    @Override
    public void HandleShareCode(short result, final int sharecode) {

        Runnable runnable;

            switch (result) {

                case 0:
                case 23:

                    runnable= new Runnable() {
                        @Override
                        public void run() {

                            IsOnUiThread = true;

                            WaitDialog2.getInstance(AddHostActivity.this).dismiss();

                            // A code of 0 counts as failure. Other codes are shown unsigned, so -1
                            // displays as 4294967295.
                            if(sharecode != 0)
                                showShareDialog("" + (sharecode & 0xffffffffL));
                            else
                                Toast.makeText(AddHostActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();

                            IsOnUiThread = false;
                        }
                    };

                    break;

                case 14:

                    FileLogger.logDebug(TAG, "ShareCode, user offline");

                    mCommHelper.login(mCommHelper.getAccount(), mCommHelper.getPassword());
                    mCommHelper.startLoginCheck(1500);

                    return;
                case 15:

                    runnable = new Runnable() {
                        @Override
                        public void run() {

                            IsOnUiThread = true;

                            Toast.makeText(AddHostActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                            WaitDialog2.getInstance(AddHostActivity.this).dismiss();

                            IsOnUiThread = false;
                        }
                    };

                    break;
                case 19:

                    runnable = new Runnable() {
                        @Override
                        public void run() {

                            IsOnUiThread = true;

                            Toast.makeText(AddHostActivity.this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
                            WaitDialog2.getInstance(AddHostActivity.this).dismiss();

                            IsOnUiThread = false;
                        }
                    };

                    break;
                default:

                    final String message = getResources().getString(R.string.share_failed) + ":" + result;

                    runnable = new Runnable() {
                        @Override
                        public void run() {

                            IsOnUiThread = true;

                            Toast.makeText(AddHostActivity.this, message, Toast.LENGTH_SHORT).show();
                            WaitDialog2.getInstance(AddHostActivity.this).dismiss();

                            IsOnUiThread = false;
                        }
                    };

                    break;
            }

        runOnUiThread(runnable);
    }

    /**
     * Answer to binding by a QR or share code. Results other than 0 and 7 fail: 14 re-logs in, 22
     * means an invalid share code, 255 an offline gateway, and the rest use CommHelper's message.
     * On success the gateway is added or updated in CommHelper with flag 1, a full refresh starts,
     * and a new gateway gets its row before a re-added add row.
     */
    @Override
    public void HandleBindGwWithShareCode(short result, byte status, final SaveData gw_info) {

        if(result != 0 && result != 7) {

            if(result == 14) {

                FileLogger.logDebug(TAG, "BindGwWithShareCode, user offline");

                mCommHelper.login(mCommHelper.getAccount(), mCommHelper.getPassword());
                mCommHelper.startLoginCheck(1500);
            } else {

                final String message;

                if(result == 22) {
                    message = getResources().getString(R.string.invalid_share_code);
                } else if(result != 255) {
                    message = mCommHelper.getErrorMessage(result);
                } else {
                    message = getResources().getString(R.string.gateway_offline);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        IsOnUiThread = true;

                        WaitDialog2.getInstance(AddHostActivity.this).dismiss();
                        Toast.makeText(AddHostActivity.this, message, Toast.LENGTH_SHORT).show();

                        IsOnUiThread = false;
                    }
                });

                mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;
            }
        } else {

            int g_id = gw_info.flags;

            short gwIndex = mCommHelper.getGwIndex(g_id);

            // A new id gets a row; a known id only has its record updated.
            final boolean add = gwIndex == -1;

            if(gwIndex == -1)
                mCommHelper.addGw(gw_info, (byte)1);
            else
                mCommHelper.updateGw(gwIndex, gw_info, (byte)1);

            // busy, mRefresh_f and operaAction are set before startRefresh, so the replies it
            // triggers are handled as a refresh and the refresh guards see one running.
            mCommHelper.busy = true;
            mRefresh_f = 1;
            mCommHelper.operaAction = OperaAction.OPERAACTION_REFRESH;
            mCommHelper.startRefresh();

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    IsOnUiThread = true;

                    if(mHostListAdapter != null && add) {

                        // Keeps the add row last: it is removed, the gateway row is appended, then
                        // the add row is appended again.
                        if (mHostListAdapter.getItem(mHostListAdapter.getItemCount() - 1).id == -1) {
                            mHostListAdapter.removeItem(mHostListAdapter.getItemCount() - 1);
                        }

                        mCommHelper.updateGwStatus(gw_info.flags);
                        String name = getResources().getString(R.string.add_sub_device);

                        DeviceInfo item = new DeviceInfo(gw_info.flags, "ic_check_circle_green",
                                CommonUtils.bytesToString(gw_info.name), name, getResources().getColor(R.color.gray),true);
                        mHostListAdapter.insertItem(mHostListAdapter.getItemCount(), item);

                        item = new DeviceInfo(-1, "ic_menu_white", getResources().getString(R.string.add_gateway),
                                "", getResources().getColor(R.color.gray),true);
                        mHostListAdapter.insertItem(mHostListAdapter.getItemCount(), item);
                    }

                    WaitDialog2.getInstance(AddHostActivity.this).setMessage("");
                    FileLogger.logDebug(TAG, "CircleProgressbar_3:");

                    Toast.makeText(AddHostActivity.this, R.string.bind_success, Toast.LENGTH_SHORT).show();

                    IsOnUiThread = false;
                }
            });
        }
    }

    /**
     * One reply for bind and unbind requests, told apart by status: 1 and 7 finish an add, 3 and 9
     * a removal. Results other than 0 and 7 are errors, with two exceptions. 14 means offline and
     * triggers a login. 9 is handled as a removal of the gateway at mGwSelectIndex. mScanGw and
     * operaAction are reset first, which also ends the provisioning resend and the readiness
     * polling.
     */
    @Override
    public void HandleBindGw(final short result, final byte status, final SaveData gw) {

        Runnable updateUI;

        mScanGw = 0;

        mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;

        if(result != 0 && result != 7) {

            if(result == 14) {

                mCommHelper.login(mCommHelper.getAccount(), mCommHelper.getPassword());
                mCommHelper.startLoginCheck(1500);

                return;
            }

            // Error results other than 9 report through setBindResult when the reply belongs to an
            // add (status 1 or 7), and through a toast otherwise. 19 shows the gateway-offline
            // text in that toast.
            if(result != 9) {

                if(result == 19) {

                    updateUI = new Runnable() {

                        @Override
                        public void run() {

                            IsOnUiThread = true;

                            if (status == 1 || status == 7) {

                                setBindResult(false, mCommHelper.getErrorMessage(result));
                            } else {

                                Toast.makeText(AddHostActivity.this, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
                            }

                            IsOnUiThread = false;
                        }
                    };
                } else {

                    updateUI = new Runnable() {

                        @Override
                        public void run() {

                            IsOnUiThread = true;

                            if (status == 1 || status == 7) {

                                setBindResult(false, mCommHelper.getErrorMessage(result));
                            } else {
                                Toast.makeText(AddHostActivity.this, mCommHelper.getErrorMessage(result), Toast.LENGTH_SHORT).show();
                            }

                            IsOnUiThread = false;
                        }
                    };
                }

                runOnUiThread(updateUI);

                return;
            }

            // Result 9: the gateway at mGwSelectIndex is deleted from CommHelper, and its row is
            // removed if the index is still in range.
            mCommHelper.busy = true;
            mCommHelper.delGw((short) mGwSelectIndex);

            updateUI = new Runnable() {
                @Override
                public void run() {

                    IsOnUiThread = true;

                    if(mGwSelectIndex >= 0 && mGwSelectIndex < mHostListAdapter.getItemCount()) {

                        mHostListAdapter.removeItem(mGwSelectIndex);

                        mGwSelectIndex = -1;

                        Toast.makeText(AddHostActivity.this, getResources().getString(R.string.del_success), Toast.LENGTH_SHORT).show();
                    }

                    IsOnUiThread = false;
                }
            };
        } else {

            // A successful add closes any provisioning page with its wake lock, reports success,
            // stores the gateway and adds its row, then fetches its state and node data.
            if(status == 1 || status == 7) {

                FileLogger.logDebug(TAG, "AddGwId_1:" + gw.flags + ",Name" + CommonUtils.bytesToString(gw.name));

                if(mWifiConfigDialog != null) {

                    releaseCpuLock();

                    mWifiConfigDialog.dismiss();
                    mWifiConfigDialog = null;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        IsOnUiThread = true;

                        setBindResult(true, "");

                        IsOnUiThread = false;
                    }
                });

                // The id sits in a one-element array so it can be passed to fetchGwWip, which
                // takes an array, and read by the delayed runnable.
                final int[] gw_id = new int[1];

                gw_id[0] = gw.flags;
                final int g_id = gw_id[0];

                final String gw_name = CommonUtils.bytesToString(gw.name);
                mCommHelper.busy = true;

                short gwIndex = mCommHelper.getGwIndex(g_id);

                final boolean add = gwIndex == -1;

                // Stores with flag 0, where the share-code path uses 1.
                if (gwIndex == -1)
                    mCommHelper.addGw(gw, (byte) 0);
                else
                    mCommHelper.updateGw(gwIndex, gw, (byte) 0);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        IsOnUiThread = true;

                        if (mHostListAdapter != null && add) {

                            if (mHostListAdapter.getItem(mHostListAdapter.getItemCount() - 1).id == -1)
                                mHostListAdapter.removeItem(mHostListAdapter.getItemCount() - 1);

                            String name = getResources().getString(R.string.add_sub_device);

                            DeviceInfo item = new DeviceInfo(g_id, "ic_check_circle_green", gw_name,
                                    name, getResources().getColor(R.color.gray),true);
                            mHostListAdapter.insertItem(mHostListAdapter.getItemCount(), item);

                            item = new DeviceInfo(-1, "ic_menu_white", getResources().getString(R.string.add_gateway),
                                    "", getResources().getColor(R.color.gray),true);
                            mHostListAdapter.insertItem(mHostListAdapter.getItemCount(), item);
                        }

                        WaitDialog2.getInstance(AddHostActivity.this).setMessage("");
                        FileLogger.logDebug(TAG, "CircleProgressbar_3:");

                        IsOnUiThread = false;
                    }
                });

                // Asks for the online state of this gateway alone; HandleGetGwWip sets its icon.
                mCommHelper.runStatus = RunStatus.RUNSTATUS_GETWIP;
                mCommHelper.fetchGwWip((short) 1, gw_id);

                Handler handler = new Handler();

                // Two seconds later the new gateway's node list is fetched, with mFetchDataIndex
                // set to its CommHelper index so the type-2 reply files the nodes under it.
                // HandleFetchDataComplete then goes on with the later gateways in the list and
                // then with node parameters.
                handler.postDelayed(new Runnable() {
                    public void run() {

                        FileLogger.logDebug(TAG, "AddGwId_2:" + gw_id[0]);

                        IsOnUiThread = true;

                        mCommHelper.operaAction = OperaAction.OPERAACTION_REFRESH;

                        mRefresh_f = 1;

                        FileLogger.logDebug(TAG, "CircleProgressbar_1:");

                        mFetchDataIndex = mCommHelper.getGwIndex(gw_id[0]);

                        mCommHelper.fetchNvList(gw_id[0]);

                        IsOnUiThread = false;
                    }
                }, 2000);

                return;
            }

            // Only removal statuses continue; other statuses of a successful reply are ignored.
            if(status != 3 && status != 9)
                return;

            // With the user dialog open, the row at selectedIndex is removed. Otherwise the
            // gateway at mGwSelectIndex is deleted from CommHelper and from the rows.
            if(mUserManagerAdapter != null){

                updateUI = new Runnable() {
                    @Override
                    public void run() {

                        IsOnUiThread = true;

                        if(selectedIndex != -1) {
                            mUserManagerAdapter.removeUser(selectedIndex);
                        }

                        selectedIndex = -1;

                        Toast.makeText(AddHostActivity.this, getResources().getString(R.string.del_success), Toast.LENGTH_SHORT).show();

                        IsOnUiThread = false;
                    }
                };
            } else {

                mCommHelper.busy = true;
                mCommHelper.delGw((short) mGwSelectIndex);
                updateUI = new Runnable() {
                    @Override
                    public void run() {

                        IsOnUiThread = true;

                        if(mGwSelectIndex != -1)
                            mHostListAdapter.removeItem(mGwSelectIndex);

                        mGwSelectIndex = -1;

                        Toast.makeText(AddHostActivity.this, getResources().getString(R.string.del_success), Toast.LENGTH_SHORT).show();

                        IsOnUiThread = false;
                    }
                };
            }
        }

        runOnUiThread(updateUI);
    }

    /**
     * Applies the online state reported for each of the first wipNum gateways. CommHelper records
     * every entry. Rows that exist turn green for state 0 and yellow for any other state.
     */
    @Override
    public void HandleGetGwWip(short wipNum, AddressInfo[] wipList) {

        FileLogger.logDebug(TAG, "HandleGetWip,Count:" + wipNum);

        final short count = wipNum;
        final AddressInfo[] infos = wipList;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                IsOnUiThread = true;

                for(int i = 0; i < count; i++) {

                    mCommHelper.setGwOnline(infos[i].state, infos[i].gwId);

                    int position = mHostListAdapter.findPositionById(infos[i].gwId);

                    if (position >= 0) {
                        mCommHelper.busy = true;
                        String icon;

                        FileLogger.logDebug(TAG, "yellow4,GwId:,Online:" + infos[i].state);

                        if(infos[i].state == 0) {

                            icon = "ic_check_circle_green";
                        } else {

                            icon = "ic_error_circle_yellow";
                        }

                        mCommHelper.updateGwStatus(infos[i].gwId);
                        String txt2 = getResources().getString(R.string.add_sub_device);
                        mHostListAdapter.setItemImageAndDetail(position, icon, txt2);
                    }
                }

                IsOnUiThread = false;
            }
        });
    }

    /**
     * Pushed state of one gateway. Its row, if shown, turns green when online and yellow
     * otherwise; onlineMode is only logged.
     */
    @Override
    public void HandleGwStateUpdate(final int gwId, final byte onlineMode, final boolean online) {

        FileLogger.logDebug(TAG, "HandleGwStateUpdate,GwId:" + gwId + ", GwState:" + onlineMode + ",Online:" + online);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                IsOnUiThread = true;

                int position = mHostListAdapter.findPositionById(gwId);

                if (position >= 0) {

                    mCommHelper.busy = true;
                    String icon;

                    FileLogger.logDebug(TAG, "yellow1,GwId:,Online:" + online);

                    if(online == true) {

                        icon = "ic_check_circle_green";
                    } else {

                        icon = "ic_error_circle_yellow";
                    }

                    mCommHelper.updateGwStatus(gwId);
                    String txt2 = getResources().getString(R.string.add_sub_device);
                    mHostListAdapter.setItemImageAndDetail(position, icon, txt2);
                }

                IsOnUiThread = false;
            }
        });
    }

    /**
     * First reply of a refresh. Result 0 with outdated tables stores the list and fetches the
     * first table; with none, it goes straight to the gateway list. 14 re-logs in. Any other
     * result stops the chain by setting run status to control, and shows refresh_failed if the
     * pull spinner is up, or CommHelper's message otherwise.
     */
    @Override
    public void HandleDataVersion(final short result, ArrayList<UpdateItem> updateDataList) {

        FileLogger.logDebug(TAG, "HandleDataVersion:" + result);

        if(result == 0) {

            if(updateDataList.size() > 0) {

                FileLogger.logDebug(TAG, "HandleDataVersion, data needs to be updated");

                mFetchTypeIndex = 0;
                mUpdateDataList = updateDataList;
                mCommHelper.fetchTypeData((short) updateDataList.get(0).type);
            } else {

                mCommHelper.fetchGwList();
            }
        } else if(result == 14) {

            FileLogger.logDebug(TAG, "HandleDataVersion, user offline");

            mCommHelper.login(mCommHelper.getAccount(), mCommHelper.getPassword());
            mCommHelper.startLoginCheck(1500);
        } else {

            mCommHelper.runStatus = RunStatus.RUNSTATUS_CONTROL;
            mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    IsOnUiThread = true;

                    if(mRefreshLayout.isRefreshing()) {

                        FileLogger.logDebug(TAG, "HandleDataVersion:refresh stop");

                        mRefreshLayout.setRefreshing(false);
                        Toast.makeText(AddHostActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(AddHostActivity.this, mCommHelper.getErrorMessage(result), Toast.LENGTH_SHORT).show();
                    }

                    IsOnUiThread = false;
                }
            });
        }
    }

    // Asks for the next type table, or continues with the gateway list once all are fetched.
    private void fetchNextTypeData(short defaultType, boolean last) {

        // Without a server list, the order is fixed by the default each reply case passes: 6, then
        // 10, 7, 8, 9, and then the gateway list, which the last flag from case 9 selects.
        if(mUpdateDataList == null) {

            if(last)
                mCommHelper.fetchGwList();
            else
                mCommHelper.fetchTypeData(defaultType);

            return;
        }

        // With a server list, the next entry is fetched. For [6, 8], the first reply leads to type
        // 8 and the second to the gateway list.
        mFetchTypeIndex ++;

        if(mFetchTypeIndex < mUpdateDataList.size()) {

            mCommHelper.fetchTypeData((short) mUpdateDataList.get(mFetchTypeIndex).type);
        } else {

            mCommHelper.fetchGwList();
        }
    }

    // Skips the nodes that carry no parameters and asks for the parameters of the next one.
    private boolean fetchNextNvPara(boolean showToast) {

        // Starts from the current mFetchDataIndex, so callers set or advance the cursor first. It
        // returns false once a request is sent, and true when the nodes run out.
        for(; mFetchDataIndex < mCommHelper.nvList.size(); mFetchDataIndex++) {

            DeviceRecord nvData = mCommHelper.nvList.get(mFetchDataIndex);

            // A node is skipped when bit 0x4 of mac is set and its version is 0x0C or in 0x0E to
            // 0x13.
            if((nvData.mac & 0x4) > 0 && (nvData.version == 0x0E || nvData.version == 0x0F || nvData.version == 0x10
                    || nvData.version == 0x11 || nvData.version == 0x12 || nvData.version == 0x13 || nvData.version == 0xC)) {

                continue;
            }

            // The toast appears only once a request is actually sent, so it is skipped when every
            // remaining node is filtered out.
            if(showToast) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        IsOnUiThread = true;

                        Toast.makeText(AddHostActivity.this, R.string.refresh_nv_complete, Toast.LENGTH_SHORT).show();

                        IsOnUiThread = false;
                    }
                });
            }

            mCommHelper.fetchNvPara(mCommHelper.nvList.get(mFetchDataIndex).code, mCommHelper.nvList.get(mFetchDataIndex).vendor);

            return false;
        }

        return true;
    }

    // Ends the refresh once no further node parameters are to be fetched.
    private void finishNvFetch() {

        // The run status after the fetch depends on the pull spinner: FETCH_STATUS while it shows,
        // GETWIP otherwise.
        if(!mRefreshLayout.isRefreshing())
            mCommHelper.runStatus = RunStatus.RUNSTATUS_GETWIP;
        else
            mCommHelper.runStatus = RunStatus.RUNSTATUS_FETCH_STATUS;

        mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;

        mFetchDataIndex = -1;
        mCommHelper.finishFetch();
    }

    /**
     * Parses each refresh reply by data_type, stores it in CommHelper and usually sends the next
     * request, so this method keeps the refresh chain going. Result 14 sends a login without
     * ending the chain. Any other error ends the chain on the UI thread.
     */
    @Override
    public void HandleFetchDataComplete(final short result, final short data_type, final byte[] data, final int size) {

        final Runnable r;

        FileLogger.logDebug(TAG, "HandleFetchDataComplete, result:" + result + ",type:" + data_type + ",size:" + size);

            switch(result) {
                case 0:

                    switch(data_type) {
                        case 1: { // gateway list

                            final ArrayList<SaveData> gwList = new ArrayList<>();
                            final ArrayList<Byte> store_list = new ArrayList<>();
                            int n = 0, index;

                            // Each gateway record is preceded by a store byte. getGwCpOffset gives
                            // the record's start, the byte just before it goes into store_list,
                            // and SaveData.read returns the next offset, or -1 for a short record.
                            while(n < size) {

                                index = mCommHelper.getGwCpOffset(data, n);

                                // An offset below 1 leaves no room for the store byte and ends the
                                // parse.
                                if(index < 1)
                                    break;

                                byte store = data[index - 1];
                                n = index;

                                store_list.add(store);

                                SaveData saveData = new SaveData();
                                n = saveData.read(data, n);
                                if(n == -1) {
                                    FileLogger.logDebug(TAG, "GwCp size error");

                                    break;
                                }

                                // Records rejected by fixGwPara are left out of gwList.
                                if(mCommHelper.fixGwPara(saveData))
                                    gwList.add(saveData);
                                else FileLogger.logDebug(TAG, "GwCp error");
                            }

                            mCommHelper.setGwList(gwList, store_list);

                            UpdateHostList(gwList);

                            FileLogger.logDebug(TAG, "fetch GwCp over, size：" + mCommHelper.gwList.size() + "   " + gwList.size());

                            mCommHelper.busy = true;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    IsOnUiThread = true;

                                    Toast.makeText(AddHostActivity.this, R.string.refresh_gw_complete, Toast.LENGTH_SHORT).show();

                                    IsOnUiThread = false;
                                }
                            });

                            // The cursor is set to 0 ahead of the McmdCp and AvCp steps; the AvCp
                            // case sets it again before the node lists.
                            mFetchDataIndex = 0;
                            mCommHelper.fetchMcmdList();

                            break;
                        }
                        case 2: { // node list of one gateway

                            final ArrayList<DeviceRecord> nvList = new ArrayList<>();

                            int n = 0;

                            while(n < size) {

                                DeviceRecord nvData = new DeviceRecord();
                                n = nvData.readFrom(data, n);

                                if(n == -1) {
                                    FileLogger.logDebug(TAG, "NvCp size error");

                                    break;
                                }

                                nvList.add(nvData);
                            }

                            // mFetchDataIndex picks the gateway these nodes belong to. It was set
                            // by the AvCp case, by HandleBindGw, or by the previous node-list
                            // reply.
                            mCommHelper.setNvList(mCommHelper.gwList.get(mFetchDataIndex).flags, nvList);

                            FileLogger.logDebug(TAG, "fetch NvCp over, GwId:" + mCommHelper.gwList.get(mFetchDataIndex).flags);

                            mCommHelper.busy = true;

                            mFetchDataIndex ++;

                            // Fetches the next gateway's node list. After the last one, it
                            // switches to node parameters, starting from node 0.
                            if(mFetchDataIndex < mCommHelper.gwList.size()) {

                                mCommHelper.fetchNvList(mCommHelper.gwList.get(mFetchDataIndex).flags);
                            } else {
                                mFetchDataIndex = 0;

                                Boolean isOver = fetchNextNvPara(true);

                                if(isOver) {

                                    finishNvFetch();

                                    r = new Runnable() {
                                        @Override
                                        public void run() {

                                            IsOnUiThread = true;

                                            FileLogger.logDebug(TAG, "Fetch_over_1 NV");

                                            mFetchDataIndex = -1;

                                            Toast.makeText(AddHostActivity.this, R.string.refresh_success, Toast.LENGTH_SHORT).show();

                                            mRefresh_f = 0;

                                            WaitDialog2.getInstance(AddHostActivity.this).dismiss();
                                            mRefreshLayout.setRefreshing(false);

                                            IsOnUiThread = false;
                                        }
                                    };

                                    runOnUiThread(r);
                                }
                            }

                            break;
                        }
                        case 3: { // parameters of one node

                            final ArrayList<NvPara> paraList = new ArrayList<>();

                            int n = 0;

                            while(n < size) {

                                NvPara nvPara = new NvPara();
                                // NvPara.read returns the offset just after the record it
                                // consumed; the loop runs until that reaches size.
                                n = nvPara.read(data, n);
                                paraList.add(nvPara);
                            }

                            mCommHelper.setNvParaList(mCommHelper.nvList.get(mFetchDataIndex).code, mCommHelper.nvList.get(mFetchDataIndex).vendor, paraList);

                            FileLogger.logDebug(TAG, "fetch NvPara over, size:" + paraList.size() + ",GwId:" +
                                                        mCommHelper.nvList.get(mFetchDataIndex).code + ",NvId:" + mCommHelper.nvList.get(mFetchDataIndex).vendor);

                            // Moves past the node just stored before looking for the next one.
                            mFetchDataIndex ++;

                            if(fetchNextNvPara(false)) {

                                finishNvFetch();

                                r = new Runnable() {
                                    @Override
                                    public void run() {

                                        IsOnUiThread = true;

                                        FileLogger.logDebug(TAG, "Fetch_over_2 para: " + mScanGw);

                                        mFetchDataIndex = -1;

                                        Toast.makeText(AddHostActivity.this, R.string.refresh_success, Toast.LENGTH_SHORT).show();

                                        mRefresh_f = 0;

                                        mRefreshLayout.setRefreshing(false);
                                        WaitDialog2.getInstance(AddHostActivity.this).dismiss();

                                        IsOnUiThread = false;
                                    }
                                };

                                runOnUiThread(r);
                            }

                            break;
                        }
                        case 6: { // node types

                            if(mCommHelper.nvTypeList == null)
                                mCommHelper.nvTypeList = new ArrayList<>();

                            ArrayList<NvType> list = new ArrayList<>();
                            int n = 0;

                            while(n < size) {

                                NvType nvType = new NvType();
                                n = nvType.read(data, n);
                                list.add(nvType);
                            }

                            mCommHelper.setNvTypeList(list);

                            FileLogger.logDebug(TAG, "fetch NvType over");

                            mCommHelper.busy = true;

                            // Fixed order without a server list: node types are followed by sub
                            // types (10).
                            fetchNextTypeData((short) 10, false);

                            break;
                        }
                        case 7: { // ability types

                            if(mCommHelper.abTypeList == null)
                                mCommHelper.abTypeList = new ArrayList<>();

                            ArrayList<AbType> list = new ArrayList<>();
                            int n = 0;

                            while(n < size) {

                                AbType abType = new AbType();
                                n = abType.read(data, n);
                                list.add(abType);
                            }

                            mCommHelper.setAbTypeList(list);

                            FileLogger.logDebug(TAG, "fetch AbType over");

                            mCommHelper.busy = true;

                            fetchNextTypeData((short) 8, false);

                            break;
                        }
                        case 8: { // channel nodes

                            if(mCommHelper.chNvList == null)
                                mCommHelper.chNvList = new ArrayList<>();

                            ArrayList<ChNvItem> list = new ArrayList<>();
                            int n = 0;

                            while(n < size) {

                                ChNvItem chNv = new ChNvItem();
                                n = chNv.read(data, n);
                                list.add(chNv);
                            }

                            mCommHelper.setChNvList(list);

                            FileLogger.logDebug(TAG, "fetch ChNv over");

                            mCommHelper.busy = true;

                            fetchNextTypeData((short) 9, false);

                            break;
                        }
                        case 9: { // node abilities

                            if(mCommHelper.nvAbList == null)
                                mCommHelper.nvAbList = new ArrayList<>();

                            ArrayList<Pair> list = new ArrayList<>();
                            int n = 0;

                            while(n < size) {

                                Pair nvAb = new Pair();
                                n = nvAb.read(data, n);
                                list.add(nvAb);
                            }

                            mCommHelper.setNvAbList(list);

                            FileLogger.logDebug(TAG, "fetch NvAb over");

                            mCommHelper.busy = true;

                            fetchNextTypeData((short) 0, true);

                            break;
                        }
                        case 10: { // sub types

                            if(mCommHelper.subTypeList == null)
                                mCommHelper.subTypeList = new ArrayList<>();

                            ArrayList<LargeFrame> list = new ArrayList<>();
                            int n = 0;

                            while(n < size) {

                                LargeFrame subType = new LargeFrame();
                                n = subType.read(data, n);
                                list.add(subType);
                            }

                            mCommHelper.setSubTypeList(list);

                            FileLogger.logDebug(TAG, "fetch SubType over");

                            mCommHelper.busy = true;

                            fetchNextTypeData((short) 7, false);

                            break;
                        }
                        case 13: { // AvCp list

                            ArrayList<AvCp> avCpFt_List = new ArrayList<>();
                            int n = 0;

                            while(n < size) {

                                AvCp avCp = new AvCp();
                                n = avCp.read(data, n);
                                if(n == -1) {
                                    FileLogger.logDebug(TAG, "AvCp size error");

                                    break;
                                }

                                avCpFt_List.add(avCp);
                            }
                            // AvCp and McmdCp lists are stored under the current user id.
                            mCommHelper.setAvList((mCommHelper.getUserId()), avCpFt_List);

                            FileLogger.logDebug(TAG, "Fetch AvCp over, size: " + mCommHelper.avList.size() + "   ft_size: " + avCpFt_List.size() + "   allsize: " + size);

                            // With gateways known, the node-list pass starts at gateway 0. With
                            // none, the refresh ends here with a success toast.
                            if(mCommHelper.gwList.size() > 0) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        IsOnUiThread = true;

                                        Toast.makeText(AddHostActivity.this, R.string.refresh_mcmd_complete, Toast.LENGTH_SHORT).show();

                                        IsOnUiThread = false;
                                    }
                                });

                                mFetchDataIndex = 0;
                                mCommHelper.fetchNvList(mCommHelper.gwList.get(0).flags);
                            } else {

                                r = new Runnable() {
                                    @Override
                                    public void run() {

                                        IsOnUiThread = true;

                                        FileLogger.logDebug(TAG, "Fetch_over_3 AV");

                                        mFetchDataIndex = -1;

                                        Toast.makeText(AddHostActivity.this, R.string.refresh_success, Toast.LENGTH_SHORT).show();

                                        mRefresh_f = 0;
                                        mRefreshLayout.setRefreshing(false);
                                        WaitDialog2.getInstance(AddHostActivity.this).dismiss();

                                        IsOnUiThread = false;
                                    }
                                };

                                runOnUiThread(r);
                            }

                            break;
                        }
                        case 14: { // McmdCp list

                            ArrayList<Record> mcmdFt_list = new ArrayList<>();
                            int n = 0;
                            while(n < size) {

                                Record mcmd = new Record();
                                n = mcmd.read(data, n);
                                if(n == -1) {
                                    FileLogger.logDebug(TAG, "McmdCp size error");

                                    break;
                                }

                                mcmdFt_list.add(mcmd);
                            }

                            mCommHelper.setMcmdList((mCommHelper.getUserId()), mcmdFt_list);


                            FileLogger.logDebug(TAG, "Fetch McmdCp over_3, size: " + mCommHelper.mcmdList.size() + "   ft_size: " + mcmdFt_list.size() + "   allsize: " + size);

                            mFetchDataIndex = 0;

                            // This case hands control back to CommHelper with requestRefresh,
                            // rather than asking for a specific table.
                            mCommHelper.requestRefresh();

                            break;
                        }
                    }

                    break;
                case 14:

                    FileLogger.logDebug(TAG, "FetchDataComplete, user offline");

                    mCommHelper.login(mCommHelper.getAccount(), mCommHelper.getPassword());
                    mCommHelper.startLoginCheck(1500);

                    break;
                // Any other result ends the refresh, but only if mRefresh_f shows one running.
                // Results 12 and 13 clear the fetched kind instead of showing a toast. -1 shows
                // the timeout text, and the rest show refresh_failed with the code.
                default:

                    mCommHelper.runStatus = RunStatus.RUNSTATUS_CONTROL;
                    mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            IsOnUiThread = true;

                            if(mRefresh_f == 1) {

                                FileLogger.logDebug(TAG, "Fetch error:refresh stop");

                                mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;
                                mFetchDataIndex = -1;
                                mRefresh_f = 0;
                                WaitDialog2.getInstance(AddHostActivity.this).dismiss();
                                mRefreshLayout.setRefreshing(false);
                                mRefreshLayout.setRefreshing(false);

                                if(result != 12 && result != 13) {

                                    if(result == -1)
                                        Toast.makeText(AddHostActivity.this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
                                    else {

                                        String message = getResources().getString(R.string.refresh_failed) + ":" + result;
                                        Toast.makeText(AddHostActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if(data_type == 1) {
                                        int count = mHostListAdapter.getItemCount();

                                        // Deleting from the end keeps the lower indices valid
                                        // while removing. Every row, the add row included, is
                                        // removed, and delGw is called with each row index.
                                        for(int i = count - 1; i >= 0; i--) {
                                            mCommHelper.delGw(i);
                                            mHostListAdapter.removeItem(i);
                                        }
                                    } else if(data_type == 2) {
                                        int count = mCommHelper.nvList.size();

                                        for(int i = count - 1; i >= 0; i--) {
                                            mCommHelper.delNv(i);
                                        }
                                    }
                                }
                            }

                            IsOnUiThread = false;
                        }
                    });

                    break;
            }
    }

    /**
     * A failed login opens the shared login dialog; a successful one needs nothing here.
     */
    @Override
    public void HandleLoginResult(final short result, boolean snp_status) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                IsOnUiThread = true;

                if(result != 0) {

                    LoginHelper.getInstance().showLoginDialog(AddHostActivity.this);
                }

                IsOnUiThread = false;
            }
        });
    }

    /**
     * Answer to the readiness poll. It counts only for result 0x47 and only while mScanGw is 2 or
     * more. Resetting mScanGw ends the polling thread and the resend runnable. Status 255 reports
     * gateway_has_bound and starts a refresh. Any other status binds g_id to the current user with
     * editBindGw(7), or the hx variant, and HandleBindGw handles the answer.
     */
    @Override
    public void HandleTmCmdAirKissReady(short result, byte status, final int g_id) {

        if(result == 0x47 && mScanGw >= 2) {

            mScanGw = 0;

            if(status == (byte)255) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        IsOnUiThread = true;

                        setBindResult(false, getResources().getString(R.string.gateway_has_bound));

                        IsOnUiThread = false;
                    }
                });

                mRefresh_f = 1;

                mCommHelper.startRefresh();
            } else {

                FileLogger.logDebug(TAG, "lxjairkiss  Start svr Bind Gw:" + g_id);

                if(getResources().getString(R.string.hx_package_name).equals(getPackageName())) {

                    FileLogger.logDebug(TAG, " TmCmd_EditBindGw_Hx2");

                    mCommHelper.editBindGwHx((byte) 7, mCommHelper.getUserId(), g_id,
                            (short) mCommHelper.sessionId);
                } else {

                    FileLogger.logDebug(TAG, " TmCmd_EditBindGw2");

                    mCommHelper.editBindGw((byte) 7, mCommHelper.getUserId(), g_id);
                }
            }
        }
    }

    /**
     * Answer to the production write. Success posts an empty runnable; failure shows CommHelper's
     * message for the result.
     */
    @Override
    public void HandleStartGwCpWrSvr(final short result, int chip_id) {

        FileLogger.logDebug(TAG, "HandleStartGwCpWrSvr, result:" + result + ", chip_id:" + chip_id);

        if(result == 0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    IsOnUiThread = true;

                    Toast.makeText(AddHostActivity.this, mCommHelper.getErrorMessage(result), Toast.LENGTH_SHORT).show();

                    IsOnUiThread = false;
                }
            });
        }
    }

    /**
     * Answer to a write request. Results other than 0 and 7 show CommHelper's message. Otherwise
     * the gateway id is stored in the selected scan entry and saved through saveGwBaseInfo, the
     * selection is cleared, and the remaining count is shown. mScanSelectIndex has to point into
     * mGwBaseInfoList when a success arrives.
     */
    @Override
    public void HandleRpWrSvrResult(final short result, short svr_id, int g_id, int chip_id, final short remain) {

        FileLogger.logDebug(TAG, "HandleRpWrSvrResult, result:" + result + ", gw_id:" + g_id + ", chip_id:" + chip_id + ", remian:" + remain);

        if(result != 0 && result != 7) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    IsOnUiThread = true;

                    Toast.makeText(AddHostActivity.this, mCommHelper.getErrorMessage(result), Toast.LENGTH_SHORT).show();

                    IsOnUiThread = false;
                }
            });
        } else {

            mGwBaseInfoList.get(mScanSelectIndex).gwId = g_id;
            mCommHelper.saveGwBaseInfo((short)0, svr_id, mGwBaseInfoList.get(mScanSelectIndex));

            mScanSelectIndex = -1;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    IsOnUiThread = true;

                    Toast.makeText(AddHostActivity.this, getResources().getString(R.string.remain_time, remain), Toast.LENGTH_SHORT).show();

                    IsOnUiThread = false;
                }
            });
        }

    }

    @Override
    public void HandleTmCmdGprsReady(short result, byte status, int gw_id) {
    }

    /**
     * Drives the bind of a gateway found by a local scan. Errors other than 14, and statuses 0 and
     * 1, ask again after 5 s for scan entry 0 while retries remain. Status 2 either reports an
     * existing binding or, in phase 4, binds the gateway to the user. Status 3 ends the attempt
     * with the unregister message.
     */
    @Override
    public void HandleGwWifiState(short result, byte status, byte gw_bind) {

        FileLogger.logDebug(TAG, "HandleGwWifiState result:" + result + ",state:" + status + ",bind:" + gw_bind);

        if(result != 0) {

            if(result == 14) {

                FileLogger.logDebug(TAG, "GwWifiState, user offline");

                mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;

                mCommHelper.login(mCommHelper.getAccount(), mCommHelper.getPassword());
                mCommHelper.startLoginCheck(1500);

                return;
            }

            if (mGwBaseInfoList.size() <= 0) {

                return;

            } else {
                // Each retry uses up one of mGetWifiStateCount; at 0, or with no scan entry,
                // polling stops without a message.
                if(mGetWifiStateCount <= 0)
                    return;
                else mGetWifiStateCount --;
            }

            new Handler().postDelayed(new Runnable() {
                public void run() {

                    mCommHelper.getGwWifiState(mGwBaseInfoList.get(0).svrId, mGwBaseInfoList.get(0).gwId,
                            mGwBaseInfoList.get(0).licCode, new SequenceInfo(mGwBaseInfoList.get(0).ip,
                                    mGwBaseInfoList.get(0).port));
                }
            }, 5000);

            return;
        } else {

            if(status == 2) {

                // A non-zero gw_bind while an add is under way is reported as gateway_has_bound,
                // and a refresh shows the current list.
                if(gw_bind != 0 && mScanGw > 0) {

                    mScanGw = 0;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            IsOnUiThread = true;

                            setBindResult(false, getResources().getString(R.string.gateway_has_bound));

                            IsOnUiThread = false;
                        }
                    });

                    mRefresh_f = 1;

                    mCommHelper.startRefresh();

                } else if(mScanGw == 4) {

                    mScanGw = 0;

                    if (mGwBaseInfoList.size() > 0) {

                        FileLogger.logDebug(TAG, "lxjairkiss  Start Local Bind Gw:" + mGwBaseInfoList.get(0).gwId);


                        if(getResources().getString(R.string.hx_package_name).equals(getPackageName())) {

                            FileLogger.logDebug(TAG, " TmCmd_EditBindGw_Hx");

                            mCommHelper.editBindGwHx((byte) 7, mCommHelper.getUserId(), mGwBaseInfoList.get(0).gwId, (short)mCommHelper.sessionId);
                        } else {

                            FileLogger.logDebug(TAG, " TmCmd_EditBindGw");

                            mCommHelper.editBindGw((byte) 7, mCommHelper.getUserId(), mGwBaseInfoList.get(0).gwId);
                        }

                        // Cleared so that later state replies find no entry and stop polling.
                        mGwBaseInfoList.clear();
                    } else {

                        FileLogger.logDebug(TAG, "the number of Gw is zero afer scanning");
                    }
                }

            } else if(status == 1 || status == 0) {

                if (mGwBaseInfoList.size() <= 0) {

                    return;

                } else {
                    if(mGetWifiStateCount <= 0)
                        return;
                    else mGetWifiStateCount --;
                }

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        mCommHelper.getGwWifiState(mGwBaseInfoList.get(0).svrId, mGwBaseInfoList.get(0).gwId,
                                mGwBaseInfoList.get(0).licCode, new SequenceInfo(mGwBaseInfoList.get(0).ip,
                                        mGwBaseInfoList.get(0).port));
                    }
                }, 5000);

            } else if(status == 3) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        IsOnUiThread = true;

                        mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;

                        setBindResult(false, getResources().getString(R.string.unregister));

                        IsOnUiThread = false;
                    }
                });
            }

        }

        return;
    }

    /**
     * On success the user dialog closes, and CommHelper marks the gateway at mGwSelectIndex with
     * admin value 1. The wait dialog closes whatever the result.
     */
    @Override
    public void HandleChangeGwAdmin(final short result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast toast;

                IsOnUiThread = true;

                if(result == 0) {
                    if(mUserManageDialog != null) {
                        mUserManageDialog.dismiss();
                        mUserManageDialog = null;
                    }

                    mCommHelper.setGwAdmin(mGwSelectIndex, (byte)1);

                    mGwSelectIndex = -1;

                    toast = Toast.makeText(AddHostActivity.this, R.string.transfer_success, Toast.LENGTH_LONG);
                    toast.show();
                } else if(result == 14) {

                    FileLogger.logDebug(TAG, "ChangeGwAdmin, user offline");

                    mCommHelper.login(mCommHelper.getAccount(), mCommHelper.getPassword());
                    mCommHelper.startLoginCheck(1500);
                } else {

                    toast = Toast.makeText(AddHostActivity.this, getResources().getString(R.string.transfer_failed) + ":" + result, Toast.LENGTH_LONG);
                    toast.show();
                }

                WaitDialog2.getInstance(AddHostActivity.this).dismiss();

                IsOnUiThread = false;
            }
        });
    }

    /**
     * Turns the binding list into EventInfo rows: time holds the user id, text the name from the
     * payload, and status the entry kind. showUserManagement uses that kind to choose between
     * transfer and delete.
     */
    @Override
    public void HandleReadGwBind(final short result, final int gwId, final short count, final Header[] headers) {

        FileLogger.logDebug(TAG, "HandleReadGwBind:" + result + ",GwId:" + gwId + ",Count:" + count);

        if(result == 0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    IsOnUiThread = true;

                    ArrayList<EventInfo> users = new ArrayList<>();

                    for(int i = 0; i < count; i++) {

                        EventInfo eventInfo = new EventInfo();
                        eventInfo.time = headers[i].value;
                        eventInfo.text = CommonUtils.bytesToString(headers[i].payload);
                        eventInfo.status = headers[i].kind;

                        users.add(eventInfo);

                        FileLogger.logDebug(TAG, "UserId:" + headers[i].value + ",id:" + String.valueOf(headers[i].value));
                    }

                    // The reply holds one byte of the gateway's id (its count and users follow at
                    // 4), so the list is the one asked for, of the gateway the menu selected.
                    showUserManagement(mCommHelper.getGwCpAt((short) mGwSelectIndex).flags, users);

                    WaitDialog2.getInstance(AddHostActivity.this).dismiss();

                    IsOnUiThread = false;
                }
            });
        } else {

            if(result == 14) {

                FileLogger.logDebug(TAG, "ReadBindGw, user offline");

                mCommHelper.login(mCommHelper.getAccount(), mCommHelper.getPassword());
                mCommHelper.startLoginCheck(1500);

                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    IsOnUiThread = true;

                    String message = getResources().getString(R.string.fetch_users_failed) + ":" + result;
                    Toast.makeText(AddHostActivity.this, message, Toast.LENGTH_SHORT).show();

                    WaitDialog2.getInstance(AddHostActivity.this).dismiss();

                    IsOnUiThread = false;
                }
            });
        }

    }

    /**
     * Acts only after a scan row was picked, while mCurOperaState is STATE_SCAN_LOCALGWCP. On
     * success the licence code goes into that scan entry, the production form opens and the state
     * returns to 0. A failure shows CommHelper's message if the selection is still in range.
     */
    @Override
    public void HandleGetGwLicCode(final short result, final int gw_id, final short lic_code) {

        FileLogger.logDebug(TAG, "HandleGetGwLicCode, result:" + result + ",GwId:" + gw_id + ",Lic_code:" + lic_code);

        if(result == 0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    IsOnUiThread = true;

                    if(mCurOperaState == STATE_SCAN_LOCALGWCP) {

                        if(mScanSelectIndex >= 0 && mScanSelectIndex < mGwBaseInfoList.size()) {

                            mGwBaseInfoList.get(mScanSelectIndex).licCode = lic_code;

                            showProductionSetting(AddHostActivity.this, mGwBaseInfoList.get(mScanSelectIndex));
                        }

                        mCurOperaState = 0;
                    }

                    IsOnUiThread = false;
                }
            });
        } else {

            if(mCurOperaState == STATE_SCAN_LOCALGWCP) {

                if(mScanSelectIndex >= 0 && mScanSelectIndex < mGwBaseInfoList.size()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            IsOnUiThread = true;

                            Toast.makeText(AddHostActivity.this, mCommHelper.getErrorMessage(result), Toast.LENGTH_SHORT).show();

                            IsOnUiThread = false;
                        }
                    });
                }
            }

        }

    }

    /**
     * Local scan answer, with two modes. While the scan dialog is open, each new gateway id is
     * added at the same position to mGwBaseInfoList and to the dialog's rows, and repeats are
     * ignored. Without the dialog, the gateway becomes the only entry, mScanGw goes to 4 with 12
     * retries, and its Wi‑Fi state is requested; HandleGwWifiState takes over from there.
     */
    @Override
    public void HandleScanLocalDevice(int svr_id, final int gw_id, SequenceInfo gw_udp_addr, SequenceInfo gw_addr) {

        FileLogger.logDebug(TAG, "HandleScanLocalDevice, svr_id:" + svr_id + ",gw_id:" + gw_id + ",gw_ip:" + NetworkUtils.intToIpString(gw_addr.sequence) +
                ",gw_port:" + (int) gw_addr.retries);

        if(mScanHostAdapter != null) {

            final int count = mScanHostAdapter.getItemCount();
            boolean isExist = false;
            int i = 0;

            for(; i < count; i ++) {
                if(mScanHostAdapter.getItem(i).id == gw_id) {
                    isExist = true;
                }
            }

            if(!isExist) {
                // The licence code is -1 until HandleGetGwLicCode fills it in. Inserting at count
                // keeps this list and the dialog's rows aligned.
                mGwBaseInfoList.add(count, new GwBaseInfo(svr_id, gw_id, (short)-1, gw_addr.sequence, gw_addr.retries));
                final IdNamePair item = new IdNamePair(gw_id, getResources().getString(R.string.gateway));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        IsOnUiThread = true;

                        if(mScanHostAdapter != null) {
                            mScanHostAdapter.insertItem(count, item);
                        }

                        IsOnUiThread = false;
                    }
                });
            }

        }else {

            mGetWifiStateCount = 12;
            mScanGw = 4;

            mGwBaseInfoList.clear();
            mGwBaseInfoList.add(new GwBaseInfo(svr_id, gw_id, (short)-1, gw_addr.sequence, gw_addr.retries));

            mCommHelper.getGwWifiState(svr_id, gw_id, (short)-1, gw_addr);
        }
    }

    /**
     * Sends a login for any item. Item 0 then starts a refresh with a wait dialog, unless one
     * already runs.
     */
    @Override
    public void popViewItemClicked(int position) {

        FileLogger.logDebug(TAG, "mylogin3");

        mCommHelper.login(mCommHelper.getAccount(), mCommHelper.getPassword());
        mCommHelper.startLoginCheck(1500);

        switch(position) {
            case 0://refresh

                if(mRefresh_f == 0) {

                    mRefresh_f = 1;
                    WaitDialog2.getInstance(AddHostActivity.this).setMessage("");
                    FileLogger.logDebug(TAG, "CircleProgressbar_2:");
                    mCommHelper.operaAction = OperaAction.OPERAACTION_REFRESH;
                    mCommHelper.startRefresh();
                }

                break;
        }
    }

    /**
     * Full-screen list of the gateways found by scanLocalGw, filled by HandleScanLocalDevice
     * through mScanHostAdapter. Pulling to refresh clears both lists and scans again. Tapping a
     * row asks that gateway for its licence code and closes the dialog. Any dismissal clears
     * mGwBaseInfoList and nulls the adapter, after which scan replies take HandleScanLocalDevice's
     * other branch.
     */
    public void showScanDeviceDialog(Context context, ArrayList<IdNamePair> currentList) {

        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View v = getLayoutInflater().inflate(R.layout.refresh_recycleview_layout, null);

        RelativeLayout toolbar = (RelativeLayout) v.findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        toolbar.setLayoutParams(params);

        Button btn_back = (Button) v.findViewById(R.id.goback);
        btn_back.setBackgroundResource(R.drawable.ic_chevron_left_black);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mScanHostAdapter = null;
                mGwBaseInfoList.clear();

                dialog.dismiss();
            }
        });

        TextView txtViewTitle = (TextView) v.findViewById(R.id.title);
        txtViewTitle.setText(R.string.scan_gateway);

        Button btnMenu = (Button) v.findViewById(R.id.menu);
        btnMenu.setVisibility(View.INVISIBLE);

        mScanHostAdapter = new NameInfoAdapter(AddHostActivity.this, currentList);
        mScanHostAdapter.setOnItemClickListener(new NameInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {

                mCurOperaState = STATE_SCAN_LOCALGWCP;

                mScanSelectIndex = index;

                GwBaseInfo gwBaseInfo = mGwBaseInfoList.get(mScanSelectIndex);

                SequenceInfo hostUdpAddr = new SequenceInfo(gwBaseInfo.ip, gwBaseInfo.port);

                // The request goes to the address and server id recorded for the tapped entry;
                // HandleGetGwLicCode gets the answer.
                mCommHelper.getGwLicCode(gwBaseInfo.svrId, gwBaseInfo.gwId, (byte) 1, hostUdpAddr);

                dialog.dismiss();

                mScanGw = 0;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mScanHostAdapter);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_layout);
        // Setup refresh listener which triggers new data loading
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                mGwBaseInfoList.clear();

                if(mScanHostAdapter != null)
                    mScanHostAdapter.clearItems();

                mCommHelper.scanLocalGw(1);

                final Handler handler = new Handler();
                // The spinner is stopped after 512 ms (2*2*128), whether or not replies have come.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 2 * 2 * 128);
            }
        });

        refreshLayout.setRefreshing(true);

        final Handler handler = new Handler();
        // The first spinner runs for 12800 ms (2*50*128) after the dialog opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 2 * 50 * 128);

        // Configure the refreshing colors
        refreshLayout.setColorSchemeColors(Color.GREEN);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                mGwBaseInfoList.clear();
                mScanHostAdapter = null;
            }
        });

        dialog.setContentView(v);
        dialog.show();

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Does nothing when no lock is held, so every close path can call it.
     */
    public void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            Log.d(TAG, "WakeLock.release");

            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }

    /**
     * Ends an add attempt: it detaches the wait dialog's Back handler, closes the dialog and shows
     * a long toast. A failure with a non-empty reason is shown as bind_failed, a comma and the
     * reason. An empty reason is shown unchanged.
     */
    public void setBindResult(boolean isSuccess, String message) {

        FileLogger.logDebug(TAG, "is bind success:" + isSuccess + ",reason:" + message);

        WaitDialog2 waitDialog = WaitDialog2.getInstance(this);
        waitDialog.setOnKeyListener(null);
        waitDialog.dismiss();

        Toast toast;

        if(isSuccess) {

            toast = Toast.makeText(AddHostActivity.this, R.string.bind_success, Toast.LENGTH_LONG);
        } else {

            if(message == null || message.equals("")) {

                toast = Toast.makeText(AddHostActivity.this, message, Toast.LENGTH_LONG);
            } else {
                message = getResources().getString(R.string.bind_failed) + "," + message;
                toast = Toast.makeText(AddHostActivity.this, message, Toast.LENGTH_LONG);
            }
        }

        toast.show();
    }
}
