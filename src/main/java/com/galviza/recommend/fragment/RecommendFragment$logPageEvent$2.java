package com.galviza.recommend.fragment;

import com.lannetro.statistics.open.PageTracker;

import f.f.a.a_2;
import f.f.b.l;

final class RecommendFragment$logPageEvent$2 extends l implements a_2<PageTracker> {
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
