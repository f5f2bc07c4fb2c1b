package com.lannetro.downloadstatus.simple.widget.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.g.a.c_2;
import com.g.c.a_2;

public abstract class BaseAnimator {

    public long duration = 1000l;
    public c_2 animatorSet = new c_2();

    public static void reset(View view) {
        a_2.a(view, 1);
        a_2.g(view, 1);
        a_2.h(view, 1);
        a_2.i(view, 0);
        a_2.j(view, 0);
        a_2.d(view, 0);
        a_2.f(view, 0);
        a_2.e(view, 0);
        a_2.b(view, view.getMeasuredWidth() / 2.0f);
        a_2.c(view, view.getMeasuredHeight() / 2.0f);
    }

    public void animate() {
        start();
    }


    /**
     * Resets the view before building the animation, so every run starts from the same base state.
     */
    public BaseAnimator playOn(View target) {
        reset(target);
        setupAnimation(target);
        return this;
    }

    public BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseAnimator addListener(com.g.a.a_2.a_3 listener) {
        animatorSet.a(listener);
        return this;
    }

    public BaseAnimator setAnimatorSetDuration(long duration) {
        getAnimatorSet().b(duration);
        return this;
    }

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        animatorSet.a(interpolator);
        return this;
    }


    public abstract void setupAnimation(View target);


    public c_2 getAnimatorSet() {
        return animatorSet;
    }


    /**
     * Applies the stored duration to the set right before starting, so setDuration can still
     * change it after playOn.
     */
    public void start() {
        animatorSet.c(duration);
        animatorSet.a();
    }
}
