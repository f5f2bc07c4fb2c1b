/*
 * Runs a one-shot animation on a view, set up through a fluent builder. createAnimation picks the
 * animator for an AnimationType, and the builder collects the duration and interpolator. playOn
 * stores the target, copies every builder field into a new runner and plays right away. The runner
 * then asks the animator to build its animation on the view, applies the settings, attaches the
 * listeners and starts it.
 */
package com.lannetro.downloadstatus.simple.widget.animation;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationRunner {
    public BaseAnimator animator;
    public long duration;
    public long delay;
    public Interpolator interpolator;
    public List<com.nineoldandroids.animation.Animator.AnimatorListener> listeners;
    public View target;

    public AnimationRunner(AnimationBuilder builder) {
        this.animator = builder.animator;
        this.duration = builder.duration;
        this.delay = builder.delay;
        this.interpolator = builder.interpolator;
        this.listeners = builder.listeners;
        this.target = builder.target;
    }

    public static AnimationBuilder createAnimation(AnimationType type) {
        AnimationBuilder builder = new AnimationBuilder(type);
        return builder;
    }

    /**
     * Order matters: playOn resets the view and builds the animators before the settings are
     * applied. The builder's delay becomes the start delay of the set (setAnimatorSetDuration).
     */
    public final BaseAnimator playAnimation() {
        animator.playOn(target).setDuration(duration).setInterpolator(interpolator).setAnimatorSetDuration(delay);
        // Listeners are added to the animator's AnimatorSet, so they must be added before
        // animate() starts that set.
        if (listeners.size() > 0) {
            for (com.nineoldandroids.animation.Animator.AnimatorListener listener : listeners) {
                animator.addListener(listener);
            }
        }
        animator.animate();
        return animator;
    }

    public final static class AnimationBuilder {
        public BaseAnimator animator;
        public long duration;
        public long delay;
        public Interpolator interpolator;
        public List<com.nineoldandroids.animation.Animator.AnimatorListener> listeners;
        public View target;

        public AnimationBuilder(AnimationType type) {
            this.listeners = new ArrayList<com.nineoldandroids.animation.Animator.AnimatorListener>();
            // The defaults are a 1000 ms duration and no start delay. The interpolator stays null
            // unless setInterpolator is called.
            this.duration = 1000;
            this.delay = 0;
            // Each builder gets a new animator instance, and with it a new AnimatorSet.
            this.animator = type.createAnimator();
        }


        public AnimationBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /**
         * This is the last call in the chain: it returns nothing and starts the animation at once,
         * so every setter must come before it.
         */
        public void playOn(View target) {
            this.target = target;
            AnimationRunner runner = new AnimationRunner(this);
            runner.playAnimation();
        }

    }
}
