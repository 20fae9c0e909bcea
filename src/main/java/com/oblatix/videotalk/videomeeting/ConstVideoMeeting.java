package com.oblatix.videotalk.videomeeting;

public class ConstVideoMeeting {
    public enum BavLogLevel {
        BAV_LOG_LEVEL_DEBUG(0), BAV_LOG_LEVEL_INFO(1), BAV_LOG_LEVEL_WARN(2), BAV_LOG_LEVEL_ERROR(3);

        private final int value;

        BavLogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What a client sends: bit 1 the big video, bit 2 the small one, 4 the screen, 8 audio. */
    public enum StreamState {
        BAV_STREAM_INVALID(0), BAV_SUB_STREAM_BIG_VIDEO(1), BAV_SUB_STREAM_MIN_VIDEO(2), BAV_SUB_STREAM_BOTH_VIDEO(3),
        BAV_SUB_STREAM_SHARE_VEDIO(4), BAV_SUB_STREAM_AUDIO(8);

        private final int value;

        StreamState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum NetQuality {
        UNKNOWN, EXCELLENT, GOOD, POOR, BAD, VERY_BAD, DOWN;

        /** UNKNOWN for a value out of range. */
        public static NetQuality make(int value) {
            return value >= 0 && value < values().length ? values()[value] : UNKNOWN;
        }
    }

    public enum MoveRoomReason {
        UNKNOWN, ROOM_DISSOLVED, KICKED_OUT;

        /** UNKNOWN for a value out of range. */
        public static MoveRoomReason make(int value) {
            return value >= 0 && value < values().length ? values()[value] : UNKNOWN;
        }
    }
}
