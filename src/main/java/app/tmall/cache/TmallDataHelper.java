/*
 * Caches two JSON responses from the Tmall open API, an alias list and a place list, in a local
 * SQLite database, and passes lists of names to a callback. Each fetch method first reads the
 * single row of its table, the one with id 0. A row younger than the seven-day limit is parsed
 * directly. A missing or expired row triggers an HTTPS GET through HttpsRequestTask, and a
 * successful response is inserted or updated before it is parsed. Alias results are filtered by
 * device category and kind, while place results are the data array's strings.
 */
package app.tmall.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.http.HttpsRequestTask;
import app.util.TimeUtil;

import com.calmelin.remotecontrol.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 天猫精灵别名与位置列表的本地缓存
 */
public class TmallDataHelper extends SQLiteOpenHelper {

    /* 天猫精灵的服务端地址 */
    private final String placeListUrl = System.getProperty("remotecontrol.tmallUrl", "https://open.bot.tmall.com") + "/oauth/api/placelist";      //天猫精灵的服务端地址
    /**
     * Both URLs add a fixed path to the base read from the remotecontrol.tmallUrl system property.
     * When that property is unset, a built-in default host is used.
     */
    private final String aliasListUrl = System.getProperty("remotecontrol.tmallUrl", "https://open.bot.tmall.com") + "/oauth/api/aliaslist";      //天猫精灵的服务端地址

    private final String aliasTable = "TmallAlias";

    private final String placeTable = "TmallPlace";

    /**
     * Used by both cache readers: a row counts as fresh while its age, rounded up to whole days,
     * is below this value.
     */
    private final byte expireDays = 7;
    private Context context;

