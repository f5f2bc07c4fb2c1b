/*
 * Watches how long each message takes on a Looper by acting as its message-logging Printer, which
 * gets a ">>" line before each message is dispatched and a "<<" line after it. The start time and
 * start line are kept between the two calls, so lines must arrive in start/end order from one
 * thread. When a message runs longer than 200 ms and no debugger is attached, session data is
 * collected and the stack of mainThread is reported through TraceReporter.
 */
package com.netease.mam.agent.trace;

import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Printer;

import com.netease.mam.agent.monitor.session.SessionDataCollector;

public class LooperMonitor implements Printer {
    private static final String TAG = "c";
    private Thread mainThread;
    private String lastMessage;

    private String threadName;

    private long startTime;

    private static final String MESSAGE_START_PREFIX = ">>";
    private static final String MESSAGE_END_PREFIX = "<<";
    /**
     * The comparison is strictly greater, so a message of exactly 200 ms is not reported.
     */
    private static final int SLOW_MESSAGE_THRESHOLD_MS = 200;


    public LooperMonitor(String threadName, Thread mainThread) {
        this.threadName = threadName;
        this.mainThread = mainThread;
    }

    @Override
    public void println(String x) {
        if (TextUtils.isEmpty(x)) return;

        if (x.startsWith(MESSAGE_START_PREFIX)) {
            startTime = SystemClock.uptimeMillis();
            lastMessage = x;
        } else if (x.startsWith(MESSAGE_END_PREFIX)) {
            long endTime = SystemClock.uptimeMillis();
            // Measured with uptimeMillis, which excludes deep sleep. For example, a start at 1000
            // and an end at 1250 gives 250, which exceeds 200 and is reported.
            long runTimeMs = endTime - startTime;

            if (runTimeMs > SLOW_MESSAGE_THRESHOLD_MS) {

                // Skipped while a debugger is attached, so time spent paused at breakpoints is not
                // reported as a block.
                if (Debug.isDebuggerConnected()) {
                    return;
                }
                dumpThreadStack(endTime, runTimeMs);
            } else {
                // filter fast messages
                return;
            }
        }
    }

    private void dumpThreadStack(long uptimeMillis, long runTimeMs) {
        SessionDataCollector.collect();

        // The stack is taken after the slow message has finished, so it shows mainThread's state
        // at that moment.
        StackTraceElement[] trace = mainThread.getStackTrace();
        TraceReporter.getInstance().reportBlock(threadName, lastMessage, runTimeMs, trace);
    }
}
