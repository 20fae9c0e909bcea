package com.oblatix.sdk.videotalk.bean;

/** The data-collection settings; the code names none of their fields. */
public class UploadParam {
}
