/*
 * Reports whether the platform's monkey test tool is driving the device by caching
 * ActivityManager.isUserAMonkey() in static fields and querying it again at most every ten minutes
 * of uptime; the two negated helpers invert that same cached check.
 */
package com.talriza.chat.base.config;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.os.SystemClock;

import com.talriza.chat.base.log.LannetroLog;

public class MonkeyUtils {
    private static long lastCheckTime;
    private static Boolean cachedMonkey;

    public static boolean isNotMonkey() {
        return !isMonkey();
    }

    public static boolean isMonkey() {
        // Cached result is re-checked every ten minutes
        long START_MONKEY_CHECK_TIME = 600000L;
        // A null cache forces the query on the first call. uptimeMillis does not advance during
        // deep sleep, so sleep time does not count toward the interval.
        if (cachedMonkey == null || SystemClock.uptimeMillis() - lastCheckTime >= START_MONKEY_CHECK_TIME) {
            try {
                cachedMonkey = ActivityManager.isUserAMonkey();
            } catch (Exception e) {
                LannetroLog.logErrorWithPrefix("GlobalConfig", "error " + e);
                cachedMonkey = false;
            }
            lastCheckTime = SystemClock.uptimeMillis();
        }

        return cachedMonkey;
    }

    @SuppressLint("DefaultLocale")
    public static void resetCheckTime(long checkDelay) {
    }

    public static boolean isNotMonkeyChecked() {
        return !isMonkey();
    }
}
