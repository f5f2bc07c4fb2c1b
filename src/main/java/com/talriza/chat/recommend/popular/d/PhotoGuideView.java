/*
 * Shows a translucent overlay that loops two pairs of Lottie animations, left then right, until
 * the user taps it. loopLeftAnimation starts the cycle. When the left cover animation ends, its
 * listener hides the left pair and posts MSG_PLAY_RIGHT after 500 ms. When the right cover
 * animation ends, its listener hides the right pair and posts MSG_PLAY_LEFT after 200 ms, so the
 * handler keeps the halves alternating. Start, end and cancel events go to an optional
 * AnimationUpdateListener with a left/right flag, and detaching clears pending messages and stops
 * every animation.
 */
package com.talriza.chat.recommend.popular.d;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.lannetro.status.R;
import com.talriza.chat.util2.UserPreferences;

public class PhotoGuideView extends ConstraintLayout {
    private LottieAnimationView leftCoverAnimation;
    private LottieAnimationView leftAnimation;
    private LottieAnimationView rightCoverAnimation;
    private LottieAnimationView rightAnimation;
    /**
     * Optional observer; every call site checks it for null, so events raised before
     * setAnimationUpdateListener are not reported.
     */
    private AnimationUpdateListener animationUpdateListener;

    /**
     * isLeft is true for events from the left cover animation and false for the right one; the two
     * non-cover animations report nothing.
     */
    public interface AnimationUpdateListener {
        void onAnimationStart2(boolean isLeft);
        void onAnimationEnd2(boolean isLeft);
        void onAnimationCancel2(boolean isLeft);
    }

    public PhotoGuideView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout must be inflated before the findViewById calls, or they return null and
     * addAnimatorListener throws. Only the two cover views get listeners, so the left/right switch
     * follows the cover animations' ends. Nothing here starts playback; a caller must call
     * loopLeftAnimation.
     */
    private void init(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.black_30_p));
        inflate(context, R.layout.recommend_widget_photo_guide, this);
        leftCoverAnimation = findViewById(R.id.lottie_cover_left);
        leftAnimation = findViewById(R.id.lottie_left);
        rightCoverAnimation = findViewById(R.id.lottie_cover_right);
        rightAnimation = findViewById(R.id.lottie_right);
        setOnClickListener(v -> onGuideClicked(v));

        leftCoverAnimation.addAnimatorListener(leftAnimatorListener);
        rightCoverAnimation.addAnimatorListener(rightAnimatorListener);
    }

    /**
     * Removes the overlay first, which detaches it and stops the loop, then writes true through
     * setShowPhotoGuide on the UserPreferences singleton.
     */
    private void onGuideClicked(View v) {
        removeFromParent();
        UserPreferences.getInstance().setShowPhotoGuide(true);
    }

    /**
     * Public entry point for the first left round; later rounds are started by the handler on
     * MSG_PLAY_LEFT.
     */
    public void loopLeftAnimation() {
        playLeftAnimation();
    }

    private Animator.AnimatorListener leftAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (animationUpdateListener != null) {
                animationUpdateListener.onAnimationStart2(true);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            leftCoverAnimation.cancelAnimation();
            leftAnimation.cancelAnimation();
            leftCoverAnimation.setVisibility(View.INVISIBLE);
            leftAnimation.setVisibility(View.INVISIBLE);
            // Both halves stay hidden for 500 ms before the right pair plays.
            handler.sendEmptyMessageDelayed(MSG_PLAY_RIGHT, 500);
            if (animationUpdateListener != null) {
                animationUpdateListener.onAnimationEnd2(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (animationUpdateListener != null) {
                animationUpdateListener.onAnimationCancel2(true);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private Animator.AnimatorListener rightAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (animationUpdateListener != null) {
                animationUpdateListener.onAnimationStart2(false);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            rightCoverAnimation.setVisibility(View.INVISIBLE);
            rightAnimation.setVisibility(View.INVISIBLE);
            // Posting MSG_PLAY_LEFT closes the loop: after 200 ms the left pair plays again, and
            // this repeats until pending messages are removed on detach.
            handler.sendEmptyMessageDelayed(MSG_PLAY_LEFT, 200);
            if (animationUpdateListener != null) {
                animationUpdateListener.onAnimationEnd2(false);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (animationUpdateListener != null) {
                animationUpdateListener.onAnimationCancel2(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Message codes for the handler below; any other what value falls through the switch and is
     * ignored.
     */
    private static final int MSG_PLAY_RIGHT = 11;
    private static final int MSG_PLAY_LEFT = 21;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so the
     * delayed messages run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PLAY_LEFT:
                    loopLeftAnimation();
                    break;
                case MSG_PLAY_RIGHT:
                    playRightAnimation();
                    break;
            }
        }
    };

    /**
     * Both views are made visible again before playing, since the end listener left them
     * INVISIBLE.
     */
    private void playLeftAnimation() {
        leftCoverAnimation.setVisibility(View.VISIBLE);
        leftAnimation.setVisibility(View.VISIBLE);
        leftCoverAnimation.playAnimation();
        leftAnimation.playAnimation();
        handler.sendEmptyMessageDelayed(10, 200);
    }

    private void playRightAnimation() {
        rightCoverAnimation.setVisibility(View.VISIBLE);
        rightAnimation.setVisibility(View.VISIBLE);
        rightCoverAnimation.playAnimation();
        rightAnimation.playAnimation();
        handler.sendEmptyMessageDelayed(20, 200);
    }

    /**
     * Does nothing when there is no parent or the parent is not a ViewGroup, so a repeated call
     * has no effect.
     */
    public void removeFromParent() {
        ViewParent viewParent = getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)viewParent;
            viewGroup.removeView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null removes every pending message, so no MSG_PLAY_LEFT or MSG_PLAY_RIGHT posted
        // before detach runs later.
        handler.removeCallbacksAndMessages(null);
        leftCoverAnimation.cancelAnimation();
        rightCoverAnimation.cancelAnimation();
        leftAnimation.cancelAnimation();
        rightAnimation.cancelAnimation();
        leftCoverAnimation.setImageDrawable(null);
        leftAnimation.setImageDrawable(null);
        rightCoverAnimation.setImageDrawable(null);
        rightAnimation.setImageDrawable(null);
    }

    public void setAnimationUpdateListener(AnimationUpdateListener animationUpdateListener) {
        this.animationUpdateListener = animationUpdateListener;
    }
}
