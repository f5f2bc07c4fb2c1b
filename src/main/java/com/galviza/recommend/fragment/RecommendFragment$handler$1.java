package com.galviza.recommend.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.ViewPropertyAnimator;

import com.galviza.recommend.widget.UploadStatusView;

/**
 * Bound to the thread that creates it, the main thread when the fragment is built; it holds the
 * fragment until onDestroy clears its messages.
 */
@SuppressLint({"HandlerLeak"})
public final class RecommendFragment$handler$1 extends Handler {
    final RecommendFragment fragment;

    RecommendFragment$handler$1(RecommendFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1 is MSG_AUTO_DISMISS_DOWNLOAD_STATUS_VIEW.
        if (msg.what == 1) {
            UploadStatusView progress = this.fragment.uploadStatusView;
            if (null != progress) {
                ViewPropertyAnimator animator = progress.animate();
                if (null != animator) {
                    // Fades the bar out over 300 ms, then the end action sets it to GONE.
                    ViewPropertyAnimator timed = animator.setDuration(300L);
                    if (null != timed) {
                        ViewPropertyAnimator faded = timed.alpha(0.0F);
                        if (null != faded) {
                            ViewPropertyAnimator withEnd = faded.withEndAction(new RecommendFragment$handler$1$handleMessage$1(this));
                            if (null != withEnd) {
                                withEnd.start();
                            }
                        }
                    }
                }
            }
        }

    }
}
