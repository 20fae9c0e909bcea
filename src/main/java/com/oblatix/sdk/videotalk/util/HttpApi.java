/*
 * Wraps a set of conference, recording and cloud-project HTTP endpoints as static blocking calls,
 * each of which sends one request to a fixed path and turns the response JSON into a return value.
 * Every call pairs an anonymous BaseInfo, whose annotated private fields carry the request
 * parameters, with an anonymous ApiResponse, whose parse method checks the response and builds the
 * result. Success is judged by a code of 200, read either from a meta object or, in the parseCode
 * overrides, from a top-level code field. The parse methods signal failure by throwing
 * BaseException. The wrappers that cast the result catch only the cast step, so a missing or
 * mistyped result becomes false or null. No state is shared between calls apart from the constant
 * log tag, so the methods need no particular call order.
 */
package com.oblatix.sdk.videotalk.util;

import android.text.TextUtils;

import com.oblatix.sdk.videotalk.EvcErrorMessage;
import com.oblatix.sdk.videotalk.bean.EZConfluenceInfo;
import com.oblatix.sdk.videotalk.bean.EZConfluenceOrderInfo;
import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.bean.UploadParam;
import com.oblatix.sdk.videotalk.util.resp.RoomInfoResp;
import com.google.gson.Gson;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.annotation.HttpParam;
import com.videogo.openapi.bean.BaseHeaderInfo;
import com.videogo.openapi.bean.BaseInfo;
import com.videogo.openapi.model.ApiResponse;
import com.videogo.util.JsonTools;
import com.videogo.util.LogUtil;
import com.videogo.util.ReflectionUtils;
import com.videogo.util.RestfulUtils;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class HttpApi {

    /**
     * Log tag for the entry and response lines written by the device, order and query calls.
     */
    private static final String TAG = "HttpApi";


    /**
     * Creates a cloud project for roomId and returns the raw response JSON unchanged. The room id
     * goes into the URL path, while the token, name and expiry days go in as request parameters.
     */
    public static String createProject(String accessToken ,String roomId, String projectName, int expireDays) {
        String url = String.format("/api/open/cloud/v1/project/%s", roomId);

        return (String) RestfulUtils.getInstance().post(new BaseInfo() {
            // TextUtils.isEmpty is true for both null and "", so a null token is sent as an empty
            // string rather than null; the other isEmpty guards in this class work the same way.
            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;

            @HttpParam(name = "projectName")
            private String mProjectName = projectName;

            @HttpParam(name = "expireDays")
            private int mExpireDays = expireDays;
        }, url, new ApiResponse() {

            @Override
            public String parse(String json) throws BaseException {
                RoomInfoResp baseResp;
                try {
                    // Deserializing into RoomInfoResp serves only as a shape check here. Its meta
                    // code is not examined, so a body with a non-200 meta code is still returned
                    // as a string.
                    baseResp = JsonTools.fromJson(json, RoomInfoResp.class);
                } catch (Exception e) {
                    // Any deserialization error is replaced by a BaseException with the fixed code
                    // 400030, so callers see one code whatever the underlying parser failure was.
                    throw new BaseException("json 解析出错", 400030);
                }

                if (baseResp == null) {
                    // A null deserialization result is reported with the room-info failure message
                    // and code from EvcErrorMessage.
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }


                // The original text is returned rather than the parsed object, leaving callers to
                // read the fields they need.
                return json;
            }

            // Lets the library's code check decide first. Only when that check throws
            // BaseException is the raw text reparsed and accepted if its top-level code is 200.
            // @SneakyThrows allows the original checked BaseException to be rethrown from a method
            // that declares none.
            @SneakyThrows
            @Override
            public boolean parseCode(String code) {
                boolean result = false;
                try {
                    result = super.parseCode(code);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(code);
                        String codeStr = jsonObject.optString("code");
                        // optString also turns a numeric 200 into the text "200", so both
                        // {"code":200} and {"code":"200"} pass; a missing code yields "" and
                        // fails.
                        result = String.valueOf(200).equals(codeStr);
                    } catch (JSONException e1) {
                        // Text that is not a JSON object leaves result false, so the original
                        // exception is rethrown just below.
                        e1.printStackTrace();
                    }
                    if (!result) {
                        throw e;
                    }
                }

                // When super.parseCode returns false without throwing, that false is returned as
                // it is, because the fallback runs only on an exception.
                return result;
            }
        });
    }

    /**
     * 设备进会控制
     */
    public static boolean deviceEnterRoom(final int roomId, final String deviceSerial, final int channelNo, final int streamType,
                                          final int mode, final int maxActiveSeconds, final int authType,
                                          final String token) throws BaseException {
        LogUtil.i(TAG, "Enter inviteDeviceEnterMeeting");
        // Unlike the String-returning calls, this post also sends a BaseHeaderInfo. All eight
        // arguments are sent exactly as given, with no empty-string substitution for deviceSerial
        // or token.
        Object obj = RestfulUtils.getInstance().post(new BaseHeaderInfo(), new BaseInfo() {
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;

            @HttpParam(name = "deviceSerial")
            private String mDeviceSerial = deviceSerial;

            @HttpParam(name = "channelNo")
            private int mChannelNo = channelNo;

            @HttpParam(name = "streamType")
            private int mStreamType = streamType;

            @HttpParam(name = "mode")
            private int mMode = mode;

            @HttpParam(name = "maxActiveSeconds")
            private int mMaxActiveSeconds = maxActiveSeconds;

            @HttpParam(name = "authType")
            private int mAuthType = authType;

            @HttpParam(name = "token")
            private String mToken = token;
        }, "/api/v3/conference/device/invite", new ApiResponse() {

            @Override
            public Object parse(String json) throws BaseException, JSONException {
                LogUtil.d(TAG, "inviteDeviceEnterMeeting ret " + json);
                JSONObject jsonObject = new JSONObject(json);
                JSONObject meta = jsonObject.optJSONObject("meta");
                // Success is read from meta.code. A non-200 code becomes a BaseException carrying
                // the server's meta message, and success always yields Boolean true.
                int code = meta.optInt("code");
                if (code != 200) {
                    throw new BaseException(meta.optString("message"), code);
                }

                return true;
            }
        });
        boolean ret = false;
        try {
            // A null result throws NullPointerException on unboxing, and any non-Boolean result
            // throws ClassCastException. Both are caught here, so the method returns false instead
            // of throwing in those cases.
            ret = (Boolean) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 设备踢出会控
     */
    public static boolean devicekickoutRoom(final int roomId, final String deviceSerial, final int channelNo,
                                             final int authType, final String token) throws BaseException {
        LogUtil.i(TAG, "Enter kickoutDeviceMoveOutRoom");
        // Request and response handling are the same as in deviceEnterRoom; only the roomId,
        // device, channel, auth fields and the kickout path differ.
        Object obj = RestfulUtils.getInstance().post(new BaseHeaderInfo(), new BaseInfo() {
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;

            @HttpParam(name = "deviceSerial")
            private String mDeviceSerial = deviceSerial;

            @HttpParam(name = "channelNo")
            private int mChannelNo = channelNo;

            @HttpParam(name = "authType")
            private int mAuthType = authType;

            @HttpParam(name = "token")
            private String mToken = token;
        }, "/api/v3/conference/device/kickout", new ApiResponse() {

            @Override
            public Object parse(String json) throws BaseException, JSONException {
                LogUtil.d(TAG, "kickoutDeviceMoveOutRoom ret " + json);
                JSONObject jsonObject = new JSONObject(json);
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if (code != 200) {
                    throw new BaseException(meta.optString("message"), code);
                }

                return true;
            }
        });
        boolean ret = false;
        try {
            ret = (Boolean) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Asks the conference gen endpoint for a room and returns the response JSON text. Unlike
     * createProject, its parse also rejects a body whose meta code is not 200.
     */
    public static String genRoomInfoByPassword(String password, String customId, String limit) {

        return (String) RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "password")
            private String mPassword = TextUtils.isEmpty(password) ? "" : password;

            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;

            // limit is sent as a string here, with an empty string standing in for null.
            @HttpParam(name = "limit")
            private String mLimit = TextUtils.isEmpty(limit) ? "" : limit;
        }, "/api/v3/conference/gen", new ApiResponse() {

            @Override
            public Object parse(String json) throws BaseException {
                RoomInfoResp baseResp = null;
                try {
                    baseResp = JsonTools.fromJson(json, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }

                if (baseResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }

                // meta.code is compared as a number. For example, a body whose meta code is 403
                // throws BaseException(message, 403) with the server's own message.
                if (baseResp.meta.code != 200) {
                    throw new BaseException(baseResp.meta.message, baseResp.meta.code);
                }

                return json;
            }

            @SneakyThrows
            @Override
            public boolean parseCode(String code) {
                boolean result = false;
                try {
                    // This uses the same top-level code fallback as the parseCode override in
                    // createProject.
                    result = super.parseCode(code);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(code);
                        String codeStr = jsonObject.optString("code");
                        result = String.valueOf(200).equals(codeStr);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!result) {
                        throw e;
                    }
                }
                return result;
            }

        });
    }

    /**
     * Joins by roomId and returns the parsed RoomInfoResp itself rather than the JSON text. roomId
     * is unboxed into an int field while the request object is built, so a null roomId throws
     * NullPointerException before any request is made.
     */
    public static RoomInfoResp getRoomInfoByRoomId(Integer roomId, String customId, String password) {
        return (RoomInfoResp) RestfulUtils.getInstance().post(new BaseInfo() {

            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;

            @HttpParam(name = "roomId")
            private int mRoomId = roomId;

            @HttpParam(name = "password")
            private String mPassWord = TextUtils.isEmpty(password) ? "" : password;

        }, "/api/v3/conference/join", new ApiResponse() {

            @Override
            public Object parse(String json) throws BaseException {
                RoomInfoResp baseResp = null;
                try {
                    baseResp = JsonTools.fromJson(json, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }

                if (baseResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }

                if (baseResp.meta.code != 200) {
                    throw new BaseException(baseResp.meta.message, baseResp.meta.code);
                }

                // The already-parsed object is returned, so callers do not need to deserialize the
                // body a second time.
                return baseResp;
            }

            @SneakyThrows
            @Override
            public boolean parseCode(String code) {
                boolean result = false;
                try {
                    result = super.parseCode(code);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(code);
                        String codeStr = jsonObject.optString("code");
                        result = String.valueOf(200).equals(codeStr);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!result) {
                        throw e;
                    }
                }
                return result;
            }
        });
    }


    //get ServerInfo
    public static ServerInfo getServerInfo(String roomId) throws BaseException {
        // The room id goes into the path, and the request goes through EzvizAPI's get rather than
        // RestfulUtils, with no parameter object.
        String url = String.format("/api/route/streaming/dual/video/%s", roomId);
        return (ServerInfo) EzvizAPI.getInstance().get(url, new ApiResponse() {
            @Override
            public Object parse(String json) throws JSONException {
                ServerInfo serverInfo = null;
                // parse calls its own parseCode override directly. A failed code check therefore
                // surfaces as the sneakily thrown BaseException, while a plain false result makes
                // the method return null.
                if (parseCode(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject = jsonObject.optJSONObject("data");
                    if (jsonObject != null) {
                        // Both data and data.streamServerConfig must be JSON objects; if either is
                        // absent, null is returned instead of an empty ServerInfo.
                        JSONObject jsonServerStr = jsonObject.optJSONObject("streamServerConfig");
                        if (jsonServerStr != null) {
                            serverInfo = new ServerInfo();
                            // ServerInfo is filled by reflection from the keys of the
                            // streamServerConfig object.
                            ReflectionUtils.convJSONToObject(jsonServerStr, serverInfo);
                        }

                    }
                }
                return serverInfo;
            }

            @SneakyThrows
            @Override
            public boolean parseCode(String code) {
                boolean result = false;
                try {
                    result = super.parseCode(code);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(code);
                        String codeStr = jsonObject.optString("code");
                        result = String.valueOf(200).equals(codeStr);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!result) {
                        throw e;
                    }
                }

                return result;
            }

        });
    }

    public static UploadParam getUploadParam(String appId) {
        // Fetches data-collection upload settings for appId, posting with a BaseHeaderInfo like
        // the device calls.
        Object obj = RestfulUtils.getInstance().post(new BaseHeaderInfo(), new BaseInfo() {
            @HttpParam(name = "appId")
            private String mAppId = appId;

        }, "/api/v3/rtc/datacollect", new ApiResponse() {

            @Override
            public Object parse(String json) throws BaseException, JSONException {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if (code != 200) {
                    throw new BaseException(meta.optString("message"), code);
                }
                // data is read as text and then decoded by GsonUtils, so a nested data object
                // passes through its JSON string form.
                UploadParam uploadParam = GsonUtils.fromJson(jsonObject.optString("data"), UploadParam.class);
                return uploadParam;
            }
        }, false);
        UploadParam ret = null;
        try {
            // A null or mistyped result is caught at the cast and comes back as null.
            ret = (UploadParam) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    //order conference
    public static EZConfluenceOrderInfo orderConfluence( final String customId, final String passwd, final int limit) {

        LogUtil.i(TAG, "Enter orderConfluence");
        // Books a conference for the host customId and password. Only roomId is filled into the
        // returned EZConfluenceOrderInfo.
        Object obj = RestfulUtils.getInstance().post(new BaseInfo() {

            @HttpParam(name = "hostCustomId")
            private String hostCustomId = customId;

            @HttpParam(name = "password")
            private String password = passwd;

            // limit is sent as an int here, while genRoomInfoByPassword sends its limit as a
            // string.
            @HttpParam(name = "limit")
            private int lmt = limit;

        }, "/api/v3/conference/order", new ApiResponse() {

            @Override
            public Object parse(String json) throws BaseException, JSONException {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if (code != 200) {
                    throw new BaseException(meta.optString("message"), code);
                }
                JSONObject jsonObject1 = jsonObject.optJSONObject("conferenceInfos");

                EZConfluenceOrderInfo ret = new EZConfluenceOrderInfo();
                // optInt gives 0 when roomId is missing or not numeric, so a missing room id shows
                // up as 0 rather than as an error.
                ret.roomId =  jsonObject1.optInt("roomId");

                return ret;
            }
        });
        EZConfluenceOrderInfo confluenceOrderInfo = null;
        try {
            confluenceOrderInfo = (EZConfluenceOrderInfo) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return confluenceOrderInfo;
    }

    //query ordered conference
    public static EZConfluenceInfo queryOrderedConfluence( final String appId, final int roomId, final String customId) {
        LogUtil.i(TAG, "Enter queryOrderedConfluence");
        // Looks up a previously ordered conference by appId, customId and roomId, with the
        // response decoded by Gson.
        Object obj = RestfulUtils.getInstance().post(new BaseInfo() {

            @HttpParam(name = "appId")
            private String mAppId = appId;

            @HttpParam(name = "customId")
            private String custom = customId;

            @HttpParam(name = "roomId")
            private int room = roomId;

        }, "/api/v3/conference/query", new ApiResponse() {

            @Override
            public Object parse(String json) throws BaseException, JSONException {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if (code != 200) {
                    throw new BaseException(meta.optString("message"), code);
                }
                String str = jsonObject.optString("conferenceInfos");
                // conferenceInfos is read as text and decoded by Gson into EZConfluenceInfo.
                EZConfluenceInfo confluenceInfo = new Gson().fromJson(str, EZConfluenceInfo.class);
                // clientId is taken from the top level of the response, not from conferenceInfos,
                // and becomes 0 when absent.
                confluenceInfo.clientId = jsonObject.optInt("clientId");

                return confluenceInfo;
            }
        });
        EZConfluenceInfo confluenceInfo = null;
        try {
            confluenceInfo = (EZConfluenceInfo) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return confluenceInfo;
    }


    //search confluence recording file
    public static String searchConRecord(String accessToken, String projectId, String fileId) throws BaseException {
        // The three values are appended to the query string exactly as given, and they are also
        // supplied as annotated fields of the request object below.
        String url = "/api/open/cloud/v1/file/download?accessToken=" + accessToken+"&projectId="+ projectId+"&fileId="+fileId;

        return (String) RestfulUtils.getInstance().get(url, new BaseInfo() {

            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;

            @HttpParam(name = "projectId")
            private String mProjectId = projectId;

            @HttpParam(name = "fileId")
            private String mFileId = fileId;
        }, new ApiResponse() {
            @Override
            public String parse(String json) throws BaseException {
                RoomInfoResp baseResp;
                try {
                    baseResp = JsonTools.fromJson(json, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }

                if (baseResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }

                // The download response is returned as text after the same shape check as in
                // createProject; its meta code is not examined.
                return json;
            }

            @SneakyThrows
            @Override
            public boolean parseCode(String code) {
                boolean result = false;
                try {
                    result = super.parseCode(code);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(code);
                        String codeStr = jsonObject.optString("code");
                        result = String.valueOf(200).equals(codeStr);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!result) {
                        throw e;
                    }
                }

                return result;
            }
        }, true);
    }


    //start confluence recording
    public static String startConRecord(String accessToken, int roomId, String recUsers, String projectId, String field, String customId) {
        // Starts real-time recording for the room and returns the response JSON text. Every string
        // argument is replaced by "" when it is null or empty.
        return (String) RestfulUtils.getInstance().post(new BaseInfo() {

            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;

            @HttpParam(name = "roomId")
            private int mRoomId = roomId;

            @HttpParam(name = "recUsers")
            private String mRecUsers = TextUtils.isEmpty(recUsers) ? "" : recUsers;;

            @HttpParam(name = "projectId")
            private String mProjectId = TextUtils.isEmpty(projectId) ? "" : projectId;

            // The field argument is sent under the parameter name fileId.
            @HttpParam(name = "fileId")
            private String mField = TextUtils.isEmpty(field) ? "" : field;

            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;


        }, "/api/v3/open/cloud/video/start/real/rec", new ApiResponse() {

            @Override
            public String parse(String json) throws BaseException {
                RoomInfoResp baseResp;
                try {
                    baseResp = JsonTools.fromJson(json, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }

                if (baseResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }


                // As in createProject, only the shape of the body is checked before it is
                // returned, and its meta code is left to the caller.
                return json;
            }

            @SneakyThrows
            @Override
            public boolean parseCode(String code) {
                boolean result = false;
                try {
                    // The same top-level code fallback as in the earlier parseCode overrides
                    // decides whether a rejected code is accepted after all.
                    result = super.parseCode(code);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(code);
                        String codeStr = jsonObject.optString("code");
                        result = String.valueOf(200).equals(codeStr);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!result) {
                        throw e;
                    }
                }

                return result;
            }
        });
    }

    //stop confluence recording
    public static String stopConRecord(String accessToken, int roomId, String customId) {
        // Ends all real-time recording for the room through the end/all path and returns the
        // response JSON text. Its parse and code checks match those of startConRecord.
        return (String) RestfulUtils.getInstance().post(new BaseInfo() {

            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;

            @HttpParam(name = "roomId")
            private int mRoomId = roomId;

            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;

        }, "/api/v3/open/cloud/video/end/all/real/rec", new ApiResponse() {

            @Override
            public String parse(String json) throws BaseException {
                RoomInfoResp baseResp;
                try {
                    baseResp = JsonTools.fromJson(json, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }

                if (baseResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }

                // A non-200 meta code does not raise an error here, so callers must inspect the
                // returned text to learn the outcome.
                return json;
            }

            @SneakyThrows
            @Override
            public boolean parseCode(String code) {
                boolean result = false;
                try {
                    // The top-level code 200 fallback applies here too, and any other code
                    // rethrows the library's original exception.
                    result = super.parseCode(code);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(code);
                        String codeStr = jsonObject.optString("code");
                        result = String.valueOf(200).equals(codeStr);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!result) {
                        throw e;
                    }
                }

                return result;
            }
        });
    }

}
