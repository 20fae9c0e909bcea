package com.oblatix.videotalk;

import android.content.Context;

import com.oblatix.videotalk.p2ptalk.P2PPunchInfoResp;
import com.oblatix.videotalk.p2ptalk.P2PTalkParam;

/**
 * Public entry point for a peer-to-peer talk: each side gets its punch info, hands it to the other
 * side's setPeerConnection, and starts. Every method forwards to EZRtcP2PImpl.
 */
public class EZRtcP2P {
    /** The side of the talk; its ordinal goes to the engine. */
    public enum EZ_P2P_ROLE {
        CALLER, CALLEE
    }

    private final EZRtcP2PImpl impl;

    public EZRtcP2P(Context context) {
        impl = new EZRtcP2PImpl(context);
    }

    public void setMsgCallBack(EZEZRtcP2PCallback callBack) {
        impl.setMsgCallBack(callBack);
    }

    public void configAV(boolean withAudio, boolean withVideo) {
        impl.configAV(withAudio, withVideo);
    }

    public P2PPunchInfoResp getPunchInfo(EZ_P2P_ROLE role) {
        return impl.getPunchInfo(role);
    }

    /** 0 when the engine took the other side's punch info. */
    public int setPeerConnection(byte[] data) {
        return impl.setPeerConnection(data);
    }

    public int start(P2PTalkParam param) {
        return impl.start(param);
    }

    public void stop(int stopMode) {
        impl.stop(stopMode);
    }

    public void release() {
        impl.release();
    }
}
