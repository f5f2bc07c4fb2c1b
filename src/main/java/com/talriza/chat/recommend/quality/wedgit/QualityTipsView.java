/*
 * Slide-down tip that offers a tappable link for switching quality. show fills the text and, only
 * when the tip is hidden, animates this view's own layout height from 0 to 40 dp and schedules a
 * hide after 6 seconds. An AtomicInteger state moves 0→1 on show, to 2 when the show animation
 * ends, to 4 when dismissIfShown starts a hide, and back to 0 when a hide ends or either animation
 * is cancelled. The close button and the auto-hide both go through dismissIfShown, while tapping
 * the link hides directly. setQualityViewModel must be called before show, and each show and link
 * tap is reported as an event.
 */
package com.talriza.chat.recommend.quality.wedgit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lannetro.status.R;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.recommend.popular.play.PlayViewModel;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <pre>
 *  desc   : 品质切换提示
 * </pre>
 */
public class QualityTipsView extends FrameLayout {

    /**
     * Always this view itself; its layout height is what both animators change.
     */
    private View container;
    private PlayViewModel viewModel;
    /**
     * Target's log title, written in bindText, sent as item_type when the show animation starts,
     * and cleared when a hide ends.
     */
    private String logTitle;


    /**
     * 状态定义:
     * 0 隐藏
     * 1 显示动画中
     * 2 显示
     * 4 隐藏动画中
     */
    private AtomicInteger state = new AtomicInteger(0);
    TextView tipsText;
    /**
     * Kept as one instance so onDetachedFromWindow can remove exactly the callback that show
     * posted.
     */
    private Runnable autoHideRunnable = this::dismissIfShown;
    /**
     * Pixel height the tip opens to; recomputed from 40 dp on every show call and used as the
     * start of the hide animation.
     */
    private int tipsHeight = 0;
    /**
     * Milliseconds used for both the show and the hide animation.
     */
    private int showDuration = 400;
    private int autoHideDelay = 6 * 1000;
    ValueAnimator showAnimator;
    ValueAnimator hideAnimator;

    public QualityTipsView(Context context) {
        super(context);
        initView(context);
    }


    /**
     * The layout is inflated straight into this frame and starts GONE; it becomes VISIBLE only
     * when the show animation starts.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.recommend_wedgit_switch_quality_tips, this, true);
        setVisibility(GONE);
        container = this;
        tipsText = findViewById(R.id.tv_switch_quality_tips);
        findViewById(R.id.iv_switch_quality_close).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        dismissIfShown();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != tipsText) {
            tipsText.removeCallbacks(autoHideRunnable);
        }
        if (null != showAnimator) {
            showAnimator.cancel();
        }
        if (null != hideAnimator) {
            hideAnimator.cancel();
        }
    }

    /**
     * releaseQuality runs before the null check, so it happens even when target is null and
     * nothing is shown. The text is rebound on every call, but the animation and auto-hide start
     * only on the 0→1 transition: calling show while the tip is already shown (state 2) swaps the
     * text in place and keeps the first 6-second timer.
     */
    public void show(Quality current, Quality target) {
        viewModel.releaseQuality();
        if (null == target) return;
        tipsHeight = com.rentevo.mvlibrary.util.DensityUtil.dp2px(getContext(), 40.0F);
        bindText(current, target);
        if (state.compareAndSet(0, 1)) {
            startShowAnimation();
            tipsText.postDelayed(autoHideRunnable, autoHideDelay);
        }
    }

    /**
     * The link span runs from the first occurrence of the link label to the end of the formatted
     * string, so any text after the label is clickable too. A tap reports the click, selects
     * current in the view model and starts the hide animation directly, leaving state unchanged
     * until that animation ends.
     */
    private void bindText(Quality current, Quality target) {
        logTitle = target == null ? "" : target.getTitleForLog();
        final Context context = getContext();
        final String switchToHD = context.getString(R.string.recommmend_quality_tips_1);
        // current must be non-null here because its title fills the format; a null target only
        // blanks logTitle.
        String fullString = context.getString(R.string.recommmend_quality_tips, switchToHD, current.getTitle());
        SpannableString spannableString = new SpannableString(fullString);
        int start = fullString.indexOf(switchToHD);
        int end = fullString.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                reportClick(current, target);
                viewModel.selectQuality(current);
                hideTips();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.color_45bcff));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsText.setText(spannableString);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan; the transparent
        // highlight removes the colored background drawn behind a tapped link.
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());
        tipsText.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
    }

    /**
     * Only a fully shown tip (state 2) is hidden; during the 400 ms slide-in, during a hide, or
     * while hidden the call does nothing, so tapping close mid-animation is ignored.
     */
    public void dismissIfShown() {
        if (state.compareAndSet(2, 4)) {
            hideTips();
        }
    }


    /**
     * Each show builds a new animator; the field keeps the latest so onDetachedFromWindow can
     * cancel it.
     */
    private void startShowAnimation() {
        showAnimator = ValueAnimator.ofInt(0, tipsHeight);
        showAnimator.setDuration(showDuration);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.addUpdateListener(this::onAnimationUpdate);
        showAnimator.addListener(showListener);
        showAnimator.start();
    }

    Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            container.setVisibility(VISIBLE);
            reportShow();
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Reaching 2 is what lets dismissIfShown act.
            state.set(2);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            state.set(0);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * The animated int is a pixel height applied each frame; with the linear interpolator and a
     * 120 px tipsHeight, the tip is 60 px tall halfway through the 400 ms show.
     */
    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        final int value = (int) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = value;
        container.setLayoutParams(layoutParams);
    }

    /**
     * Always runs from the full tipsHeight down to 0, whatever height the tip has when the hide
     * begins.
     */
    private void startHideAnimation(long duration) {
        hideAnimator = ValueAnimator.ofInt(tipsHeight, 0);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.addUpdateListener(this::onAnimationUpdate);
        hideAnimator.addListener(hideListener);
        hideAnimator.setDuration(duration);
        hideAnimator.start();
    }

    Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            container.setVisibility(GONE);
            logTitle = "";
            // Returning to 0 here is what allows the next show to animate again.
            state.set(0);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            state.set(0);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * getCurrentQuality is dereferenced without a check, so the manager must hold a current
     * quality when the tip appears.
     */
    private void reportShow() {
        final Event1Min showEvent = EventReporter.getInstance().createEvent(100176);
        showEvent.extra_1 = QualityManagerImpl.getInstance().getCurrentQuality().getTitleForLog();
        showEvent.item_type = logTitle;
        EventReporter.getInstance().onEventStubFlag(showEvent, false);
    }

    private void reportClick(Quality currentQuality, Quality target) {
        final Event1Min clickEvent = EventReporter.getInstance().createEvent(100183);
        clickEvent.extra_1 = QualityManagerImpl.getInstance().getCurrentQuality().getTitleForLog();
        // A null quality is logged as the text "null" rather than left empty.
        clickEvent.extra_2 = currentQuality==null?"null"
                :currentQuality.getTitleForLog();
        clickEvent.item_type = target==null?"null"
                :target.getTitleForLog();
        EventReporter.getInstance().onEventStubFlag(clickEvent, false);
    }

    /**
     * Hides over the same 400 ms used to show.
     */
    private void hideTips() {
        startHideAnimation(showDuration);
    }

    public void setQualityViewModel(PlayViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
