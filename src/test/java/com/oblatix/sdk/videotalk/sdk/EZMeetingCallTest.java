package com.oblatix.sdk.videotalk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oblatix.TalkRig;
import com.oblatix.sdk.videotalk.EvcErrorMessage;
import com.oblatix.sdk.videotalk.EvcLocalWindowView;
import com.oblatix.sdk.videotalk.EvcParam;
import com.videogo.exception.BaseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VT2 a meeting, VT4 its cloud recording, VT5 a device called into it. */
@RunWith(RobolectricTestRunner.class)
public class EZMeetingCallTest {
    private TalkRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new TalkRig(false);
    }

    private EZMeetingCall call(String user) {
        return new EZMeetingCall(new EvcLocalWindowView(RuntimeEnvironment.getApplication()), user, true, true,
                rig.meeting(user), new EvcParam(), new VideoCallParams());
    }

    @Test
    public void createJoinAndQuit() throws Exception {
        EZMeetingCall alice = call("alice");
        alice.createMeeting("1234", "alice", "4");
        int room = rig.awaitNumber("alice room");
        call("bob").joinMeeting(room, "1234", "bob");
        assertEquals("alice join bob 2", rig.await("alice join"));
        assertEquals("bob join alice 1", rig.await("bob join"));
        alice.quitMeeting();
        assertEquals("bob quit 1", rig.await("bob quit"));
    }

    @Test
    public void aWrongPasswordOrAnEncryptedDeviceEndsInOneError() throws Exception {
        call("alice").createMeeting("1234", "alice", "4");
        int room = rig.awaitNumber("alice room");
        call("bob").joinMeeting(room, "4321", "bob");
        assertEquals("bob error wrong password 10011", rig.await("bob"));
        call("carol").createMeetingWithDevice("CAM002", 1, "1234", "carol", "4");
        assertEquals("carol error " + EvcErrorMessage.MULTI_CALL_FAILED_DEVICE_ENCRYPT.desc + " 10004", rig.await("carol"));
        Thread.sleep(300);
        rig.add("end");
        assertEquals("end", rig.await(""));
    }

    @Test
    public void aCalledDeviceJoins() throws Exception {
        call("alice").createMeetingWithDevice("CAM001", 1, "1234", "alice", "4");
        rig.await("alice room");
        rig.await("alice join CAM001");
    }

    @Test
    public void recordToTheCloud() throws Exception {
        EZMeetingCall alice = call("alice");
        alice.createMeeting("1234", "alice", "4");
        int room = rig.awaitNumber("alice room");
        assertTrue(alice.createProject("token-1", "p-" + room, "Weekly").contains("\"code\":200"));
        alice.startConRecord("token-1", room, "alice", "p-" + room, "f1", "alice");
        assertTrue(alice.searchConRecord("token-1", "p-" + room, "f1").contains("\"status\":\"recording\""));
        assertTrue(alice.stopConRecord("token-1", room, "alice").contains("\"stopped\":1"));
        assertTrue(alice.searchConRecord("token-1", "p-" + room, "f1").contains("\"status\":\"done\""));
        try {
            alice.searchConRecord("token-1", "p-" + room, "f2");
            fail();
        } catch (BaseException e) {
            assertEquals(10023, e.getErrorCode());
        }
    }
}
