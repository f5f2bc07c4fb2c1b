/*
 * A static SharedPreferences helper. Each typed get or put uses either the fixed "NAPM-SDK" file
 * or a file named by appending "NAPM-SDK" to a caller's key. Every read or write goes through
 * openPrefs, which caches one SharedPreferences per file name in a static map. Methods without a
 * Context use MamAgent.get().getAgentContext(), while the Context overloads share the same cache,
 * and writes use commit, so they finish on the calling thread.
 */
package com.netease.mam.agent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mam.agent.MamAgent;

import java.util.HashMap;
import java.util.Map;

public class PrefsUtil {

    private static final String DEFAULT_PREFS_NAME = "NAPM-SDK";

    /**
     * The cache is keyed by full file name; entries are added on first open and never removed,
     * even while caching is disabled.
     */
    private static Map<String, SharedPreferences> prefsCache = new HashMap<>();
    /**
     * When false, openPrefs skips the cache lookup but still stores what it opens.
     */
    private static boolean cacheEnabled = true;

    public static SharedPreferences getNamedPrefs(String prefsKey){
        return openNamedPrefs(toPrefsName(prefsKey), true);
    }

    public static SharedPreferences getDefaultPrefs() {
        return openNamedPrefs(DEFAULT_PREFS_NAME, true);
    }

    /**
     * The given context is used only when "NAPM-SDK" is not already cached; otherwise the cached
     * instance is returned, whatever context opened it.
     */
    public static SharedPreferences getDefaultPrefs(Context context) {
        return openPrefs(context, DEFAULT_PREFS_NAME, true);
    }

    public static void putString(String prefsKey, String key, String value){
        writeString(toPrefsName(prefsKey), key, value);
    }
    /**
     * The same cache rule applies here: the given context matters only on a cache miss for the
     * derived file name.
     */
    public static void putString(Context context, String prefsKey, String key, String value){
        writeString(context, toPrefsName(prefsKey), key, value);
    }

    public static String getString(String prefsKey, String key, String defaultValue){
        return readString(toPrefsName(prefsKey), key , defaultValue);
    }
    public static String getString(Context context, String prefsKey, String key, String defaultValue){
        return readString(context, toPrefsName(prefsKey), key , defaultValue);
    }

    public static void putLong(String prefsKey, String key, Long value){
        // The value is unboxed, so a null Long throws NullPointerException before anything is
        // written.
        writeLong(toPrefsName(prefsKey), key, value.longValue());
    }

    public static long getLong(String prefsKey, String key, long defaultValue){
        return readLong(toPrefsName(prefsKey), key , defaultValue);
    }

    public static void putInt(String prefsKey, String key, int value){
        writeInt(toPrefsName(prefsKey), key, value);
    }

    public static int getInt(String prefsKey, String key, int defaultValue){
        return readInt(toPrefsName(prefsKey), key , defaultValue);
    }

    public static void putBoolean(String prefsKey, String key, boolean value){
        writeBoolean(toPrefsName(prefsKey), key, value);
    }

    public static boolean getBoolean(String prefsKey, String key, boolean defaultValue){
        return readBoolean(toPrefsName(prefsKey), key , defaultValue);
    }

    public static void putFloat(String prefsKey, String key, float value){
        writeFloat(toPrefsName(prefsKey), key, value);
    }

    public static float getFloat(String prefsKey, String key, float defaultValue){
        return readFloat(toPrefsName(prefsKey), key , defaultValue);
    }

    public static void removeValue(String prefsKey, String key){
        removeNamed(toPrefsName(prefsKey), key);
    }

    /**
     * The two-argument overloads from here down read and write the default file; the
     * three-argument ones with a prefsKey go to the derived file.
     */
    public static String getString(String key, String defaultValue){
        return readString(DEFAULT_PREFS_NAME, key , defaultValue);
    }
    public static String getString(Context context, String key, String defaultValue){
        return readString(context, DEFAULT_PREFS_NAME, key , defaultValue);
    }

    public static void putString(String key, String value){
        writeString(DEFAULT_PREFS_NAME, key, value);
    }

    public static long getLong(String key, long defaultValue){
        return readLong(DEFAULT_PREFS_NAME, key , defaultValue);
    }

    public static void putLong(String key, long value){
        writeLong(DEFAULT_PREFS_NAME, key, value);
    }

    public static int getInt(String key, int defaultValue){
        return readInt(DEFAULT_PREFS_NAME, key , defaultValue);
    }

    public static void putInt(String key, int value){
        writeInt(DEFAULT_PREFS_NAME, key, value);
    }
    public static float getFloat(String key, float defaultValue){
        return readFloat(DEFAULT_PREFS_NAME, key , defaultValue);
    }

