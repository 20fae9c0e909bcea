package com.oblatix.sdk.videotalk;

import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcAuthType;
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcClientType;
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcOperationEnum;
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcStreamType;
import com.oblatix.sdk.videotalk.meeting.EZRtcParam;

/**
 * What a video call is started with. Audio and video are on unless turned off.
 */
public class EvcParam {
    public EvcOperationEnum operation;
    public int roomId;
    public String serverIp;
    public int serverPort;
    public EvcClientType selfClientType;
    public EvcClientType otherClientType;
    public EvcStreamType streamType;
    public EZRtcParam.StreamType devStreamType;
    public String otherId;
    public String selfId;
    public int otherChannelId;
    public boolean needToken;
    public boolean enableAudio = true;
    public boolean enableVideo = true;
    public String password;
    public EvcAuthType authType;
    public int clientId;
    public int m_Port;
    public String m_VcAddr;
    public String customId;
}
