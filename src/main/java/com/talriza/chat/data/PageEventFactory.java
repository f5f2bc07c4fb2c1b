package com.talriza.chat.data;

import com.lannetro.statistics.open.PageTracker;

import f.f.b.l;

/**
 * Creates the page event tracker on first use.
 */
final class PageEventFactory extends l implements f.f.a.a_2 {
    /**
     * Shared factory, handed to the lazy holder in AppStatisticsHelper so only one PageTracker is
     * created there.
     */
    public static final PageEventFactory INSTANCE = new PageEventFactory();

    @Override
    public Object invoke() {
        return createPageEvent();
    }

    public final PageTracker createPageEvent() {
        return new PageTracker();
    }

    PageEventFactory() {
        // The 0 is the arity of invoke(), which takes no arguments.
        super(0);
    }
}
