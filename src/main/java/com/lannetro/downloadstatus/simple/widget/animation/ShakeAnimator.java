package com.lannetro.downloadstatus.simple.widget.animation;

import android.view.View;

import com.g.a.i_2;

public class ShakeAnimator extends BaseAnimator {
    @Override
    public void setupAnimation(final View target) {
        // The offsets swing wider first and then shrink (25, 20, 15, 6) before ending at 0, so the
        // view settles back where it started.
        i_2 mAnimatorTranslateX = i_2.a(target, "translationX", 0, 25, -25, 25, -25, 20, -20, 15, -15, 6, -6, 0);
        getAnimatorSet().a(mAnimatorTranslateX);
    }
}
