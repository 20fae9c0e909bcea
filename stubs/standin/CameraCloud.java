/*
 * Stand-in for the EZVIZ camera cloud that the EZVIZ SDK stand-in (com.videogo) and the app's
 * AccessTokenFetcher, YSServiceDialog and SecureValidateDialog talk to. It is not the real service:
 * it keeps the app keys, the accounts (a phone number each) with their cameras (serial, channels,
 * name, verify code) and the access tokens it grants, in memory, and answers on an HttpStandIn to
 * which the setting remotecontrol.ezvizApiUrl points. The cameras themselves are devices: each is
 * a record of the state that the app's commands change (PTZ, mirror, picture level, arming).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CameraCloud {
    /** Error codes of the answers (meta.code). */
    public static final int BAD_APP = 10017, NO_SERVICE = 10031, BAD_TOKEN = 110002, NO_DEVICE = 380121,
            BAD_VERIFY_CODE = 400035, NEED_VALIDATE = 120005, BAD_VALIDATE_CODE = 120006, NO_PTZ = 160000;

    public static class Camera {
        public final String serial, name;
        public final int channels;
        /** Null when the video is not encrypted. */
        public String verifyCode;
        /** 0 no talk, 1 full duplex, 2 half duplex (the SDK's EZTalkbackCapability order). */
        public int talk = 2, defence, videoLevel = 1;
        public boolean ptz = true, zoom, flipped;
        /** The PTZ command running, or null. */
        public String moving;

        Camera(String serial, String name, int channels, String verifyCode) {
            this.serial = serial;
            this.name = name;
            this.channels = channels;
            this.verifyCode = verifyCode;
        }
    }

    private static class Account {
        boolean serviceOpen;
        /** The code a secure validation asks for, or null when none is pending. */
        String validateCode;
        final Map<String, Camera> cameras = new LinkedHashMap<>();
    }

    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    public CameraCloud(HttpStandIn http) {
        http.handle("/api/lapp/", exchange -> {
            JSONObject body;
            try {
                synchronized (this) {
                    body = answer(exchange.getRequestURI().getPath().substring("/api/lapp/".length()),
                            params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
                body.put("meta", new JSONObject().put("code", 200).put("message", "ok"));
            } catch (Fail f) {
                body = meta(f.code, f.getMessage());
            } catch (JSONException | RuntimeException e) {
                body = meta(400, "bad request: " + e);
            }
            HttpStandIn.reply(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    public synchronized void addApp(String appKey, String appSecret) {
        apps.put(appKey, appSecret);
    }

    /** An account whose cloud service is open or not yet. */
    public synchronized void addAccount(String phone, boolean serviceOpen) {
        accounts.computeIfAbsent(phone, p -> new Account()).serviceOpen = serviceOpen;
    }

    public synchronized Camera addCamera(String phone, String serial, String name, int channels, String verifyCode) {
        Camera c = new Camera(serial, name, channels, verifyCode);
        accounts.computeIfAbsent(phone, p -> new Account()).cameras.put(serial, c);
        return c;
    }

    /** From now on the account's live views wait for a secure validation with this code. */
    public synchronized void requireValidation(String phone, String code) {
        accounts.get(phone).validateCode = code;
    }

    private JSONObject answer(String path, Map<String, String> q) throws Fail, JSONException {
        switch (path) {
            case "token/get": {
                if (q.get("appSecret") == null || !q.get("appSecret").equals(apps.get(q.get("appKey"))))
                    throw new Fail(BAD_APP, "app key or secret wrong");
                Account a = accounts.get(q.get("phone"));
                if (a == null || !a.serviceOpen) throw new Fail(NO_SERVICE, "service not open for this account");
                String token = "at." + UUID.randomUUID();
                tokens.put(token, q.get("phone"));
                return new JSONObject().put("data", new JSONObject().put("accessToken", token));
            }
            case "service/open":
                if (!apps.containsKey(q.get("appKey"))) throw new Fail(BAD_APP, "app key wrong");
                addAccount(q.get("phone"), true);
                return new JSONObject();
            case "secure/validate": {
                Account a = account(q);
                if (a.validateCode != null && !a.validateCode.equals(q.get("code")))
                    throw new Fail(BAD_VALIDATE_CODE, "validate code wrong");
                a.validateCode = null;
                return new JSONObject();
            }
            case "device/list": {
                JSONArray list = new JSONArray();
                for (Camera c : account(q).cameras.values()) {
                    list.put(new JSONObject().put("deviceSerial", c.serial).put("deviceName", c.name)
                            .put("channels", c.channels).put("isEncrypt", c.verifyCode == null ? 0 : 1)
                            .put("defence", c.defence).put("talk", c.talk).put("ptz", c.ptz).put("zoom", c.zoom)
                            .put("videoLevel", c.videoLevel));
                }
                return new JSONObject().put("data", list);
            }
            default:
                break;
        }
        Account a = account(q);
        Camera c = a.cameras.get(q.get("deviceSerial"));
        if (c == null) throw new Fail(NO_DEVICE, "device not in this account");
        switch (path) {
            case "live/play":
                if (a.validateCode != null) throw new Fail(NEED_VALIDATE, "secure validation needed");
                if (Integer.parseInt(q.get("channelNo")) > c.channels) throw new Fail(NO_DEVICE, "no such channel");
                if (c.verifyCode != null && !c.verifyCode.equals(q.get("validateCode")))
                    throw new Fail(BAD_VERIFY_CODE, "verify code wrong");
                break;
            case "device/ptz/start":
            case "device/ptz/stop":
                if (!c.ptz) throw new Fail(NO_PTZ, "device has no PTZ");
                c.moving = path.endsWith("start") ? q.get("direction") : null;
                break;
            case "device/video/flip":
                c.flipped = !c.flipped;
                break;
            case "camera/video/quality":
                c.videoLevel = Integer.parseInt(q.get("videoLevel"));
                break;
            case "device/defence/set":
                c.defence = Integer.parseInt(q.get("isDefence"));
                break;
            case "device/delete":
                a.cameras.remove(c.serial);
                break;
            default:
                throw new Fail(400, "unknown path " + path);
        }
        return new JSONObject();
    }

    private Account account(Map<String, String> q) throws Fail {
        String phone = tokens.get(q.get("accessToken"));
        if (phone == null) throw new Fail(BAD_TOKEN, "access token invalid");
        return accounts.get(phone);
    }

    private static JSONObject meta(int code, String message) {
        try {
            return new JSONObject().put("meta", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
