package com.oblatix.sdk.videotalk;

/**
 * The values of EvcParam; each code is what the engine receives.
 */
public class EvcParamValueEnum {
    public enum EvcOperationEnum {
        CALL(1), ANSWER(2), REFUSE(3), NONE_ANSWER(4);

        public final int code;

        EvcOperationEnum(int code) {
            this.code = code;
        }
    }

    public enum EvcClientType {
        CHILD_WATCH(1), MEETING_DEVICE(2), MEETING_APP(3), ANDROID_PHONE(4);

        public final int code;

        EvcClientType(int code) {
            this.code = code;
        }
    }

    public enum EvcStreamType {
        VIDEO_TALK(1), MEETING_TALK(2);

        public final int code;

        EvcStreamType(int code) {
            this.code = code;
        }
    }

    public enum EvcAuthType {
        ROOM_PASSWORD(1), DEVICE_TOKEN(2);

        public final int code;

        EvcAuthType(int code) {
            this.code = code;
        }
    }
}
