/*
 * Tracks video buffering events in EventUploader's store in two steps, and runs every step on the
 * cached executor. recordBuffering saves a pending event (uploadState 5, type 200010) stamped with
 * this process's id and a start time. recordCounter later finds the pending events for the same
 * video, fills in counter, extra, end time and duration, and marks them state 0.
 * flushExpiredEvents closes pending events saved by any other process id and resets pending 200055
 * events from other processes to state 0, leaving events from the current process pending.
 */
package com.talriza.chat.recommend.popular.stats;

import android.os.Process;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.room.event.EventUploader;

import java.util.Iterator;
import java.util.List;

public final class StatsReporter {

    /**
     * A single eager instance, created in the static block, since the constructor is private.
     */
    public static final StatsReporter INSTANCE;

    private StatsReporter() {
    }

    static {
        StatsReporter statsReporter = new StatsReporter();
        INSTANCE = statsReporter;
    }

    /**
     * A null info records nothing. The event is built and reported on the cached executor, not on
     * the calling thread.
     */
    public final void recordBuffering(final AfVideoInfo info, final int bufferCount) {
        if (info != null) {
            ExecutorManager.getInstance().getCachedExecutor().submit(new Runnable() {
                @Override
                public final void run() {
                    Event1Min min = EventReporter.getInstance().createEvent(200010);
                    min.uploadState = 5;
                    min.video_id = info.vid;
                    // Like video_id, cdn_host is filled with the video id. recordCounter sets it
                    // back to null when it completes the event.
                    min.cdn_host = info.vid;
                    min.item_id = info.videoFrom;
                    min.buffer_count = bufferCount;
                    // the recording process id, used later to find events left by an earlier process
                    min.downBytes = Long.valueOf(Process.myPid());
                    // The start time, in milliseconds. recordCounter and flushExpiredEvents
                    // subtract it from the end time.
                    min.delay_time = Long.valueOf(System.currentTimeMillis());
                    EventUploader.getInstance().report(min);
                }
            });
        }
    }

    public final void recordCounter(final AfVideoInfo info, final int counter, final String extra) {
        if (info != null) {
            ExecutorManager.getInstance().getCachedExecutor().submit(new Runnable() {
                @Override
                public final void run() {
                    // Only pending events of type 200010 matching this video's vid are completed.
                    // Nothing happens if the query returns null.
                    List<Event1Min> events = EventUploader.getInstance().queryByStateAndKey(5, 200010, info.vid);
                    Iterator<Event1Min> iterator = events == null ? null : events.iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            Event1Min event = iterator.next();
                            event.cdn_host = null;
                            event.uploadState = 0;
                            event.counter = (long) counter;
                            event.extra = extra;
                            event.page_duration = System.currentTimeMillis();
                            // Duration from recording to completion; for example, a start of 1000
                            // and an end of 4500 give 3500 ms.
                            event.video_duration = event.page_duration - event.delay_time;
                            // Each event is written back by itself, one insertArray call per
                            // event.
                            EventUploader.getInstance().insertArray(new Event1Min[]{event});
                        }
                    }
                }
            });
        }
    }

    public final void flushExpiredEvents() {
        ExecutorManager.getInstance().getCachedExecutor().submit(new Runnable() {
            @Override
            public final void run() {
                // pending events not recorded by the current process are closed out
                List<Event1Min> events = EventUploader.getInstance().queryRange(5, 200010);
                Iterator<Event1Min> iterator = events == null ? null : events.iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Event1Min event = iterator.next();
                        Long downBytes = event.downBytes;
                        long pid = Process.myPid();
                        // A missing process id counts as another process. Events saved by the
                        // current process are skipped, since recordCounter can still complete
                        // them.
                        if (downBytes == null || downBytes.longValue() != pid) {
                            event.cdn_host = null;
                            event.uploadState = 0;
                            // Closed events get the fixed counter -1023 and no extra, and the
                            // duration runs up to this flush.
                            event.counter = -1023L;
                            event.extra = null;
                            event.page_duration = System.currentTimeMillis();
                            event.video_duration = event.page_duration - event.delay_time;
                            EventUploader.getInstance().insertArray(new Event1Min[]{event});
                        }
                    }
                }
                // A second event type, also pending (state 5), from other processes. It is only
                // reset to state 0 with downBytes cleared to 0, and its times and counter are not
                // touched.
                List<Event1Min> releasedEvents = EventUploader.getInstance().queryRange(5, 200055);
                Iterator<Event1Min> releasedIterator = releasedEvents == null ? null : releasedEvents.iterator();
                if (releasedIterator != null) {
                    while (releasedIterator.hasNext()) {
                        Event1Min event = releasedIterator.next();
                        Long downBytes = event.downBytes;
                        long pid = Process.myPid();
                        if (downBytes == null || downBytes.longValue() != pid) {
                            event.uploadState = 0;
                            event.downBytes = 0L;
                            EventUploader.getInstance().insertArray(new Event1Min[]{event});
                        }
                    }
                }
            }
        });
    }
}
