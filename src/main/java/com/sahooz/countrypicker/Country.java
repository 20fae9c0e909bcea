/*
 * Reads dial codes and country names from the code.json asset into a static list cached across
 * calls. The asset is parsed as a JSON array of objects with the keys code, zh, tw, en and locale.
 * findLocalCountry matches the device locale's country code against each entry's locale field.
 */
package com.sahooz.countrypicker;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Country {
    public int dialCode;
    public String chineseName;
    public String englishName;
    public String taiwanName;
    public String locale;
    private static ArrayList<Country> cachedCountries;

    // Reads the bundled country list from the assets and caches it
    public static ArrayList<Country> loadCountries(Context context) {
        // A null cache is created and then loaded. A non-empty cache is returned as is. An empty
        // one, for example after a failed load, is loaded again.
        if (cachedCountries == null) {
            cachedCountries = new ArrayList();
        } else if (!cachedCountries.isEmpty()) {
            return cachedCountries;
        }
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("code.json")));
            StringBuilder stringBuilder = new StringBuilder();
            String string = null;
            while ((string = bufferedReader.readLine()) != null) {
                // Lines are joined without newlines, which the JSON parser does not need.
                stringBuilder.append(string);
            }
            bufferedReader.close();
            JSONArray jSONArray = new JSONArray(stringBuilder.toString());
            for (int i = 0; i < jSONArray.length(); ++i) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                Country country = new Country();
                country.dialCode = jSONObject.getInt("code");
                country.chineseName = jSONObject.getString("zh");
                country.taiwanName = jSONObject.getString("tw");
                country.englishName = jSONObject.getString("en");
                country.locale = jSONObject.getString("locale");
                cachedCountries.add(country);
            }
        }
        catch (Exception exception) {
            // Any failure, such as a missing asset, bad JSON or a missing key, is printed, and the
            // entries added before it stay in the returned list.
            exception.printStackTrace();
        }
        return cachedCountries;
    }

    public static Country findLocalCountry(Context context) {
        // Loads only when the cache is null, so an empty cache is searched without reloading.
        if (cachedCountries == null) {
            Country.loadCountries(context);
        }
        String string = context.getResources().getConfiguration().locale.getCountry();
        for (int i = 0; i < cachedCountries.size(); ++i) {
            // Exact, case-sensitive match; the first hit is returned, or null if none matches.
            if (!string.equals(cachedCountries.get((int)i).locale)) continue;
            return cachedCountries.get(i);
        }
        return null;
    }
}
