/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there).
 */
package com.videogo.util;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class ReflectionUtils {
    /** Sets each field of target whose name is a key of json to that value. */
    public static void convJSONToObject(JSONObject json, Object target) {
        for (Field f : target.getClass().getDeclaredFields()) {
            if (!json.has(f.getName())) continue;
            try {
                f.setAccessible(true);
                if (f.getType() == int.class) f.setInt(target, json.optInt(f.getName()));
                else if (f.getType() == String.class) f.set(target, json.optString(f.getName()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
