package com.oblatix.sdk.videotalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.oblatix.TalkRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VT1: a video call is called, answered, hung up; refused; refused for lack of permission. */
@RunWith(RobolectricTestRunner.class)
public class OblatixVideoCallTest {

    @Test
    public void callAnswerHangUpAndRefuse() throws Exception {
        TalkRig rig = new TalkRig(false);
        Application app = RuntimeEnvironment.getApplication();
        OblatixVideoCall a = new OblatixVideoCall(new EvcLocalWindowView(app), rig.call("A"));
        OblatixVideoCall b = new OblatixVideoCall(new EvcLocalWindowView(app), rig.call("B"));
        a.callVideoTalk("watch-1", "phone-A");
        int room = rig.awaitNumber("A room");
        b.answerVideoTalk("watch-1", "phone-B", room);
        assertEquals("A established 640x360", rig.await("A established").replaceAll(" \\d+$", ""));
        rig.await("B established");
        b.stopVideoTalk();
        rig.await("A hung up");
        assertEquals("A message 50201 the other side hung up", rig.await("A message"));

        a.stopVideoTalk();
        a.callVideoTalk("watch-1", "phone-A");
        b.refuseVideoTalk("watch-1", "phone-B", rig.awaitNumber("A room"));
        rig.await("A refused");
        assertEquals("A message 50101 the other side refused", rig.await("A message"));
    }

    @Test
    public void withoutTheMicrophoneNoCallStarts() throws Exception {
        TalkRig rig = new TalkRig(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        OblatixVideoCall a = new OblatixVideoCall(new EvcLocalWindowView(app), rig.call("A"));
        a.callVideoTalk("watch-1", "phone-A");
        assertEquals("A message 10152 lack of record permission", rig.await("A"));
    }
}
