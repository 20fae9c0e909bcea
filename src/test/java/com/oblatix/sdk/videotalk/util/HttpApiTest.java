package com.oblatix.sdk.videotalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oblatix.TalkRig;
import com.oblatix.sdk.videotalk.EvcLocalWindowView;
import com.oblatix.sdk.videotalk.EvcParam;
import com.oblatix.sdk.videotalk.sdk.EZMeetingCall;
import com.oblatix.sdk.videotalk.sdk.VideoCallParams;
import com.videogo.exception.BaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VT5: a camera invited into a meeting and removed; a booked conference. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

    @Test
    public void inviteAndRemoveADevice() throws Exception {
        TalkRig rig = new TalkRig(false);
        new EZMeetingCall(new EvcLocalWindowView(RuntimeEnvironment.getApplication()), "alice", true, true,
                rig.meeting("alice"), new EvcParam(), new VideoCallParams()).createMeeting("1234", "alice", "4");
        int room = rig.awaitNumber("alice room");
        assertTrue(HttpApi.deviceEnterRoom(room, "CAM001", 1, 1, 0, 600, 2, "token-1"));
        int camera = rig.awaitNumber("alice join CAM001");
        assertTrue(HttpApi.devicekickoutRoom(room, "CAM001", 1, 2, "token-1"));
        rig.await("alice quit " + camera);
        try {
            HttpApi.devicekickoutRoom(room, "CAM001", 1, 2, "token-1");
            fail();
        } catch (BaseException e) {
            assertEquals(10015, e.getErrorCode());
        }
    }

    @Test
    public void bookAConference() throws Exception {
        new TalkRig(false);
        int room = HttpApi.orderConfluence("alice", "9999", 2).roomId;
        assertEquals(1, HttpApi.queryOrderedConfluence("app", room, "alice").clientId);
        assertEquals(room, HttpApi.queryOrderedConfluence("app", room, "bob").roomId);
        try {
            HttpApi.queryOrderedConfluence("app", room, "carol");
            fail();
        } catch (BaseException e) {
            assertEquals("room full", e.getMessage());
        }
    }
}
