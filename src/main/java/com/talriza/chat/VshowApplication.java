/*
 * Sets up the process at start: onCreate records whether this is the main process, then starts the
 * mam agent, routing, notification channels, event reporting and statistics in that order, and
 * last registers a tracker that tells listeners when the app enters or leaves the foreground.
 * Statistics callbacks sum foreground time for the background report, and static fields hold
 * process-wide state.
 */
package com.talriza.chat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.R;
import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.OSInfo;
import com.talriza.chat.data.bean.FreeHostName;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.util2.OnlineStatistics;
import com.talriza.chat.util2.StatsCallback;
import com.talriza.chat.util2.UserPreferences;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's Application (com.lannetro.status). Its five static accessors hand back the same
 * instance.
 */
public class VshowApplication extends BaseApplication implements StatsCallback, androidx.lifecycle.ViewModelStoreOwner {

    private static final String TAG = "VshowApplication";

    /** Route tables written by ARouter's annotation processor: ARouter's own ("arouterapi") and this module's ("app"). */
    private static final String[] ROUTE_TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app",
    };

    /**
     * Assigned in the constructor, so the static getters return it from the moment the system
     * creates the Application, before onCreate runs.
     */
    private static VshowApplication sInstance;

    /** Device info, filled by CommonConfigProvider before onCreate. */
    public static OSInfo deviceInfo = new OSInfo();
    public static FreeHostName freeHostName;
    /** Parameters shared between pages during one foreground stay; cleared on background. */
    public static final Map<String, Object> sharedParams = new ConcurrentHashMap<>();
    public static String appKey = "";
    public static boolean isMainProcess = true;
    public static boolean isCacheCleared;
    public static boolean isNetworkEnabled = true;
    /**
     * Read once in onCreate for initMamAgent; a change made after that call does not reach the
     * agent through this code.
     */
    public static boolean isLoggingEnabled;
    public static boolean enableLocalFilter;
    public static boolean enableDetectFaceWithMLKit;

    /** The play channel of the last play report (EventReporter). */
    public String channel;

    /** Foreground time gathered since the last background report, in ms. */
    private long foregroundDuration;
    private final ActivityTracker activityTracker = new ActivityTracker();
    /** Holds the view models scoped to the whole process (e.g. the verification code screen's). */
    private final androidx.lifecycle.ViewModelStore viewModelStore = new androidx.lifecycle.ViewModelStore();

    /**
     * The same store for the whole life of the process, so view models obtained through this owner
     * outlive any single activity.
     */
    @Override
    public androidx.lifecycle.ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    /**
     * Both static references are set here rather than in onCreate, so code running before onCreate
     * already finds the instance.
     */
    public VshowApplication() {
        sInstance = this;
        instance = this;
    }

    public static VshowApplication getInstance() {
        return sInstance;
    }

    public static VshowApplication getVshowApplication() {
        return sInstance;
    }

    public static VshowApplication getAppContext() {
        return sInstance;
    }

    public static VshowApplication getApplication() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Worked out first so everything after it, and any other class, reads the real answer
        // instead of the default true.
        isMainProcess = isMainProcess(this);
        initMamAgent(getString(R.string.mam_product_key), UserPreferences.getInstance().getMyUserId(), isLoggingEnabled, this);
        initRouter();
        NotificationUtil.createNotificationChannels(this);
        registerListener(EventReporter.getInstance());
        EventReporter.getInstance().initLogging(this, null);
        // The statistics engine is set up before the trackers that report into it.
        StatisticsSdk.INSTANCE.init(this, versionName());
        OnlineStatistics.getInstance().init(this);
        OnlineStatistics.getInstance().setCallback(this);
        // Application.onCreate runs before any activity starts, so registering here misses no
        // start and the count begins at zero.
        registerActivityLifecycleCallbacks(activityTracker);
    }

    /** Registers the route tables as ARouter's build plugin would on a phone, then starts ARouter. */
    private void initRouter() {
        // Class.forName tests whether each generated table is packed into the app; an absent table
        // is skipped silently, while one that exists but fails to register is logged.
        for (String table : ROUTE_TABLES) {
            try {
                Class.forName(table);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                // LogisticsCenter.register is not public, so it is fetched and opened by
                // reflection and invoked with a null receiver as a static method; a failure
                // affects only that table.
                Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
                register.setAccessible(true);
                register.invoke(null, table);
            } catch (Exception e) {
                LannetroLog.logErrorWithPrefix(TAG, "route table not registered: " + table + " " + e);
            }
        }
        ARouter.init(this);
    }

    /**
     * Falls back to the empty string when package info can't be read, so the statistics engine
     * still gets a value.
     */
    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Finds this process by pid and compares its name with the package name: the main process
     * carries exactly the package name, any other process gives false. When the answer can't be
     * found it assumes the main process.
     */
    private static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return TextUtils.equals(info.processName, context.getPackageName());
            }
        }
        return true;
    }

    /**
     * Frees memory held by the image cache (MemoryManager.clearMemory).
     */
    @Override
    public void attachSdk(Context context) {
        // A null context falls back to this Application; Glide's clearMemory must be called on the
        // main thread.
        Glide.get(context != null ? context : this).clearMemory();
    }

    /**
     * Runs when the token expires (code 110000) or the user logs out: the stored user is dropped.
     */
    @Override
    public void onSetup() {
        CacheManager.getInstance().clearUserInfo();
        // clearUserInfo stores an empty user, which hasUserInfo would count as a user
        UserPreferences.getInstance().setMyUserInfo("");
    }

    public String getNetworkUnavailableMessage() {
        return getString(R.string.base_network_unavailable);
    }

    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    public static boolean isNetworkReachable() {
        return isNetworkEnabled;
    }

    /**
     * Sums each reported slice: reports of 3000 ms and 2000 ms make 5000 until
     * resetBackgroundTime. It locks this, the same monitor the synchronized getter and reset use.
     */
    @Override
    public void onForegroundDuration(long duration) {
        synchronized (this) {
            foregroundDuration += duration;
        }
    }

    @Override
    public void onResumeTime(long resumeTime) {
    }

    /** The foreground time reported on going to the background (event 100061). */
    public synchronized long getBackgroundDuration() {
        return foregroundDuration;
    }

    public synchronized void resetBackgroundTime() {
        foregroundDuration = 0;
    }

    public void reportEvent(Context context, String eventId) {
        trackEvent(context, eventId);
    }

    /**
     * Sets the device id from the stored one, creating and storing a new one on first use.
     */
    public void refreshDeviceIdentity() {
        UserPreferences prefs = UserPreferences.getInstance();
        String id = prefs.getApkDeviceId();
        if (TextUtils.isEmpty(id)) {
            // A random UUID without its four dashes: 36 characters become 32 hex digits. Storing
            // it means later calls and restarts reuse the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.setApkDeviceId(id);
        }
        // Runs on every call, so deviceInfo always matches the stored id.
        deviceInfo.setDeviceid(id);
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    /**
     * Tells listeners when the app goes to the foreground (true) or the background (false).
     */
    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        public interface Listener {
            void onChanged(boolean enabled);
        }

        /**
         * A copy-on-write list lets a listener add or remove itself inside onChanged without
         * breaking the loop; adding the same listener twice makes it run twice.
         */
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();
        private int started;

        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        public boolean isForeground() {
            return started > 0;
        }

        private void dispatch(boolean foreground) {
            for (Listener l : listeners) {
                l.onChanged(foreground);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment: only the step from 0 to 1 dispatches true. Moving from activity A to
            // B starts B (count 2) before A stops (back to 1), so nothing is sent.
            if (started++ == 0) {
                dispatch(true);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The started > 0 guard keeps the count from going below zero on an unmatched stop;
            // only the step from 1 to 0 dispatches false, so rotating the only activity, which
            // stops it before its new copy starts, sends false then true.
            if (started > 0 && --started == 0) {
                dispatch(false);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
