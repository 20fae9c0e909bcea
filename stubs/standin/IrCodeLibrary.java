/*
 * Stand-in for the IR code library host (an HTTPS API of infrared remote codes that
 * InfraredDataManager asks at /chip/m.php). It is not the real service: it answers the requests
 * that InfraredDataManager makes (c=t types, c=f brands, c=l remotes of a brand, c=d one remote's
 * key data) from a small data set it holds, after checking the request's signature the way the app
 * builds it. Serve it through HttpStandIn: new IrCodeLibrary(server), then point the
 * remotecontrol.irCodeUrl setting at server.baseUrl().
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IrCodeLibrary implements HttpHandler {
    private static final String[] TV_KEYS = {"power", "vol+", "vol-", "ch+", "ch-", "mute", "menu", "ok", "back"};
    private static final String[] AC_KEYS = {"on", "off", "aa", "ad", "aw", "ar24", "ah26"};
    // the other appliances' keys, as InfraredView's key tables for them name them
    private static final String[] STB_KEYS = {"power", "vol+", "vol-", "ch+", "ch-", "mute", "menu", "ok", "back", "up", "down", "exit"};
    private static final String[] NETBOX_KEYS = {"power", "menu", "boot", "back", "ok", "vol+", "vol-", "mute", "up", "down", "left", "right"};
    private static final String[] PROJECTOR_KEYS = {"power", "video", "menu", "exit", "ok", "vol+", "vol-", "signal", "hdmi1", "hdmi2"};
    private static final String[] AUDIO_KEYS = {"power", "aux", "vol+", "vol-", "mute", "usb", "radio"};
    private static final String[] FAN_KEYS = {"power", "anion", "lamp", "fanspeed", "oscillation", "timer"};

    private final Map<Integer, String> types = new LinkedHashMap<>();
    private final List<Map<String, Object>> brands = new ArrayList<>();
    private final List<Map<String, Object>> remotes = new ArrayList<>();

    public IrCodeLibrary(HttpStandIn server) {
        types.put(1, "Set-top box");
        types.put(2, "TV");
        types.put(5, "Projector");
        types.put(6, "Fan");
        types.put(7, "Air conditioner");
        types.put(10, "Network box");
        types.put(13, "Audio");
        brand(2, 11, "Northwind", 1);
        brand(2, 12, "Contoso", 0);
        brand(7, 21, "Fabrikam", 1);
        brand(1, 31, "Tailspin", 1);
        brand(10, 41, "Litware", 1);
        brand(5, 51, "Woodgrove", 1);
        brand(13, 61, "Wingtip", 1);
        brand(6, 71, "Proseware", 1);
        remote("TV11A", 2, 11, "Northwind TV", "NW-32", 0x04, TV_KEYS);
        remote("TV11B", 2, 11, "Northwind TV", "NW-55", 0x05, TV_KEYS);
        remote("TV12A", 2, 12, "Contoso TV", "CT-40", 0x40, TV_KEYS);
        remote("AC21A", 7, 21, "Fabrikam AC", "FB-9000", 0x88, AC_KEYS);
        remote("STB31A", 1, 31, "Tailspin set-top box", "TS-2", 0x31, STB_KEYS);
        remote("NB41A", 10, 41, "Litware net box", "LW-4K", 0x41, NETBOX_KEYS);
        remote("PJ51A", 5, 51, "Woodgrove projector", "WG-100", 0x51, PROJECTOR_KEYS);
        remote("AU61A", 13, 61, "Wingtip audio", "WT-5", 0x61, AUDIO_KEYS);
        remote("FN71A", 6, 71, "Proseware fan", "PW-16", 0x71, FAN_KEYS);
        server.handle("/chip/m.php", this);
    }

    private void brand(int t, int bid, String name, int common) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("t", t);
        b.put("bid", bid);
        b.put("name", name);
        b.put("common", common);
        brands.add(b);
    }

    /** Each key's code is the NEC frame of the remote's address and the key's command number. */
    private void remote(String rid, int t, int bid, String name, String model, int address, String[] keys) {
        Map<String, Object> commands = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            int command = 0x10 + i;
            Map<String, Object> code = new LinkedHashMap<>();
            code.put("src", String.format("%02X%02X%02X%02X", address, ~address & 0xFF, command, ~command & 0xFF));
            commands.put(keys[i], code);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rid", rid);
        r.put("v", 1);
        r.put("name", name);
        r.put("t", t);
        r.put("bid", bid);
        r.put("be_rmodel", model);
        r.put("rmodel", model);
        r.put("rdesc", name + " " + model);
        r.put("order_no", remotes.size() + 1);
        r.put("zip", 0);
        r.put("rc_command", commands);
        remotes.add(r);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Object answer = answer(form, exchange.getRequestHeaders().getFirst("client"));
        HttpStandIn.reply(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(Map<String, String> form, String client) {
        String c = String.valueOf(form.get("c"));
        // The signed text is "none", the request's own fields, the device id and the time.
        String fields;
        switch (c) {
            case "t":
                fields = "";
                break;
            case "f":
                fields = form.get("t");
                break;
            case "l":
                fields = form.get("bid") + form.get("t");
                break;
            case "d":
                fields = form.get("r");
                break;
            default:
                return error(400, "unknown request: " + c);
        }
        int cut = client == null ? -1 : client.indexOf('_');
        if (cut < 0 || !client.substring(cut + 1).equals(sign("none" + fields + form.get("f") + client.substring(0, cut)))) {
            return error(401, "signature does not match");
        }
        List<Map<String, Object>> rs = new ArrayList<>();
        if (c.equals("t")) {
            for (Map.Entry<Integer, String> type : types.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("t", type.getKey());
                m.put("name", type.getValue());
                rs.add(m);
            }
        } else if (c.equals("f")) {
            for (Map<String, Object> b : brands) {
                if (String.valueOf(b.get("t")).equals(form.get("t"))) {
                    Map<String, Object> m = new LinkedHashMap<>(b);
                    m.remove("t");
                    rs.add(m);
                }
            }
        } else {
            for (Map<String, Object> r : remotes) {
                boolean wanted = c.equals("d") ? r.get("rid").equals(form.get("r"))
                        : String.valueOf(r.get("t")).equals(form.get("t")) && String.valueOf(r.get("bid")).equals(form.get("bid"));
                if (wanted) {
                    Map<String, Object> m = new LinkedHashMap<>(r);
                    m.remove("bid");
                    if (c.equals("d")) {
                        m.remove("order_no");
                    }
                    rs.add(m);
                }
            }
            if (c.equals("d")) {
                return rs.isEmpty() ? error(404, "no remote " + form.get("r")) : rs;
            }
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("code", 200);
        list.put("sm", rs.size());
        list.put("rs", rs);
        return list;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("code", code);
        e.put("error", message);
        return e;
    }

    /** Characters 1, 3, 7, 15 and 31 of the text's MD5 in lower-case hex. */
    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return "" + hex.charAt(1) + hex.charAt(3) + hex.charAt(7) + hex.charAt(15) + hex.charAt(31);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
