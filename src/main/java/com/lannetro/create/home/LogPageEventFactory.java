/*
 * Supplies the PageTracker for CreateHomeFragment's lazy page-event field. The shared INSTANCE is
 * passed to LazyKt.lazy, and each invoke call builds a new PageTracker.
 */
package com.lannetro.create.home;

import com.lannetro.statistics.open.PageTracker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LogPageEventFactory extends Lambda implements Function0 {
    public static final LogPageEventFactory INSTANCE = new LogPageEventFactory();

    @Override
    public final Object invoke() {
        return this.createLogPageEvent();
    }

    public final PageTracker createLogPageEvent() {
        return new PageTracker();
    }

    LogPageEventFactory() {
        super(0);
    }
}
