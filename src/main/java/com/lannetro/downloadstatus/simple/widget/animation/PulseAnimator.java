/*
 * Pulses a view by scaling both axes together from 1 to 1.5 and back to 1 over the set's duration.
 */
package com.lannetro.downloadstatus.simple.widget.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class PulseAnimator extends BaseAnimator {
    @Override
    public void setupAnimation(final View target) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "scaleY", 1, 1.5f, 1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(target, "scaleX", 1, 1.5f, 1);
        getAnimatorSet().playTogether(animator1, animator2);
    }
}
