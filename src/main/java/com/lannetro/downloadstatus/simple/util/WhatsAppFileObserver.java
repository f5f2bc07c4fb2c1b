/*
 * Watches a directory and, when a file is created or moved into it, may trigger a main-service
 * call through ARouter. onEvent filters the event type, checks connectivity, then consults
 * shouldNotify, which rations notifications per day using the last-show time and count held in
 * StatusPrefs. The start and stop overrides only add logging around the FileObserver calls, so
 * events arrive only after startWatching.
 */
package com.lannetro.downloadstatus.simple.util;

import com.talriza.chat.base.util.NetworkUtils;
import android.content.Context;
import android.os.FileObserver;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.main.service.IMainCommonService;
import com.lannetro.downloadstatus.report.DownloadStatsReporter;
import com.lannetro.home.prefs.StatusPrefs;

public final class WhatsAppFileObserver extends FileObserver {
    /**
     * Kept for the connectivity check in onEvent.
     */
    private Context context;

    public WhatsAppFileObserver(String path, Context context) {
        super(path);
        this.context = context;
    }

    @Override
    public void startWatching() {
        super.startWatching();
        AppLogger.log("WhatsAppFileObserver", "startWatching");
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
        AppLogger.log("WhatsAppFileObserver", "stopWatching");
    }

    @Override
    public void onEvent(int event, String path) {
        AppLogger.log("WhatsAppFileObserver", "onEvent: " + event + " path=" + path);
        // 256 is FileObserver.CREATE and 128 is MOVED_TO; shouldNotify is checked last because it
        // updates the stored counters, so only relevant events with a connection use up the daily
        // quota.
        if (!((event == 256 || event == 128) && NetworkUtils.isConnected(this.context) && shouldNotify())) {
            return;
        }
        Object navigation = ARouter.getInstance().build("/main/common_service").navigation();
        // If the route resolves to nothing or to another type, the event is dropped without a
        // report.
        if (navigation instanceof IMainCommonService) {
            IMainCommonService iMainCommonService = (IMainCommonService) navigation;
            iMainCommonService.setLoginStateWithMessage(41, null);
            DownloadStatsReporter.reportNotificationImpression();
            AppLogger.log("WhatsAppFileObserver", "logShowFloatNotifyEvent");
        }
    }

    // Allows the first notification of a new day, then up to the daily maximum
    // as long as the minimum interval since the last one has passed.
    private final boolean shouldNotify() {
        long lastShowTime = StatusPrefs.INSTANCE.getWhatsappPushLastShowTime();
        if (DateUtils.INSTANCE.isDifferentDay(lastShowTime)) {
            StatusPrefs.INSTANCE.setWhatsappPushLastShowTime(System.currentTimeMillis());
            // A new day restarts the count at 1, counting this notification itself.
            StatusPrefs.INSTANCE.setHasShowTimes(1);
            return true;
        }
        int maxPushTimes = StatusPrefs.INSTANCE.getMaxPushTimes();
        int minIntervalMinutes = StatusPrefs.INSTANCE.getMinIntervalMinutes();
        int shownTimes = StatusPrefs.INSTANCE.getHasShowTimes();
        // With a maximum of 3 and a 30-minute interval, an event 40 minutes after the day's first
        // passes and sets the count to 2, while one 10 minutes after is refused without touching
        // the stored values.
        if (shownTimes >= maxPushTimes || DateUtils.INSTANCE.isWithinMinutes(lastShowTime, minIntervalMinutes)) {
            return false;
        }
        StatusPrefs.INSTANCE.setWhatsappPushLastShowTime(System.currentTimeMillis());
        StatusPrefs.INSTANCE.setHasShowTimes(shownTimes + 1);
        return true;
    }
}
