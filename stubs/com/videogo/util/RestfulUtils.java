/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there).
 */
package com.videogo.util;

import com.videogo.exception.BaseException;
import com.videogo.openapi.annotation.HttpParam;
import com.videogo.openapi.bean.BaseHeaderInfo;
import com.videogo.openapi.bean.BaseInfo;
import com.videogo.openapi.model.ApiResponse;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RestfulUtils {
    private static final RestfulUtils INSTANCE = new RestfulUtils();

    public static RestfulUtils getInstance() {
        return INSTANCE;
    }

    public Object post(BaseInfo info, String path, ApiResponse response) {
        return post(null, info, path, response, true);
    }

    public Object post(BaseHeaderInfo header, BaseInfo info, String path, ApiResponse response) {
        return post(header, info, path, response, true);
    }

    /** checkCode: run response.parseCode on the body before parse. */
    public Object post(BaseHeaderInfo header, BaseInfo info, String path, ApiResponse response, boolean checkCode) {
        return request("POST", path, params(header), encode(params(info)), response, checkCode);
    }

    /** A POST of the given form fields; parseCode runs on the body before parse. */
    public Object post(String path, Map<String, String> params, ApiResponse response) {
        return request("POST", path, params(null), encode(params), response, true);
    }

    public Object get(String url, BaseInfo info, ApiResponse response, boolean checkCode) {
        return request("GET", url, params(null), null, response, checkCode);
    }

    static Object request(String method, String path, Map<String, String> headers, String body,
                          ApiResponse response, boolean checkCode) {
        String json;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("remotecontrol.ezvizApiUrl",
                    "https://open.ezviz.example") + path).openConnection();
            c.setRequestMethod(method);
            for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) in.transferTo(buf);
            json = buf.toString(StandardCharsets.UTF_8);
            if (status != 200) throw new BaseException("HTTP " + status, status);
        } catch (IOException e) {
            throw new BaseException("network error: " + e.getMessage(), 99991);
        }
        if (checkCode) response.parseCode(json);
        try {
            return response.parse(json);
        } catch (JSONException e) {
            throw new BaseException("json error", 400030);
        }
    }

    private static Map<String, String> params(Object info) {
        Map<String, String> map = new LinkedHashMap<>();
        if (info == null) return map;
        for (Field f : info.getClass().getDeclaredFields()) {
            HttpParam p = f.getAnnotation(HttpParam.class);
            if (p == null) continue;
            try {
                f.setAccessible(true);
                Object v = f.get(info);
                if (v != null) map.put(p.name(), String.valueOf(v));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
