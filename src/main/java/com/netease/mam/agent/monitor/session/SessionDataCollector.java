/*
 * Keeps the latest memory snapshot in static volatile fields. The getters return whatever the last
 * collect stored, or 0 before any collect has run.
 */
package com.netease.mam.agent.monitor.session;

import android.os.Debug;

/**
 * Snapshot of the session state taken when the main thread stalls: Java heap in use and the
 * native heap, in KB.
 */
public class SessionDataCollector {
    private static volatile long lastJavaHeapKb;
    private static volatile long lastNativeHeapKb;

    public static void collect() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free. For example, 48 MB total with 16 MB free gives 32768 KB;
        // integer division truncates any remainder.
        lastJavaHeapKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        lastNativeHeapKb = Debug.getNativeHeapAllocatedSize() / 1024;
    }

    public static long getLastJavaHeapKb() {
        return lastJavaHeapKb;
    }

    public static long getLastNativeHeapKb() {
        return lastNativeHeapKb;
    }
}
