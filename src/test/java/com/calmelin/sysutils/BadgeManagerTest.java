package com.calmelin.sysutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;

import com.calmelin.remotecontrol.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** M4: the unread count that a notification carries is the count the launcher badge gets. */
@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {
    @org.junit.After
    public void closeLink() {
        com.calmelin.remotecontrol.MainActivityTest.closeLink(); // MainActivity started CommHelper's link
    }


    private static int lastBadge(Activity activity) {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("notificationNum", -1);
            }
        }
        return -1;
    }

    @Test
    public void M4_eachNotificationRaisesTheBadgeAndClearingResetsIt() {
        ShadowBuild.setManufacturer("vivo");
        com.calmelin.remotecontrol.Host.phone(); // MainActivity starts the link, named after the Android id
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get(); // loads the stored count
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        BadgeManager badges = BadgeManager.getInstance();

        badges.showNotification(activity, "Doorbell", "");
        badges.showNotification(activity, "Doorbell", "");
        assertEquals(2, shadowOf(nm).getNotification(8999).number);
        assertEquals(2, lastBadge(activity));

        badges.clearNotification(activity);
        assertEquals(0, lastBadge(activity));
        assertNull(shadowOf(nm).getNotification(8999));
        badges.loadBadgeCount(activity);
        badges.showNotification(activity, "Doorbell", "");
        assertEquals(1, lastBadge(activity));
    }
}
