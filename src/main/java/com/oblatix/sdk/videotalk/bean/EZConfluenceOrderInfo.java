package com.oblatix.sdk.videotalk.bean;

/** A booked conference. */
public class EZConfluenceOrderInfo {
    public int roomId;
}
