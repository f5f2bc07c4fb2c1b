// Stand-in for the Transsion push SDK (com.transsion.push.config.PushRepository); only the members the app calls.
package com.transsion.push.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.transsion.core.AppContextHolder;
import com.transsion.push.bean.ConfigInfo;

/** Push settings in the "push_sp" preferences; the server config is kept as JSON under "push_config". */
public class PushRepository {
    private static final PushRepository INSTANCE = new PushRepository();

    public static PushRepository getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return AppContextHolder.getContext().getSharedPreferences("push_sp", Context.MODE_PRIVATE);
    }

    public ConfigInfo.Config getConfig() {
        String json = getSpValue("push_config", "");
        if (json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ConfigInfo.Config.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void saveConfig(ConfigInfo.Config config) {
        putSpValue("push_config", new Gson().toJson(config));
    }

    public int getSpValue(String key, int def) {
        return sp().getInt(key, def);
    }

    public long getSpValue(String key, long def) {
        return sp().getLong(key, def);
    }

    public boolean getSpValue(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public String getSpValue(String key, String def) {
        return sp().getString(key, def);
    }

    public void putSpValue(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void putSpValue(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void putSpValue(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public void putSpValue(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
