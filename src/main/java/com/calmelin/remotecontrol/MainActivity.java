package com.calmelin.remotecontrol;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.calmelin.sysutils.BadgeManager;
import com.calmelin.sysutils.NetworkListener;
import com.calmelin.sysutils.ScreenListener;
import com.calmelin.sysutils.SysMonitor;

import app.ui.ScreenUtils;
import app.util.FileLogger;

/**
 * The main screen: a drawer, the title bar with its two navigation buttons, and the pages.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NetworkListener, ScreenListener {
    NavigationView mNavigationView;
    DrawerLayout mDrawerLayout;
    RelativeLayout mToolBar;
    TextView mNaviButtonLeft;
    TextView mNaviButtonRight;
    LRecyclerView mLRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setFullScreen(this, false);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        ViewGroup.LayoutParams params = mToolBar.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        mToolBar.setLayoutParams(params);

        BadgeManager.getInstance().loadBadgeCount(this);
        SysMonitor sysMonitor = SysMonitor.getInstance(getApplicationContext());
        sysMonitor.setNetworkListener(this);
        sysMonitor.setScreenListener(this);
        sysMonitor.register(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        SysMonitor.getInstance(getApplicationContext()).unregister(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void HandleWeakSignal() {
        FileLogger.logDebug("MainActivity", "HandleWeakSignal");
    }

    @Override
    public void HandleSwitchNetwork() {
        FileLogger.logDebug("MainActivity", "HandleSwitchNetwork");
    }

    @Override
    public void HandleUnlockScreen() {
        FileLogger.logDebug("MainActivity", "HandleUnlockScreen");
    }

    @Override
    public void HandleLockScreen() {
        FileLogger.logDebug("MainActivity", "HandleLockScreen");
    }

    @Override
    public void HandleShutDown() {
        FileLogger.logDebug("MainActivity", "HandleShutDown");
    }

    @Override
    public void HandleBootCompleted() {
        FileLogger.logDebug("MainActivity", "HandleBootCompleted");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navi_button_left) {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }
}
