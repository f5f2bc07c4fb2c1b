/*
 * Shakes a view sideways with translationX keyframes whose swing shrinks (25, 20, 15, 6) and ends
 * at 0.
 */
package com.lannetro.downloadstatus.simple.widget.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class ShakeAnimator extends BaseAnimator {
    @Override
    public void setupAnimation(final View target) {
        // Twelve values give 11 evenly spaced steps, about 91 ms each at the default 1000 ms.
        ObjectAnimator mAnimatorTranslateX = ObjectAnimator.ofFloat(target, "translationX", 0, 25, -25, 25, -25, 20, -20, 15, -15, 6, -6, 0);
        getAnimatorSet().playTogether(mAnimatorTranslateX);
    }
}
