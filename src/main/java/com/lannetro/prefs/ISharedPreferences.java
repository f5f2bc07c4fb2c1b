package com.lannetro.prefs;

import android.content.SharedPreferences;

/**
 * A named preferences file whose put and remove calls are applied at once.
 */
public interface ISharedPreferences extends SharedPreferences {

    void putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void remove(String key);
}