    /**
     * Opens TmallData.db at schema version 1. The context is kept so that buildDisplayNames can
     * read string resources.
     */
    public TmallDataHelper(Context context) {
        super(context, "TmallData.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every read and write here targets id 0, so each table holds at most one row: the whole
        // server response plus the time it was written.
        String sql = "create table " + aliasTable + " (id integer primary key, time long, alias text)";
        db.execSQL(sql);
        sql = "create table " + placeTable + " (id integer primary key, time long, place text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /* 回调 */
    public interface NameCallback {
        /**
         * names is null when loading or parsing fails. It can be an empty list when nothing
         * matches the requested category.
         */
        void onNamesLoaded(ArrayList<String> names);
    }

    /* 从天猫获取可用的名称 */
    public void fetchAliases( final short category, final short kind, final NameCallback callback) {
        // The reader returns null when there is no row, an empty string when the row has expired,
        // and otherwise the stored response. The difference between null and the empty string
        // later decides between insert and update.
        final String cached = readCachedAlias();                  //读取缓存
        if (cached == null ||  cached.equals("")) {         //没有缓存时，向服务器索取
            HttpsRequestTask task = new HttpsRequestTask("GET", new HttpsRequestTask.HttpsCallback(){
                @Override
                public void onResult(boolean result, String response) {
                    // The callback gets null when the request fails, when the success flag is not
                    // "true" or "TRUE", or on a parse error. This path calls
                    // it without the null check the cached path uses.
                    if (result && response != null) {
                        try {
                            /* 解析 */
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            // Only a response whose success field is exactly true or TRUE is
                            // stored. The whole response is stored before data is parsed, so a
                            // later cache hit re-parses the same text.
                            if (success.equals("true") || success.equals("TRUE")) {
                                /* 插入数据库 */
                                if (cached == null) insertAlias(response);
                                else updateAlias(response);
                                JSONArray array = new JSONArray(jsonObject.getString("data"));
                                callback.onNamesLoaded(buildDisplayNames(category, kind, array));
                            } else {
                                callback.onNamesLoaded(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onNamesLoaded(null);
                        }
                    } else {
                        callback.onNamesLoaded(null);
                    }
                }
            });
            // On this path the callback is reached only through the task's onResult.
            task.execute(aliasListUrl);
        } else {    //缓存存在且未过期
            // With a null callback, the cached path does nothing beyond the database read.
            if (callback != null) {
                try {
                    // Stored text only ever comes from a successful response, so success is not
                    // checked again here.
                    JSONObject jsonObject = new JSONObject(cached);
                    JSONArray array = new JSONArray(jsonObject.getString("data"));
                    callback.onNamesLoaded(buildDisplayNames(category, kind, array));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onNamesLoaded(null);
                }
            }
        }
    }

    /**
     * Follows the same cache-then-fetch flow as fetchAliases, but returns the data array's
     * elements as strings with no category filtering.
     */
    public void fetchPlaces( final NameCallback callback) {
        final String cached = readCachedPlace();              //读取缓存
        if (cached == null ||  cached.equals("")) {         //没有缓存时，向服务器索取
            HttpsRequestTask task = new HttpsRequestTask("GET", new HttpsRequestTask.HttpsCallback() {
                @Override
                public void onResult(boolean result, String response) {
                    if (result && response != null) {
                        try {
                            /* 解析 */
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            if (success.equals("true") || success.equals("TRUE")) {
                                /* 插入数据库 */
                                if (cached == null) insertPlace(response);
                                else updatePlace(response);
                                // Unlike the alias path, data must be a real JSON array here, or
                                // getJSONArray throws and the callback gets null.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                ArrayList<String> list = new ArrayList<>();
                                for (int i=0; i<jsonArray.length(); i++)
                                    list.add(jsonArray.getString(i));
                                callback.onNamesLoaded(list);
                            } else {
                                callback.onNamesLoaded(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onNamesLoaded(null);
                        }
                    } else {
                        callback.onNamesLoaded(null);
                    }
                }
            });
            // Place requests go to placeListUrl, and the result reaches the callback only through
            // onResult.
            task.execute(placeListUrl);
        } else {    //缓存存在且未过期
            if (callback != null) {
                try {
                    JSONObject jsonObject = new JSONObject(cached);
                    // Parses the cached text the same way as the network path, without checking
                    // success again.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<String> list = new ArrayList<>();
                    for (int i=0; i<jsonArray.length(); i++)
                        list.add(jsonArray.getString(i));
                    callback.onNamesLoaded(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onNamesLoaded(null);
                }
            }
        }
    }

    /**
     * Looks up row 0 in the alias table and opens and closes the database on every call. It
     * returns null when no row exists, an empty string once the row has expired, and otherwise the
     * stored alias response.
     */
    private String readCachedAlias() {
        String result = null;
        SQLiteDatabase database = getReadableDatabase();
        String[] columns = new String[]{"time", "alias"};      //命令字段
        String selection = "id=?";                 //筛选字段
        String[] args = new String[]{String.valueOf(0)};       //筛选条件
        Cursor cursor = database.query(aliasTable, columns, selection, args, null, null, null);
        while (cursor.moveToNext()) {
            Long time = cursor.getLong(cursor.getColumnIndex("time"));        //读取数据
            Long intervals = TimeUtil.now() - time;                                  //计算
            // The age is treated as milliseconds and rounded up to days. An age of 1 ms gives 1
            // day, which is fresh. Exactly 6 days gives 6, still fresh. 6.5 days gives 7, which is
            // not below 7, so the row expires once it is more than six days old.
            int days = (int)Math.ceil(intervals*1.0/(1000*60*60)/24);
            if (days < expireDays)                 //未满7天说明未过期
                result = cursor.getString(cursor.getColumnIndex("alias"));          //读取别名
            else result = "";
            // Only the first row is examined; id is the primary key, so the query matches at most
            // one row anyway.
            break;
        }
        cursor.close();
        database.close();

        return result;
    }

    /**
     * Same lookup and expiry rule as readCachedAlias, applied to the place table and its place
     * column.
     */
    private String readCachedPlace() {
        String result = null;

        SQLiteDatabase database = getReadableDatabase();
        String[] columns = new String[]{"time", "place"};      //命令字段
        String selection = "id=?";                 //筛选字段
        String[] args = new String[]{String.valueOf(0)};       //筛选条件
        Cursor cursor = database.query(placeTable, columns, selection, args, null, null, null);
        while (cursor.moveToNext()) {
            Long time = cursor.getLong(cursor.getColumnIndex("time"));        //读取数据
            Long intervals = TimeUtil.now() - time;                                  //计算
            int days = (int)Math.ceil(intervals*1.0/(1000*60*60)/24);
            if (days < expireDays)                 //未满7天说明未过期
                result = cursor.getString(cursor.getColumnIndex("place"));
            else result = "";
            break;
        }
        cursor.close();
        database.close();

        return result;
    }

    /**
     * For categories 5, 7, 8, 9, 30 and 37, the array is ignored and fixed localized names are
     * returned, chosen by kind where one is given. Any other category collects the values of the
     * array entries whose key matches it. An unmatched category or kind gives an empty list, never
     * null.
     */
    private ArrayList<String> buildDisplayNames(short category, short kind, JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // Example: category 5 with kind 6 gives the door sensor and door/window names.
            // Category 5 with kind 9 adds nothing and returns an empty list.
            if (category == 5) {                        //门磁、人体、红外探测器
                if (kind == 6) {
                    list.add(context.getResources().getString(R.string.door_sensor));
                    list.add(context.getResources().getString(R.string.rf_doorwind));
                } else if (kind == 7) {
                    list.add(context.getResources().getString(R.string.body_sensor));
                    list.add(context.getResources().getString(R.string.human_body_detector));
                } else if (kind == 8) {
                    list.add(context.getResources().getString(R.string.infrared_detector));
                }
            } else if (category == 7) {                 //燃气、烟雾、水浸探测器
                if (kind == 10) {
                    list.add(context.getResources().getString(R.string.natural_gas_detector));
                    list.add(context.getResources().getString(R.string.gas_detector));
                } else if (kind == 11) {
                    list.add(context.getResources().getString(R.string.smoke_detector));
                    list.add(context.getResources().getString(R.string.smoke_alarm));
                } else if (kind == 12) {
                    list.add(context.getResources().getString(R.string.water_immersion_detector));
                }
            } else if (category == 8) {                 //遥控器
                list.add(context.getResources().getString(R.string.remote_control));
            } else if (category == 30) {                //SOS
                list.add(context.getResources().getString(R.string.SOS));
            } else if (category == 37) {                //感应触发
                list.add(context.getResources().getString(R.string.sensing_trigger));
            } else if (category == 9) {                 //声光报警器
                list.add(context.getResources().getString(R.string.audible_visual_alarm));
                list.add(context.getResources().getString(R.string.warner));
            } else {                                    //开关、灯、窗帘：使用天猫返回的别名
                // Each array entry is an object with a key and a value array. Only category 1,
                // category 2 or 22, and category 4 can match a key; any other category returns an
                // empty list.
                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    String key = object.getString("key");
                    // Keys are compared literally to the names the server sends. Category 1
                    // accepts three switch keys and appends their values in array order.
                    if (category == 1 && (key.equals("入墙开关") || key.equals("智能场景开关") || key.equals("磁感应开关"))) {
                        JSONArray array1 = object.getJSONArray("value");
                        for (int k = 0; k < array1.length(); k++)
                            list.add((String) array1.get(k));
                    } else if ((category == 2 || category == 22) && key.equals("灯")) {
                        JSONArray array1 = object.getJSONArray("value");
                        for (int k = 0; k < array1.length(); k++)
                            list.add((String) array1.get(k));
                    } else if (category == 4 && key.equals("窗帘")) {
                        JSONArray array1 = object.getJSONArray("value");
                        for (int k = 0; k < array1.length(); k++)
                            list.add((String) array1.get(k));
                    }
                }
            }
        } catch (Exception e) {
            // If a lookup or cast fails partway, the names gathered so far are still returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Writes row 0 with the current time. Android's insert returns -1 on failure, for example when
     * row 0 already exists, and that becomes false here.
     */
    private boolean insertAlias(String alias) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", 0);
        values.put("time", TimeUtil.now());
        values.put("alias", alias);
        long result = database.insert(aliasTable, null, values);
        database.close();

        return result != -1;
    }

    /**
     * Same as insertAlias, but writes the place table.
     */
    private boolean insertPlace(String place) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", 0);
        values.put("time", TimeUtil.now());
        values.put("place", place);
        long result = database.insert(placeTable, null, values);
        database.close();

        return result != -1;
    }

    /**
     * Overwrites the text and time of row 0. update returns the number of rows changed, so this
     * returns true even when no row 0 exists.
     */
    private boolean updateAlias(String alias) {;
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("time", TimeUtil.now());
        values.put("alias", alias);
        int result = database.update(aliasTable, values, "id=?", new String[]{String.valueOf(0)});
        database.close();

        return result != -1;
    }

    /**
     * Same as updateAlias, but writes the place table.
     */
    private boolean updatePlace(String place) {;
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("time", TimeUtil.now());
        values.put("place", place);
        int result = database.update(placeTable, values, "id=?", new String[]{String.valueOf(0)});
        database.close();

        return result != -1;
    }
}
