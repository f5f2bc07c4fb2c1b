/*
 * Eager singleton storing three integer guide types in a store looked up by id. Each getter
 * returns 0 when nothing was saved.
 */
package com.talriza.chat.base.util;

import com.lannetro.prefs.ISharedPreferences;
import com.lannetro.prefs.PrefsProvider;

/**
 * Guide types given by the launch profile (ab-test/get-profile), kept in the "GUIDE" file.
 */
public final class GuideSettings {
    public static final GuideSettings INSTANCE = new GuideSettings();

    private GuideSettings() {
    }

    private ISharedPreferences getSp() {
        // Fetched on every call rather than cached, so this object holds no state to keep in sync.
        return PrefsProvider.getSpWithId("GUIDE");
    }

    public int getStatusSaverType() {
        return getSp().getInt("status_saver_guide_type", 0);
    }

    public void setStatusSaverType(int type) {
        getSp().putInt("status_saver_guide_type", type);
    }

    public int getInsFbGuideType() {
        return getSp().getInt("ins_fb_guide_type", 0);
    }

    public void setInsFbGuideType(int type) {
        getSp().putInt("ins_fb_guide_type", type);
    }

    public int getMvShowType() {
        return getSp().getInt("mv_show_type", 0);
    }

    public void setMvShowType(int type) {
        getSp().putInt("mv_show_type", type);
    }

    /** True once an MV show type has been stored. */
    public boolean isMvShowed() {
        // Tests whether the key is present, not its value, so even a stored 0 counts as shown,
        // although getMvShowType returns 0 in both cases.
        return getSp().contains("mv_show_type");
    }
}
