package com.oblatix.videotalk.jna;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** A client that joined a room, or whose details changed. */
@Structure.FieldOrder({"m_uClientId", "m_uRoomId", "m_szUserName"})
public class BavClientJoinInfo extends Structure {
    public int m_uClientId;
    public int m_uRoomId;
    public byte[] m_szUserName = new byte[64];

    public BavClientJoinInfo(Pointer p) {
        super(p);
    }

    /** A copy that holds no native memory. */
    public Info toInfo() {
        return new Info(m_uClientId, m_uRoomId, Native.toString(m_szUserName));
    }

    @Override
    public String toString() {
        return "client " + m_uClientId + " room " + m_uRoomId + " user " + Native.toString(m_szUserName);
    }

    public static class Info {
        public final int clientId;
        public final int roomId;
        public final String userName;

        Info(int clientId, int roomId, String userName) {
            this.clientId = clientId;
            this.roomId = roomId;
            this.userName = userName;
        }
    }
}
