/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there).
 */
package com.videogo.openapi.model;

import com.videogo.exception.BaseException;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns a response body into the caller's result. */
public abstract class ApiResponse {
    public abstract Object parse(String json) throws BaseException, JSONException;

    /** True when meta.code is 200; else a BaseException with the server's message and code. */
    public boolean parseCode(String json) throws BaseException {
        JSONObject meta;
        try {
            meta = new JSONObject(json).optJSONObject("meta");
        } catch (JSONException e) {
            throw new BaseException("not json", 400030);
        }
        if (meta == null) throw new BaseException("no meta", 400030);
        if (meta.optInt("code") != 200) throw new BaseException(meta.optString("message"), meta.optInt("code"));
        return true;
    }
}
