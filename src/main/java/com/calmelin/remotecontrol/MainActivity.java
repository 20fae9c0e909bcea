package com.calmelin.remotecontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.NvStateEnum;
import com.calmelin.communicator.parameters.StateInfo;
import com.calmelin.communicator.parameters.UpdateItem;
import com.calmelin.remotecontrol.videoclient.CameraManager;
import com.calmelin.sysutils.BadgeManager;
import com.calmelin.sysutils.NetworkListener;
import com.calmelin.sysutils.ScreenListener;
import com.calmelin.sysutils.SysMonitor;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.popover.PopoverController;

import app.comm.AppEventListener;
import app.comm.CommHelper;
import app.evvidex.frame.AddressInfo;
import app.evvidex.frame.AliasNvInfo;
import app.evvidex.frame.ConfigFrame;
import app.evvidex.frame.DeviceRecord;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.SoundVibrator;

import java.util.ArrayList;

/**
 * The main screen: a drawer, the title bar with its two navigation buttons, and the pages. It
 * starts CommHelper, hears its user events and hands gateway and device state to the pages.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NetworkListener, ScreenListener,
        AppEventListener, PopoverController.OnPopoverItemClickListener, NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "MainActivity";
    private static final int REQUEST_HOST = 1;
    private static final int REQUEST_MCMD = 31;
    private static final int REQUEST_AV = 51;

    NavigationView mNavigationView;
    DrawerLayout mDrawerLayout;
    RelativeLayout mToolBar;
    TextView mNaviButtonLeft;
    TextView mNaviButtonRight;
    LRecyclerView mLRecyclerView;

    public PopoverController mPopover;
    public CameraManager mMyCameras;
    public ContentFragment mContentFragment;
    private CommHelper mCommHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setFullScreen(this, false);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        AppState.getInstance().mainActivity = this;

        ViewGroup.LayoutParams params = mToolBar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        mToolBar.setLayoutParams(params);
        mNavigationView.setNavigationItemSelectedListener(this);
        mNavigationView.getMenu().findItem(R.id.drawer_finger_login).setChecked(LoginHelper.getInstance().isFingerLoginEnabled(this));

        mPopover = new PopoverController(this, this);
        mPopover.setBackgroundColor(getResources().getColor(R.color.popover));
        mMyCameras = new CameraManager(this);
        mContentFragment = new ContentFragment();
        getFragmentManager().beginTransaction().replace(R.id.content_frame, mContentFragment).commit();

        BadgeManager.getInstance().loadBadgeCount(this);
        SysMonitor sysMonitor = SysMonitor.getInstance(getApplicationContext());
        sysMonitor.setNetworkListener(this);
        sysMonitor.setScreenListener(this);
        sysMonitor.register(getApplicationContext());

        mCommHelper = CommHelper.getInstance();
        mCommHelper.init(this, 1);
        mCommHelper.setHelperListener(this);
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_USER);
        LoginHelper.getInstance().startFingerprint(this);

        // Credentials handed over by another app prefill the login dialog; a stored account logs in
        // by itself; with neither the user logs in through the dialog.
        String userName = getIntent().getStringExtra("mIntent_UserName");
        boolean stored = mCommHelper.loadParamsFromStorage();
        if (userName != null && !userName.isEmpty()) {
            mCommHelper.userName = userName;
            mCommHelper.token = getIntent().getStringExtra("mIntent_PassWord");
            LoginHelper.getInstance().showLoginDialog(this);
        } else if (stored) {
            mCommHelper.login(mCommHelper.getStatusBytes(), mCommHelper.getCurrentKey());
        } else {
            LoginHelper.getInstance().showLoginDialog(this);
        }
        loadPages();
    }

    /** Loads the lists from the database and shows their pages. */
    public void loadPages() {
        long userId = mCommHelper.getStatusLong();
        mCommHelper.loadGroupList();
        mCommHelper.loadGwCpList();
        mCommHelper.loadNvCpList();
        mCommHelper.loadAppList();
        mCommHelper.loadAvCpList(userId);
        mCommHelper.loadMcmdCpList(userId);
        showPages();
    }

    /**
     * One page per name, from the lists CommHelper holds. PageAdapter clears the list it is given
     * when it is detached, so it gets a copy.
     */
    private void showPages() {
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLRecyclerView.setAdapter(new PageAdapter(this, new ArrayList<String>(mCommHelper.nameList)));
    }

    /** The PageFragments that have a view now. */
    private ArrayList<PageFragment> visiblePages() {
        ArrayList<PageFragment> pages = new ArrayList<PageFragment>();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof PageFragment && f.getView() != null) pages.add((PageFragment) f);
        }
        return pages;
    }

    public void PlaySoundOnce(String fileName) {
        SoundVibrator.getInstance(MainActivity.this).playSoundPool(fileName);
    }

    @Override
    protected void onDestroy() {
        SysMonitor.getInstance(getApplicationContext()).unregister(getApplicationContext());
        if (mMyCameras != null) {
            mMyCameras.stopAll();
            CameraManager.deInit(getApplicationContext());
        }
        if (AppState.getInstance().mainActivity == this) AppState.getInstance().mainActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from a device panel (3), a camera (53) or a list: listen again, and redraw the pages
        // when the child says something may have changed. The children keep CommHelper's lists
        // (and the database) up to date; reloading the gateways would drop their links.
        mCommHelper.setInterfaceType(CommHelper.INTERFACE_USER);
        mCommHelper.setHelperListener(this);
        if (resultCode == RESULT_CANCELED) {
            mCommHelper.loadRoomNames();
            showPages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 8: the phone state the camera library needs (PageFragment asks for it).
        if (requestCode == 8 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mMyCameras.initLib(getApplication());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navi_button_left) {
            mDrawerLayout.openDrawer(Gravity.START);
        } else if (v.getId() == R.id.navi_button_right) {
            if (mPopover.isShowing()) {
                mPopover.dismissPopover();
                return;
            }
            ArrayList<String> items = new ArrayList<String>();
            items.add(getString(R.string.add_gateway));
            items.add(getString(R.string.add_av));
            items.add(getString(R.string.add_mcmd));
            int[] loc = new int[2];
            v.getLocationInWindow(loc);
            mPopover.showAtPoint(new Point(loc[0] + v.getWidth() / 2, loc[1] + v.getHeight()), 0, items,
                    (ViewGroup) getWindow().getDecorView());
        }
    }

    @Override
    public void popViewItemClicked(int item) {
        mPopover.dismissPopover();
        openList(item);
    }

    private void openList(int item) {
        if (item == 0) startActivityForResult(new Intent(this, AddHostActivity.class), REQUEST_HOST);
        else if (item == 1) startActivityForResult(new Intent(this, AddAvActivity.class), REQUEST_AV);
        else if (item == 2) startActivityForResult(new Intent(this, AddMcmdActivity.class), REQUEST_MCMD);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        mDrawerLayout.closeDrawers();
        if (id == R.id.drawer_gateway) openList(0);
        else if (id == R.id.drawer_av) openList(1);
        else if (id == R.id.drawer_mcmd) openList(2);
        else if (id == R.id.drawer_change_pass) showChangePassDialog();
        else if (id == R.id.drawer_logout) mCommHelper.logoutAndStopTimer();
        else if (id == R.id.drawer_cancel_account) {
            new AlertDialog.Builder(this).setMessage(R.string.cancel_account_confirm)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCommHelper.setCredentials(mCommHelper.getStatusBytes(), mCommHelper.getCurrentKey());
                        }
                    }).show();
        } else if (id == R.id.drawer_finger_login) {
            boolean on = !item.isChecked();
            LoginHelper.getInstance().saveFingerLoginEnabled(this, on);
            item.setChecked(on);
            if (on) LoginHelper.getInstance().startFingerprint(this);
        }
        return true;
    }

    /** Asks for the old password and the new one twice. */
    private void showChangePassDialog() {
        final View view = getLayoutInflater().inflate(R.layout.account_pass_layout, null);
        new AlertDialog.Builder(this).setTitle(R.string.change_password).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String oldPass = ((EditText) view.findViewById(R.id.old_pass)).getText().toString();
                        String newPass = ((EditText) view.findViewById(R.id.new_pass)).getText().toString();
                        String again = ((EditText) view.findViewById(R.id.new_pass_again)).getText().toString();
                        if (!newPass.equals(again)) {
                            Toast.makeText(MainActivity.this, R.string.pass_differ, Toast.LENGTH_SHORT).show();
                        } else if (newPass.equals(oldPass)) {
                            Toast.makeText(MainActivity.this, R.string.error_same_password, Toast.LENGTH_SHORT).show();
                        } else {
                            mCommHelper.lockUserOp(CommonUtils.stringToBytes(oldPass), CommonUtils.stringToBytes(newPass));
                        }
                    }
                }).show();
    }

    private void toast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The session is gone: the login dialog shows again. */
    private void showLogin(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitDialog2.getInstance(MainActivity.this).dismiss();
                Toast.makeText(MainActivity.this, resId, Toast.LENGTH_SHORT).show();
                LoginHelper.getInstance().showLoginDialog(MainActivity.this);
            }
        });
    }

    // ---- AppEventListener ----

    @Override
    public void HandleLoginResult(short seq, final boolean result) {
        FileLogger.logDebug(TAG, "HandleLoginResult:" + seq + "," + result);
        if (seq != 0) {
            showLogin(R.string.login_failed);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitDialog2.getInstance(MainActivity.this).dismiss();
                loadPages();
            }
        });
    }

    @Override
    public void HandleLogoutResult(short seq) {
        showLogin(R.string.logout_done);
    }

    @Override
    public void HandleUserRegisterResult(final short seq) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitDialog2.getInstance(MainActivity.this).dismiss();
                LoginHelper login = LoginHelper.getInstance();
                if (seq == 0 && login.registerDialog != null) login.registerDialog.dismiss();
                Toast.makeText(MainActivity.this, seq == 0 ? R.string.register_success : R.string.register_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void HandleUpdatePass() {
        showLogin(R.string.change_pass_success);
    }

    @Override
    public void HandleCancellationResult(short seq) {
        if (seq == 0) showLogin(R.string.cancel_account_done);
        else toast(R.string.send_failed);
    }

    @Override
    public void HandleGetCheckCodeResult(final short seq, byte result, int nettime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitDialog2.getInstance(MainActivity.this).dismiss();
                // The reset dialog goes on only once a code is on its way.
                if (seq == 0) LoginHelper.getInstance().codeSent = true;
                else Toast.makeText(MainActivity.this, R.string.send_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void HandlePasswordResetResult(final short seq) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitDialog2.getInstance(MainActivity.this).dismiss();
                LoginHelper login = LoginHelper.getInstance();
                if (seq == 0 && login.forgetDialog != null) login.forgetDialog.dismiss();
                Toast.makeText(MainActivity.this, seq == 0 ? R.string.reset_pass_success : R.string.send_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The reply to the password change: log in again with the new one. */
    @Override
    public void HandleEditUserInfo(short seq) {
        if (seq == 0) showLogin(R.string.change_pass_success);
        else toast(R.string.change_pass_failed);
    }

    @Override
    public void HandleEditAliId(short seq, byte result, byte id) {
    }

    @Override
    public void HandleEditAliNv(short seq, byte result) {
    }

    @Override
    public void HandleEditAliIdRd(short seq, byte result, byte id, ConfigFrame[] idValues) {
    }

    @Override
    public void HandleEditAliNvRd(short seq, byte result, byte id, byte maxCount, AliasNvInfo[] nvValues) {
    }

    @Override
    public void HandleGwStateUpdate(final int gwId, byte channelNo, final boolean state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (PageFragment page : visiblePages()) page.UpdateGwState(gwId, state);
            }
        });
    }

    @Override
    public void HandleGetGwWip(short seq, AddressInfo[] wifiInfos) {
    }

    @Override
    public void HandleNvDataDn(short seq, int devId, ArrayList<AlarmRecord> values) {
        if (seq == 0) HandleNvDataUp(values);
    }

    @Override
    public void HandleChOperate(short seq, int code, ArrayList<AlarmRecord> values) {
        if (seq == 0) HandleNvDataUp(values);
        else toast(R.string.send_failed);
    }

    @Override
    public void HandleNvDataUp(ArrayList<AlarmRecord> values) {
        for (int i = 0; values != null && i < values.size(); i++) {
            AlarmRecord info = values.get(i);
            if (info != null) UpdateNvdata(info.id, info.priority, 0, info.state);
        }
    }

    @Override
    public void HandleNvDataRd(short seq, ArrayList<AlarmRecord> values) {
        if (seq == 0) HandleNvDataUp(values);
    }

    @Override
    public void HandleLockOperation(short seq, byte result) {
    }

    @Override
    public void HandleMcmdState(byte moduleId, long devAb, ArrayList<AlarmRecord> values) {
        for (int i = 0; values != null && i < values.size(); i++) {
            AlarmRecord info = values.get(i);
            if (info != null) UpdateNvdata(0, info.priority, devAb, info.state);
        }
    }

    @Override
    public void HandleAlarmSound(int type, short spkTime, byte checkAvNum, String key) {
        PlaySoundOnce("switch_2.wav");
    }

    @Override
    public void HandleFetchDataComplete(short seq, short index, byte[] pairs, int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPages();
            }
        });
    }

    @Override
    public void HandleDataVersion(short seq, ArrayList<UpdateItem> pairs) {
    }

    /**
     * Icon and message of one device (gateway 0: a scene) on every visible page, in the colours
     * and icon variants AvExtActivity.UpdateNvdata uses.
     */
    public void UpdateNvdata(final int gwid, final short nvid, final long licenseId, final StateInfo state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte type = 0;
                int nameColor = PageFragment.mNormalNameColor;
                int msgColor = PageFragment.mNormalMsgColor;
                NvStateEnum s = state.state;
                if (s == NvStateEnum.NVSTATE_INVALID || s == NvStateEnum.NVSTATE_OFFLINE) {
                    nameColor = msgColor = PageFragment.mMsgOfflineColor;
                } else if (s == NvStateEnum.NVSTATE_HIGHLIGHT || s == NvStateEnum.NVSTATE_4TH) {
                    type = (byte) (s == NvStateEnum.NVSTATE_4TH ? 3 : 1);
                    nameColor = PageFragment.mHightLightColor;
                } else if (s == NvStateEnum.NVSTATE_WARN || s == NvStateEnum.NVSTATE_ALARM) {
                    type = 2;
                    nameColor = PageFragment.mAlarmColor;
                    msgColor = s == NvStateEnum.NVSTATE_WARN ? PageFragment.mWarnColor : PageFragment.mAlarmColor;
                }
                String icon;
                if (gwid == 0) {
                    icon = type == 0 ? "dev40_mcmd_0" : "dev40_mcmd_1";
                } else {
                    DeviceRecord record = mCommHelper.findNv(gwid, nvid);
                    if (record == null) return;
                    icon = mCommHelper.getDeviceName(record.model, type);
                }
                for (PageFragment page : visiblePages()) page.UpdateNvState(gwid, nvid, licenseId, icon, nameColor, state.text, msgColor);
            }
        });
    }

    // ---- SysMonitor ----

    @Override
    public void HandleWeakSignal() {
        FileLogger.logDebug(TAG, "HandleWeakSignal");
    }

    @Override
    public void HandleSwitchNetwork() {
        FileLogger.logDebug(TAG, "HandleSwitchNetwork");
        // The phone's address changed: the helper reads it again and logs in anew.
        if (mCommHelper != null && mCommHelper.getStatusBytes() != null) {
            mCommHelper.login(mCommHelper.getStatusBytes(), mCommHelper.getCurrentKey());
        }
    }

    @Override
    public void HandleUnlockScreen() {
        FileLogger.logDebug(TAG, "HandleUnlockScreen");
        mCommHelper.setScreenLocked(false);
    }

    @Override
    public void HandleLockScreen() {
        FileLogger.logDebug(TAG, "HandleLockScreen");
        mCommHelper.setScreenLocked(true);
    }

    @Override
    public void HandleShutDown() {
        FileLogger.logDebug(TAG, "HandleShutDown");
    }

    @Override
    public void HandleBootCompleted() {
        FileLogger.logDebug(TAG, "HandleBootCompleted");
    }
}
