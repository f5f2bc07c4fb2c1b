/*
 * String and boolean settings are read and written through preference files obtained by name, with
 * the default file used when no name is given. The single-key string methods funnel into the
 * protected putStringToSp and getStringFromSp, so a subclass can change their storage in one
 * place; the boolean methods bypass those hooks. The login queries chain isEnabled to isLogin to
 * hasUserInfo, which is false here.
 */
package com.talriza.chat.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannetro.prefs.PrefsProvider;
import com.talriza.chat.util2.UserPreferences;

/**
 * Base of UserPreferences: a key/value store over the "vshow" preferences file, plus named files.
 */
public class BaseSettings {

    protected static final String DEFAULT_FILE = "vshow";

    protected static BaseSettings instance;
    protected Context context;

    /**
     * The one settings instance is the app's UserPreferences.
     */
    public static BaseSettings getInstance() {
        // Compiles only because UserPreferences is a subclass of this class, so every getInstance
        // caller gets that subclass's object.
        return UserPreferences.getInstance();
    }

    public void putString(String key, String val) {
        putString2(key, val);
    }

    public void putString2(String key, String val) {
        putStringToSp(DEFAULT_FILE, key, val);
    }

    public String getString(String key, String defVal) {
        return getStringFromSp(DEFAULT_FILE, key, defVal);
    }

    public void putString(String file, String key, String val) {
        putStringToSp(file, key, val);
    }

    public String getString(String file, String key, String defVal) {
        return getStringFromSp(file, key, defVal);
    }

    public boolean contains(String file, String key) {
        return sp(file).contains(key);
    }

    public void putBoolean(String key, boolean val) {
        sp(DEFAULT_FILE).edit().putBoolean(key, val).apply();
    }

    public boolean getBoolean(String key, boolean defVal) {
        return sp(DEFAULT_FILE).getBoolean(key, defVal);
    }

    protected void putStringToSp(String file, String key, String val) {
        // apply() writes asynchronously: readers in this process see the value at once, but it may
        // not be on disk yet.
        sp(file).edit().putString(key, val).apply();
    }

    protected String getStringFromSp(String file, String key, String defVal) {
        return sp(file).getString(key, defVal);
    }

    public boolean hasUserInfo() {
        return false;
    }

    public boolean isLogin() {
        return hasUserInfo();
    }

    public boolean isEnabled() {
        return isLogin();
    }

    private static SharedPreferences sp(String file) {
        // A null or empty file name falls back to "vshow", so contains(null, key) checks the
        // default file.
        return PrefsProvider.getSharedPreferences(TextUtils.isEmpty(file) ? DEFAULT_FILE : file);
    }
}
