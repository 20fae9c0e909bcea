package com.calmelin.sysutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.net.packet.NetworkUtils;

/**
 * Turns screen, boot, signal and connectivity broadcasts into listener calls. Lock and network
 * changes are debounced through the handler.
 */
public class SysMonitor extends BroadcastReceiver {
    private static SysMonitor instance;
    private static final Boolean DEBUG = false;
    private NetworkListener networkListener;
    private ScreenListener screenListener;
    /**
     * Set to 1 by screen off and back to 0 by the next user-present; an unlock only counts after a
     * recorded screen off.
     */
    private byte state;
    private Context context;
    /**
     * Bound to the looper of the thread that first calls getInstance. On a thread without a
     * looper, construction throws.
     */
    private MonitorHandler handler = new MonitorHandler(Looper.myLooper());
    /**
     * Set once, at construction; connectivity broadcasts within 10 s of that are ignored.
     */
    private long lastConnectivityTime = System.currentTimeMillis();

    /**
     * Only the first caller's context is stored; contexts passed later are not used here.
     */
    public static SysMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new SysMonitor();
            instance.context = context;
        }
        return instance;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    /**
     * Catches the exception thrown when the receiver is not registered, so a repeated call only
     * logs it.
     */
    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNetworkListener(NetworkListener listener) {
        networkListener = listener;
    }

    public void setScreenListener(ScreenListener listener) {
        screenListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DEBUG) {
            Log.d("SysMonitor", "onReceive:" + action);
        }

        if (action.equals(Intent.ACTION_USER_PRESENT)) {
            if (state == 1) {
                state = 0;
                handler.sendEmptyMessage(3);
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            // A screen off schedules the lock callback 2 s later. Another screen off while that is
            // pending changes nothing.
            if (state != 1 && !handler.hasMessages(2)) {
                if (DEBUG) {
                    Log.d("SysMonitor", "screen off");
                }
                state = 1;
                // An unlock within these 2 s removes this message, so neither lock nor unlock is
                // reported.
                handler.sendEmptyMessageDelayed(2, 2000);
            }
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            // screen on needs no handling
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (System.currentTimeMillis() - lastConnectivityTime > 10000
                    && !handler.hasMessages(1)) {
                // Gives the network 2 s to settle; at most one check is queued at a time.
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
            int level = NetworkUtils.getWifiSignalLevel(this.context);
            // Fires on every signal broadcast while the level stays below 20, not just once per
            // drop.
            if (level < 20 && networkListener != null) {
                networkListener.HandleWeakSignal();
            }
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            if (screenListener != null) {
                screenListener.HandleBootCompleted();
            }
        } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
            if (screenListener != null) {
                screenListener.HandleShutDown();
            }
        } else if (action.equals("com.calmelin.sysutils.notification")) {
            if (DEBUG) {
                Log.d("SysMonitor", "");
            }
        }
    }

    public class MonitorHandler extends Handler {
        public MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    int type = NetworkUtils.getNetworkType(context);
                    String ip = NetworkUtils.getIpAddress2(context, type);
                    // Retries every 2 s, with no limit, until there is both a network type and a
                    // non-zero IP.
                    if (NetworkUtils.ipStringToInt(ip) == 0 || type == 0) {
                        handler.sendEmptyMessageDelayed(1, 2000);
                    } else if (networkListener != null) {
                        networkListener.HandleSwitchNetwork();
                    }
                }
                break;
                case 2: {
                    if (screenListener != null) {
                        screenListener.HandleLockScreen();
                    }
                }
                break;
                case 3: {
                    // Unlock came before the delayed lock ran, so the lock is dropped and no
                    // unlock is reported.
                    if (handler.hasMessages(2)) {
                        handler.removeMessages(2);
                    } else if (screenListener != null) {
                        screenListener.HandleUnlockScreen();
                    }
                }
                break;
            }
        }
    }
}
