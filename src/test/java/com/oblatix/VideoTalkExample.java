package com.oblatix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.sdk.videotalk.EvcLocalWindowView;
import com.oblatix.sdk.videotalk.EvcParam;
import com.oblatix.sdk.videotalk.OblatixVideoCall;
import com.oblatix.sdk.videotalk.sdk.EZMeetingCall;
import com.oblatix.sdk.videotalk.sdk.VideoCallParams;
import com.oblatix.sdk.videotalk.util.HttpApi;
import com.oblatix.sdk.videotalk.util.resp.RoomInfoResp;
import com.oblatix.videotalk.EZRtcP2P;
import com.oblatix.videotalk.EZVideoMeeting;
import com.oblatix.videotalk.p2ptalk.P2PPunchInfoResp;
import com.oblatix.videotalk.p2ptalk.P2PTalkParam;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The video-talk library's public calls in order (jobs VT1 to VT6), against the stand-in engine
 * and conference server; prints what comes back. Run: mvn test -Dtest=VideoTalkExample
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTalkExample {
    private TalkRig rig;

    private static void say(String line) {
        System.out.println(line);
    }

    private EZMeetingCall meetingCall(Application app, String user) {
        return new EZMeetingCall(new EvcLocalWindowView(app), user, true, true, rig.meeting(user), new EvcParam(), new VideoCallParams());
    }

    @Test
    public void run() throws Exception {
        rig = new TalkRig(true);
        Application app = RuntimeEnvironment.getApplication();

        say("VT1 video call: A calls watch-1, B answers, B hangs up; A calls again, B refuses");
        OblatixVideoCall a = new OblatixVideoCall(new EvcLocalWindowView(app), rig.call("A"));
        OblatixVideoCall b = new OblatixVideoCall(new EvcLocalWindowView(app), rig.call("B"));
        a.callVideoTalk("watch-1", "phone-A");
        int room = rig.awaitNumber("A room");
        b.answerVideoTalk("watch-1", "phone-B", room);
        rig.await("A established");
        rig.await("B established");
        b.stopVideoTalk();
        rig.await("A hung up");
        a.stopVideoTalk();
        a.callVideoTalk("watch-1", "phone-A");
        room = rig.awaitNumber("A room");
        b.refuseVideoTalk("watch-1", "phone-B", room);
        rig.await("A refused");
        rig.await("A message 50101");
        a.release();
        b.release();

        say("VT2 meeting: alice creates it, bob joins, carol and dave enter through EZVideoMeeting; carol turns on video and audio");
        EZMeetingCall alice = meetingCall(app, "alice");
        alice.createMeeting("1234", "alice", "4");
        room = rig.awaitNumber("alice room");
        EZMeetingCall bob = meetingCall(app, "bob");
        bob.joinMeeting(room, "1234", "bob");
        rig.await("alice join bob");
        EZVideoMeeting carol = videoMeeting(app, "carol", room);
        EZVideoMeeting dave = videoMeeting(app, "dave", room);
        rig.await("alice join dave");
        carol.startVideo();
        rig.await("dave video of");
        carol.setAudioConfiguration(AudioConfiguration.createDefault());
        carol.startAudio(result -> rig.add("carol audio result " + result));
        rig.await("carol audio result");
        say("  carol's statistics: " + carol.getStatistics());

        say("VT3 carol shares her screen");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        carol.startShareScreen(activity, 7, "carol-screen", result -> rig.add("carol share result " + result));
        carol.onActivityResult(7, Activity.RESULT_OK, new Intent());
        rig.await("carol share result");
        rig.await("dave share of");
        carol.stopShareScreen();
        rig.await("dave share of");

        say("VT4 record the meeting to the cloud");
        say("  project: " + alice.createProject("token-1", "proj-1", "Weekly"));
        say("  start: " + alice.startConRecord("token-1", room, "alice,bob", "proj-1", "file-1", "alice"));
        say("  search: " + alice.searchConRecord("token-1", "proj-1", "file-1"));
        say("  stop: " + alice.stopConRecord("token-1", room, "alice"));
        say("  search: " + alice.searchConRecord("token-1", "proj-1", "file-1"));

        say("VT5 invite camera CAM001 into the meeting, remove it, book a conference");
        say("  invite: " + HttpApi.deviceEnterRoom(room, "CAM001", 1, 1, 0, 600, 2, "token-1"));
        int camera = rig.awaitNumber("alice join CAM001");
        say("  kick out: " + HttpApi.devicekickoutRoom(room, "CAM001", 1, 2, "token-1"));
        rig.await("alice quit " + camera);
        int booked = HttpApi.orderConfluence("alice", "9999", 6).roomId;
        say("  booked room " + booked + ", bob's client id in it: " + HttpApi.queryOrderedConfluence("app", booked, "bob").clientId);
        bob.quitMeeting();
        rig.await("alice quit 2");
        alice.quitMeeting();
        rig.await("carol quit 1");
        carol.dissolveMeeting();
        rig.await("dave moved out");

        say("VT6 peer-to-peer talk: X and Y swap punch info and start; X stops");
        EZRtcP2P x = new EZRtcP2P(app);
        EZRtcP2P y = new EZRtcP2P(app);
        x.setMsgCallBack(rig.p2p("X"));
        y.setMsgCallBack(rig.p2p("Y"));
        P2PPunchInfoResp px = x.getPunchInfo(EZRtcP2P.EZ_P2P_ROLE.CALLER);
        P2PPunchInfoResp py = y.getPunchInfo(EZRtcP2P.EZ_P2P_ROLE.CALLEE);
        say("  punch info: " + new String(px.data) + " / " + new String(py.data));
        say("  set peers: " + x.setPeerConnection(py.data) + " " + y.setPeerConnection(px.data));
        say("  start: " + x.start(p2pParam(1)) + " " + y.start(p2pParam(2)));
        rig.await("X first frame");
        rig.await("Y first frame");
        x.stop(0);
        rig.await("Y quit");
        x.release();
        y.release();
        say("done");
    }

    private EZVideoMeeting videoMeeting(Application app, String user, int room) throws InterruptedException {
        RoomInfoResp info = HttpApi.getRoomInfoByRoomId(room, user, "1234");
        EZVideoMeeting meeting = new EZVideoMeeting(app);
        meeting.setMsgCallBack(rig.videoMeeting(user));
        VideoMeetingParam param = new VideoMeetingParam();
        param.roomId = room;
        param.clientId = Integer.parseInt(info.clientId);
        param.customerId = user;
        param.password = "1234";
        param.stsServer = info.conferenceInfos.getVtmIp();
        param.stsPort = info.conferenceInfos.getVtmPort();
        meeting.enterMeeting(param);
        rig.await(user + " joined");
        return meeting;
    }

    private static P2PTalkParam p2pParam(int clientId) {
        P2PTalkParam p = new P2PTalkParam();
        p.roomId = 77;
        p.clientId = clientId;
        p.customerId = "peer-" + clientId;
        p.secretKey = "0123456789012345678901234567890123456789";
        return p;
    }
}
