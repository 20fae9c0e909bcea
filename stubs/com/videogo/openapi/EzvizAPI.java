/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there).
 */
package com.videogo.openapi;

import com.videogo.openapi.model.ApiResponse;
import com.videogo.util.RestfulUtils;

import java.util.Collections;

public class EzvizAPI {
    private static final EzvizAPI INSTANCE = new EzvizAPI();

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    /** GET of path; the body goes to response.parse, which checks the code itself. */
    public Object get(String path, ApiResponse response) {
        return RestfulUtils.getInstance().get(path, null, response, false);
    }
}
