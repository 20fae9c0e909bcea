package com.oblatix.videotalk.p2ptalk;

/** The punch info of a peer-to-peer talk: ret 0 and len bytes of data on success. */
public class P2PPunchInfoResp {
    public int ret;
    public int len;
    public byte[] data;
}
