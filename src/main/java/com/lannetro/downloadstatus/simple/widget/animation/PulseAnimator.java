package com.lannetro.downloadstatus.simple.widget.animation;

import android.view.View;

import com.g.a.i_2;

public class PulseAnimator extends BaseAnimator {
    @Override
    public void setupAnimation(final View target) {
        // Each axis goes 1 to 1.5 to 1, so the view grows by half and returns to its normal size.
        i_2 animator1 = i_2.a(target, "scaleY", 1, 1.5f, 1);
        i_2 animator2 = i_2.a(target, "scaleX", 1, 1.5f, 1);
        getAnimatorSet().a(animator1, animator2);
    }
}
