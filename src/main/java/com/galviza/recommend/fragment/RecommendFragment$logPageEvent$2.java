package com.galviza.recommend.fragment;

import com.lannetro.statistics.open.PageTracker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RecommendFragment$logPageEvent$2 extends Lambda<PageTracker> implements Function0<PageTracker> {
    public static final RecommendFragment$logPageEvent$2 INSTANCE = new RecommendFragment$logPageEvent$2();

    @Override
    public final PageTracker invoke() {
        // A new tracker is made once, on the first call to getLogPageEvent.
        return new PageTracker();
    }

    RecommendFragment$logPageEvent$2() {
        super(0);
    }
}
