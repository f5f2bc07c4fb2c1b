/*
 * Supplies the lazy delegate in AppStatisticsHelper; each invoke builds a new PageTracker, and the
 * lazy wrapper keeps the first one.
 */
package com.talriza.chat.data;

import com.lannetro.statistics.open.PageTracker;

import kotlin.jvm.internal.Lambda;

/**
 * Creates the page event tracker on first use.
 */
final class PageEventFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final PageEventFactory INSTANCE = new PageEventFactory();

    @Override
    public Object invoke() {
        return createPageEvent();
    }

    public final PageTracker createPageEvent() {
        return new PageTracker();
    }

    PageEventFactory() {
        // super(0) declares a lambda that takes no parameters.
        super(0);
    }
}
