/*
 * Stores three one-way boolean flags in the preference store with id "recommend". Each flag is
 * read with a default of false, and its setter can only write true, so nothing in this class
 * clears a flag once it is set.
 */
package com.galviza.recommend.utils;

import com.lannetro.prefs.ISharedPreferences;
import com.lannetro.prefs.PrefsProvider;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class RecommendSharePreferencesUtil {
    private static final String SHOW_RECOMMEND_GUIDE = "show_recommend_guide";
    private static final String SHOW_CLICK_GUIDE = "show_click_guide";
    private static final String PRELOAD_LOCAL_VIDEO = "preload_local_video";
    /**
     * Single shared instance; the private constructor keeps callers on INSTANCE.
     */
    public static final RecommendSharePreferencesUtil INSTANCE = new RecommendSharePreferencesUtil();

    private RecommendSharePreferencesUtil() {
    }

    /**
     * Looks the store up again on every call rather than keeping it, so each getter and setter
     * goes through PrefsProvider.getSpWithId.
     */
    private final ISharedPreferences getSharePreferences() {
        ISharedPreferences sp = PrefsProvider.getSpWithId("recommend");
        Intrinsics.checkNotNullExpressionValue(sp, "GalvizaSharePreference….getSpWithId(\"recommend\")");
        return sp;
    }

    public final void setShowRecommendGuide() {
        getSharePreferences().putBoolean(SHOW_RECOMMEND_GUIDE, true);
    }

    public final boolean isShowRecommendGuide() {
        return getSharePreferences().getBoolean(SHOW_RECOMMEND_GUIDE, false);
    }

    public final void setShowClickGuide() {
        getSharePreferences().putBoolean(SHOW_CLICK_GUIDE, true);
    }

    public final boolean isShowClickGuide() {
        return getSharePreferences().getBoolean(SHOW_CLICK_GUIDE, false);
    }

    public final boolean isPreloadLocalVideo() {
        return getSharePreferences().getBoolean(PRELOAD_LOCAL_VIDEO, false);
    }

    public final void setPreloadLocalVideo() {
        getSharePreferences().putBoolean(PRELOAD_LOCAL_VIDEO, true);
    }

}
