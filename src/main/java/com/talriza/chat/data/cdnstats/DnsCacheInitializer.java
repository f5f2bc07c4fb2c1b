/*
 * Re-marks stored event records that a different process wrote, so they are saved again and a
 * flush is scheduled. The records come from EventUploader.queryRange. Each record whose
 * buffer_count is null or differs from this process id gets uploadState 4. If any record changed,
 * the list is written back through insertList and EventReporter.scheduleFlush is called.
 */
package com.talriza.chat.data.cdnstats;

import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.data.EventReporter;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
public final class DnsCacheInitializer {

    public static final DnsCacheInitializer instance = new DnsCacheInitializer();

    private static final ExecutorService executor;

    static {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Intrinsics.checkNotNullExpressionValue(executorService, "Executors.newSingleThreadExecutor()");
        executor = executorService;
    }

    private DnsCacheInitializer() {}

    public final void uploadStaleEvents() {
        List<Event1Min> list
            = com.talriza.chat.room.event.EventUploader.getInstance().queryRange(5, 200008);
        if (list == null) {
            list = null;
        }
        if (list == null || list.isEmpty()) {
            return;
        }

        int myPid = android.os.Process.myPid();
        boolean hasNew = false;

        for (Event1Min event : list) {
            // The null test must come first, because comparing a null Integer with the int pid
            // would unbox it and throw NullPointerException.
            if (event.buffer_count == null || event.buffer_count != myPid) {
                // Mark events not recorded by the current process
                event.uploadState = 4;
                hasNew = true;
            }
        }

        // insertList receives the whole list, including records left unchanged; nothing is written
        // when every record already belongs to this process.
        if (hasNew) {
            com.talriza.chat.room.event.EventUploader.getInstance().insertList(list);
            EventReporter.getInstance().scheduleFlush();
        }
    }
}
