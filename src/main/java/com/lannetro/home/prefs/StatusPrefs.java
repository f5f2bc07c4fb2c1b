/*
 * Singleton over the store PrefsProvider returns for the id STATUS. It keeps WhatsApp upload
 * settings, first-time guide flags for each screen and site, page type choices, a scanned file
 * count, share and folder-or-date choices, and push limits with their last show time. Every getter
 * passes its own default to the store, and every setter writes one key, so a getter and its setter
 * must use the same key string to see each other's values. Setters that go through INSTANCE reach
 * the same store as those that call getSp directly, because the private constructor allows only
 * one instance.
 */
package com.lannetro.home.prefs;

import com.lannetro.prefs.ISharedPreferences;
import com.lannetro.prefs.PrefsProvider;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class StatusPrefs {
    public static final StatusPrefs INSTANCE = new StatusPrefs();

    private StatusPrefs() {
    }

    private final ISharedPreferences getSp() {
        ISharedPreferences sp = PrefsProvider.getSpWithId("STATUS");
        Intrinsics.checkExpressionValueIsNotNull(sp, "GalvizaSharePreference…til.getSpWithId(\"STATUS\")");
        return sp;
    }

    public final void setWhatsappUploadTime(long time) {
        INSTANCE.getSp().putLong("WHATSAPP_UPLOAD_TIME", time);
    }

    public final long getWhatsappUploadTime() {
        return getSp().getLong("WHATSAPP_UPLOAD_TIME", 0L);
    }

    public final void setWhatsappUploadEnable(boolean value) {
        INSTANCE.getSp().putBoolean("IS_WHATSAPP_UPLOAD_ENABLE", value);
    }

    /**
     * Defaults to true, so uploading counts as enabled until false is stored.
     */
    public final boolean isWhatsappUploadEnable() {
        return getSp().getBoolean("IS_WHATSAPP_UPLOAD_ENABLE", true);
    }

    public final void setFirstSwitchListFolder(boolean value) {
        INSTANCE.getSp().putBoolean("IS_FIRST_SWITCH_LIST_FOLDER", value);
    }

    /**
     * All the isFirst flags default to true, so each screen is treated as first seen until its
     * setter stores false.
     */
    public final boolean isFirstSwitchListFolder() {
        return getSp().getBoolean("IS_FIRST_SWITCH_LIST_FOLDER", true);
    }

    public final void setFirstSwitchFiles(boolean value) {
        INSTANCE.getSp().putBoolean("IS_FIRST_SWITCH_FILES", value);
    }

    public final boolean isFirstSwitchFiles() {
        return getSp().getBoolean("IS_FIRST_SWITCH_FILES", true);
    }

    public final void setFirstWhatsappItemGuide(boolean value) {
        INSTANCE.getSp().putBoolean("IS_FIRST_WHATSAPP_ITEM_GUIDE", value);
    }

    public final boolean isFirstWhatsappItemGuide() {
        return getSp().getBoolean("IS_FIRST_WHATSAPP_ITEM_GUIDE", true);
    }

    public final void setFirstWhatsappDownloadGuide(boolean value) {
        INSTANCE.getSp().putBoolean("IS_FIRST_WHATSAPP_DOWNLOAD_GUIDE", value);
    }

    public final boolean isFirstWhatsappDownloadGuide() {
        return getSp().getBoolean("IS_FIRST_WHATSAPP_DOWNLOAD_GUIDE", true);
    }

    public final void setFirstEnterTwitter(boolean value) {
        INSTANCE.getSp().putBoolean("IS_FIRST_ENTER_TWITTER", value);
    }

    public final boolean isFirstEnterTwitter() {
        return getSp().getBoolean("IS_FIRST_ENTER_TWITTER", true);
    }

    public final void setFirstEnterFacebook(boolean value) {
        INSTANCE.getSp().putBoolean("IS_FIRST_ENTER_FACEBOOK", value);
    }

    public final boolean isFirstEnterFacebook() {
        return getSp().getBoolean("IS_FIRST_ENTER_FACEBOOK", true);
    }

    public final void setFirstEnterInstagram(boolean value) {
        INSTANCE.getSp().putBoolean("IS_FIRST_ENTER_INSTAGRAM", value);
    }

    public final boolean isFirstEnterInstagram() {
        return getSp().getBoolean("IS_FIRST_ENTER_INSTAGRAM", true);
    }

    public final void setFirstEnterWhatsapp(boolean value) {
        INSTANCE.getSp().putBoolean("IS_FIRST_ENTER_WHATSAPP", value);
    }

    public final boolean isFirstEnterWhatsapp() {
        return getSp().getBoolean("IS_FIRST_ENTER_WHATSAPP", true);
    }

    public final void setBrowserPageType(int type) {
        INSTANCE.getSp().putInt("STATUS_BROWSER_PAGE_TYPE", type);
    }

    /**
     * Defaults to 1, as getDownloadPageType does, when nothing has been stored.
     */
    public final int getBrowserPageType() {
        return getSp().getInt("STATUS_BROWSER_PAGE_TYPE", 1);
    }

    public final void setDownloadPageType(int type) {
        INSTANCE.getSp().putInt("STATUS_DOWNLOAD_PAGE_TYPE", type);
    }

    public final int getDownloadPageType() {
        return getSp().getInt("STATUS_DOWNLOAD_PAGE_TYPE", 1);
    }

    public final void setScanFileCount(int count) {
        getSp().putInt("STATUS_SCAN_FILE_COUNT", count);
    }

    public final int getScanFileCount() {
        // Reads with a default of 0 and clamps negatives to 0: a stored -3 returns 0 and a stored
        // 12 returns 12. Use getScanFileCountOr to tell an unset key apart from a stored value.
        int scanFileCountOr = getScanFileCountOr(0);
        if (scanFileCountOr >= 0) {
            return scanFileCountOr;
        }
        return 0;
    }

    /**
     * Returns the raw stored value, negatives included, or defaultValue when the key is unset.
     */
    public final int getScanFileCountOr(int defaultValue) {
        return getSp().getInt("STATUS_SCAN_FILE_COUNT", defaultValue);
    }

    /**
     * Only ever writes true, and no method here sets the flag back to false.
     */
    public final void markUsedWhatsapp() {
        getSp().putBoolean("STATUS_USED_WHATSAPP", true);
    }

    public final boolean isUsedWhatsapp() {
        return getSp().getBoolean("STATUS_USED_WHATSAPP", false);
    }

    public final void setFolderOrDate(int value) {
        getSp().putInt("STATUS_FOLDER_OR_DATE", value);
    }

    public final int getFolderOrDate() {
        // Defaults to 1 when unset.
        return getSp().getInt("STATUS_FOLDER_OR_DATE", 1);
    }

    public final void setLatestShareType(int type) {
        getSp().putInt("STATUS_LATEST_SHARE_TYPE", type);
    }

    public final int getLatestShareType() {
        return getSp().getInt("STATUS_LATEST_SHARE_TYPE", 0);
    }

    public final void setMaxPushTimes(int times) {
        // These push keys are lower-case, unlike the other keys in this class, and the exact
        // strings decide which stored values are read.
        getSp().putInt("max_push_times", times);
    }

    public final int getMaxPushTimes() {
        // Defaults to 1 when unset, while getMinIntervalMinutes defaults to 60.
        return getSp().getInt("max_push_times", 1);
    }

    public final void setMinIntervalMinutes(int minutes) {
        getSp().putInt("min_interval_minutes", minutes);
    }

    public final int getMinIntervalMinutes() {
        return getSp().getInt("min_interval_minutes", 60);
    }

    public final void setWhatsappPushLastShowTime(long time) {
        getSp().putLong("whatsapp_push_last_show_time", time);
    }

    public final long getWhatsappPushLastShowTime() {
        // Defaults to 1L, not 0, when no show time has been stored.
        return getSp().getLong("whatsapp_push_last_show_time", 1L);
    }

    public final void setHasShowTimes(int times) {
        getSp().putInt("has_show_times", times);
    }

    public final int getHasShowTimes() {
        // Reads 0 until setHasShowTimes stores a count.
        return getSp().getInt("has_show_times", 0);
    }

    public final void setFirstInstagramWeb(boolean value) {
        getSp().putBoolean("IS_FIRST_INSTAGRAM_WEB", value);
    }

    public final boolean isFirstInstagramWeb() {
        return getSp().getBoolean("IS_FIRST_INSTAGRAM_WEB", true);
    }
}
