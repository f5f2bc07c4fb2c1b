/*
 * Base for property animations on a view that are grouped in one AnimatorSet. playOn first resets
 * the view's transform, then lets the subclass add its animators to the set. The setters then
 * configure that set, and start applies the stored duration and runs it.
 */
package com.lannetro.downloadstatus.simple.widget.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseAnimator {

    public long duration = 1000l;
    public AnimatorSet animatorSet = new AnimatorSet();

    public static void reset(View view) {
        ViewHelper.setAlpha(view, 1);
        ViewHelper.setScaleX(view, 1);
        ViewHelper.setScaleY(view, 1);
        ViewHelper.setTranslationX(view, 0);
        ViewHelper.setTranslationY(view, 0);
        ViewHelper.setRotation(view, 0);
        ViewHelper.setRotationY(view, 0);
        ViewHelper.setRotationX(view, 0);
        // The pivot goes to the centre, based on the measured size. Before the view is measured
        // both sizes are 0, so the pivot lands at the top-left corner.
        ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0f);
    }

    public void animate() {
        start();
    }


    public BaseAnimator playOn(View target) {
        reset(target);
        setupAnimation(target);
        return this;
    }

    public BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseAnimator addListener(Animator.AnimatorListener listener) {
        animatorSet.addListener(listener);
        return this;
    }

    public BaseAnimator setAnimatorSetDuration(long duration) {
        getAnimatorSet().setStartDelay(duration);
        return this;
    }

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }


    public abstract void setupAnimation(View target);


    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }


    public void start() {
        // The duration is kept in a field and only handed to the set here, so any setDuration call
        // made before start takes effect.
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
