package com.oblatix.sdk.videotalk.bean;

/** A booked conference as the server returns it, with this client's id in it. */
public class EZConfluenceInfo {
    public int clientId;
    public int roomId;
    public int limit;
    public String controlServerAddress;
    public String vtmAddress;
}
