package com.talriza.chat.data;

import android.os.Process;

import com.lannetro.statistics.db.entity.EventRecord;
import com.lannetro.statistics.db.helper.LogDatabaseManager;
import com.lannetro.statistics.open.StatisticsSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles duration records of type "200014" left in the database by other process ids.
 */
final class StaleRecordCleaner implements Runnable {
    public static final StaleRecordCleaner INSTANCE = new StaleRecordCleaner();

    @Override
    public final void run() {
        List<EventRecord> records = LogDatabaseManager.getInstance().getDatabase()
                .eventDao()
                .queryRecent(5, "200014");
        if (records != null) {
            for (EventRecord event : records) {
                // Only records written by other processes are handled here.
                if (Process.myPid() != event.getSessionNumber()) {
                    Map<String, String> contentTab = StatisticsSdk.INSTANCE.toMap(event.getEventParams());
                    if (contentTab == null) {
                        contentTab = new HashMap<>();
                    }
                    long duration = 0;
                    long start = 0;
                    Set<Map.Entry<String, String>> items = contentTab.entrySet();
                    for (Map.Entry<String, String> item : items) {
                        if (f.f.b.k.a((Object) "duration", (Object) item.getKey())) {
                            // A non-numeric value throws NumberFormatException and ends the whole
                            // cleanup pass.
                            duration = Long.parseLong(item.getValue());
                        } else if (f.f.b.k.a((Object) "start", (Object) item.getKey())) {
                            start = Long.parseLong(item.getValue());
                        }
                    }

                    // Records with a too short duration are deleted, the others are reset and kept.
                    if (duration < 100) {
                        LogDatabaseManager.getInstance().getDatabase()
                                .eventDao()
                                .delete(f.a.k.d(new EventRecord[]{event}));
                    } else {
                        event.setEventIndex(0);
                        LogDatabaseManager.getInstance().getDatabase()
                                .eventDao()
                                .update(f.a.k.d(new EventRecord[]{event}));
                    }
                }
            }
        }
    }
}
