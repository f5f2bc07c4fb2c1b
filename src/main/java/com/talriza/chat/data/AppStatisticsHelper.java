/*
 * Measures how long the app stays in the foreground and reports foreground and background
 * transitions to the statistics SDK, AppsFlyer and Firebase. onForeground stamps the start of a
 * span, onBackground adds the finished span to a running total, and onActivityResumed restarts the
 * stamp after a background. reportBackgroundDuration sums both into one background event and then
 * resets them. startTracking and stopTracking, gated by an atomic flag, start and stop a handler
 * thread with delayed tasks, and they submit Runnables that keep a per-process duration record in
 * the statistics database. All state is static and is shared with those Runnables.
 */
package com.talriza.chat.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lannetro.statistics.open.PageTracker;
import com.lannetro.statistics.open.PageTrackable;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.executor.ExecutorManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppStatisticsHelper implements PageTrackable {
    /**
     * Single shared instance; the package's task classes call back into the helper through it.
     */
    public static final AppStatisticsHelper INSTANCE = new AppStatisticsHelper();
    /**
     * Lets startTracking run its body only on a false-to-true flip and stopTracking only on a
     * true-to-false flip, so repeated calls to either do nothing.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * elapsedRealtime at the start of the current foreground span, or 0 when no span is running;
     * this clock is unaffected by wall-clock changes.
     */
    private static long foregroundTimestamp = 0;
    /**
     * Milliseconds of finished foreground spans not yet reported; only reportBackgroundDuration
     * clears it.
     */
    private static long foregroundDuration = 0;
    /**
     * 0 initially and after a report, 1 after onBackground, 2 once onActivityResumed has restarted
     * the span.
     */
    private static int lifecycleState = 0;
    /**
     * Handler bound to a dedicated HandlerThread; null while tracking is stopped.
     */
    private static Handler backgroundHandler = null;
    /**
     * Created on the first getValue by PageEventFactory; Kotlin's default lazy mode is
     * synchronized, so only one tracker is ever kept.
     */
    private static final kotlin.Lazy pageEventDelegate = kotlin.LazyKt.lazy(PageEventFactory.INSTANCE);

    private AppStatisticsHelper() {
    }

    /**
     * Try to track the amount of time that the app process is onStart().
     */
    public void onForeground(LogInfoModel logInfo) {
        // Ensures a session id exists before the event is queued, so the event is attributed to a
        // session.
        if (TextUtils.isEmpty(StatisticsSdk.INSTANCE.getSessionId())) {
            StatisticsSdk.INSTANCE.updateSessionId();
        }

        StatisticsEvent statisticsEvent = new StatisticsEvent();
        statisticsEvent.setEventName("local_foreground");
        statisticsEvent.setPageType(4);
        // Only non-null source fields are copied, and an empty map is never attached, so the event
        // has no object id when all three are null.
        if (logInfo != null) {
            HashMap<String, String> valueTab = new HashMap<>();
            String value = logInfo.getSourceId();
            if (value != null) {
                valueTab.put("source_app", value);
            }

            value = logInfo.getPageName();
            if (value != null) {
                valueTab.put("source_url", value);
            }

            value = logInfo.getExtra();
            if (value != null) {
                valueTab.put("source_message_id", value);
            }

            if (valueTab.size() > 0) {
                statisticsEvent.setEventObjectId(valueTab);
            }
        }
        StatisticsSdk.INSTANCE.add(statisticsEvent);
        // Starts a new span that onBackground or reportBackgroundDuration measures from.
        foregroundTimestamp = SystemClock.elapsedRealtime();

        // The same transition goes to AppsFlyer and Firebase without parameters.
        AppsFlyerLib.getInstance().logEvent(VshowApplication.getInstance(),
                "foreground", null);

        FirebaseAnalytics.getInstance(VshowApplication.getInstance())
                .logEvent("foreground", null);
    }

    /**
     * Record the activity lifecycle events, and target on the background related events.
     */
    public void onBackground() {
        // State 1 lets the next onActivityResumed restart timing.
        lifecycleState = 1;
        // A background with no running span adds nothing; for example, a foreground at 5000 ms and
        // a background at 12000 ms add 7000.
        if (foregroundTimestamp > 0) {
            foregroundDuration += (SystemClock.elapsedRealtime() - foregroundTimestamp);
        }
        // Cleared so that a second onBackground does not count the same span again.
        foregroundTimestamp = 0;
    }

    /**
     * Target on the foreground related events.
     */
    public void onActivityResumed() {
        // Acts only after onBackground; resumes inside one foreground span, in state 0 or 2, leave
        // the timestamp as it is.
        if (lifecycleState == 1) {
            lifecycleState = 2;
            foregroundTimestamp = SystemClock.elapsedRealtime();
        }
    }

    private void reportBackgroundDuration() {
        // Nothing has been measured since the last report, so no event is sent.
        if ((foregroundTimestamp == 0) && (foregroundDuration == 0)) {
            return;
        }
        // Accumulated foreground time plus the still running foreground period, if any.
        long duration = foregroundDuration;
        if (foregroundTimestamp > 0) {
            duration += (SystemClock.elapsedRealtime() - foregroundTimestamp);
        }
        // Totals under one second are dropped without resetting state, so they carry into the next
        // report; for example, 7000 stored plus a running 2500 reports "9500".
        if (duration < 1000) {
            return;
        }

        StatisticsEvent statisticsEvent = new StatisticsEvent();
        statisticsEvent.setEventName("local_background");
        HashMap<String, String> paramsTab = new HashMap<>();
        paramsTab.put("foreground_duration", String.valueOf(duration));
        statisticsEvent.setEventResultSet(paramsTab);
        StatisticsSdk.INSTANCE.add(statisticsEvent);

        Map<String, Object> afDatas = new HashMap<>();
        // AppsFlyer gets the duration as a Long in its quantity parameter.
        afDatas.put(AFInAppEventParameterName.QUANTITY, duration);
        AppsFlyerLib.getInstance().logEvent(VshowApplication.getInstance(),
                "background", afDatas);

        FirebaseAnalytics.getInstance(VshowApplication.getInstance())
                .logEvent("background", null);
        // All three are reset, so the next report counts only time after this one.
        lifecycleState = 0;
        foregroundDuration = 0;
        foregroundTimestamp = 0;
    }

    public void startTracking() {
        // Reports any foreground time gathered before tracking began, then starts the handler and
        // the per-process record.
        if (started.compareAndSet(false, true)) {
            reportBackgroundDuration();

            scheduleBackgroundTasks();
        }
    }

    private void scheduleBackgroundTasks() {
        // Posts a check after 10 s and a session timeout after 60 s, then finds or creates this
        // process's record on the cached executor.
        startBackgroundHandler();

        ExecutorManager.getInstance().getCachedExecutor().submit(BackgroundTimerStarter.INSTANCE);
    }

    public void stopTracking() {
        // Ends the page tracked by this helper, then flushes the duration record and tears down
        // the handler.
        if (started.compareAndSet(true, false)) {
            pageEventOf(this).onPageEnd(this);

            stopBackgroundTasks();
        }
    }

    private void stopBackgroundTasks() {
        // The update is submitted to an executor, so quitting the looper right afterwards does not
        // cancel it.
        updateDurationRecord();

        stopBackgroundHandler();
    }

    /**
     * Update the stored background duration record of the current process.
     */
    private void updateDurationRecord() {
        // Returns at once; BackgroundDurationUpdater folds the time since the record's start into
        // its stored duration.
        ExecutorManager.getInstance().getCachedExecutor()
                .submit(BackgroundDurationUpdater.INSTANCE);
    }

    /**
     * Clean up background duration records left by other processes.
     */
    public void flushStaleRecords() {
        // Uses the default executor, unlike the other submissions, and touches only records whose
        // pid differs from this process.
        ExecutorManager.getInstance().getDefaultExecutor().submit(StaleRecordCleaner.INSTANCE);
    }

    private void startBackgroundHandler() {
        // The thread is created only when no handler exists; both delays below count from this
        // call.
        if (backgroundHandler == null) {
            HandlerThread looper = new HandlerThread("statistics_app_background");
            looper.start();
            backgroundHandler = new Handler(looper.getLooper());
        }
        if (backgroundHandler != null) {
            backgroundHandler.postDelayed(BackgroundCheckTask.INSTANCE, 10 * 1000);
        }
        if (backgroundHandler != null) {
            backgroundHandler.postDelayed(SessionTimeoutTask.INSTANCE, 60 * 1000);
        }
    }

    private void rescheduleBackgroundCheck() {
        // Each run updates the record and then reposts BackgroundRecheckTask, which calls back
        // here, giving a 10 s loop that ends only when stopBackgroundHandler removes the
        // callbacks.
        updateDurationRecord();
        if (backgroundHandler != null) {
            backgroundHandler.postDelayed(BackgroundRecheckTask.INSTANCE, 10 * 1000);
        }
    }

    private void stopBackgroundHandler() {
        if (backgroundHandler != null) {
            // Pending checks and timeouts are removed before the looper quits, and the field is
            // nulled, so the next startTracking builds a fresh thread, because a quit looper
            // cannot be reused.
            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundHandler.getLooper().quit();
        }
        backgroundHandler = null;
    }

    @Override
    public String getPageName() {
        // Fixed page name "9", also used as page_id in getEventAnchors.
        return String.valueOf(9);
    }

    @Override
    public HashMap<String, String> getEventAnchors() {
        HashMap<String, String> anchorTab = new HashMap<>();
        anchorTab.put("page_id", getPageName());
        // The previous page id is read from the SDK's stored value, with a null key passed.
        anchorTab.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue((String) null));
        return anchorTab;
    }

    @Override
    public int logPageType() {
        return 0;
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public String getPageId2() {
        return "background";
    }

    /**
     * The first call builds the PageTracker through PageEventFactory, and later calls return the
     * same one.
     */
    private PageTracker getPageEventInstance() {
        kotlin.Lazy d = pageEventDelegate;
        return (PageTracker) d.getValue();
    }

    /**
     * Static accessor that lets the package's Runnables reach the private tracker getter.
     */
    public static final /* synthetic */ PageTracker pageEventOf(AppStatisticsHelper $this) {
        return $this.getPageEventInstance();
    }

    /**
     * Entry point for BackgroundCheckTask and BackgroundRecheckTask into the private rescheduling
     * method.
     */
    public static final /* synthetic */ void onBackgroundCheck(AppStatisticsHelper $this) {
        $this.rescheduleBackgroundCheck();
    }

}
