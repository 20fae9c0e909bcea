package com.oblatix.sdk.videotalk.common;

import android.text.TextUtils;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;

/**
 * The token that the stream server takes: the account's access token. Throws when there is none.
 */
public class StreamTokenManager {
    private static final StreamTokenManager INSTANCE = new StreamTokenManager();

    public static StreamTokenManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        String token = EZOpenSDK.getInstance() == null ? null : EZOpenSDK.getInstance().getEZAccessToken();
        if (TextUtils.isEmpty(token)) {
            throw new BaseException("no access token", 10002);
        }
        return token;
    }
}
