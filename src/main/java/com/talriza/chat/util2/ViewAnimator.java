/*
 * Plays a two-stage scale animation on a view: both axes shrink to 0.9 over 100 ms, then grow back
 * over another 100 ms. The listener is called only after the whole sequence ends. Every public
 * method forwards to animateClick, and those without a lifecycle pass null, so they differ only in
 * name. The view's scale is forced back to 1 at the end, whether the run finished or was
 * cancelled.
 */
package com.talriza.chat.util2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.lifecycle.Lifecycle;

/**
 * The click feedback of buttons: a short press-in and release scale, then the listener runs. With
 * a lifecycle, the listener is skipped once that lifecycle is destroyed.
 */
public final class ViewAnimator {

    /**
     * Length of each stage in milliseconds. The whole click takes twice this, 200 ms, before the
     * listener runs.
     */
    private static final long DURATION = 100;
    /**
     * Scale at the bottom of the press; for example, a button 100 px wide shrinks to 90 px.
     */
    private static final float PRESSED_SCALE = 0.9f;

    public interface OnAnimEndListener {
        void onEndListener(View view, Animator animator);
    }

    private ViewAnimator() {
    }

    public static void animateClick(View view, Lifecycle lifecycle, OnAnimEndListener listener) {
        if (view == null) {
            return;
        }
        // X and Y are separate animators, and each pair is joined with playTogether so both axes
        // move as one.
        ObjectAnimator downX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, PRESSED_SCALE);
        ObjectAnimator downY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, PRESSED_SCALE);
        ObjectAnimator upX = ObjectAnimator.ofFloat(view, View.SCALE_X, PRESSED_SCALE, 1f);
        ObjectAnimator upY = ObjectAnimator.ofFloat(view, View.SCALE_Y, PRESSED_SCALE, 1f);
        AnimatorSet down = new AnimatorSet();
        down.playTogether(downX, downY);
        down.setDuration(DURATION);
        AnimatorSet up = new AnimatorSet();
        up.playTogether(upX, upY);
        up.setDuration(DURATION);
        AnimatorSet set = new AnimatorSet();
        // Press and release run one after the other. The listener is attached to this outer set,
        // so it fires after both stages, not after each one.
        set.playSequentially(down, up);
        set.addListener(new AnimatorListenerAdapter() {
            // Guards against onAnimationEnd reaching this listener more than once, so the reset
            // and the callback happen once per click.
            private boolean done;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (done) {
                    return;
                }
                done = true;
                // The scale is reset because a cancelled set can end partway through and leave the
                // view shrunk.
                view.setScaleX(1f);
                view.setScaleY(1f);
                if (listener == null) {
                    return;
                }
                // The lifecycle is checked when the animation ends rather than when it starts,
                // because it may reach DESTROYED during the 200 ms. A null lifecycle never blocks
                // the callback.
                if (lifecycle != null && lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                listener.onEndListener(view, animation);
            }
        });
        set.start();
    }

    /**
     * This overload and the ones below only forward to animateClick, adding no behavior of their
     * own.
     */
    public static void animateClick(View view, OnAnimEndListener listener) {
        animateClick(view, null, listener);
    }

    public static void playClickAnimation(View view, Lifecycle lifecycle, OnAnimEndListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void playClickAnimation(View view, OnAnimEndListener listener) {
        animateClick(view, null, listener);
    }

    public static void startClickAnimation(View view, Lifecycle lifecycle, OnAnimEndListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void animate(View view, Lifecycle lifecycle, OnAnimEndListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void animateWithLifecycle(View view, Lifecycle lifecycle, OnAnimEndListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void runAfterAnimation(View view, Lifecycle lifecycle, OnAnimEndListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void animateThen(View view, OnAnimEndListener listener) {
        animateClick(view, null, listener);
    }

    public static void playAnimation(View view, OnAnimEndListener listener) {
        animateClick(view, null, listener);
    }
}
