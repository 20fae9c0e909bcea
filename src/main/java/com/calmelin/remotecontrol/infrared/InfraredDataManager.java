/*
 * Fetches infrared remote-control data (device types, brands per type, remote lists per type and
 * brand, single remote code sets) from one HTTPS endpoint and caches it in a local SQLite
 * database. The public get* methods try a load* reader first and, when it returns null or an empty
 * list, call a request* method whose callback parses the JSON reply, passes it to a save* writer
 * and then gives the same object to the caller. Every request carries a "client" header built from
 * a timestamp and buildSign over the request's own parameters. Cache tables are named per device
 * and parameters with the prefixes T_, B_, R_ and D_, and the cacheState byte decides whether the
 * brand, remote-list and remote-data readers may answer from them. getRemoteData, registerDevice
 * and getActivationCode answer only from the network.
 */
package com.calmelin.remotecontrol.infrared;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.http.HttpsRequestTask;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.TimeUtil;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One SQLite connection, opened in the constructor, is shared by every load and save method; the
 * synchronized ones lock on this instance.
 */
public class InfraredDataManager {
    /**
     * Every reader checks isOpen first and returns null when it is closed; every writer returns
     * false in that case.
     */
    private SQLiteDatabase database;
    /**
     * 1 lets loadBrands, loadRemoteData and loadRemoteList read the cache, and any other value
     * makes them return null so their callers go to the network. loadTypes may set it to 1 or 2
     * while it is 0; the constructor sets 1.
     */
    private byte cacheState;
    /**
     * The base URL comes from the system property remotecontrol.irCodeUrl, with a built-in host as
     * fallback, and the fixed path is appended; every POST in this class goes to this one address.
     */
    private final String apiUrl = System.getProperty("remotecontrol.irCodeUrl", "https://api.yaokongyun.cn") + "/chip/m.php";

    /**
     * On success resultObj holds a List of Maps or a single Map, depending on the call; on failure
     * it is null and errorMsg holds the server's error text, the raw response or a fixed failure
     * message.
     */
    public interface ResultCallback {
        void onResult(boolean success, Object resultObj, String errorMsg);
    }

    public InfraredDataManager(Context context) {
        // The database file sits in the app's private files directory and is created on first use.
        String dbPath = context.getFilesDir().getPath() + "/YKInfrared.db";
        this.database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        // Starting at 1 lets the cache readers answer right away.
        this.cacheState = (byte) 1;
    }

    // Picks the characters at positions 1, 3, 7, 15 and 31 of the hash.
    private String buildSign(String key) {
        // The string from CommonUtils.md5 must be at least 32 characters long, or charAt throws
        // for index 31. The index (2 << count) - 1 gives 2-1, 4-1, 8-1, 16-1 and 32-1 as count
        // runs from 0 to 4, so the signature always has 5 characters.
        StringBuffer sb = new StringBuffer();
        String md5Str = CommonUtils.md5(key);
        int count = 0;
        while (count < 5) {
            sb.append(md5Str.charAt(((2 << count) - 1)));
            count++;
        }
        return sb.toString();
    }

