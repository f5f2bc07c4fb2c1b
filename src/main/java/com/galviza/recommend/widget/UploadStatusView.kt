/*
 * Shows the progress, failure or success of one video upload as a rounded overlay, driven by the
 * events passed to updateUploadStatus. Each event records its cover path in statusIv's tag and
 * then chooses one of three states by tempState. The success state lazily builds three share icons
 * and adds them to the tips row, and the other two states remove them again. Every tap passes
 * through one NoDoubleClickListener into onClickView. From there the refresh icon retries the
 * upload through a service looked up by route, and the share icons forward to the handler given by
 * setShareController together with the video info from updateProfile.
 */
package com.galviza.recommend.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.lannetro.status.R
import com.lannetro.common.main.service.IShareDialogListener
import com.lannetro.common.main.service.IUploadVideoService
import com.lannetro.common.main.service.IVideoShareHandler
import com.lannetro.common.me.bean.AfVideoInfo
import com.lannetro.common.video.EventBeanUploadVideo
import com.talriza.chat.base.beans.ProfileInfo
import com.talriza.chat.base.util.AutoPlayStrings
import com.talriza.chat.base.util.DeviceUtils
import com.talriza.chat.base.util.NetworkUtils
import com.talriza.chat.base.util.NoDoubleClickListener
import com.talriza.chat.base.util.ToastHelper
import com.talriza.chat.glide.ImageLoader
import com.talriza.chat.recommend.popular.viewmodel.PopularVideoViewModel
import com.talriza.chat.widget.RoundOutlineProvider
import com.talriza.chat.widget.YuanProgressBar

class UploadStatusView : ConstraintLayout {
    private lateinit var statusIv: ImageView
    private lateinit var progressBar: YuanProgressBar
    private lateinit var progressTv: TextView
    private lateinit var errIv: ImageView
    private lateinit var refreshIv: ImageView
    private lateinit var downloadStatusTv: TextView
    private lateinit var downloadStatusTipsTv: TextView
    private lateinit var downloadStatusTipsLl: LinearLayout

    /**
     * Latest event seen; showUploading only touches visibility when it is set, and a retry
     * re-sends its videoInfo, which may be null.
     */
    private var eventBeanUploadVideo: EventBeanUploadVideo? = null

    /**
     * Built on the first success and kept afterwards; a non-null whatAppIv is the sign that all
     * three icons exist.
     */
    private var fbIv: ImageView? = null
    private var insIv: ImageView? = null
    private var whatAppIv: ImageView? = null
    /**
     * Built by updateProfile and cleared when an upload starts; share calls receive it as it is,
     * possibly null.
     */
    private var afVideoInfo: AfVideoInfo? = null
    private var mShareController: IVideoShareHandler? = null

    /**
     * Every click listener in this view is this one object, so taps reach onClickView only through
     * onNoDoubleClick.
     */
    private val onClickListener = object : NoDoubleClickListener(null) {
        override fun onNoDoubleClick(v: View) {
            onClickView(v)
        }
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {

        initView(context)
    }

    /**
     * Runs from every constructor and must assign each lateinit field before any update method is
     * called; inflating with this as root adds the layout's views as direct children.
     */
    private fun initView(context: Context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.black_90_p))
        LayoutInflater.from(context).inflate(R.layout.widget_recommend_upload_status, this)
        statusIv = findViewById(R.id.iv_upload_icon)
        progressBar = findViewById(R.id.pb_upload)
        progressTv = findViewById(R.id.tv_progress)
        errIv = findViewById(R.id.iv_upload_err)
        refreshIv = findViewById(R.id.iv_upload_refresh)
        downloadStatusTv = findViewById(R.id.tv_upload_status)
        downloadStatusTipsTv = findViewById(R.id.tv_upload_status_tips)
        downloadStatusTipsLl = findViewById(R.id.ll_tips)

