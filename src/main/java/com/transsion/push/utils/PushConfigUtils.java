/*
 * Resolves push timing and behaviour settings, with intervals in milliseconds. Most getters prefer
 * a positive value from the ConfigInfo.Config held by PushRepository, then a stored preference
 * value, then a fixed default. The self-destroy and tracker settings read stored values only.
 */
package com.transsion.push.utils;

import com.transsion.push.bean.ConfigInfo;
import com.transsion.push.config.PushRepository;

public final class PushConfigUtils {

    public static int getConfigVersion() {
        ConfigInfo.Config config = PushRepository.getInstance().getConfig();
        return config != null && config.version > 0 ? config.version : 0;
    }

    public static long getUploadInterval() {
        int intervalSeconds = -1;
        // The Wi-Fi and mobile branches read separate config fields and preference keys; for
        // example, on mobile with no positive mobileUploadInterval and a stored 600, the result is
        // 600 * 1000 = 600000 ms, and with nothing stored it is 4 hours, 14400000 ms.
        if (NetworkUtils.isWifi()) {
            ConfigInfo.Config config = PushRepository.getInstance().getConfig();
            if (config != null && config.uploadInterval > 0) {
                intervalSeconds = config.uploadInterval;
            }
            if (intervalSeconds <= 0) {
                intervalSeconds = PushRepository.getInstance().getSpValue("app_upload_interval", -1);
                return intervalSeconds > 0 ? intervalSeconds * 1000 : 4 * 60 * 60 * 1000;
            }
        } else {
            ConfigInfo.Config config = PushRepository.getInstance().getConfig();
            if (config != null && config.mobileUploadInterval > 0) {
                intervalSeconds = config.mobileUploadInterval;
            }
            if (intervalSeconds <= 0) {
                intervalSeconds = PushRepository.getInstance().getSpValue("app_m_upload_interval", -1);
                return intervalSeconds > 0 ? intervalSeconds * 1000 : 4 * 60 * 60 * 1000;
            }
        }
        return intervalSeconds * 1000;
    }

    public static long getAlarmCheckInterval() {
        int intervalSeconds = -1;
        ConfigInfo.Config config = PushRepository.getInstance().getConfig();
        if (config != null && config.alarmCheckInterval > 0) {
            intervalSeconds = config.alarmCheckInterval;
        }
        if (intervalSeconds <= 0) {
            intervalSeconds = PushRepository.getInstance().getSpValue("app_check_interval", -1);
            // With neither source positive, the default is 2 hours, 7200000 ms.
            return intervalSeconds > 0 ? intervalSeconds * 1000 : 2 * 60 * 60 * 1000;
        }
        return intervalSeconds * 1000;
    }

    public static long getRetryInterval() {
        ConfigInfo.Config config = PushRepository.getInstance().getConfig();
        // Falls back to 20 seconds when no positive retry interval is configured; a configured 5
        // gives 5000 ms.
        return config == null || config.retryInterval <= 0 ? 20 * 1000 : config.retryInterval * 1000;
    }

    public static int getRetryCount() {
        ConfigInfo.Config config = PushRepository.getInstance().getConfig();
        return config == null || config.retryCount <= 0 ? 2 : config.retryCount;
    }

    public static long getSelfDestroyingInterval() {
        return PushRepository.getInstance().getSpValue("push_self_destroying_interval", 24 * 3600) * 1000;
    }

    public static boolean isSelfDestroying() {
        // Only a stored value of exactly 2 turns self-destruction on; the default 1 and any other
        // value leave it off.
        return 2 == PushRepository.getInstance().getSpValue("push_self_destroying", 1);
    }

    public static long getTrackerReportInterval() {
        // Clamps the stored value to between 15 minutes and 24 hours, so the default -1 yields
        // 900000 ms and a stored 3600000 passes through unchanged.
        return Math.min(24 * 60 * 60 * 1000, Math.max(15 * 60 * 1000, PushRepository.getInstance().getSpValue("tracker_report_interval", -1L)));
    }

    public static boolean isImmediateTracker() {
        return PushRepository.getInstance().getSpValue("is_immediately_tracker", false);
    }
}
