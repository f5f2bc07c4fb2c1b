/*
 * Singleton that reads and writes home-screen settings in the store PrefsProvider returns for the
 * id HOME: a show type, an H5 link and a time stamp from setShowWifiTime. Each accessor looks the
 * store up again instead of keeping it in a field.
 */
package com.lannetro.home.prefs;

import com.lannetro.prefs.ISharedPreferences;
import com.lannetro.prefs.PrefsProvider;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class HomePrefs {
    public static final HomePrefs INSTANCE = new HomePrefs();

    private HomePrefs() {
    }

    private final ISharedPreferences getSp() {
        ISharedPreferences sp = PrefsProvider.getSpWithId("HOME");
        Intrinsics.checkExpressionValueIsNotNull(sp, "GalvizaSharePreferencesUtil.getSpWithId(\"HOME\")");
        return sp;
    }

    public final void setShowType(int type) {
        INSTANCE.getSp().putInt("HOME_SHOW_TYPE", type);
    }

    /**
     * Returns 0 when no type has been stored.
     */
    public final int getShowType() {
        return getSp().getInt("HOME_SHOW_TYPE", 0);
    }

    public final void setH5Link(String link) {
        Intrinsics.checkParameterIsNotNull(link, "link");
        INSTANCE.getSp().putString("HOME_PAGE_H5_LINK", link);
    }

    public final String getH5Link() {
        return getSp().getString("HOME_PAGE_H5_LINK", "");
    }

    public final void setShowWifiTime(long time) {
        getSp().putLong("HOME_HAS_SHOW_WIFI_TIME", time);
    }

    /**
     * Reads 0 until a time has been written.
     */
    public final long getShowWifiTime() {
        return getSp().getLong("HOME_HAS_SHOW_WIFI_TIME", 0L);
    }
}
