/*
 * Displays an MV card, choosing a single- or double-row layout from the mv_double_row attribute.
 * If enabled, a looping scale pulse runs on the make text while the view is attached and its
 * activity is resumed; it stops on detach or pause. The view subscribes itself to the lifecycle of
 * its AppCompatActivity context and unsubscribes on destroy. A Lottie finger guide is inflated
 * from a ViewStub on first use and shown while the MV_MODEL_GUIDE preference is false.
 */
package com.lannetro.create.home.widget

import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.airbnb.lottie.LottieAnimationView
import com.lannetro.status.R
import com.lannetro.create.mv.MvPreferences

class MvModelView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), LifecycleEventObserver {

    lateinit var mvIv: ImageView
    lateinit var mvTv: TextView
    lateinit var mMvMakeTv: TextView
    lateinit var mFingerVs: ViewStub
    var mLottieAnimationView: LottieAnimationView? = null

    /**
     * needAnimation enables the pulse; scaleAnimation records that it is running, so a resume
     * after an attach does not start it again.
     */
    private var needAnimation = false
    private var scaleAnimation = false

    /**
     * Created on first start and kept after that; the getter and setter let callers read or
     * replace it.
     */
    private var bigScaleAnimator: ValueAnimator? = null
    private var doubleRow = false

    init {
        // Read before initView because the layout to inflate depends on doubleRow; the finally
        // block recycles the array even if reading it fails.
        attrs?.let { nonNullAttrs ->
            val array = context.obtainStyledAttributes(nonNullAttrs, R.styleable.MvModelView)
            try {
                doubleRow = array.getBoolean(R.styleable.MvModelView_mv_double_row, false)
            } finally {
                array.recycle()
            }
        }
        initView(context)
    }

    fun initView(context: Context) {
        inflate(context, if (doubleRow) R.layout.create_item_home_mv_double else R.layout.create_item_home_mv, this)
        mvIv = findViewById(R.id.iv_mv)
        mvTv = findViewById(R.id.tv_mv_name)
        mMvMakeTv = findViewById(R.id.tv_make)
        mFingerVs = findViewById(R.id.vs_finger)

        mvTv.setSingleLine()
        mvTv.maxLines = 1
        mvTv.ellipsize = TextUtils.TruncateAt.END
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipToOutline = true
        }
        // Only an activity context is observed. With any other context, start and stop come only
        // from attach and detach.
        if (context is AppCompatActivity) {
            context.lifecycle.addObserver(this)
        }

    }

    /**
     * Takes effect only at the next attach or resume, since the start check runs only then.
     */
    fun setNeedAnimation(needAnimation: Boolean) {
        this.needAnimation = needAnimation
    }

    fun setScaleAnimation(scaleAnimation: Boolean) {
        this.scaleAnimation = scaleAnimation
    }

    fun getBigScaleAnimation(): ValueAnimator? {
        return bigScaleAnimator
    }

    fun setBigScaleAnimation(animator: ValueAnimator?) {
        bigScaleAnimator = animator
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startBigScaleAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    private fun startBigScaleAnimation() {
        if (needAnimation && !scaleAnimation) {
            if (null == bigScaleAnimator) {
                // Scales 1.0 to 1.1 over 1200 ms and back in reverse, so one full pulse takes 2400
                // ms and repeats until cancelled.
                bigScaleAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).apply {
                    duration = 1200
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        val v = it.animatedValue as Float
                        mMvMakeTv.scaleX = v
                        mMvMakeTv.scaleY = v
                    }
                }
            }

            scaleAnimation = true
            bigScaleAnimator?.start()
        }
    }

    private fun stopAnimation() {
        // Cancel stops at the current scale and the make button is then set back to its normal
        // size; the flag is cleared regardless, so the next resume or attach can restart.
        if (needAnimation) {
            bigScaleAnimator?.cancel()
            mMvMakeTv.scaleX = 1.0f
            mMvMakeTv.scaleY = 1.0f
        }
        // Runs even when needAnimation is false, so pause or detach also stops a playing guide.
        mLottieAnimationView?.cancelAnimation()
        scaleAnimation = false
    }

    fun showGuide() {
        // Read on every call; when it is true, any guide already shown is cleared.
        val guide = MvPreferences.instance.preferences.getBoolean("MV_MODEL_GUIDE", false)
        if (!guide) {
            // A ViewStub can be inflated only once, so it is inflated only while no Lottie view
            // has been stored.
            if (mLottieAnimationView == null) {
                val finger = mFingerVs.inflate()
                mLottieAnimationView = finger.findViewById(R.id.lottieAnimationView)
            }
            mLottieAnimationView?.let {
                it.visibility = View.VISIBLE
                it.playAnimation()
            }
        } else {
            clearLottie()
        }
    }

    fun hideGuide() {
        mLottieAnimationView?.let {
            it.visibility = View.GONE
            // Pausing keeps the view and its drawable, unlike clearLottie, which also drops the
            // image.
            it.pauseAnimation()
        }
    }

    private fun clearLottie() {
        mLottieAnimationView?.let {
            it.cancelAnimation()
            it.setImageDrawable(null)
            it.visibility = View.GONE
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> startBigScaleAnimation()
            Lifecycle.Event.ON_PAUSE -> stopAnimation()
            Lifecycle.Event.ON_DESTROY -> {
                val activity = context
                if (activity is AppCompatActivity) {
                    // Removing the observer stops the activity lifecycle from holding a reference
                    // to this view after destroy.
                    activity.lifecycle.removeObserver(this)
                }
            }
            else -> {
            }
        }
    }

}
