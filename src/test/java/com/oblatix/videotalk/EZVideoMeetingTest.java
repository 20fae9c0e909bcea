package com.oblatix.videotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calmelin.remotecontrol.CloudLogin;
import com.oblatix.TalkRig;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VT3: the screen shared in a meeting, seen by another member. */
@RunWith(RobolectricTestRunner.class)
public class EZVideoMeetingTest {
    private TalkRig rig;

    private EZVideoMeeting enter(String user, int clientId) throws InterruptedException {
        EZVideoMeeting meeting = new EZVideoMeeting(RuntimeEnvironment.getApplication());
        meeting.setMsgCallBack(rig.videoMeeting(user));
        VideoMeetingParam param = new VideoMeetingParam();
        param.roomId = 9001;
        param.clientId = clientId;
        param.customerId = user;
        meeting.enterMeeting(param);
        rig.await(user + " joined");
        return meeting;
    }

    @Test
    public void shareTheScreen() throws Exception {
        rig = new TalkRig(false);
        EZVideoMeeting carol = enter("carol", 1);
        enter("dave", 2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        carol.startShareScreen(activity, 7, "screen", result -> rig.add("carol share result " + result));
        carol.onActivityResult(7, Activity.RESULT_CANCELED, new Intent());
        carol.startShareScreen(activity, 8, "screen", result -> rig.add("carol share result " + result));
        carol.onActivityResult(8, Activity.RESULT_OK, new Intent());
        assertEquals("carol share result 1", rig.await("carol share"));
        assertEquals("dave share of 1 1", rig.await("dave share"));
        carol.stopShareScreen();
        assertEquals("dave share of 1 0", rig.await("dave share"));
        carol.exitMeeting();
        assertEquals("dave quit 1", rig.await("dave quit"));
        int taskThreads = taskThreads();
        carol.release();
        assertTrue("carol's task thread ends", CloudLogin.waitFor(() -> taskThreads() < taskThreads));
    }

    private static int taskThreads() {
        int alive = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("video talk tasks") && thread.isAlive()) alive++;
        }
        return alive;
    }
}