    /**
     * This wraps the name in double quotes and doubles any quote inside it, so deviceId ab"c with
     * t 2 becomes "B_ab""c_2". Table names built from deviceId or key can then hold characters a
     * bare SQL identifier cannot.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Posts c=f with the type t. The reply must be a JSON object with code, sm (the expected
     * count) and rs (an array of objects). getBrands uses it and stores the entries through
     * saveBrands, which reads bid, name and common from each.
     */
    private void requestCodes(final int t, final String deviceId, final ResultCallback callback) {
        HttpsRequestTask httpsRequestTask = new HttpsRequestTask("POST", new HttpsRequestTask.HttpsCallback() {
            public void onResult(boolean success, String response) {
                if (callback == null) {
                    return;
                }
                if (success && response != null) {
                    try {
                        // When parsed into Map<String, Object>, Gson turns every JSON number into
                        // a Double, which is why the code and sm values below are cast to Double.
                        Map<String, Object> resultMap = (Map) new Gson().fromJson(response, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        Object codeObj = resultMap.get("code");
                        // A missing code counts as success. A code sent as a JSON string fails the
                        // Double cast, and the catch below reports the raw response.
                        if (codeObj == null || ((Double) codeObj).intValue() == 200) {
                            List<Map> list = new ArrayList();
                            // A missing sm throws a NullPointerException here, so the caller gets
                            // the raw response as the error.
                            int total_matches = ((Double) resultMap.get("sm")).intValue();
                            List<Object> rs = (List) resultMap.get("rs");
                            for (int i = 0; i < rs.size(); i++) {
                                list.add((Map) rs.get(i));
                            }
                            // With sm = 12, a reply holding 12 or more entries succeeds, while one
                            // holding 10 entries fails and passes the whole response text back as
                            // the error.
                            if (list.size() >= total_matches) {
                                callback.onResult(true, list, null);
                                return;
                            }
                            callback.onResult(false, null, response);
                            return;
                        }
                        // For a non-200 code the error is the reply's error field, which is null
                        // if the server sent none.
                        callback.onResult(false, null, (String) resultMap.get("error"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onResult(false, null, response);
                    }
                } else {
                    ResultCallback resultCallback = callback;
                    StringBuilder stringBuilder = new StringBuilder();
                    // A transport failure with no body gets the fixed text, and a failure with a
                    // body passes that body through.
                    stringBuilder.append(response == null ? "HTTPS request failure" : response);
                    stringBuilder.append("");
                    resultCallback.onResult(false, null, stringBuilder.toString());
                }
            }
        });
        // The same timestamp string is used both as the header prefix and at the end of the signed
        // text.
        String unix_timestamp = String.valueOf(TimeUtil.now());
        String none = "none";
        // With t=2, deviceId abc and timestamp 1000, the signed text is none2abc1000 and the
        // header is 1000_ followed by its 5-character signature.
        httpsRequestTask.addHeader("client", unix_timestamp + "_" + buildSign(none + t + deviceId + unix_timestamp));
        // deviceId and t go into the form body as they are; only requestRemoteData URL-encodes a
        // parameter.
        httpsRequestTask.body = "c=f&m=none&t=" + t + "&appid=YOUR_APP_ID&f=" + deviceId;
        httpsRequestTask.execute(apiUrl);
    }

    /**
     * Posts c=d for one remote id. The reply must be a JSON array, of which only the first object
     * is used; an empty array throws in get(0) and goes to the error path.
     */
    private void requestRemoteData(final String rid, final String deviceId, final ResultCallback callback) {
        HttpsRequestTask httpsRequestTask = new HttpsRequestTask("POST", new HttpsRequestTask.HttpsCallback() {
            public void onResult(boolean success, String response) {
                if (callback == null) {
                    return;
                }
                if (success && response != null) {
                    Gson gson = new Gson();
                    try {
                        Map<String, Object> resultMap = (Map) ((List) gson.fromJson(response, new TypeToken<List<Map<String, Object>>>() {
                        }.getType())).get(0);
                        // A LinkedTreeMap keeps the keys in the order the server sent them.
                        Map<String, Object> tempMap = new LinkedTreeMap();
                        for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                            if (((String) entry.getKey()).equals("rc_command")) {
                                // rc_command may be a JSON object or array. toJson turns it back
                                // into text, so saveRemoteData can put it in its text column and
                                // the caller gets the same string form that loadRemoteData
                                // returns.
                                tempMap.put((String) entry.getKey(), gson.toJson(entry.getValue()));
                            } else {
                                tempMap.put((String) entry.getKey(), entry.getValue());
                            }
                        }
                        callback.onResult(true, tempMap, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // If the reply is not an array, it is parsed again as an object for its
                        // error field. When that parse also fails, the raw response is the error;
                        // when it succeeds but has no error key, the error is null.
                        String error = response;
                        try {
                            Map<String, String> result2Map = (Map) gson.fromJson(response, Map.class);
                            error = (String) result2Map.get("error");
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                        callback.onResult(false, null, error);
                    }
                } else {
                    ResultCallback resultCallback = callback;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(response == null ? "HTTPS request failure" : response);
                    stringBuilder.append("");
                    resultCallback.onResult(false, null, stringBuilder.toString());
                }
            }
        });
        String unix_timestamp = String.valueOf(TimeUtil.now());
        String none = "none";
        // The signed text uses the raw rid, while the body below carries its URL-encoded form.
        httpsRequestTask.addHeader("client", unix_timestamp + "_" + buildSign(none + rid + deviceId + unix_timestamp));
        httpsRequestTask.body = "c=d&m=none&r=" + URLEncoder.encode(rid) + "&appid=YOUR_APP_ID&f=" + deviceId;
        httpsRequestTask.execute(apiUrl);
    }

    /**
     * Posts c=l for one type t and brand bid, and checks code, sm and rs in the same way as
     * requestCodes. Each entry is also copied so that its rc_command value becomes JSON text, the
     * same step requestRemoteData takes.
     */
    private void requestRemoteList(final int t, final int bid, final String deviceId, final ResultCallback callback) {
        HttpsRequestTask httpsRequestTask = new HttpsRequestTask("POST", new HttpsRequestTask.HttpsCallback() {
            public void onResult(boolean success, String response) {
                if (callback == null) {
                    return;
                }
                if (success && response != null) {
                    Gson gson = new Gson();
                    try {
                        Map<String, Object> resultMap = (Map) gson.fromJson(response, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        Object codeObj = resultMap.get("code");
                        if (codeObj == null || ((Double) codeObj).intValue() == 200) {
                            List<Map> list = new ArrayList();
                            int total_matches = ((Double) resultMap.get("sm")).intValue();
                            List<Object> rs = (List) resultMap.get("rs");
                            for (int i = 0; i < rs.size(); i++) {
                                // A fresh ordered map is built for each entry so the server's key
                                // order is kept.
                                Map<String, Object> tempMap = new LinkedTreeMap();
                                Map<String, Object> tempMap2 = (Map) rs.get(i);
                                for (Map.Entry<String, Object> entry : tempMap2.entrySet()) {
                                    if (((String) entry.getKey()).equals("rc_command")) {
                                        tempMap.put((String) entry.getKey(), gson.toJson(entry.getValue()));
                                    } else {
                                        tempMap.put((String) entry.getKey(), entry.getValue());
                                    }
                                }
                                list.add(tempMap);
                            }
                            if (list.size() >= total_matches) {
                                callback.onResult(true, list, null);
                                return;
                            }
                            callback.onResult(false, null, response);
                            return;
                        }
                        callback.onResult(false, null, (String) resultMap.get("error"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onResult(false, null, response);
                    }
                } else {
                    ResultCallback resultCallback = callback;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(response == null ? "HTTPS request failure" : response);
                    stringBuilder.append("");
                    resultCallback.onResult(false, null, stringBuilder.toString());
                }
            }
        });
        String unix_timestamp = String.valueOf(TimeUtil.now());
        String none = "none";
        // The signed text puts bid before t: bid=23, t=1, deviceId abc and timestamp 1000 give
        // none231abc1000.
        httpsRequestTask.addHeader("client", unix_timestamp + "_" + buildSign(none + bid + t + deviceId + unix_timestamp));
        httpsRequestTask.body = "c=l&m=none&bid=" + bid + "&t=" + t + "&appid=YOUR_APP_ID&f=" + deviceId;
        httpsRequestTask.execute(apiUrl);
    }

    /**
     * Posts c=t with no type parameter, and applies the same code, sm and rs checks as
     * requestCodes.
     */
    private void requestTypes(final String deviceId, final ResultCallback callback) {
        HttpsRequestTask httpsRequestTask = new HttpsRequestTask("POST", new HttpsRequestTask.HttpsCallback() {
            public void onResult(boolean success, String response) {
                if (callback == null) {
                    return;
                }
                if (success && response != null) {
                    try {
                        Map<String, Object> resultMap = (Map) new Gson().fromJson(response, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        Object codeObj = resultMap.get("code");
                        if (codeObj == null || ((Double) codeObj).intValue() == 200) {
                            List<Map> list = new ArrayList();
                            int total_matches = ((Double) resultMap.get("sm")).intValue();
                            List<Object> rs = (List) resultMap.get("rs");
                            for (int i = 0; i < rs.size(); i++) {
                                list.add((Map) rs.get(i));
                            }
                            if (list.size() >= total_matches) {
                                callback.onResult(true, list, null);
                                return;
                            }
                            callback.onResult(false, null, response);
                            return;
                        }
                        callback.onResult(false, null, (String) resultMap.get("error"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onResult(false, null, response);
                    }
                } else {
                    ResultCallback resultCallback = callback;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(response == null ? "HTTPS request failure" : response);
                    stringBuilder.append("");
                    resultCallback.onResult(false, null, stringBuilder.toString());
                }
            }
        });
        String unix_timestamp = String.valueOf(TimeUtil.now());
        String none = "none";
        // Only deviceId and the timestamp are signed here, after the none prefix.
        httpsRequestTask.addHeader("client", unix_timestamp + "_" + buildSign(none + deviceId + unix_timestamp));
        httpsRequestTask.body = "c=t&m=none&appid=YOUR_APP_ID&f=" + deviceId;
        httpsRequestTask.execute(apiUrl);
    }

    /**
     * Returns null when cacheState is not 1, when the database is closed, or when the table does
     * not exist, because rawQuery then throws and the catch returns null. It returns an empty list
     * when the table has no rows, and getBrands treats both null and empty as a miss.
     */
    private synchronized List<Map> loadBrands(String deviceId, int t) {
        if (this.cacheState != (byte) 1) {
            return null;
        }
        if (!this.database.isOpen()) {
            return null;
        }
        // deviceId abc and t 2 give the table "B_abc_2", the same name saveBrands writes.
        String table_b = quoteIdentifier("B_" + deviceId + "_" + t);
        Cursor cursor;
        try {
            // Only rawQuery is inside the try; a column missing from the table would make
            // getColumnIndexOrThrow throw out of this method.
            cursor = this.database.rawQuery("select * from " + table_b, null);
        } catch (Exception e) {
            return null;
        }
        List<Map> list = new ArrayList();
        while (cursor.moveToNext()) {
            Map<String, Object> brand = new HashMap();
            // Cached numbers come back as Integer, while the same fields from the network are
            // Doubles, so callers see either type depending on where the data came from.
            brand.put("bid", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("bid"))));
            String brand_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            if (brand_name == null) {
                brand_name = "";
            }
            brand.put("name", brand_name);
            brand.put("common", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("common"))));
            list.add(brand);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when cacheState is not 1, the database is closed or the table is missing, and
     * an empty map when the table exists but has no rows.
     */
    private synchronized Map loadRemoteData(String deviceId, String key) {
        if (this.cacheState != (byte) 1) {
            return null;
        }
        if (!this.database.isOpen()) {
            return null;
        }
        Map<String, Object> result = new HashMap();
        // key stands as a table name part of its own, so each key has its own single-record table.
        String table_d = quoteIdentifier("D_" + deviceId + "_" + key);
        Cursor cursor;
        try {
            cursor = this.database.rawQuery("select * from " + table_d, null);
        } catch (Exception e) {
            return null;
        }
        // Only the first row is read; saveRemoteData clears the table and inserts one row each
        // time.
        if (cursor.moveToNext()) {
            String rid = cursor.getString(cursor.getColumnIndexOrThrow("rid"));
            if (rid == null) {
                rid = "";
            }
            result.put("rid", rid);
            result.put("v", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("v"))));
            result.put("codeset", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("codeset"))));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            if (name == null) {
                name = "";
            }
            result.put("name", name);
            result.put("t", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("t"))));
            String be_rmodel = cursor.getString(cursor.getColumnIndexOrThrow("be_rmodel"));
            if (be_rmodel == null) {
                be_rmodel = "";
            }
            result.put("be_rmodel", be_rmodel);
            String rmodel = cursor.getString(cursor.getColumnIndexOrThrow("rmodel"));
            if (rmodel == null) {
                rmodel = "";
            }
            result.put("rmodel", rmodel);
            String rdesc = cursor.getString(cursor.getColumnIndexOrThrow("rdesc"));
            if (rdesc == null) {
                rdesc = "";
            }
            result.put("rdesc", rdesc);
            result.put("zip", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("zip"))));
            // This is the JSON text made in requestRemoteData and stored by saveRemoteData; it is
            // returned as a string and not parsed.
            String rc_command = cursor.getString(cursor.getColumnIndexOrThrow("rc_command"));
            if (rc_command == null) {
                rc_command = "";
            }
            result.put("rc_command", rc_command);
            String _o = cursor.getString(cursor.getColumnIndexOrThrow("_o"));
            if (_o == null) {
                _o = "";
            }
            result.put("_o", _o);
            String _z = cursor.getString(cursor.getColumnIndexOrThrow("_z"));
            if (_z == null) {
                _z = "";
            }
            result.put("_z", _z);
        }
        cursor.close();
        return result;
    }

