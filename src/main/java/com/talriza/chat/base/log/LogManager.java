/*
 * Forwards log, report, flush, clear and release calls to the one Logger2 set by setDelegate;
 * while no delegate is set, each call does nothing.
 */
package com.talriza.chat.base.log;

public final class LogManager {

    public static final LogManager INSTANCE = new LogManager();

    private LogManager() {
    }

    /**
     * Static, so the delegate set through INSTANCE is shared by the whole process and replaced by
     * each later setDelegate, including with null.
     */
    private static Logger2 delegate;

    public final void setDelegate(Logger2 log2) {
        delegate = log2;
    }

    public final void flush() {
        if (delegate != null) {
            delegate.flush();
        }
    }

    public final void log(int level, String tag, PageLogData logData) {
        if (delegate != null) {
            delegate.log(level, tag, logData);
        }
    }

    public final void report(int level, String tag, PageLogData logData) {
        if (delegate != null) {
            delegate.report(level, tag, logData);
        }
    }

    public final void clear() {
        if (delegate != null) {
            delegate.clear();
        }
    }

    public final void release() {
        if (delegate != null) {
            delegate.release();
        }
    }
}
