/*
 * Closes any number of resources in one call: a null array returns at once, null entries are
 * skipped, and an IOException from one close is swallowed so the rest still close.
 */
package com.rentevo.mvlibrary.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /** Closes each non-null stream, ignoring errors. */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                // Only IOException is caught; a RuntimeException thrown by close propagates and
                // leaves the remaining resources unclosed.
                try {
                    c.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }
}
