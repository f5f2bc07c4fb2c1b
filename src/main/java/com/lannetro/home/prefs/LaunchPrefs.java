/*
 * Singleton holding one launch flag in the store PrefsProvider returns for the id LAUNCH.
 */
package com.lannetro.home.prefs;

import com.lannetro.prefs.ISharedPreferences;
import com.lannetro.prefs.PrefsProvider;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class LaunchPrefs {
    public static final LaunchPrefs INSTANCE = new LaunchPrefs();

    private LaunchPrefs() {
    }

    private final ISharedPreferences getSp() {
        ISharedPreferences sp = PrefsProvider.getSpWithId("LAUNCH");
        Intrinsics.checkExpressionValueIsNotNull(sp, "GalvizaSharePreference…til.getSpWithId(\"LAUNCH\")");
        return sp;
    }

    public final void setFirstOpenApp(boolean value) {
        getSp().putBoolean("IS_FIRST_OPEN_APP", value);
    }

    /**
     * Defaults to true, so a fresh store reads as a first launch until setFirstOpenApp(false) is
     * stored.
     */
    public final boolean isFirstOpenApp() {
        return getSp().getBoolean("IS_FIRST_OPEN_APP", true);
    }
}
