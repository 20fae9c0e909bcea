package com.oblatix.sdk.videotalk.bean;

/** The stream server of a talk. */
public class ServerInfo {
    public String domain;
    public int port;
}
