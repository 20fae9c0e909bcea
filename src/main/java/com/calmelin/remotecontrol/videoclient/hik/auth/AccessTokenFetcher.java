package com.calmelin.remotecontrol.videoclient.hik.auth;

import com.videogo.exception.BaseException;
import com.videogo.openapi.annotation.HttpParam;
import com.videogo.openapi.bean.BaseInfo;
import com.videogo.openapi.model.ApiResponse;
import com.videogo.util.RestfulUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets an access token of the camera cloud for an account (a phone number) of this app.
 */
public class AccessTokenFetcher {
    private final String appKey;
    private final String appSecret;

    public AccessTokenFetcher(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * The token, or a BaseException with the cloud's code, for example when the account has not
     * opened the cloud service.
     */
    public String fetch(final String phone) throws BaseException {
        return (String) RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "appKey")
            private String mAppKey = appKey;

            @HttpParam(name = "appSecret")
            private String mAppSecret = appSecret;

            @HttpParam(name = "phone")
            private String mPhone = phone;
        }, "/api/lapp/token/get", new ApiResponse() {
            @Override
            public Object parse(String json) throws JSONException {
                return new JSONObject(json).getJSONObject("data").getString("accessToken");
            }
        });
    }
}
