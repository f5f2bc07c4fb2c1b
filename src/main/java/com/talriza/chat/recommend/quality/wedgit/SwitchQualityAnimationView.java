/*
 * Guide overlay that plays a Lottie animation and can hide itself: hide clears the animation,
 * hides both it and this view, and removes any pending hide callbacks. Holding a touch for 1.5 s
 * hides the overlay, because ACTION_DOWN posts a delayed hide that ACTION_UP cancels.
 */
package com.talriza.chat.recommend.quality.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.lannetro.status.R;

/**
 * <pre>
 *  desc   : 切换品质的引导动画
 * </pre>
 */
public class SwitchQualityAnimationView extends FrameLayout implements View.OnTouchListener {


    private LottieAnimationView animationView;
    private final long autoHideDelay = 6000;
    private final long touchHoldDelay = 1500;
    private Runnable hideRunnable = this::hide;
    private Runnable delayedHideRunnable = this::hide;

    public SwitchQualityAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.recommend_wedgit_switch_quality_guide, this, true);
        setOnTouchListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The Lottie view is looked up here, after inflation finishes, so hide checks it for null
        // in case it runs before this point.
        animationView = findViewById(R.id.anim_switch_quality);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hiding on detach also removes the posted callbacks so none of them fire later.
        hide();
    }

    public void hide() {
        if (animationView != null) {
            animationView.clearAnimation();
            animationView.setVisibility(View.GONE);
        }
        removeCallbacks(hideRunnable);
        removeCallbacks(delayedHideRunnable);
        setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            postDelayed(delayedHideRunnable, touchHoldDelay);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(delayedHideRunnable);
        }
        // Returning false leaves the touch unconsumed by this listener, so it continues to the
        // view's normal touch handling.
        return false;
    }
}
