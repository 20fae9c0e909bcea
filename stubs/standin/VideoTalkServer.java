/*
 * Stand-in for the EZVIZ cloud's video-talk paths (the conference, stream routing and cloud
 * recording API that HttpApi calls). It is not the real service: it keeps rooms, booked rooms,
 * projects and recordings in memory and answers on an HttpStandIn, to which the setting
 * remotecontrol.ezvizApiUrl points. Invited devices enter the room in the stand-in engine.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoTalkServer {
    private final HttpStandIn http;
    private final Map<Integer, Room> rooms = new HashMap<>();
    private final Map<String, Map<String, Recording>> projects = new HashMap<>();
    private int nextRoom = 5001;

    private static class Room {
        int roomId, limit;
        String password;
        final Map<String, Integer> clients = new LinkedHashMap<>();
        final Map<String, Integer> devices = new HashMap<>();
    }

    private static class Recording {
        String fileId, recUsers;
        int roomId;
        boolean done;
    }

    /** An answer with a meta code; 200 is success. */
    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Route {
        JSONObject answer(Map<String, String> q, String tail) throws Fail, JSONException;
    }

    public VideoTalkServer(HttpStandIn http) {
        this.http = http;
        route("/api/v3/conference/gen", (q, t) -> room(newRoom(q.get("password"), q.get("limit")), q.get("customId")));
        route("/api/v3/conference/join", (q, t) -> {
            Room r = existing(q.get("roomId"));
            if (!r.password.equals(q.get("password"))) throw new Fail(10011, "wrong password");
            return room(r, q.get("customId"));
        });
        route("/api/v3/conference/order", (q, t) -> info(new JSONObject(), newRoom(q.get("password"), q.get("limit"))));
        route("/api/v3/conference/query", (q, t) -> room(existing(q.get("roomId")), q.get("customId")));
        route("/api/v3/conference/device/invite", (q, t) -> {
            Room r = existing(q.get("roomId"));
            if (r.devices.containsKey(q.get("deviceSerial"))) throw new Fail(10014, "device already in the room");
            r.devices.put(q.get("deviceSerial"), Integer.parseInt(q.get("channelNo")));
            VideoTalkEngine.INSTANCE.deviceJoin(r.roomId, q.get("deviceSerial"));
            return new JSONObject();
        });
        route("/api/v3/conference/device/kickout", (q, t) -> {
            Room r = existing(q.get("roomId"));
            if (r.devices.remove(q.get("deviceSerial")) == null) throw new Fail(10015, "device not in the room");
            VideoTalkEngine.INSTANCE.deviceLeave(r.roomId, q.get("deviceSerial"));
            return new JSONObject();
        });
        route("/api/route/streaming/dual/video/", (q, t) -> new JSONObject().put("data", new JSONObject()
                .put("streamServerConfig", new JSONObject().put("domain", "127.0.0.1").put("port", port()))));
        route("/api/open/cloud/v1/project/", (q, t) -> {
            token(q);
            if (projects.containsKey(t)) throw new Fail(10020, "project exists");
            projects.put(t, new LinkedHashMap<>());
            return new JSONObject().put("data", new JSONObject().put("projectId", t)
                    .put("projectName", q.get("projectName")).put("expireDays", Integer.parseInt(q.get("expireDays"))));
        });
        route("/api/v3/open/cloud/video/start/real/rec", (q, t) -> {
            token(q);
            Room r = existing(q.get("roomId"));
            Map<String, Recording> files = project(q.get("projectId"));
            if (files.containsKey(q.get("fileId"))) throw new Fail(10022, "file exists");
            Recording rec = new Recording();
            rec.fileId = q.get("fileId");
            rec.recUsers = q.get("recUsers");
            rec.roomId = r.roomId;
            files.put(rec.fileId, rec);
            return new JSONObject().put("data", new JSONObject().put("fileId", rec.fileId));
        });
        route("/api/v3/open/cloud/video/end/all/real/rec", (q, t) -> {
            token(q);
            int roomId = existing(q.get("roomId")).roomId, stopped = 0;
            for (Map<String, Recording> files : projects.values()) {
                for (Recording rec : files.values()) {
                    if (rec.roomId == roomId && !rec.done) {
                        rec.done = true;
                        stopped++;
                    }
                }
            }
            return new JSONObject().put("data", new JSONObject().put("stopped", stopped));
        });
        route("/api/open/cloud/v1/file/download", (q, t) -> {
            token(q);
            Recording rec = project(q.get("projectId")).get(q.get("fileId"));
            if (rec == null) throw new Fail(10023, "file not found");
            return new JSONObject().put("data", new JSONObject().put("fileId", rec.fileId).put("recUsers", rec.recUsers)
                    .put("status", rec.done ? "done" : "recording"));
        });
    }

    private int port() {
        return Integer.parseInt(http.baseUrl().substring(http.baseUrl().lastIndexOf(':') + 1));
    }

    private void route(String path, Route route) {
        http.handle(path, exchange -> {
            JSONObject body;
            try {
                synchronized (this) {
                    body = route.answer(params(exchange), exchange.getRequestURI().getPath().substring(path.length()));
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

    private static JSONObject meta(int code, String message) {
        try {
            return new JSONObject().put("meta", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String text = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private Room newRoom(String password, String limit) {
        Room r = new Room();
        r.roomId = nextRoom++;
        r.password = password == null ? "" : password;
        r.limit = limit == null || limit.isEmpty() ? 0 : Integer.parseInt(limit);
        rooms.put(r.roomId, r);
        return r;
    }

    private Room existing(String roomId) throws Fail {
        Room r = roomId == null ? null : rooms.get(Integer.parseInt(roomId));
        if (r == null) throw new Fail(10010, "room not found");
        return r;
    }

    private Map<String, Recording> project(String projectId) throws Fail {
        Map<String, Recording> files = projects.get(projectId);
        if (files == null) throw new Fail(10021, "project not found");
        return files;
    }

    private static void token(Map<String, String> q) throws Fail {
        String token = q.get("accessToken");
        if (token == null || token.isEmpty()) throw new Fail(10002, "accessToken missing");
    }

    /** The room answer for customId, who gets the next client id unless already in the room. */
    private JSONObject room(Room r, String customId) throws Fail, JSONException {
        Integer clientId = r.clients.get(customId);
        if (clientId == null) {
            if (r.limit > 0 && r.clients.size() >= r.limit) throw new Fail(10012, "room full");
            clientId = r.clients.size() + 1;
            r.clients.put(customId, clientId);
        }
        return info(new JSONObject().put("customId", customId).put("clientId", String.valueOf(clientId)), r);
    }

    private JSONObject info(JSONObject body, Room r) throws JSONException {
        String address = "127.0.0.1:" + port();
        return body.put("conferenceInfos", new JSONObject().put("roomId", r.roomId).put("limit", r.limit)
                .put("controlServerAddress", address).put("vtmAddress", address));
    }
}
