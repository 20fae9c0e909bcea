package com.oblatix.videotalk.talk;

import com.sun.jna.Structure;

/**
 * What a talk starts with (EZVideoTalk.start). The byte arrays hold C strings.
 */
@Structure.FieldOrder({"m_szIsNpq", "m_iType", "m_iAudio", "m_iVideo", "m_iMaxBitrate", "m_iMinBitrate", "m_szStsAddr",
        "m_iStsPort", "m_iCltRole", "m_iRoomId", "m_iOtherCltType", "m_iCltType", "m_iStreamType", "m_iDevStreamType",
        "m_iChanel", "m_iReason", "m_iClientId", "m_iVcPort", "m_iAuthType", "m_szFilePath", "m_szAuthToken",
        "m_szOterId", "m_szSelfId"})
public class TalkParam extends Structure {
    public int m_szIsNpq;
    public int m_iType;
    public int m_iAudio;
    public int m_iVideo;
    public int m_iMaxBitrate;
    public int m_iMinBitrate;
    public String m_szStsAddr;
    public int m_iStsPort;
    /** An EvcOperationEnum code. */
    public int m_iCltRole;
    public int m_iRoomId;
    public int m_iOtherCltType;
    public int m_iCltType;
    /** An EvcStreamType code. */
    public int m_iStreamType;
    public int m_iDevStreamType;
    public int m_iChanel;
    /** The result code that REFUSE and NONE_ANSWER send to the other side. */
    public int m_iReason;
    public int m_iClientId;
    public int m_iVcPort;
    public int m_iAuthType;
    public byte[] m_szFilePath = new byte[256];
    public byte[] m_szAuthToken = new byte[256];
    public byte[] m_szOterId = new byte[64];
    public byte[] m_szSelfId = new byte[64];
}