    public static void putFloat(String key, float value){
        writeFloat(DEFAULT_PREFS_NAME, key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue){
        return readBoolean(DEFAULT_PREFS_NAME, key , defaultValue);
    }

    public static void putBoolean(String key, boolean value){
        writeBoolean(DEFAULT_PREFS_NAME, key, value);
    }

    public static void removeDefault(String key){
        removeNamed(DEFAULT_PREFS_NAME, key);
    }

    /**
     * Every writer opens the file, changes one key and commits. A null SharedPreferences, as from
     * an empty name, makes a writer a silent no-op and makes readers return defaultValue.
     */
    private static void removeNamed(String prefsName, String key){
        SharedPreferences prefs = openNamedPrefs(prefsName, true);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    private static boolean readBoolean(String prefsName, String key, boolean defaultValue){
        SharedPreferences prefs = openNamedPrefs(prefsName, true);
        return prefs != null ? prefs.getBoolean(key, defaultValue) : defaultValue;
    }

    private static void writeBoolean(String prefsName, String key, boolean value){
        SharedPreferences prefs = openNamedPrefs(prefsName, true);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    private static float readFloat(String prefsName, String key, float defaultValue){
        SharedPreferences prefs = openNamedPrefs(prefsName, true);
        return prefs != null ? prefs.getFloat(key, defaultValue) : defaultValue;
    }

    private static void writeFloat(String prefsName, String key, float value){
        SharedPreferences prefs = openNamedPrefs(prefsName, true);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    private static int readInt(String prefsName, String key, int defaultValue){
        SharedPreferences prefs = openNamedPrefs(prefsName, true);
        return prefs != null ? prefs.getInt(key, defaultValue) : defaultValue;
    }

    private static void writeInt(String prefsName, String key, int value){
        SharedPreferences prefs = openNamedPrefs(prefsName, true);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    private static long readLong(String prefsName, String key, long defaultValue){
        SharedPreferences prefs = openNamedPrefs(prefsName, true);
        return prefs != null ? prefs.getLong(key, defaultValue) : defaultValue;
    }

    private static void writeLong(String prefsName, String key, long value){
        SharedPreferences prefs = openNamedPrefs(prefsName, true);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    private static String readString(String prefsName, String key, String defaultValue){
        SharedPreferences prefs = openNamedPrefs(prefsName, true);
        return prefs != null ? prefs.getString(key, defaultValue) : defaultValue;
    }
    private static String readString(Context context, String prefsName, String key, String defaultValue){
        SharedPreferences prefs = openPrefs(context, prefsName, true);
        return prefs != null ? prefs.getString(key, defaultValue) : defaultValue;
    }
    private static void writeString(String prefsName, String key, String value){
        SharedPreferences prefs = openNamedPrefs(prefsName, true);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }
    private static void writeString(Context context, String prefsName, String key, String value){
        SharedPreferences prefs = openPrefs(context, prefsName, true);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Example: prefsKey "crash" gives "crashNAPM-SDK", while an empty or null key gives null,
     * which openPrefs turns into a null SharedPreferences.
     */
    private static String toPrefsName(String key){
        if(TextUtils.isEmpty(key)){
            return null;
        }
        return key + DEFAULT_PREFS_NAME;
    }

    /**
     * undeletable is passed through unchanged; every caller here passes true.
     */
    private static SharedPreferences openNamedPrefs(final String prefsName, boolean undeletable){
        Context ctx = MamAgent.get().getAgentContext();
        return openPrefs(ctx, prefsName, undeletable);
    }

    private static SharedPreferences openPrefs(Context ctx, final String prefsName, boolean undeletable){
        // An empty name returns null before the cache or the context is touched, so a null ctx is
        // not reached.
        if(TextUtils.isEmpty(prefsName)) {
            return null;
        }
        SharedPreferences prefs = null;
        if(cacheEnabled) {
            prefs = prefsCache.get(prefsName);
        }
        // A cache miss opens the file only when undeletable is true; with false and no cached
        // entry, the result is null. The file is opened with MODE_PRIVATE combined with
        // MODE_MULTI_PROCESS.
        if(prefs == null && undeletable) {
            prefs = ctx.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
            prefsCache.put(prefsName, prefs);
        }
        return prefs;
    }

    /**
     * Turning caching off makes each later open call getSharedPreferences again and overwrite the
     * map entry; turning it back on reuses the latest stored entry.
     */
    public static void setCacheEnabled(boolean enabled){
        cacheEnabled = enabled;
    }
}
