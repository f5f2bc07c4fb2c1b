/*
 * Handles duration records (event 200014, upload state 5) whose pid is not the current process. It
 * runs on the default executor, submitted by flushStaleRecords. For each such record it reads the
 * stored duration and either deletes the record or sets its upload state to 0 and writes it back.
 * Records of the current process stay untouched.
 */
package com.talriza.chat.data;

import android.os.Process;

import com.lannetro.statistics.db.entity.EventRecord;
import com.lannetro.statistics.db.helper.LogDatabaseManager;
import com.lannetro.statistics.open.StatisticsSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StaleRecordCleaner implements Runnable {
    public static final StaleRecordCleaner INSTANCE = new StaleRecordCleaner();

    @Override
    public final void run() {
        List<EventRecord> records = LogDatabaseManager.getInstance().getDatabase()
                .eventDao()
                .getByUploadStateAndName(5, "200014");
        if (records != null) {
            for (EventRecord event : records) {
                // Only records written by other processes are handled here.
                if (Process.myPid() != event.getPid()) {
                    // Parameters are stored as JSON; a null map becomes empty, so a record without
                    // parameters counts as duration 0 and is deleted.
                    Map<String, String> contentTab = StatisticsSdk.INSTANCE.toMap(event.getEventParams());
                    if (contentTab == null) {
                        contentTab = new HashMap<>();
                    }
                    long duration = 0;
                    long start = 0;
                    Set<Map.Entry<String, String>> items = contentTab.entrySet();
                    for (Map.Entry<String, String> item : items) {
                        if (kotlin.jvm.internal.Intrinsics.areEqual((Object) "duration", (Object) item.getKey())) {
                            // A non-numeric value throws NumberFormatException, which stops the
                            // loop and leaves later records unprocessed.
                            duration = Long.parseLong(item.getValue());
                        } else if (kotlin.jvm.internal.Intrinsics.areEqual((Object) "start", (Object) item.getKey())) {
                            start = Long.parseLong(item.getValue());
                        }
                    }

                    // Records with a too short duration are deleted, the others are reset and kept.
                    if (duration < 100) {
                        // For example, a stored duration of "80" deletes the record, while "2500"
                        // keeps it with a new upload state.
                        LogDatabaseManager.getInstance().getDatabase()
                                .eventDao()
                                .deleteEvents(kotlin.collections.CollectionsKt.listOf(new EventRecord[]{event}));
                    } else {
                        // Upload state 0 takes the record out of the state-5 query, so neither
                        // this class nor the updater sees it again.
                        event.setUploadState(0);
                        LogDatabaseManager.getInstance().getDatabase()
                                .eventDao()
                                .updateEvents(kotlin.collections.CollectionsKt.listOf(new EventRecord[]{event}));
                    }
                }
            }
        }
    }
}
