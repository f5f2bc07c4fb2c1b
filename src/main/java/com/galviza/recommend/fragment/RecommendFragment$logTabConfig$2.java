package com.galviza.recommend.fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RecommendFragment$logTabConfig$2 extends Lambda<RecommendFragment$logTabConfig$2$1> implements Function0<RecommendFragment$logTabConfig$2$1> {
    final RecommendFragment fragment;

    @Override
    public final RecommendFragment$logTabConfig$2$1 invoke() {
        // The page id and class name come from the fragment; the page type is fixed at 3 for the
        // tab-level stat page.
        return new RecommendFragment$logTabConfig$2$1(this, this.fragment.getPageId(), this.fragment.getClsName(), 3);
    }

    RecommendFragment$logTabConfig$2(RecommendFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
