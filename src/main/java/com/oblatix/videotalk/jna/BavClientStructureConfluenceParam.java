package com.oblatix.videotalk.jna;

import com.sun.jna.Native;
import com.sun.jna.Structure;

/** What a client enters a meeting with. */
@Structure.FieldOrder({"m_iCltType", "m_iRoomId", "m_uClientId", "m_audioType", "m_iStsPort", "m_iVcPort",
        "m_szPassword", "m_szCustomId", "m_szStsAddr", "m_szVcAddr", "m_szExtensionParas", "m_szFilePath"})
public class BavClientStructureConfluenceParam extends Structure {
    public byte m_iCltType;
    public int m_iRoomId;
    public int m_uClientId;
    /** 0: the system captures audio, 1: the SDK does. */
    public int m_audioType;
    public short m_iStsPort;
    public short m_iVcPort;
    public byte[] m_szPassword = new byte[64];
    public byte[] m_szCustomId = new byte[64];
    public byte[] m_szStsAddr = new byte[64];
    public byte[] m_szVcAddr = new byte[64];
    public byte[] m_szExtensionParas = new byte[256];
    public byte[] m_szFilePath = new byte[256];

    public String toJson() {
        return "{\"cltType\":" + m_iCltType + ",\"roomId\":" + m_iRoomId + ",\"clientId\":" + m_uClientId
                + ",\"customId\":\"" + Native.toString(m_szCustomId) + "\",\"sts\":\"" + Native.toString(m_szStsAddr)
                + ":" + (m_iStsPort & 0xffff) + "\",\"vc\":\"" + Native.toString(m_szVcAddr) + ":" + (m_iVcPort & 0xffff) + "\"}";
    }

    public static class ByReference extends BavClientStructureConfluenceParam implements Structure.ByReference {
    }
}
