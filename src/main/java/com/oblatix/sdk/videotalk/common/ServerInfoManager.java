package com.oblatix.sdk.videotalk.common;

import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.util.HttpApi;
import com.oblatix.sdk.videotalk.util.resp.RoomInfoResp;
import com.videogo.util.JsonTools;

/**
 * Asks the platform for the servers of a talk and the rooms of a meeting. Errors come as
 * BaseException.
 */
public class ServerInfoManager {
    private static final ServerInfoManager INSTANCE = new ServerInfoManager();

    public static ServerInfoManager getInstance() {
        return INSTANCE;
    }

    /** The stream server for a talk with otherId; null when the platform names none. */
    public ServerInfo getServerInfo(String otherId) {
        return HttpApi.getServerInfo(otherId);
    }

    /** A new room protected by password. */
    public RoomInfoResp genRoomInfoByPassword(String password, String customId, String limit) {
        return JsonTools.fromJson(HttpApi.genRoomInfoByPassword(password, customId, limit), RoomInfoResp.class);
    }

    public RoomInfoResp getRoomInfoByRoomId(Integer roomId, String customId, String password) {
        return HttpApi.getRoomInfoByRoomId(roomId, customId, password);
    }
}
