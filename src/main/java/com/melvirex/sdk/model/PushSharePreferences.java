/*
 * Stores push-related counters, timestamps and the newest MV response in the "sp_push" preference
 * store, which is reached through a lazily created singleton. Several values are kept per day. A
 * fixed pointer entry holds the name of the day entry in use, and that name is a prefix plus
 * DateUtils' today date. Readers follow the pointer and fall back to today's name when it is
 * absent. saveNewestMv always points its pointer at today, while setStyleCount and
 * saveFirstReceiveTimeToday move theirs only when it names another day.
 */
package com.melvirex.sdk.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.melvirex.sdk.bean.MvNewest;
import com.lannetro.prefs.ISharedPreferences;
import com.lannetro.prefs.PrefsProvider;
import com.lannetro.downloadstatus.simple.util.DateUtils;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.JsonUtils;

public class PushSharePreferences {

    /**
     * Set once in the private constructor; every accessor below reads and writes through it.
     */
    private ISharedPreferences preferences;

    private PushSharePreferences() {
        preferences = PrefsProvider.getPreferences("sp_push");
    }

    public static PushSharePreferences getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialisation ensures it is created only once, even across threads.
     */
    private static class InstanceHolder {
        private static final PushSharePreferences instance = new PushSharePreferences();
    }

    public void setProducerIncentiveOpen(boolean status) {
        preferences.putBoolean("station_producer_incentive_has_open", status);
    }

    public boolean isProducerIncentiveOpen() {
        return preferences.getBoolean("station_producer_incentive_has_open", false);
    }

    /**
     * 累计当日消息条数
     */
    public void incrementShowCountToday() {
        // The day key is the prefix plus today's date as text, so each date that DateUtils reports
        // gets its own counter entry.
        String today = String.valueOf(DateUtils.INSTANCE.getTodayDate());
        String key = "show_count_" + today;
        // When the pointer is unset, the default makes it equal today's key, so the increment
        // branch runs; for example, a stored 2 becomes 3.
        String showTodayKey = preferences.getString("permanent_showing_count_today", key);
        if (TextUtils.equals(key, showTodayKey)) {
            int count = preferences.getInt(key, 0);
            preferences.putInt(key, ++count);
        } else {
            // When the pointer names another day, that day's counter is deleted and today's count
            // starts at 1 instead of continuing the old count.
            preferences.remove(showTodayKey);
            preferences.putInt(key, 1);
        }
    }

    public int getShowCountToday() {
        String today = String.valueOf(DateUtils.INSTANCE.getTodayDate());
        String key = "show_count_" + today;
        String showTodayKey = preferences.getString("permanent_showing_count_today", key);
        // Reads whichever entry the pointer names (today's key by default) and returns 0 if that
        // entry holds nothing.
        return preferences.getInt(showTodayKey, 0);
    }

    /**
     * 获取最新Mv
     */
    public MvNewest getNewestMv() {
        String today = String.valueOf(DateUtils.INSTANCE.getTodayDate());
        String key = "mv_" + today;
        String showTodayKey = preferences.getString("mv_newest_response_key", key);
        String response = null;
        // Both branches read the entry the pointer names, because key equals showTodayKey in the
        // else branch. As a result, an MV saved on an earlier day is still returned until a newer
        // one is saved.
        if (!TextUtils.equals(key, showTodayKey)) {
            response = preferences.getString(showTodayKey, null);
        } else {
            response = preferences.getString(key, null);
        }

        // A missing or empty stored string yields the EMPTY companion value.
        if (TextUtils.isEmpty(response)) {
            return MvNewest.Companion.getEMPTY();
        }

        // A failure while parsing is logged and also ends in EMPTY.
        try {
            return JsonUtils.fromJson(response, TypeToken.get(MvNewest.class).getType(), MvNewest.Companion.getEMPTY());
        } catch (Exception e) {
            LannetroLog.logErrorWithThrowable("PushSharePreferences", e.getMessage(), e);
        }
        return MvNewest.Companion.getEMPTY();
    }

    /**
     * 持久化最新mv
     */
    public void saveNewestMv(MvNewest mvNewest) {
        try {
            String today = String.valueOf(DateUtils.INSTANCE.getTodayDate());
            String key = "mv_" + today;
            // The pointer moves to today before the JSON is written. If serialising then throws,
            // the pointer already names today's key, and getNewestMv finds no response there
            // unless one was saved earlier today.
            preferences.putString("mv_newest_response_key", key);

            String response = JsonUtils.toJson(mvNewest);
            preferences.putString(key, response);
        } catch (Exception e) {
            LannetroLog.logErrorWithThrowable("PushSharePreferences", e.getMessage(), e);
        }
    }

    /**
     * 持久化最近一次请求时间
     */
    public void setMvNewestRequestTime(long time) {
        preferences.putLong("mv_newest_request_last_ts", time);
    }

    /**
     * Returns 0 when no request time has been stored; the value is boxed into a Long.
     */
    public Long getMvNewestRequestTime() {
        return preferences.getLong("mv_newest_request_last_ts", 0L);
    }

    public void setStyleCount(int count) {
        String key = getStyleKeyToday();
        String todayKey = "style_" + DateUtils.INSTANCE.getTodayDate();
        // The pointer moves only when it is unset or names another day. The count is then written
        // under today's key, and entries for older days are left in the store.
        if (!TextUtils.equals(key, todayKey)) {
            preferences.putString("STATUS_USED_TODAY_KEY", todayKey);
            key = todayKey;
        }

        preferences.putInt(key, count);
    }

    public int getStyleCount(int defaultCount) {
        String key = getStyleKeyToday();
        // Falls back to today's key only when no pointer exists. A pointer from an earlier day is
        // still followed, so before the first setStyleCount of a new day this returns the older
        // day's count.
        if (TextUtils.isEmpty(key)) {
            key = "style_" + DateUtils.INSTANCE.getTodayDate();
        }
        return preferences.getInt(key, defaultCount);
    }

    public String getStyleKeyToday() {
        String key = preferences.getString("STATUS_USED_TODAY_KEY", null);
        return key;
    }

    public boolean saveFirstReceiveTimeToday(long time) {
        String key = getFirstReceiveKeyToday();
        String todayKey = "piTime_" + DateUtils.INSTANCE.getTodayDate();
        // Only the first call on a given day stores the time and returns true. A later call that
        // day finds the pointer equal to today's key, returns false and keeps the first time; for
        // example, calls at 9:00 and 11:00 keep 9:00.
        if (!TextUtils.equals(key, todayKey)) {
            preferences.putString("PRODUCER_INCENTIVE_FIRST_RECEIVE_TIME_TODAY_KEY", todayKey);
            preferences.putLong(todayKey, time);
            return true;
        }
        return false;
    }

    public long getFirstReceiveTime(long defaultTime) {
        String key = getFirstReceiveKeyToday();
        if (TextUtils.isEmpty(key)) {
            key = "piTime_" + DateUtils.INSTANCE.getTodayDate();
        }
        // Uses the same lookup as getStyleCount: a pointer from an earlier day is still followed,
        // and defaultTime is returned when the entry is missing.
        return preferences.getLong(key, defaultTime);
    }

    public String getFirstReceiveKeyToday() {
        String key = preferences.getString("PRODUCER_INCENTIVE_FIRST_RECEIVE_TIME_TODAY_KEY", null);
        return key;
    }

    /**
     * Gives callers direct access to the same store, so anything written through it shares keys
     * with the methods above.
     */
    public ISharedPreferences getPreferences() {
        return preferences;
    }
}
