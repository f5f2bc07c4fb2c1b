/*
 * Brings this process's duration record (event 200014, upload state 5) up to date: it adds the
 * time since the stored start to the stored duration and moves start to now. It runs on the cached
 * executor, submitted by the periodic check and by stopTracking. Only the first record whose pid
 * matches is written, and nothing happens when none matches.
 */
package com.talriza.chat.data;

import android.os.Process;
import android.os.SystemClock;

import com.lannetro.statistics.db.entity.EventRecord;
import com.lannetro.statistics.db.helper.LogDatabaseManager;
import com.lannetro.statistics.open.StatisticsSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BackgroundDurationUpdater implements Runnable {
    public static final BackgroundDurationUpdater INSTANCE = new BackgroundDurationUpdater();

    @Override
    public final void run() {
        // The query returns records of every process, so the pid filter below is what selects this
        // one.
        List<EventRecord> records = LogDatabaseManager.getInstance()
                .getDatabase()
                .eventDao()
                .getByUploadStateAndName(5, "200014");
        if (records != null) {
            // Find the record of the current process.
            for (EventRecord eventRec : records) {
                if (Process.myPid() != eventRec.getPid()) {
                    continue;
                }
                // Parameters are stored as JSON; a null map becomes an empty one, so a record
                // without parameters still gets start and duration.
                HashMap<String, String> paramsTab = StatisticsSdk.INSTANCE.toMap(eventRec.getEventParams());
                if (paramsTab == null) {
                    paramsTab = new HashMap<>();
                }
                long total = 0;
                long duration = 0;
                long start = 0;
                Set<Map.Entry<String, String>> set = paramsTab.entrySet();
                for (Map.Entry<String, String> item : set) {
                    if (kotlin.jvm.internal.Intrinsics.areEqual((Object) "duration", (Object) item.getKey())) {
                        // Long.parseLong throws NumberFormatException on a non-numeric value,
                        // which ends the run without an update.
                        duration = Long.parseLong(item.getValue());
                    } else if (kotlin.jvm.internal.Intrinsics.areEqual((Object) "start", (Object) item.getKey())) {
                        start = Long.parseLong(item.getValue());
                    }
                }
                // Without a start time the stored duration is reset to 0.
                if (start > 0) {
                    // A gap of one second or less keeps only the stored duration; for example,
                    // start 50000, now 80000 and duration 12000 give 30000 + 12000 = 42000.
                    total = ((SystemClock.elapsedRealtime() - start) > 1000)
                            ? (SystemClock.elapsedRealtime() - start) + duration
                            : duration;
                }
                // Moving start to now means the next run counts only later time; a run at 90000
                // would then give 42000 + 10000 = 52000.
                paramsTab.remove("start");
                paramsTab.put(
                        "start",
                        String.valueOf(SystemClock.elapsedRealtime())
                );
                paramsTab.remove("duration");
                paramsTab.put(
                        "duration",
                        String.valueOf(total)
                );
                eventRec.setEventParams(
                        StatisticsSdk.INSTANCE.toJson(paramsTab)
                );

                LogDatabaseManager.getInstance()
                        .getDatabase()
                        .eventDao()
                        .updateEvents(kotlin.collections.CollectionsKt.listOf(new EventRecord[]{eventRec}));
                // Stops after the first matching record.
                return;
            }
        }
    }
}
