package com.oblatix.videotalk.videomeeting;

/**
 * What EZVideoMeeting.enterMeeting enters with. The texts must fit the engine's fields (64 bytes,
 * 256 for extensions and debugFilePath).
 */
public class VideoMeetingParam {
    public int clientType;
    public int roomId;
    public int clientId;
    public int stsPort;
    public int vcPort;
    public String password = "";
    public String customerId = "";
    public String stsServer = "";
    public String vcServer = "";
    public String extensions = "";
    public String debugFilePath = "";
}
