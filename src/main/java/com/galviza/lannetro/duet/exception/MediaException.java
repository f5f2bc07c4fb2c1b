/*
 * Logs any uncaught throwable at info level under the tag "exception": first its localized
 * message, then one block holding the thread name, the exception's simple class name and every
 * stack frame, one per line.
 */
package com.galviza.lannetro.duet.exception;

import android.util.Log;

public class MediaException implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.i("exception", "uncaughtException: "+e.getLocalizedMessage());
        StringBuilder crashLog = new StringBuilder();
        crashLog.append(t.getName() + ":" + e.getClass().getSimpleName() + System.lineSeparator());
        StackTraceElement[] stackTrace = e.getStackTrace();
        // Each frame is followed by a line separator, so the second log entry prints as a readable
        // multi-line stack trace.
        for (StackTraceElement ste : stackTrace) {
            crashLog.append(ste.toString());
            crashLog.append(System.lineSeparator());
        }
        Log.i("exception", "uncaughtException: "+crashLog.toString());
    }

}
