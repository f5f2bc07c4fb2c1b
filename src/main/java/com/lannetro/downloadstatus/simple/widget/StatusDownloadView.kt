/*
 * Shows one download's state inside a rounded dark panel: a thumbnail, then a progress bar with
 * percentage, a failure message with a refresh button, or a success message with three share
 * icons. Callers push each new DownloadStatus into updateStatus. It reloads the thumbnail only
 * when the source changes, picks a layout by downStatus and stores the status. The stored status
 * lets showProgress skip redundant resets and is what the share callbacks receive. One click
 * listener serves the refresh button, the thumbnail and the share icons.
 */
package com.lannetro.downloadstatus.simple.widget

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lannetro.download.bean.DownloadSource
import com.lannetro.download.bean.DownloadStatus
import com.lannetro.status.R
import com.lannetro.downloadstatus.simple.download.StatusDownloadTask
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator
import com.talriza.chat.base.util.DeviceUtils
import com.talriza.chat.base.util.NoDoubleClickListener
import com.talriza.chat.glide.ImageLoader
import com.talriza.chat.widget.RoundOutlineProvider
import com.talriza.chat.widget.YuanProgressBar

class StatusDownloadView constructor(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    private lateinit var statusIv: ImageView
    private lateinit var progressBar: YuanProgressBar
    private lateinit var progressTv: TextView
    private lateinit var errIv: ImageView
    private lateinit var refreshIv: ImageView
    private lateinit var downloadStatusTv: TextView
    private lateinit var downloadStatusTipsTv: TextView
    private lateinit var downloadStatusTipsLl: LinearLayout
    private var whatsappIv: ImageView? = null
    private var instagramIv: ImageView? = null
    private var facebookIv: ImageView? = null
    /**
     * Last status passed to updateStatus, or null before the first call. showProgress reads it to
     * decide whether to reset the layout, and the share callbacks receive it.
     */
    private var downloadStatus: DownloadStatus? = null

    /**
     * Runs from the init block. That block is declared after noDoubleClickListener, so the
     * listener already exists when it is attached here. Moving the init block above that property
     * would attach null listeners.
     */
    private fun init(context: Context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.black_90_p))
        LayoutInflater.from(context)
            .inflate(R.layout.status_widget_download_status, this)
        statusIv = findViewById(R.id.iv_download_icon)
        progressBar = findViewById(R.id.pb_download)
        progressTv = findViewById(R.id.tv_progress)
        errIv = findViewById(R.id.iv_download_err)
        refreshIv = findViewById(R.id.iv_download_refresh)
        downloadStatusTv = findViewById(R.id.tv_download_status)
        downloadStatusTipsTv = findViewById(R.id.tv_download_status_tips)
        downloadStatusTipsLl = findViewById(R.id.ll_tips)
        // Outline clipping needs API 21, so older devices keep square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = RoundOutlineProvider(
                DeviceUtils.dipToPx(
                    context,
                    4
                ).toFloat()
            )
            clipToOutline = true
        }
        // Thumbnail clicks reach the shared listener but match none of its branches, so they do
        // nothing.
        statusIv.setOnClickListener(noDoubleClickListener)
        refreshIv.setOnClickListener(noDoubleClickListener)
    }

    fun updateStatus(downloadStatus: DownloadStatus) {
        // statusIv.tag holds the sourcePath of the loaded thumbnail. The image reloads only on the
        // first call or when the path differs, so repeated progress updates for one download don't
        // reload it.
        if (statusIv.tag == null || !TextUtils.equals(
                downloadStatus.info.sourcePath, statusIv.tag as String
            )
        ) {
            statusIv.tag = downloadStatus.info.sourcePath
            // The info must be a StatusDownloadTask, or this cast throws ClassCastException.
            val statusDownloadTask = downloadStatus.info as StatusDownloadTask
            // The image is loaded from the task's title, not from the sourcePath kept in the tag.
            ImageLoader.loadImage(
                statusIv,
                statusDownloadTask.title
            )
        }

        // 3 shows the finished layout, 4 leaves the view as it is, 5 shows the failure layout
        when (downloadStatus.downStatus) {
            3 -> {
                showSuccess()
            }
            4 -> {
            }
            5 -> {
                showFailure(downloadStatus)
            }
            else -> {
                // Every code other than 3, 4 and 5, including 2, lands here.
                showProgress(downloadStatus.progress)
            }
        }
        // Stored only after the branch runs, so showProgress compares against the previous status.
        // Assigning earlier would make even the first status-2 update skip the reset. A status 4
        // is stored too, so the sequence 2, 4, 2 resets the layout again on the second 2.
        this.downloadStatus = downloadStatus
    }

    /**
     * Example: status 2 at 10% and then status 2 at 40%. The first call sees a null previous
     * status, resets the layout and shows "10%". The second sees 2 and only sets the bar and text
     * to 40 and "40%".
     */
    private fun showProgress(progress: Int) {
        // The layout is only reset when the previous status was not 2
        if (downloadStatus?.downStatus != 2) {
            progressBar.visibility = View.VISIBLE
            progressTv.visibility = View.VISIBLE
            downloadStatusTv.visibility = View.VISIBLE
            downloadStatusTipsTv.visibility = View.VISIBLE
            downloadStatusTv.text =
                context.getString(R.string.status_download_status_loading)
            downloadStatusTipsTv.text =
                context.getString(R.string.status_download_status_loading_tips)
            errIv.visibility = View.GONE
            refreshIv.visibility = View.GONE
            // whatsappIv is non-null only after showSuccess has run once. All three icons are
            // created together, so checking one covers them all. Removing them lets a retried
            // download show progress without them.
            if (whatsappIv != null) {
                downloadStatusTipsLl.removeView(whatsappIv)
                downloadStatusTipsLl.removeView(instagramIv)
                downloadStatusTipsLl.removeView(facebookIv)
            }
        }
        progressBar.progress = progress
        progressTv.text = "$progress%"
    }

    private fun showFailure(downloadStatus: DownloadStatus) {
        progressBar.visibility = View.GONE
        progressTv.visibility = View.GONE
        downloadStatusTv.visibility = View.VISIBLE
        downloadStatusTipsTv.visibility = View.VISIBLE
        errIv.visibility = View.VISIBLE
        refreshIv.visibility = View.VISIBLE
        downloadStatusTv.text =
            context.getString(R.string.status_download_status_failed)
        downloadStatusTipsTv.text =
            context.getString(R.string.status_download_status_failed_tips)
        // Removes share icons left by an earlier success, as showProgress does.
        if (whatsappIv != null) {
            downloadStatusTipsLl.removeView(whatsappIv)
            downloadStatusTipsLl.removeView(instagramIv)
            downloadStatusTipsLl.removeView(facebookIv)
        }
    }

    private fun showSuccess() {
        progressBar.visibility = View.GONE
        progressTv.visibility = View.GONE
        downloadStatusTv.visibility = View.VISIBLE
        downloadStatusTipsTv.visibility = View.GONE
        errIv.visibility = View.GONE
        refreshIv.visibility = View.GONE
        downloadStatusTv.text =
            context.getString(R.string.status_download_status_success)
        downloadStatusTipsTv.text = ""
        // The icons are created once and reused on every later success.
        if (whatsappIv == null) {
            whatsappIv = ImageView(context)
            instagramIv = ImageView(context)
            facebookIv = ImageView(context)
        }

        // parent is null on the first success or after showProgress or showFailure removed the
        // icons. The check stops repeated success updates from adding them again, which
        // ViewGroup.addView rejects for a view that already has a parent.
        if (whatsappIv?.parent == null) {
            // Each icon is 24dp square with an 8dp end margin, and all three share one
            // LayoutParams object.
            val margin = DeviceUtils.dipToPx(context, 8)
            val shareIconWh = DeviceUtils.dipToPx(context, 24)
            val layoutParams = LinearLayout.LayoutParams(shareIconWh, shareIconWh)
            layoutParams.marginEnd = margin

            whatsappIv?.setImageResource(R.drawable.ic_app_whatsapp)
            instagramIv?.setImageResource(R.drawable.ic_app_instagram)
            facebookIv?.setImageResource(R.drawable.ic_app_facebook)

            whatsappIv?.setOnClickListener(noDoubleClickListener)
            instagramIv?.setOnClickListener(noDoubleClickListener)
            facebookIv?.setOnClickListener(noDoubleClickListener)
            downloadStatusTipsLl.addView(whatsappIv, layoutParams)
            downloadStatusTipsLl.addView(instagramIv, layoutParams)
            downloadStatusTipsLl.addView(facebookIv, layoutParams)
        }
    }

    private val noDoubleClickListener: NoDoubleClickListener =
        object : NoDoubleClickListener(null) {
            override fun onNoDoubleClick(view: View?) {
                if (view == null) {
                    return
                }
                when (view) {
                    refreshIv -> {
                        // Refresh hands every task the service holds back to the engine, then
                        // calls scheduleNext. taskList is copied before clearPending, so
                        // enqueueAll gets the tasks that were present before the clear.
                        val dm = StatusServiceLocator.statusDownloadService.downloadEngine

                        val taskList = ArrayList<DownloadSource>()
                        taskList.addAll(StatusServiceLocator.statusDownloadService.tasks)
                        StatusServiceLocator.statusDownloadService.clearPending()
                        dm.enqueueAll(taskList)
                        dm.scheduleNext()
                    }
                    whatsappIv -> {
                        // Callbacks receive the last status stored by updateStatus. While
                        // onShareClickListener is null, share clicks are ignored.
                        onShareClickListener?.onWhatsappClick(downloadStatus)
                    }
                    instagramIv -> {
                        onShareClickListener?.onInstagramClick(downloadStatus)
                    }
                    facebookIv -> {
                        onShareClickListener?.onFacebookClick(downloadStatus)
                    }
                    else -> {
                    }
                }
            }
        }

    /**
     * Read only at click time, so the host may set or replace it at any point.
     */
    var onShareClickListener: OnShareClickListener? = null

    init {
        init(context)
    }

    companion object {
        /**
         * Nested in the companion object, so Kotlin callers name it
         * StatusDownloadView.Companion.OnShareClickListener unless they import it.
         */
        interface OnShareClickListener {
            fun onWhatsappClick(downloadStatus: DownloadStatus?)
            fun onInstagramClick(downloadStatus: DownloadStatus?)
            fun onFacebookClick(downloadStatus: DownloadStatus?)
        }
    }

}
