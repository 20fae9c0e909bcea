package com.oblatix.sdk.videotalk;

/**
 * The codes that the video call reports through EvcMsgCallback.onMessage, with their texts.
 */
public class EvcErrorMessage {
    public static final EvcErrorMessage FAILED_TO_INIT_VIDEO_CALL_OBJECT = new EvcErrorMessage(10001, "failed to init the video call object");
    public static final EvcErrorMessage INVALID_VIDEO_CALL_PARAM = new EvcErrorMessage(10002, "invalid video call param");
    public static final EvcErrorMessage FAILED_TO_GET_INFO_FROM_PLATFORM = new EvcErrorMessage(10003, "failed to get info from the platform");
    public static final EvcErrorMessage MULTI_CALL_FAILED_DEVICE_ENCRYPT = new EvcErrorMessage(10004, "the device encrypts its video");
    public static final EvcErrorMessage MULTI_CALL_FAILED_TO_GET_ROOM_INFO = new EvcErrorMessage(10005, "failed to get the room info");
    public static final EvcErrorMessage LACK_OF_RECORD_AUDIO_PERMISSION = new EvcErrorMessage(10152, "lack of record audio permission");
    public static final EvcErrorMessage LACK_OF_CAMERA_PERMISSION = new EvcErrorMessage(20153, "lack of camera permission");

    private static final EvcErrorMessage[] KNOWN = {FAILED_TO_INIT_VIDEO_CALL_OBJECT, INVALID_VIDEO_CALL_PARAM,
            FAILED_TO_GET_INFO_FROM_PLATFORM, MULTI_CALL_FAILED_DEVICE_ENCRYPT, MULTI_CALL_FAILED_TO_GET_ROOM_INFO,
            LACK_OF_RECORD_AUDIO_PERMISSION, LACK_OF_CAMERA_PERMISSION,
            new EvcErrorMessage(50011, "invalid room"), new EvcErrorMessage(50101, "the other side refused"),
            new EvcErrorMessage(50102, "the other side did not answer"), new EvcErrorMessage(50201, "the other side hung up")};

    public final int code;
    public final String desc;

    private EvcErrorMessage(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** Never null: an unknown code gets a text that names it. */
    public static EvcErrorMessage getMessage(int code) {
        for (EvcErrorMessage m : KNOWN) {
            if (m.code == code) return m;
        }
        return new EvcErrorMessage(code, "video talk code " + code);
    }
}
