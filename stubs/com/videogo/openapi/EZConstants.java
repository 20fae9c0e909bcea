/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there,
 * stubs/standin/CameraCloud the camera paths).
 */
package com.videogo.openapi;

public class EZConstants {
    public enum EZPTZCommand {
        EZPTZCommandLeft, EZPTZCommandRight, EZPTZCommandUp, EZPTZCommandDown, EZPTZCommandZoomIn, EZPTZCommandZoomOut
    }

    public enum EZPTZAction { EZPTZActionSTART, EZPTZActionSTOP }

    public enum EZPTZDisplayCommand { EZPTZDisplayCommandFlip }

    public enum EZDefenceStatus { EZDefence_IPC_CLOSE, EZDefence_IPC_OPEN }

    /** What a camera can do for voice talk. */
    public enum EZTalkbackCapability { EZTalkbackNoSupport, EZTalkbackFullDuplex, EZTalkbackHalfDuplex }

    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0), VIDEO_LEVEL_BALANCED(1), VIDEO_LEVEL_HD(2);

        private final int level;

        EZVideoLevel(int level) {
            this.level = level;
        }

        public int getVideoLevel() {
            return level;
        }
    }
}
