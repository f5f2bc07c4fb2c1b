package com.galviza.recommend.fragment;

import com.galviza.recommend.widget.UploadStatusView;

final class RecommendFragment$handler$1$handleMessage$1 implements Runnable {
    final RecommendFragment$handler$1 handler;

    RecommendFragment$handler$1$handleMessage$1(RecommendFragment$handler$1 handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Runs after the fade, so the hidden bar also takes no layout space or touches.
        UploadStatusView progress = this.handler.fragment.uploadStatusView;
        if (null != progress) {
            // 8 is View.GONE.
            progress.setVisibility(8);
        }

    }
}