        //android 5 之前不支持
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Corners of 4dp, with clipToOutline making the children clip to them too.
            outlineProvider = RoundOutlineProvider(DeviceUtils.dipToPx(context, 4).toFloat())
            clipToOutline = true
        }

        statusIv.setOnClickListener(onClickListener)
        refreshIv.setOnClickListener(onClickListener)
        setOnClickListener(onClickListener)
    }

    /**
     * 更新上传状态
     */
    fun updateUploadStatus(eventBeanUploadVideo: EventBeanUploadVideo) {
        // Stored before the state switch so that showUploading's run block and a later retry see
        // this event.
        this.eventBeanUploadVideo = eventBeanUploadVideo
        val coverPath = eventBeanUploadVideo.videoInfo?.picFile
        coverPath?.apply {
            // The tag holds the last loaded cover path, so repeated progress events with the same
            // path load the image once; a null picFile keeps the old cover.
            val lastTag = statusIv.tag
            if (null == lastTag || !TextUtils.equals(this, lastTag as String)) {
                statusIv.tag = this
                ImageLoader.load(statusIv, this)
            }
        }

        // -1 means failure and 0 success; any other value, positive or negative, is shown as in
        // progress using progress.
        when (eventBeanUploadVideo.tempState) {
            -1 -> {
                showDownloadErr(eventBeanUploadVideo)
            }
            0 -> {
                showDownloadSuccess()
            }
            else -> {
                showUploading(eventBeanUploadVideo.progress)
            }

        }
    }

    /**
     * 上传中
     */
    @SuppressLint("SetTextI18n")
    private fun showUploading(progress: Int) {
        // A new upload takes the previous one's video off the share icons until its own is posted
        afVideoInfo = null
        // Since updateUploadStatus stores the event first, this block runs on that path; with no
        // event only the bar value and percent text change.
        eventBeanUploadVideo?.run {
            progressBar.visibility = View.VISIBLE
            progressTv.visibility = View.VISIBLE
            downloadStatusTv.visibility = View.VISIBLE
            downloadStatusTipsTv.visibility = View.VISIBLE
            downloadStatusTv.text = context.getString(R.string.base_upload_tip)
            downloadStatusTipsTv.text = context.getString(R.string.base_upload_content_tip)

            errIv.visibility = View.GONE
            refreshIv.visibility = View.GONE
            // Taking the icons out here lets showDownloadSuccess add them again, since it only
            // adds them when they have no parent.
            if (whatAppIv != null) {
                downloadStatusTipsLl.removeView(whatAppIv)
                downloadStatusTipsLl.removeView(insIv)
                downloadStatusTipsLl.removeView(fbIv)
            }
        }
        // Used as given with no clamping; for example 37 sets the bar to 37 and the text to "37%".
        progressBar.progress = progress
        progressTv.text = "$progress%"
    }

    /**
     * 下载/上传错误
     */
    private fun showDownloadErr(eventBean: EventBeanUploadVideo) {
        // Failure hides the progress views and shows both texts plus the error and refresh icons,
        // which makes the refresh tap active.
        progressBar.visibility = View.GONE
        progressTv.visibility = View.GONE

        downloadStatusTv.visibility = View.VISIBLE
        downloadStatusTipsTv.visibility = View.VISIBLE
        errIv.visibility = View.VISIBLE
        refreshIv.visibility = View.VISIBLE
        downloadStatusTv.text = context.getString(R.string.base_post_failed)
        downloadStatusTipsTv.text = context.getString(R.string.base_upload_title_network_error_tip)
        if (whatAppIv != null) {
            downloadStatusTipsLl.removeView(whatAppIv)
            downloadStatusTipsLl.removeView(insIv)
            downloadStatusTipsLl.removeView(fbIv)
        }
    }

    /**
     * 上传成功
     */
    private fun showDownloadSuccess() {
        progressBar.visibility = View.GONE
        progressTv.visibility = View.GONE

        downloadStatusTv.visibility = View.VISIBLE
        // The tips text is hidden and blanked; on success the row holds only the share icons.
        downloadStatusTipsTv.visibility = View.GONE
        errIv.visibility = View.GONE
        refreshIv.visibility = View.GONE

        downloadStatusTv.text = context.getString(R.string.base_upload_success)
        downloadStatusTipsTv.text = ""

        if (whatAppIv == null) {
            whatAppIv = ImageView(context)
            insIv = ImageView(context)
            fbIv = ImageView(context)
        }
        // Repeated success events would otherwise add the same views twice, and addView throws for
        // a view that already has a parent.
        if (whatAppIv?.parent == null) {
            val marginRight = DeviceUtils.dipToPx(context, 8)
            val imageHeight = DeviceUtils.dipToPx(context, 48)
            // One params object is shared by all three icons, each a 48dp square with an 8dp end
            // margin.
            var linearLayoutParams = LinearLayout.LayoutParams(imageHeight, imageHeight)
            linearLayoutParams.marginEnd = marginRight
            whatAppIv?.setImageResource(R.drawable.ic_app_whatsapp)
            insIv?.setImageResource(R.drawable.ic_app_instagram)
            fbIv?.setImageResource(R.drawable.ic_app_facebook)
            whatAppIv?.contentDescription = context.getString(R.string.app_name_whatsapp)
            insIv?.contentDescription = context.getString(R.string.app_name_instagram)
            fbIv?.contentDescription = context.getString(R.string.app_name_facebook)
            whatAppIv?.setOnClickListener(onClickListener)
            insIv?.setOnClickListener(onClickListener)
            fbIv?.setOnClickListener(onClickListener)
            // Adding order sets their order in the row: WhatsApp, Instagram, then Facebook.
            downloadStatusTipsLl.addView(whatAppIv, linearLayoutParams)
            downloadStatusTipsLl.addView(insIv, linearLayoutParams)
            downloadStatusTipsLl.addView(fbIv, linearLayoutParams)
        }
    }

    fun onClickView(v: View?) {
        if (null != v) {
            if (v == refreshIv) {
                // Refresh is visible only in the failure state, so a tap while it is gone is
                // ignored.
                if (refreshIv.visibility == View.GONE) return
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The service is fetched through the router on each tap; the application
                    // context is passed so the upload does not depend on this view's context.
                    val uploadVideoService = ARouter.getInstance().build("/main/upload_service").navigation() as IUploadVideoService
                    uploadVideoService.uploadVideo(context.applicationContext, eventBeanUploadVideo?.videoInfo, false)
                } else {
                    // Without a network only a toast appears and the view stays in the failure
                    // state.
                    ToastHelper.getInstance().show(context, R.string.base_network_unavailable)
                }
            } else if (v == whatAppIv) {
                // Sharing does nothing until setShareController is called and updateProfile has given
                // the posted creation; until then the handler or the video info is null.
                mShareController?.shareToWhatsApp(afVideoInfo, shareObserver)
            } else if (v == insIv) {
                mShareController?.shareToInstagram(afVideoInfo, shareObserver)
            } else if (v == fbIv) {
                mShareController?.shareToFacebook(afVideoInfo, shareObserver)
            }
        }
    }

    /**
     * Public and replaceable; the default ignores every share callback.
     */
    var shareObserver: IShareDialogListener =
        object : IShareDialogListener {
            override fun onDismissDialog() {}
            override fun onShareSuccess(platform: Int) {}
            override fun onShareFailed(platform: Int) {}
            override fun onShareCancel(platform: Int) {}
        }

    /**
     * Passing null turns off all three share taps and onActivityResult forwarding.
     */
    fun setShareController(shareController: IVideoShareHandler?) {
        mShareController = shareController
    }

    fun updateProfile(profile: ProfileInfo) {
        // Replaced on every call, so the latest profile is what the share icons send.
        afVideoInfo = AfVideoInfo.getAfVideoInfo(profile)
        // Its share text starts with the share address, asked (share-server/get) as the player's page asks it
        if (TextUtils.isEmpty(AutoPlayStrings.downCountText)) PopularVideoViewModel().refreshData()
    }

    @Suppress("VIRTUAL_MEMBER_HIDDEN")
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (null != mShareController) {
            mShareController?.onActivityResult(requestCode, resultCode, data)
        }
    }

}
