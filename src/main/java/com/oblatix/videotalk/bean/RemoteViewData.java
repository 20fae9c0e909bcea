package com.oblatix.videotalk.bean;

/** The size of a remote client's video. */
public class RemoteViewData {
    public int clientId;
    public int width;
    public int height;
}
