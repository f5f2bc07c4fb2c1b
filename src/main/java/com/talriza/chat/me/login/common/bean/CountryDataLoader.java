/*
 * Reads the country list from the bundled asset sdk_country_cc_mcc.json once and keeps the parsed
 * JSONArray in a static cache. It then turns the cached entries into Country objects.
 * getCountryList loads the cache on demand, so callers need only a Context. Every instance and
 * every call share the one cached array.
 */
package com.talriza.chat.me.login.common.bean;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talriza.chat.me.login.selectcountry.bean.Country;

public class CountryDataLoader {
    /**
     * Created lazily on the first getInstance call; the cache below is static, so it does not
     * depend on which instance is used.
     */
    private static CountryDataLoader instance = null;

    private static JSONArray countryCache;

    public static CountryDataLoader getInstance() {
        if (instance == null) {
            instance = new CountryDataLoader();
        }
        return instance;
    }

    /**
     * Reads and parses the asset only while the cache is still null. If parsing fails, the error
     * is printed, the cache stays null, null is returned and the next call tries again.
     */
    public JSONArray loadCountryArray(Context context) {
        if (countryCache == null) {
            AssetManager assetManager = context.getAssets();
            String countryContent = "";

            try {
                InputStream stream = assetManager.open("sdk_country_cc_mcc.json");
                countryContent = readStream(stream);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // The cache is assigned only when parsing succeeds, so a failed parse never leaves
                // a partial array cached.
                countryCache = new JSONArray(countryContent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return countryCache;
    }

    /**
     * Builds a new list from the cached array on every call; it is empty, never null, when the
     * asset could not be loaded.
     */
    public ArrayList<Country> getCountryList(Context context) {
        ArrayList<Country> countryList = new ArrayList<>();
        if (countryCache == null) {
            loadCountryArray(context);
        }

        if (countryCache == null) {
            return countryList;
        }

        int counts = countryCache.length();

        for (int i = 0; i < counts; i++) {
            try {
                JSONObject object = countryCache.getJSONObject(i);
                Country ct = new Country();
                ct.setName(object.getString("cn"));
                // Each entry must have cn and pcc; mcc fills the ISO code and alpha2 fills the
                // region only when present.
                ct.setCode(object.getString("pcc"));
                if (object.has("mcc")) {
                    ct.setIsoCode(object.getString("mcc"));
                }
                if (object.has("alpha2")) {
                    ct.setRegion(object.getString("alpha2"));
                }
                countryList.add(ct);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed entry stops the loop rather than being skipped: if entry 3 of 10
                // lacks cn, the list returns with entries 0 to 2 only.
                break;
            }
        }

        return countryList;
    }

    /**
     * Joins the lines without their line terminators and always closes the reader. On a read error
     * it returns whatever text was gathered before the error.
     */
    private String readStream(InputStream input) {
        StringBuilder data = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
        } catch (IOException e) {

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {

            }
        }
        return data.toString();
    }
}
