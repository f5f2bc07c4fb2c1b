/*
 * Base class for work run by TaskExecutor. run tells the attached listener the task started, calls
 * doWork, logs any exception, then reports finishing so the executor can release the task's key.
 * priority drives compareTo and the default key, and the shown subclasses check cancelled at the
 * start of doWork.
 */
package app.report.task;

import android.os.Handler;
import android.util.Log;

import app.report.log.LogUtil;

public abstract class Task<T> implements Comparable, Runnable {

    private TaskListener listener;
    protected Handler handler;
    protected int priority = 1;
    protected volatile boolean cancelled = false;

    /**
     * Must run before run for the listener callbacks to fire; TaskExecutor.submit calls it first.
     */
    void attach(Handler handler, TaskListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    protected String getKey() {
        return Integer.toString(priority);
    }

    // higher priority sorts first
    @Override
    public int compareTo(Object obj) {
        // E.g. this priority 3 against 2 returns -1 so this sorts first, equal priorities return
        // 0, and this 2 against 3 returns 1; a non-Task argument returns -1.
        int ret = -1;
        if (obj instanceof Task) {
            int otherPriority = ((Task) obj).priority;
            if (otherPriority >= priority) {
                if (otherPriority == priority) {
                    ret = 0;
                } else {
                    ret = 1;
                }
            }
        }
        return ret;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onTaskStarted(this);
        }
        try {
            // The value doWork returns is discarded here.
            doWork();
        } catch (Exception e) {
            LogUtil.LOGGER.error(Log.getStackTraceString(e));
        }
        // Reached even after an exception, so the key is released either way.
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    public abstract T doWork();
}
