/*
 * A singleton wrapper over Firebase Analytics user properties. setUserProperty2 truncates keys to
 * 24 characters and values to 36 characters, and does nothing while disabled. init pushes the
 * device id and gaid as user properties, moving that work to a cached executor when called on the
 * main thread.
 */
package com.talriza.chat.data.count;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.data.OSInfo;
import com.talriza.chat.executor.ExecutorManager;

public class FirebaseReportHelper {
    private static String[] reportKeys = new String[] {
            "client_version_code","channel","version_code","os_version",
            "net_type","platform","system_language","Model", "brand",
            "page_id", "pre_page_id",
            "sp_code",
            "data", "type", "alg",
            "user_id",//用户id
            "gaid",//google advertising id
            "deviceid",
            "android_id", "session_id", "event_id","client_time",
            "imei", "scene", "rec_id"
    };
    private static final Object lock = new Object();
    private static FirebaseReportHelper instance;
    /**
     * Starts true; setEnabled(false) makes setUserProperty2, and so reportDeviceInfo, return
     * without touching Firebase.
     */
    private boolean enabled = true;

    public static FirebaseReportHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new FirebaseReportHelper();
            }
        }
        return instance;
    }

    private FirebaseReportHelper() {
    }

    public void onForeground() {

    }

    public void onBackground() {

    }

    public void onExit() {

    }

    public void setEnabled(boolean aEnabled) {
        enabled = aEnabled;
    }

    /**
     * A null value becomes "", while a null or empty key is dropped. Oversized input is cut: a
     * 30-character key keeps its first 24 characters, and a 50-character value keeps its first 36.
     * Exceptions from Firebase are printed, not thrown.
     */
    public void setUserProperty2(String key, String value) {
        if (!enabled) {
            return;
        }
        if (value == null) {
            value = "";
        }
        if (!TextUtils.isEmpty(key)) {
            try {
                FirebaseAnalytics.getInstance(VshowApplication.getInstance())
                        .setUserProperty(key.length() > 24 ? key.substring(0, 24) : key, value.length() > 36 ? value.substring(0,36) : value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null arguments are logged and ignored. On the main thread the report runs on the cached
     * executor; on any other thread it runs synchronously on the caller's thread.
     */
    public void init(final Context context, final OSInfo org) {
        if (context == null || org == null) {
            LannetroLog.logErrorWithPrefix("FirebaseReportHelper", "init error.");
            return;
        }
        final Looper curLooper = Looper.getMainLooper();
        if (curLooper.getThread() == Thread.currentThread()) {
            ExecutorManager.getInstance().getCachedExecutor().submit(() -> {
                initOnBackground(context, org);
            });
        } else {
            reportDeviceInfo(context, org);
        }
    }

    private void initOnBackground(Context context, OSInfo org) {
        reportDeviceInfo(context, org);
    }


    /**
     * Both properties go through setUserProperty2, so the enabled flag and the truncation rules
     * apply.
     */
    private void reportDeviceInfo(Context context, OSInfo info) {
        setUserProperty2("deviceid", info.getDeviceid());
        setUserProperty2("gaid", info.getgaid());
    }
}
