/*
 * Content provider that gathers device information on a background executor when the app process
 * starts, and serves no data itself. onCreate hands one task to the default executor. That task
 * checks foreground state, fills the shared device-info object through initFromProvider, triggers
 * an address lookup and loads main-tab data, in that order. Channel and Android ID are cached in
 * UserPreferences on first read, so later launches reuse the stored values. Every query, insert,
 * update, delete and getType call only checks that uri is non-null, then returns null or 0.
 */
package com.talriza.chat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talriza.chat.data.OSInfo;
import com.talriza.chat.main.tab.protocol.impl.MainPresenter;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.net.dns.internal.IpManager;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.executor.ExecutorManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.io.File;
import java.util.Locale;

@Metadata
public final class CommonConfigProvider extends ContentProvider {
    /**
     * Stateless holder. Its public constructor takes a marker, passed null here, and only
     * delegates to the private constructor.
     */
    public static final Companion Companion = new Companion(null);

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


    /**
     * Captures the context before submitting, so the task does not call getContext later. The work
     * runs on the executor, so this method returns without waiting for device info to be filled.
     */
    public boolean onCreate() {
        final Context context = getContext();
        ExecutorManager.getInstance().getDefaultExecutor().submit(new Runnable() {
            public final void run() {
                // With a null context the whole task is skipped, leaving device info and main data
                // untouched.
                if (context != null) {
                    DeviceUtils.isAppInForeground(context);
                    CommonConfigProvider.initFromProvider(CommonConfigProvider.this, context);
                    IpManager.Companion.getInstance().getAddressByDomain("");
                    new MainPresenter().loadData();
                }
            }
        });

        return false;
    }

    /**
     * Writes into the shared device-info object and the static language key. Channel and Android
     * ID come from preference caches when set, otherwise from the system, and are then cached.
     */
    private final void initDeviceInfo(Context context) {
        OSInfo osInfo = VshowApplication.deviceInfo;
        String channel = UserPreferences.getInstance().getApkChannel();
        // Fallback order is cached preference, then the "channel" value read from the APK file,
        // then "google". For example, on a first launch with no embedded value, "google" is stored
        // and read straight from preferences on later launches.
        if (TextUtils.isEmpty(channel)) {
            channel = org.peldelin.channel.ChannelReader.readValue(new File(context.getPackageCodePath()), "channel");
            if (TextUtils.isEmpty(channel))
                channel = "google";

            UserPreferences.getInstance().setApkChannel(channel);
        }
        Intrinsics.checkExpressionValueIsNotNull(osInfo, "osInfo");
        osInfo.setChannel(channel);
        String androidId = UserPreferences.getInstance().getApkAndroidId();
        // An empty or null result is stored as is, so the next run sees it as empty and queries
        // Settings again.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.System.getString(context.getContentResolver(), "android_id");
            UserPreferences.getInstance().setApkAndroidId(androidId);
        }
        osInfo.setDeviceid(UserPreferences.getInstance().getApkDeviceId());
        osInfo.setImsi(UserPreferences.getInstance().getApkImei());
        osInfo.setgaid(UserPreferences.getInstance().getApkGaid());
        osInfo.setAndroidId(androidId);
        osInfo.setMain_board(com.faceunity.a.a_2.c());
        Locale locale;
        // API 24 and later expose a locale list, so the first entry is used. Older versions use
        // the single configuration locale. Both paths throw if the locale is null.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
            Intrinsics.checkExpressionValueIsNotNull(locale, "context.resources.configuration.locales[0]");
        } else {
            Resources resources = context.getResources();
            Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
            locale = resources.getConfiguration().locale;
            Intrinsics.checkExpressionValueIsNotNull(locale, "context.resources.configuration.locale");
        }
        String language = locale.getLanguage();
        VshowApplication.appKey = language;
        osInfo.setLanguage(language);
        Object systemService = context.getSystemService("phone");
        // instanceof also rejects a null service. An empty SIM operator leaves the spCode value
        // unchanged, and SIM count needs API 23.
        if (systemService instanceof TelephonyManager) {
            TelephonyManager telephonyManager = (TelephonyManager) systemService;
            String simOperator = telephonyManager.getSimOperator();
            if (!TextUtils.isEmpty(simOperator)) {
                osInfo.setSpCode(simOperator);
            }
            if (Build.VERSION.SDK_INT >= 23) {
                osInfo.setSimCount(telephonyManager.getPhoneCount());
            }
        }
        osInfo.setgaid(UserPreferences.getInstance().getApkGaid());
        // Runs after every setter in this method, including the second gaid assignment.
        osInfo.updateJsonText();
    }

    /**
     * Every data operation throws on a null uri and otherwise ignores its arguments.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        return 0;
    }

    public String getType(Uri uri) {
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        return null;
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        return null;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        return null;
    }

    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        return 0;
    }

    /**
     * Static entry point used by onCreate's background task, forwarding to the private
     * initDeviceInfo on the given provider.
     */
    public static final void initFromProvider(CommonConfigProvider commonConfigProvider, Context context) {
        commonConfigProvider.initDeviceInfo(context);
    }
}
