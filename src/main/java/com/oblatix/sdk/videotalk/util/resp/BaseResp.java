package com.oblatix.sdk.videotalk.util.resp;

/** The "meta" part of every response: code 200 is success. */
public class BaseResp {
    public Meta meta;

    public static class Meta {
        public int code;
        public String message;
    }
}
