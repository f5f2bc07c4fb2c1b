/*
 * Holds the operation activity configuration and the local display state, both persisted as JSON
 * in the "home_operation_activity_info" shared preferences. The constructor restores the
 * configuration from "entry_meta" and the state from "local_run_status". Getters read the
 * configuration and fall back to empty strings or false when it or its model config is missing.
 * The mark and record methods change LocalStatus, after which saveState writes both values back.
 * Access goes through a lazily created singleton.
 */
package com.talriza.chat.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.OperationActivityInfo;
import com.talriza.chat.net.UseOkHttp;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for managing activity information.
 */
public class OperationActivityManager {
    /**
     * Created on the first getInstance call.
     */
    private static OperationActivityManager sInstance;

    /**
     * Comma-separated animation names from the configuration; null until a non-empty value is
     * parsed.
     */
    private List<String> animationList = null;
    /**
     * Null when nothing was stored or parsing gave null; the getters then return defaults.
     */
    private OperationActivityInfo activityInfo = null;

    @Keep
    class LocalStatus {
        private boolean mHintShowed = false;
        private boolean mSharedActivity = false;
        private long mCheckTimestamp = 0;
        private long mLoadedWebTimestamp = 0;
        private long mStartupShowTimestamp = 0;
        private long mExitShowTimestamp = 0;
        private boolean mShowReport = false;

        /**
         * Clears the display flags and timestamps but leaves mCheckTimestamp; it does not persist
         * anything itself.
         */
        void resetActivityTimestamp() {
            mHintShowed = false;
            mSharedActivity = false;

            mLoadedWebTimestamp = 0;
            mStartupShowTimestamp = 0;
            mExitShowTimestamp = 0;

            mShowReport = false;
        }
    }
    /**
     * This default is replaced by the persisted status in the constructor when one is read.
     */
    private LocalStatus localStatus = new LocalStatus();
    /**
     * Position in animationList; reset to 0 whenever a new list is parsed.
     */
    private int animationIndex = 0;

    private UseOkHttp httpClient = new UseOkHttp();
    private Map<String, com.bumptech.glide.request.FutureTarget<File>> fileFutures = new HashMap<>();
    private Map<String, File> cachedFiles = new HashMap<>();

    private OperationActivityManager() {
        // Same preference file that saveState writes.
        SharedPreferences sp = VshowApplication.getInstance().getSharedPreferences("home_operation_activity_info",
                Context.MODE_PRIVATE);
        String jsonStr = sp.getString("entry_meta", "");
        // Only a non-null result replaces the defaults.
        OperationActivityInfo info = (OperationActivityInfo) JsonUtils.fromJson(jsonStr,
                (Type) OperationActivityInfo.class);
        if (info != null) {
            this.activityInfo = info;
            parseAnimations(info);
        }
        LocalStatus l = (LocalStatus) JsonUtils.fromJson(sp.getString("local_run_status", ""),
                (Type) LocalStatus.class);
        if (l != null) {
            this.localStatus = l;
        }
    }

    /**
     * Checks sInstance again inside the lock, so two threads racing on the first call build only
     * one instance.
     */
    public static OperationActivityManager getInstance() {
        if (sInstance == null) {
            synchronized (OperationActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new OperationActivityManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isActivityActive() {
        // True only when a configuration exists and reports itself active.
        return activityInfo != null && activityInfo.isActive();
    }

    public boolean isSharedActivityShowing() {
        // Needs an active activity as well as the shared flag, so the flag alone returns false
        // once the activity ends.
        return isActivityActive() && localStatus.mSharedActivity;
    }

    public String getActivityPageUrl() {
        if (activityInfo == null) {
            return "";
        }
        return activityInfo.getPageUrl();
    }

    public String getPictureUrl() {
        if (activityInfo == null) {
            return "";
        }
        OperationActivityInfo.ModelConfig cfg = activityInfo.getModelConfig();
        if (cfg == null) {
            return "";
        }
        return cfg.getPictureUrl();
    }

    public String getActivityLink() {
        if (activityInfo == null) {
            return "";
        }
        OperationActivityInfo.ModelConfig cfg = activityInfo.getModelConfig();
        if (cfg == null) {
            return "";
        }
        return cfg.getActivityLink();
    }

    /**
     * Non-null info with empty animations keeps the previous list and index, while null info
     * clears the list. "a,b,c" gives ["a","b","c"]; split does not trim, so "a, b" yields " b".
     * The list from Arrays.asList is fixed-size.
     */
    private void parseAnimations(OperationActivityInfo info) {
        if (info != null) {
            String value = info.getAnimations();
            if (!TextUtils.isEmpty(value)) {
                animationIndex = 0;
                String[] r = value.split(",");
                animationList = Arrays.asList(r);
            }
        } else {
            animationList = null;
        }
    }

    public boolean isBlocked() {
        // Always returns false.
        return false;
    }

    public void markHintShown(Context context) {
        // Idempotent: preferences are written only on the first change.
        if (localStatus.mHintShowed) {
            return;
        }
        localStatus.mHintShowed = true;

        saveState(context);
    }

    public void markSharedActivity(Context context) {
        if (localStatus.mSharedActivity) {
            return;
        }
        localStatus.mSharedActivity = true;

        saveState(context);
    }

    public void onUrlLoaded(Context context, String url) {
        // TextUtils.equals is null-safe; a match on either URL records the load time and clears
        // both show timestamps.
        if (TextUtils.equals(url, getActivityPageUrl())
                || TextUtils.equals(url, getActivityLink())) {
            this.localStatus.mLoadedWebTimestamp = System.currentTimeMillis();
            this.localStatus.mExitShowTimestamp = 0;
            this.localStatus.mStartupShowTimestamp = 0;

            saveState(context);
        }
    }

    public void recordShowTimestamp(Context context, boolean exit) {
        // true records the exit show time; false records the startup show time.
        if (exit) {
            this.localStatus.mExitShowTimestamp = System.currentTimeMillis();
        } else {
            this.localStatus.mStartupShowTimestamp = System.currentTimeMillis();
        }
        saveState(context);
    }

    private void saveState(Context context) {
        // A null context skips persistence, and the change stays in memory only.
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("home_operation_activity_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Without a configuration the whole file is cleared, including local_run_status, so the
        // local state is not persisted either.
        if (this.activityInfo == null) {
            LannetroLog.logErrorWithPrefix("OperationActivityManager", "entry info is null");
            editor.remove("entry_meta");
            editor.clear();
        } else {
            editor.putString("entry_meta", JsonUtils.toJson(this.activityInfo));
            editor.putString("local_run_status", JsonUtils.toJson(this.localStatus));
        }
        // apply writes to disk asynchronously and returns at once.
        editor.apply();
    }

    public boolean hasWebResources() {
        if (this.activityInfo == null) {
            return false;
        }
        // Checks the CSS, image, JS and other URL lists in that order and returns true on the
        // first non-empty one.
        List<String> pics = this.activityInfo.getWebCssUrls();
        if (pics != null && !pics.isEmpty()) {
            return true;
        }

        pics = this.activityInfo.getWebImgUrls();
        if (pics != null && !pics.isEmpty()) {
            return true;
        }

        List<String> js = this.activityInfo.getWebJsUrls();
        if (js != null && !js.isEmpty()) {
            return true;
        }

        List<String> others = this.activityInfo.getWebOtherUrls();
        return others != null && !others.isEmpty();
    }
}
