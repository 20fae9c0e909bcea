package com.calmelin.sysutils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.util.CommonUtils;
import app.util.StorageUtils;

import com.calmelin.remotecontrol.R;

import java.lang.reflect.Method;

/**
 * Keeps an unread count, persists it in preferences, and pushes it to the launcher icon through a
 * channel chosen by manufacturer. It also posts the notification.
 */
public class BadgeManager {
    private static BadgeManager instance;
    /**
     * Starts at 0 until loadBadgeCount runs. Without that call, the next notification saves a
     * count restarted from 1 over the stored one.
     */
    private int badgeCount;
    private Class<?> activityClass;

    public static BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
        }
        return instance;
    }

    /**
     * Like every sender here, it logs failures and never rethrows, so a launcher that lacks the
     * receiver just shows no badge.
     */
    private void sendBadgeBroadcast(Context context, int count) {
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", CommonUtils.getLauncherActivityName(context));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 华为
    private void sendHuaweiBadge(Context context, int count) {
        try {
            Bundle localBundle = new Bundle();
            localBundle.putString("package", context.getPackageName());
            localBundle.putString("class", CommonUtils.getLauncherActivityName(context));
            localBundle.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, localBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // OPPO
    private void sendOppoBadge(Context context, int count) {
        Bundle localBundle = null;
        try {
            localBundle = new Bundle();
            localBundle.putInt("app_badge_count", count);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, localBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 三星
    private void sendSamsungBadge(Context context, int count) {
        String str = "package";
        Cursor cursor = null;
        try {
            Uri localUri = Uri.parse("content://com.sec.badge/apps");
            ContentResolver localContentResolver = context.getContentResolver();
            // If this package already has a row, it is updated; otherwise a row is inserted, so
            // repeated calls keep one row.
            cursor = localContentResolver.query(localUri, new String[]{"_id"}, str + "=?", new String[]{
                    context.getPackageName()}, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                int j = cursor.getColumnIndex("_id");
                ContentValues localContentValues1 = new ContentValues();
                localContentValues1.put("badgeCount", count);
                localContentResolver.update(localUri, localContentValues1, "_id" + "=?", new String[]{
                        String.valueOf(cursor.getInt(j))
                });
                return;
            }
            ContentValues localContentValues = new ContentValues();
            localContentValues.put(str, context.getPackageName());
            localContentValues.put("class", CommonUtils.getLauncherActivityName(context));
            localContentValues.put("badgeCount", count);
            localContentResolver.insert(localUri, localContentValues);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The manufacturer is matched case-insensitively. Any brand not listed gets no icon badge,
     * only the notification.
     */
    private void updateBadge(Context context, Notification notification, NotificationManager notificationManager) {
        String brand = Build.MANUFACTURER;

        if (brand.equalsIgnoreCase("huawei"))
            sendHuaweiBadge(context, badgeCount);
        else if (brand.equalsIgnoreCase("xiaomi"))
            sendXiaomiBadge(context, badgeCount, notification, notificationManager);
        else if (brand.equalsIgnoreCase("sony"))
            sendSonyBadge(context, badgeCount);
        else if (brand.equalsIgnoreCase("zuk"))
            sendZukBadge(context, badgeCount);
        else if (brand.equalsIgnoreCase("samsung"))
            sendSamsungBadge(context, badgeCount);
        else if (brand.equalsIgnoreCase("htc"))
            sendBadgeBroadcast(context, badgeCount);
        else if (brand.equalsIgnoreCase("vivo"))
            sendVivoBadge(context, badgeCount);
        else if (brand.equalsIgnoreCase("oppo"))
            sendOppoBadge(context, badgeCount);
    }

    private void sendSonyBadge(Context context, int count) {
        boolean success = false;
        try {
            // The insert runs asynchronously, so provider errors never reach this catch. The
            // broadcast fallback runs only if building or starting the insert throws.
            AsyncQueryHandler localAsyncQueryHandler = new AsyncQueryHandler(context.getContentResolver()) {
            };
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("badge_count", count);
            localContentValues.put("package_name", context.getPackageName());
            localContentValues.put("activity_name", CommonUtils.getLauncherActivityName(context));
            localAsyncQueryHandler.startInsert(0, null, Uri.parse(
                    "content://com.sonymobile.home.resourceprovider/badge"), localContentValues);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 发消息广播
        if (!success) {
            try {
                Intent localIntent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", CommonUtils.getLauncherActivityName(context));

                // A count of 3 sends "3" with the show flag true; 0 sends "" with false.
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count > 0 ? count : ""));
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
                context.sendBroadcast(localIntent);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    private void sendVivoBadge(Context context, int count) {
        try {
            Intent localIntent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            localIntent.putExtra("packageName", context.getPackageName());
            localIntent.putExtra("className", CommonUtils.getLauncherActivityName(context));
            localIntent.putExtra("notificationNum", count);
            context.sendBroadcast(localIntent);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
    private void sendXiaomiBadge(Context context, int count, Notification notification, NotificationManager notificationManager) {
        boolean success = false;
        try {
            // Reads a field that not every Notification class has. A missing field or method ends
            // in the catch and switches to the broadcast.
            Object localObject = notification.getClass().getDeclaredField("extraNotification")
                    .get(notification);
            Method localMethod = localObject.getClass().getDeclaredMethod("setMessageCount",
                    new Class[]{
                            Integer.TYPE
                    });
            localMethod.invoke(localObject, new Object[]{
                    count
            });
            // This is the same id that showNotification posts and clearNotification cancels.
            notificationManager.cancel(8999);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!success) {
            try {
                Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
                localIntent.putExtra("android.intent.extra.update_application_component_name",
                        context.getPackageName() + "/" + CommonUtils.getLauncherActivityName(context));
                localIntent.putExtra("android.intent.extra.update_application_message_text",
                        String.valueOf(count == 0 ? "" : count));
                context.sendBroadcast(localIntent);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    private void sendZukBadge(Context context, int count) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("app_badge_count", count);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //手动清空应用角标和通知，发送总数为0的逻辑
    public void clearNotification(Context context) {
        // Zero goes into memory and preferences before updateBadge, so the senders publish 0 and a
        // later load also reads 0.
        badgeCount = 0;
        StorageUtils.putPreferenceToFile(0, "NotiMessage", "BadgeNumber", context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A blank notification is built only because one sender needs a Notification object.
        Notification notification = new NotificationCompat.Builder(context, "CHANNELID_ALARM").build();
        updateBadge(context, notification, notificationManager);
        notificationManager.cancel(8999);
    }

    // load from preferences
    public void loadBadgeCount(Context context) {
        // The cast unboxes, so a null from the preference lookup would throw here.
        badgeCount = (Integer) StorageUtils.getPreferenceFromFile(0, "NotiMessage", "BadgeNumber", Integer.class, context);
    }

    /**
     * Must be set before the first showNotification. Otherwise the first caller's class is stored
     * and reused until this is called again.
     */
    public void setNotificationActivity(Class<? extends Activity> activity) {
        activityClass = activity;
    }

    // 自定义消息通知广播
    public void showNotification(Activity fromActivity, String title, String text) {
        NotificationManager notificationManager;

        // save message count to shared preference
        ++badgeCount;
        // The count is increased and saved before the permission check, so it grows even when no
        // notification is shown.
        StorageUtils.putPreferenceToFile(badgeCount, "NotiMessage", "BadgeNumber", fromActivity);
        notificationManager = (NotificationManager) fromActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        // sdk26推送服务，需要给通道一个ID,如下创建，便于管理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("CHANNELID_ALARM") == null) {
            NotificationChannel mChannel;
            Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
            mChannel = new NotificationChannel("CHANNELID_ALARM", fromActivity.getResources().getString(R.string.message_notify), NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("description of this notification");
            mChannel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(true);
            // 向系统注册通知通道
            notificationManager.createNotificationChannel(mChannel);
        }

        // if activityClass not set, use current activity
        if (activityClass == null) activityClass = fromActivity.getClass();
        // Intent的作用是确定要用哪个组件来处理当前的Intent
        Intent intent = new Intent(fromActivity, activityClass);
        // 8999 is the same id used by notify and cancel.
        intent.putExtra("ID", 8999);
        // 设置Intent动作
        intent.setAction("com.calmelin.sysutils.notification");
        
        // The fixed request code and FLAG_UPDATE_CURRENT reuse one PendingIntent, so each call
        // replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(fromActivity, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("Notification", "lxjNot  CHANNELID_ALARM");
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(fromActivity);
        boolean isOpen = notificationManagerCompat.areNotificationsEnabled();
        if (isOpen) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(fromActivity, "CHANNELID_ALARM");
            builder.setColor(Color.WHITE);
            // 设置锁屏显示的公开状态，可见（）、部分可见（单行显示）、隐藏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setCategory(Notification.CATEGORY_MESSAGE);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                builder.setFullScreenIntent(contentIntent, true);
            }
            Log.d("Notification", "lxjNot  CHANNELID_ALARM_2");
            Notification notification = builder.build();
            // The badge is pushed with a notification built before the title, text and count are
            // set.
            updateBadge(fromActivity, notification, notificationManager);
            builder.setContentTitle(title); // 内容的概要
            builder.setAutoCancel(true); // 点击之后自动消失
            builder.setContentText(text); //内容
            builder.setSmallIcon(R.mipmap.ic_launcher); // 小图标，这个必须要设置，不然通知出不来
            // 大图标
            builder.setLargeIcon(BitmapFactory.decodeResource(fromActivity.getResources(), R.mipmap.ic_launcher));
            builder.setWhen(System.currentTimeMillis()); //消息时间

            builder.setPriority(Notification.PRIORITY_HIGH);// 设置优先级

            builder.setLights(Color.GREEN, 3000, 1000); // 用于配置通知的 LED 闪光。这里是绿色
            builder.setNumber(badgeCount); //显示在桌面下方的数字
            builder.setContentIntent(contentIntent); // 要传递的数据通过Intent传递。
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setShowWhen(true);

            // The fixed id means each new message replaces the previous one; only badgeCount keeps
            // the total.
            notificationManager.notify(8999, builder.build()); //发送通知
        } else {
            //没有权限
            Log.d("Notification", "lack of notification permission");
            // Without permission, this opens the app's system settings page and shows a toast; the
            // count already raised stays.
            fromActivity.startActivity(new Intent().setAction("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", fromActivity.getPackageName(), null)));
            Toast.makeText(fromActivity, R.string.permission_notify,
                    Toast.LENGTH_SHORT).show();

        }
    }
}