    /**
     * Follows the same null and empty rules as loadBrands, and adds order_no to each row.
     */
    private List<Map> loadRemoteList(String deviceId, int t, int bid) {
        if (this.cacheState != (byte) 1) {
            return null;
        }
        if (!this.database.isOpen()) {
            return null;
        }
        // t and bid are kept apart, so t=1 and bid=23 give the table R_<deviceId>_1_23.
        String table_r = quoteIdentifier("R_" + deviceId + "_" + t + "_" + bid);
        Cursor cursor;
        try {
            // A missing table makes rawQuery throw, and the catch turns this into null, a cache
            // miss for getRemoteList.
            cursor = this.database.rawQuery("select * from " + table_r, null);
        } catch (Exception e) {
            return null;
        }
        List<Map> list = new ArrayList();
        while (cursor.moveToNext()) {
            Map<String, Object> tempMap = new HashMap();
            String rid = cursor.getString(cursor.getColumnIndexOrThrow("rid"));
            if (rid == null) {
                rid = "";
            }
            tempMap.put("rid", rid);
            tempMap.put("v", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("v"))));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            if (name == null) {
                name = "";
            }
            tempMap.put("name", name);
            tempMap.put("t", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("t"))));
            String be_rmodel = cursor.getString(cursor.getColumnIndexOrThrow("be_rmodel"));
            if (be_rmodel == null) {
                be_rmodel = "";
            }
            tempMap.put("be_rmodel", be_rmodel);
            String rmodel = cursor.getString(cursor.getColumnIndexOrThrow("rmodel"));
            if (rmodel == null) {
                rmodel = "";
            }
            tempMap.put("rmodel", rmodel);
            String rdesc = cursor.getString(cursor.getColumnIndexOrThrow("rdesc"));
            if (rdesc == null) {
                rdesc = "";
            }
            tempMap.put("rdesc", rdesc);
            // order_no is copied into each map as a number; the rows are not sorted by it here.
            tempMap.put("order_no", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("order_no"))));
            tempMap.put("zip", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("zip"))));
            String rc_command = cursor.getString(cursor.getColumnIndexOrThrow("rc_command"));
            if (rc_command == null) {
                rc_command = "";
            }
            tempMap.put("rc_command", rc_command);
            list.add(tempMap);
        }
        cursor.close();
        return list;
    }

    /**
     * This reader does not check cacheState before reading; instead it is the place where
     * cacheState can change.
     */
    private synchronized List<Map> loadTypes(String deviceId) {
        if (!this.database.isOpen()) {
            return null;
        }
        String table_t = quoteIdentifier("T_" + deviceId);
        List<Map> list = new ArrayList();
        Cursor cursor;
        try {
            cursor = this.database.rawQuery("select * from " + table_t, null);
        } catch (Exception e) {
            return null;
        }
        while (cursor.moveToNext()) {
            // This runs only while the state is 0. The first row sets it to 1 or 2, so the later
            // rows skip it, and since saveTypes writes one time value to every row, the first row
            // decides the result.
            if (this.cacheState == (byte) 0) {
                // Cached data older than 7 days marks the cache as stale.
                int days = (int) Math.floor((((double) (TimeUtil.now() - cursor.getLong(cursor.getColumnIndexOrThrow("time")))) * 1.0d) / 3600000.0d / 24.0d);
                // The difference is divided as milliseconds. 691,200,000 gives 8.0 days, so days =
                // 8, the state becomes 2 and the loop stops before that row is added. An age of
                // 6.9 days floors to 6 and sets the state to 1.
                if (days >= 7) {
                    this.cacheState = (byte) 2;
                    break;
                }
                // From here on, loadBrands, loadRemoteData and loadRemoteList may read the cache
                // again.
                this.cacheState = (byte) 1;
            }
            Map<String, Object> map = new HashMap();
            // saveTypes declares t as text, and getInt turns the stored text back into a number.
            map.put("t", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("t"))));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            if (name == null) {
                name = "";
            }
            map.put("name", name);
            list.add(map);
        }
        cursor.close();
        return list;
    }

    /**
     * Replaces the whole brand table for deviceId and t, and returns true only if every insert
     * succeeded. An empty list leaves row at 0, so the result is true with an empty table.
     */
    private synchronized boolean saveBrands(String deviceId, int t, List<Map> brand_list) {
        if (!this.database.isOpen()) {
            return false;
        }
        long row;
        try {
            String table_b = quoteIdentifier("B_" + deviceId + "_" + t);
            // The create runs on every save, so the first save for a new deviceId and t also
            // creates the table that loadBrands reads.
            this.database.execSQL("create table if not exists " + table_b + " (id integer primary key, bid integer, name text, common integer);");
            // The delete and the inserts run without a transaction. A failure after this line
            // leaves only the rows inserted before it.
            this.database.delete(table_b, null, null);
            row = 0;
            int i = 0;
            while (i < brand_list.size()) {
                Map map = (Map) brand_list.get(i);
                ContentValues values = new ContentValues();
                // Each value must be a Double as Gson gives it. An Integer or a missing bid
                // throws, and the catch returns false.
                values.put("bid", Integer.valueOf(((Double) map.get("bid")).intValue()));
                values.put("name", (String) map.get("name"));
                values.put("common", Integer.valueOf(((Double) map.get("common")).intValue()));
                row = this.database.insert(table_b, null, values);
                if (row == -1) {
                    break;
                }
                i++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // row is -1 only when an insert failed and the loop stopped there.
        return row != -1;
    }

    /**
     * Replaces the single row in the D_ table for deviceId and key with the fields of data. Keys
     * that match no column make insert return -1, so the method returns false.
     */
    private synchronized boolean saveRemoteData(String deviceId, String key, Map data) {
        if (!this.database.isOpen()) {
            return false;
        }
        try {
            String table_d = quoteIdentifier("D_" + deviceId + "_" + key);
            this.database.execSQL("create table if not exists " + table_d + " (id integer primary key, rid text, v integer, codeset integer, name text, t integer, be_rmodel text, rmodel text, rdesc text, zip integer, rc_command text, _o text, _z text);");
            this.database.delete(table_d, null, null);
            ContentValues values = new ContentValues();
            // Only String, Double and Integer values are copied. Nulls, booleans, nested maps and
            // lists are skipped, so their columns stay NULL and loadRemoteData later reads them as
            // empty text or 0.
            for (Map.Entry entry : (Set<Map.Entry>) data.entrySet()) {
                Object val = entry.getValue();
                if (val instanceof String) {
                    values.put((String) entry.getKey(), (String) entry.getValue());
                } else if (val instanceof Double) {
                    // intValue truncates: 3.0 becomes 3 and 2.7 becomes 2.
                    values.put((String) entry.getKey(), Integer.valueOf(((Double) entry.getValue()).intValue()));
                } else if (val instanceof Integer) {
                    values.put((String) entry.getKey(), (Integer) entry.getValue());
                }
            }
            // One insert is the whole write, so the table holds at most one row after each save.
            return this.database.insert(table_d, null, values) != -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces every cached remote for deviceId, t and bid using the same create, delete and
     * insert steps as saveBrands, and stops at the first failed insert.
     */
    private synchronized boolean saveRemoteList(String deviceId, int t, int bid, List<Map> remote_list) {
        if (!this.database.isOpen()) {
            return false;
        }
        long row;
        try {
            String table_r = quoteIdentifier("R_" + deviceId + "_" + t + "_" + bid);
            this.database.execSQL("create table if not exists " + table_r + " (id integer primary key, rid text, v integer, name text, t integer, be_rmodel text, rmodel text, rdesc text, order_no integer, zip integer, rc_command text);");
            this.database.delete(table_r, null, null);
            row = 0;
            for (int i = 0; i < remote_list.size(); i++) {
                Map map = (Map) remote_list.get(i);
                ContentValues values = new ContentValues();
                values.put("rid", (String) map.get("rid"));
                // v, t, order_no and zip must be Doubles. A missing one throws, and the method
                // returns false with only the earlier rows in the table.
                values.put("v", Integer.valueOf(((Double) map.get("v")).intValue()));
                values.put("name", (String) map.get("name"));
                values.put("t", Integer.valueOf(((Double) map.get("t")).intValue()));
                values.put("be_rmodel", (String) map.get("be_rmodel"));
                values.put("rmodel", (String) map.get("rmodel"));
                values.put("rdesc", (String) map.get("rdesc"));
                values.put("order_no", Integer.valueOf(((Double) map.get("order_no")).intValue()));
                values.put("zip", Integer.valueOf(((Double) map.get("zip")).intValue()));
                values.put("rc_command", (String) map.get("rc_command"));
                row = this.database.insert(table_r, null, values);
                if (row == -1) {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return row != -1;
    }

    /**
     * Unlike the other writers this one has no try, so an exception from execSQL or from a cast
     * reaches the caller, the network callback inside getTypes.
     */
    private synchronized boolean saveTypes(String deviceId, List<Map> type_list) {
        if (!this.database.isOpen()) {
            return false;
        }
        String table_t = quoteIdentifier("T_" + deviceId);
        // The time column is what loadTypes reads to work out the age of the cache.
        this.database.execSQL("create table if not exists " + table_t + " (id integer primary key, t text, name text, time long)");
        this.database.delete(table_t, null, null);
        long row = 0;
        // One timestamp is taken for the whole list, so all rows share the same age.
        long time = TimeUtil.now();
        for (int i = 0; i < type_list.size(); i++) {
            Map map = (Map) type_list.get(i);
            ContentValues values = new ContentValues();
            values.put("t", Integer.valueOf(((Double) map.get("t")).intValue()));
            values.put("name", (String) map.get("name"));
            values.put("time", Long.valueOf(time));
            row = this.database.insert(table_t, null, values);
            if (row == -1) {
                break;
            }
        }
        return row != -1;
    }

    /**
     * Posts c=ac. The reply is read as a map of strings, and code and ret_code are parsed with
     * Integer.valueOf; a missing or non-numeric ret_code throws NumberFormatException and the
     * catch passes back the raw response.
     */
    public void getActivationCode(final String deviceId, final ResultCallback callback) {
        HttpsRequestTask httpsRequestTask = new HttpsRequestTask("POST", new HttpsRequestTask.HttpsCallback() {
            public void onResult(boolean success, String response) {
                if (callback == null) {
                    return;
                }
                // The raw reply is logged only when a callback exists, because a null callback
                // returns above.
                FileLogger.logDebug("InfraredDataManager", "getActivationCode" + response);
                if (success && response != null) {
                    try {
                        Map<String, String> result2Map = (Map) new Gson().fromJson(response, new TypeToken<Map<String, String>>() {
                        }.getType());
                        String codeStr = (String) result2Map.get("code");
                        // A missing code counts as success, the same rule as in the list requests.
                        if (codeStr == null || Integer.valueOf(codeStr).intValue() == 200) {
                            String str = (String) result2Map.get("ret_code");
                            // ret_code 1 means success, and ret_msg is passed as the result
                            // object; any other value passes ret_msg as the error.
                            if (Integer.valueOf(str).intValue() == 1) {
                                callback.onResult(true, result2Map.get("ret_msg"), null);
                                return;
                            } else {
                                callback.onResult(false, null, (String) result2Map.get("ret_msg"));
                                return;
                            }
                        }
                        callback.onResult(false, null, (String) result2Map.get("error"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onResult(false, null, response);
                    }
                } else {
                    ResultCallback resultCallback = callback;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(response == null ? "HTTPS request failure" : response);
                    stringBuilder.append("");
                    resultCallback.onResult(false, null, stringBuilder.toString());
                }
            }
        });
        String unix_timestamp = String.valueOf(TimeUtil.now());
        String none = "none";
        httpsRequestTask.addHeader("client", unix_timestamp + "_" + buildSign(none + deviceId + unix_timestamp));
        httpsRequestTask.body = "c=ac&m=none&appid=YOUR_APP_ID&f=" + deviceId;
        httpsRequestTask.execute(apiUrl);
    }

    /**
     * On a cache hit the callback runs at once, before this method returns, with the cached list.
     * On a miss it runs from the network callback.
     */
    public void getBrands(final int t, final String deviceId, final ResultCallback callback) {
        // A null or empty list from loadBrands counts as a cache miss, and the brands are fetched
        // with requestCodes.
        List list = loadBrands(deviceId, t);
        if (list == null || list.size() == 0) {
            requestCodes(t, deviceId, new ResultCallback() {
                public void onResult(boolean success, Object result, String errorMsq) {
                    if (!success || result == null) {
                        ResultCallback resultCallback = callback;
                        if (resultCallback != null) {
                            resultCallback.onResult(false, null, errorMsq);
                            return;
                        }
                        return;
                    }
                    // The save comes before the callback, so a later call for the same t finds the
                    // table. Its boolean result is not checked, and the caller gets success even
                    // if the caching failed.
                    InfraredDataManager.this.saveBrands(deviceId, t, (List) result);
                    ResultCallback resultCallback2 = callback;
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(true, result, errorMsq);
                    }
                }
            });
        } else if (callback != null) {
            // The cached list holds Integer values where the network list held Doubles.
            callback.onResult(true, list, null);
        }
    }

    /**
     * Answers from the network every time; on success it also stores the reply under the D_ table
     * for deviceId and key.
     */
    public void getRemoteData(String rid, final String deviceId, final String key, final ResultCallback callback) {
        final String str = rid;
        FileLogger.logDebug("InfraredDataManager", "getRemoteData  _1  rid: " + str + "  device_id: " + deviceId + "  key: " + key);
        // The cached map is read here only for the debug log below; the callback never receives
        // it.
        Map db_data = loadRemoteData(deviceId, key);
        if (db_data != null) {
            FileLogger.logDebug("InfraredDataManager", "getRemoteData  _2  db_data.size = " + db_data.size());
        }
        // rid is sent to the server, while key names only the local table, so the same rid saved
        // under two keys lands in two tables.
        requestRemoteData(str, deviceId, new ResultCallback() {
            public void onResult(boolean success, Object result, String errorMsq) {
                if (!success || result == null) {
                    ResultCallback resultCallback = callback;
                    if (resultCallback != null) {
                        resultCallback.onResult(false, null, errorMsq);
                        return;
                    }
                    return;
                }
                // The map saved here already holds rc_command as JSON text, made in
                // requestRemoteData.
                InfraredDataManager.this.saveRemoteData(deviceId, key, (Map) result);
                ResultCallback resultCallback2 = callback;
                if (resultCallback2 != null) {
                    resultCallback2.onResult(true, result, null);
                }
            }
        });
    }

    /**
     * The cache and the network are used as in getBrands, with R_ tables named by deviceId, t and
     * bid.
     */
    public void getRemoteList(final int t, final int bid, final String deviceId, final ResultCallback callback) {
        List list = loadRemoteList(deviceId, t, bid);
        if (list == null || list.size() == 0) {
            requestRemoteList(t, bid, deviceId, new ResultCallback() {
                public void onResult(boolean success, Object result, String errorMsq) {
                    if (!success || result == null) {
                        ResultCallback resultCallback = callback;
                        if (resultCallback != null) {
                            resultCallback.onResult(false, null, errorMsq);
                            return;
                        }
                        return;
                    }
                    // saveRemoteList expects the Double values of this network list; its boolean
                    // result is not checked.
                    InfraredDataManager.this.saveRemoteList(deviceId, t, bid, (List) result);
                    ResultCallback resultCallback2 = callback;
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(true, result, errorMsq);
                    }
                }
            });
        } else if (callback != null) {
            callback.onResult(true, list, null);
        }
    }

    /**
     * The cache is used as in getBrands. A stale or empty types table makes loadTypes return an
     * empty list, which also triggers a new fetch.
     */
    public void getTypes(final String deviceId, final ResultCallback callback) {
        List list = loadTypes(deviceId);
        if (list == null || list.size() == 0) {
            requestTypes(deviceId, new ResultCallback() {
                public void onResult(boolean success, Object result, String errorMsq) {
                    if (!success || result == null) {
                        ResultCallback resultCallback = callback;
                        if (resultCallback != null) {
                            resultCallback.onResult(false, null, errorMsq);
                            return;
                        }
                        return;
                    }
                    // saveTypes rewrites the table with a new time value, which resets the age
                    // check in loadTypes.
                    InfraredDataManager.this.saveTypes(deviceId, (List) result);
                    ResultCallback resultCallback2 = callback;
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(true, result, null);
                    }
                }
            });
        } else if (callback != null) {
            callback.onResult(true, list, null);
        }
    }

    /**
     * Posts c=r with the same parsing rules as getActivationCode; only what the callback receives
     * on success differs.
     */
    public void registerDevice(final String deviceId, final ResultCallback callback) {
        HttpsRequestTask httpsRequestTask = new HttpsRequestTask("POST", new HttpsRequestTask.HttpsCallback() {
            public void onResult(boolean success, String response) {
                if (callback == null) {
                    return;
                }
                FileLogger.logDebug("InfraredDataManager", "registerDevice" + response);
                if (success && response != null) {
                    try {
                        Map<String, String> result2Map = (Map) new Gson().fromJson(response, new TypeToken<Map<String, String>>() {
                        }.getType());
                        String codeStr = (String) result2Map.get("code");
                        if (codeStr == null || Integer.valueOf(codeStr).intValue() == 200) {
                            String str = (String) result2Map.get("ret_code");
                            // ret_code 1 means the device is registered.
                            if (Integer.valueOf(str).intValue() == 1) {
                                // On success the result object is null and ret_msg is passed in
                                // the errorMsg argument.
                                callback.onResult(true, null, (String) result2Map.get("ret_msg"));
                                return;
                            } else {
                                callback.onResult(false, null, (String) result2Map.get("ret_msg"));
                                return;
                            }
                        }
                        callback.onResult(false, null, (String) result2Map.get("error"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onResult(false, null, response);
                    }
                } else {
                    ResultCallback resultCallback = callback;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(response == null ? "HTTPS request failure" : response);
                    stringBuilder.append("");
                    resultCallback.onResult(false, null, stringBuilder.toString());
                }
            }
        });
        String unix_timestamp = String.valueOf(TimeUtil.now());
        String none = "none";
        httpsRequestTask.addHeader("client", unix_timestamp + "_" + buildSign(none + deviceId + unix_timestamp));
        httpsRequestTask.body = "c=r&m=none&appid=YOUR_APP_ID&f=" + deviceId;
        httpsRequestTask.execute(apiUrl);
    }
}
