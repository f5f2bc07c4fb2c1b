/*
 * Adds one call's request or response byte count to the host's pending 200007 traffic row and runs
 * on a background executor. It looks up stored rows in upload state 5 for the host; when one
 * exists, it adds to the first and writes it back, otherwise it creates a new row holding these
 * counts.
 */
package com.talriza.chat.data.cdnstats;

import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.room.event.EventUploader;

import java.util.Iterator;
import java.util.List;

final class ReportTask implements Runnable {

    final String host;
    final long bufferTime;
    final long counter;

    @Override
    public final void run() {
        List<Event1Min> events = EventUploader.getInstance().queryByStateAndKey(5, 200007, this.host);
        if (events != null) {
            if (!events.isEmpty()) {
                Iterator iterator = events.iterator();
                if (iterator.hasNext()) {
                    Event1Min first = (Event1Min) iterator.next();
                    first.buffer_time += bufferTime;
                    first.counter += counter;
                    EventUploader.getInstance().insertArray(new Event1Min[]{first});
                }
                return;
            }
        }

        // A null or empty query result starts a new row in state 5, the state that uploadReports
        // later scans.
        Event1Min event = EventReporter.getInstance().createEvent(200007);
        event.cdn_host = this.host;
        event.buffer_time = this.bufferTime;
        event.counter = this.counter;
        event.video_id = event.client_time;
        event.uploadState = 5;
        EventUploader.getInstance().report(event);
    }


    ReportTask(String host, long bufferTime, long counter) {
        this.host = host;
        this.bufferTime = bufferTime;
        this.counter = counter;
    }
}
