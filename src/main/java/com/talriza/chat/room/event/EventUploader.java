/*
 * Singleton front for the stored event table. report hands each event to the network executor,
 * which attaches a head id and writes it; the query and list methods pass straight to EventDao and
 * return null or do nothing when there is no DAO. The mark methods set uploadState to 1 while
 * uploading, 2 once uploaded, or back to 0 with report_nth raised for a retry, then write the rows
 * back. Building the instance deletes by states 1 and 0 through the DAO before any other call.
 */
package com.talriza.chat.room.event;

import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.room.AppDatabaseHolder;
import com.talriza.chat.room.head.HeadCache;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventUploader {

    private static final Object LOCK = new Object();

    private static EventUploader instance;

    /**
     * Guards the startup deleteByState in the constructor.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private EventDao dao = null;

    /**
     * The dao of the Room database is set first, so the startup deleteByState call runs.
     */
    private EventUploader() {
        dao = AppDatabaseHolder.getInstance().getDatabase().eventDao();
        if (initialized.compareAndSet(false, true)) {
            if (dao != null) {
                dao.deleteByState(1, 0);
            }
        }
    }

    public static EventUploader getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                instance = new EventUploader();
            }
        }
        return instance;
    }

    public void report(Event1Min event) {
        report(event, null);
    }

    /**
     * With no DAO the call returns and the callback is never invoked; during monkey runs the
     * callback gets -1 and nothing is stored. Otherwise the write and the callback both run later
     * on the network executor thread, not the caller's.
     */
    public void report(Event1Min event, ReportCallback callback) {
        if (dao == null) {
            return;
        }
        // events are not stored during monkey runs
        if (MonkeyUtils.isMonkey()) {
            if (callback != null) {
                callback.onResult(-1L);
            }
            return;
        }
        ExecutorManager.getInstance().getNetworkExecutor().submit(() -> reportInBackground(callback, event));
    }

    private void reportInBackground(ReportCallback callback, Event1Min event) {
        // A callback selects insert and gets its row result; without one, the event is written by
        // insertArray instead.
        if (callback != null) {
            // The head id is attached just before writing in both branches.
            long ret = dao.insert(HeadCache.getInstance().attachHeadId(event));
            callback.onResult(ret);
        } else {
            dao.insertArray(HeadCache.getInstance().attachHeadId(event));
        }
    }

    public List<Event1Min> queryByState(int state) {
        if (dao == null) {
            return null;
        }
        // Fixed limit: at most 50 rows per call.
        return dao.queryByStateWithLimit(state, 50);
    }

    public List<Event1Min> queryByFilter(int state, int limit, String extra,
                                         String value, String startTime) {
        if (dao == null) {
            return null;
        }
        return dao.queryByFilter(state,limit,extra,value,startTime);
    }


    public List<Event1Min> queryRange(int offset, int limit) {
        if (dao == null) {
            return null;
        }
        return dao.queryRange(offset,limit);
    }

    public List<Event1Min> queryByStateAndKey(int state, int limit, String key) {
        if (dao == null) {
            return null;
        }
        return dao.queryByStateAndKey(state,limit,key);
    }

    public void insertList(List<Event1Min> events) {
        // Null or empty lists are skipped, while insertArray below passes an empty array through.
        if (dao != null && events != null && !events.isEmpty()) {
            dao.insertList(events);
        }
    }

    public void insertArray(Event1Min... events) {
        if (dao != null && events != null) {
            dao.insertArray(events);
        }
    }

    public void updateList(List<Event1Min> events) {
        if (dao != null && events != null && !events.isEmpty()) {
            dao.updateList(events);
        }
    }


    public void deleteEvent(Event1Min event) {
        if (dao != null && event != null) {
            dao.deleteArray(event);
        }
    }

    /**
     * Unlike the other mark methods, this runs synchronously on the caller's thread, and it writes
     * through insertList rather than updateList.
     */
    public void markUploading(List<Event1Min> events) {
        if (dao == null) {
            return;
        }
        for (Event1Min event : events) {
            event.uploadState = 1;
        }
        dao.insertList(events);
    }

    public void markUploaded(List<Event1Min> events) {
        if (dao == null) {
            return;
        }
        // The passed events are changed on the executor thread after this method returns.
        ExecutorManager.getInstance().getNetworkExecutor().submit(() -> writeUploaded(events));
    }

    public void markRetry(List<Event1Min> events) {
        if (dao == null) {
            return;
        }
        ExecutorManager.getInstance().getNetworkExecutor().submit(() -> writeRetry(events));
    }

    private void writeRetry(List<Event1Min> events) {
        for (Event1Min event : events) {
            event.uploadState = 0;
            // Each retry adds one to report_nth, so an event at 1 becomes 2.
            event.report_nth += 1;
        }
        dao.insertList(events);
    }

    private void writeUploaded(List<Event1Min> events) {
        for (Event1Min event : events) {
            event.uploadState = 2;
        }
        dao.updateList(events);
    }

}
