/*
 * Starts or restarts foreground timing in the current process's duration record. If a record with
 * this pid exists, it begins the helper's page tracking and sets the record's start to now,
 * keeping the accumulated duration. Otherwise it queues a new event 200014 with page type 5
 * through the SDK, holding duration 0, start and start_init set to now, and the pid. It runs once
 * per startTracking, on the cached executor.
 */
package com.talriza.chat.data;

import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.lannetro.statistics.db.entity.EventRecord;
import com.lannetro.statistics.db.helper.LogDatabaseManager;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class BackgroundTimerStarter implements Runnable {
    public static final BackgroundTimerStarter INSTANCE = new BackgroundTimerStarter();

    @Override
    public final void run() {
        // Uses the same query as BackgroundDurationUpdater, so both see the same set of records.
        List<EventRecord> records = LogDatabaseManager.getInstance()
                .getDatabase()
                .eventDao()
                .getByUploadStateAndName(5, "200014");
        if (records != null) {
            // Find the record of the current process.
            Iterator<EventRecord> it = records.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }

                EventRecord event = it.next();
                if (Process.myPid() == event.getPid()) {
                    // onPageStart is issued only on this existing-record path; the new-record path
                    // below does not call it.
                    AppStatisticsHelper.pageEventOf(AppStatisticsHelper.INSTANCE).onPageStart(
                            AppStatisticsHelper.INSTANCE);

                    HashMap<String, String> paramsTab = StatisticsSdk.INSTANCE.toMap(event.getEventParams());
                    if (paramsTab == null) {
                        paramsTab = new HashMap<>();
                    }
                    // Restart the timer from now.
                    paramsTab.remove("start");
                    paramsTab.put(
                            "start",
                            String.valueOf(SystemClock.elapsedRealtime())
                    );

                    // Duration stays as stored, so earlier time is kept, and
                    // BackgroundDurationUpdater counts onward from the new start.
                    event.setEventParams(
                            StatisticsSdk.INSTANCE.toJson(
                                    paramsTab
                            )
                    );

                    LogDatabaseManager.getInstance().getDatabase()
                            .eventDao()
                            .updateEvents(kotlin.collections.CollectionsKt.listOf(new EventRecord[]{event}));
                    // Only the first record with this pid is touched.
                    return;
                }
            }
        }

        // Reached when the query returned null or no record carries this process's pid.
        StatisticsEvent statisticsEvent = new StatisticsEvent();
        statisticsEvent.setEventName("200014");
        statisticsEvent.setPageType(5);
        HashMap<String, String> paramsTab = new HashMap<>();
        paramsTab.put(
                "duration",
                String.valueOf(0)
        );
        paramsTab.put(
                "start",
                String.valueOf(SystemClock.elapsedRealtime())
        );
        // The initial start time is kept separately from the updated "start" value.
        paramsTab.put(
                "start_init",
                String.valueOf(SystemClock.elapsedRealtime())
        );
        paramsTab.put(
                "pid",
                String.valueOf(Process.myPid())
        );
        statisticsEvent.setEventParams(paramsTab);
        StatisticsSdk.INSTANCE.add(statisticsEvent);

        // Logged at error level; the time printed comes from a fresh elapsedRealtime call, so it
        // can differ slightly from the stored values.
        Log.e("AppStatisticsHelper", "cls:" + AppStatisticsHelper.INSTANCE.getClass().getSimpleName()
                + ", threadId:" + Thread.currentThread().getId()
                + ", method:startCountBackgroundTime, duration is 0, start is "
                + SystemClock.elapsedRealtime());
    }
}
