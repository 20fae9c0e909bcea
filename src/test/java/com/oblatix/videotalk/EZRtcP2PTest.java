package com.oblatix.videotalk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.oblatix.TalkRig;
import com.oblatix.videotalk.p2ptalk.P2PTalkParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VT6: two sides swap punch info, start, see each other; one stops. */
@RunWith(RobolectricTestRunner.class)
public class EZRtcP2PTest {

    private static P2PTalkParam param(int clientId) {
        P2PTalkParam p = new P2PTalkParam();
        p.clientId = clientId;
        p.customerId = "peer-" + clientId;
        p.secretKey = "0123456789012345678901234567890123456789";
        return p;
    }

    @Test
    public void peerToPeerTalk() throws Exception {
        TalkRig rig = new TalkRig(false);
        Application app = RuntimeEnvironment.getApplication();
        EZRtcP2P x = new EZRtcP2P(app);
        EZRtcP2P y = new EZRtcP2P(app);
        x.setMsgCallBack(rig.p2p("X"));
        y.setMsgCallBack(rig.p2p("Y"));
        assertEquals(-1, x.setPeerConnection("nonsense".getBytes()));
        assertEquals(0, x.setPeerConnection(y.getPunchInfo(EZRtcP2P.EZ_P2P_ROLE.CALLEE).data));
        assertEquals(0, y.setPeerConnection(x.getPunchInfo(EZRtcP2P.EZ_P2P_ROLE.CALLER).data));
        x.start(param(1));
        y.start(param(2));
        assertEquals("X join peer-2 2", rig.await("X join"));
        assertEquals("Y first frame 1", rig.await("Y first frame"));
        x.stop(0);
        assertEquals("Y quit 1", rig.await("Y quit"));
    }
}
