package com.calmelin.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** A1 and A2: the terms page on the first run, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @org.junit.After
    public void closeLink() {
        MainActivityTest.closeLink(); // MainActivity started CommHelper's link
    }

    @org.junit.Before
    public void connect() {
        Host.phone(); // the splash screen's update check asks for the network type
    }

    /** Opens the terms page from the launcher and presses the button with the given id on it. */
    private static WelcomeActivity answerTerms(int buttonId) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.IntentForResult terms = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(WebViewConfirmActivity.class.getName(), terms.intent.getComponent().getClassName());
        assertEquals(41, terms.requestCode);
        shadowOf(welcome).clearNextStartedActivities();

        WebViewConfirmActivity confirm = Robolectric.buildActivity(WebViewConfirmActivity.class, terms.intent).setup().get();
        assertEquals(welcome.getString(R.string.agree), ((TextView) confirm.findViewById(R.id.menu)).getText().toString());
        confirm.findViewById(buttonId).performClick();
        assertTrue(confirm.isFinishing());
        shadowOf(welcome).receiveResult(terms.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        return welcome;
    }

    @Test
    public void acceptingTheTermsOpensTheMainScreenAndIsRemembered() {
        WelcomeActivity welcome = answerTerms(R.id.menu);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertNotNull(activity.mLRecyclerView);
        assertTrue(activity.mToolBar.getLayoutParams().height >= activity.getResources().getDimension(R.dimen.toolbar_hei));

        // The second start skips the terms page.
        shadowOf(welcome).clearNextStartedActivities();
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void refusingTheTermsClosesTheApp() {
        WelcomeActivity welcome = answerTerms(R.id.goback);
        assertTrue(welcome.isFinishing());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
