/*
 * Drives a screen where a pasted Twitter link is checked, its media previewed and then downloaded.
 * The fragment sets up the link-preview edit text, then swaps between guide panels and a preview
 * panel, using the base fragment's guide stub and two private ViewStub holders. The holders report
 * button taps back through onEvent: code 1 from the guide button, code 2 from the download button
 * and code 3 from the preview's close icon. Histories passed to onHistoryLoaded are kept, and
 * their first entry is bound into the preview and later handed to the download service on code 2.
 * refreshContent weighs the edit text, clipboard, statusUrl and the first-enter-Twitter preference
 * to choose between feeding in the clipboard link and showing the guide.
 */
package com.lannetro.downloadstatus.simple.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import com.lannetro.status.R
import com.lannetro.downloadstatus.simple.dao.StatusHistory
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator
import com.lannetro.downloadstatus.simple.util.AppLogger
import com.lannetro.downloadstatus.simple.util.ClipboardUtils
import com.lannetro.downloadstatus.simple.util.CommonUtils
import com.lannetro.downloadstatus.simple.util.EditTextHintHelper
import com.lannetro.downloadstatus.simple.viewmodel.SourceCheckViewModel
import com.lannetro.downloadstatus.simple.widget.StatusPreviewEditView
import com.lannetro.downloadstatus.simple.widget.linkpreviewedittext.LinkPreviewEditText
import com.lannetro.downloadstatus.simple.widget.linkpreviewedittext.listener.PreviewListener
import com.lannetro.home.prefs.StatusPrefs
import com.lannetro.statistics.open.StatisticsEvent
import com.lannetro.statistics.open.StatisticsSdk
import com.talriza.chat.base.app.LogInfoModel
import com.talriza.chat.base.core.ChatBaseHelper
import com.talriza.chat.base.fragment.BaseActivity2
import com.talriza.chat.base.fragment.BaseSupportActivity
import com.talriza.chat.base.fragment.EventCallback
import com.talriza.chat.base.util.NoDoubleClickListener

/**
 * Implements PreviewListener so the edit text can report preview results here, and EventCallback
 * so both stub holders can route their taps back to onEvent.
 */
class StatusDownloadTwitterFragment : StatusDownloadBaseFragment(), PreviewListener,
    EventCallback {

    private lateinit var containerView: View
    private lateinit var guideViewStubHolder: GuideViewStubHolder
    private lateinit var previewViewStubHolder: PreviewViewStubHolder
    private lateinit var viewModel: SourceCheckViewModel

    /**
     * Holds the last list received while showing. Only index 0 is read, for binding and for
     * downloading; a null or empty list makes event 2 show the network error dialog instead.
     */
    private var histories: List<StatusHistory?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ARouter fills any routed fields before the view is built.
        ARouter.getInstance().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        containerView = inflater.inflate(R.layout.status_fragment_download_twitter, container, false)
        return containerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this SourceCheckViewModel instance is shared with other
        // fragments of the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(SourceCheckViewModel::class.java)
        // Both holders must exist before resetPreviewState below, which calls into them; each
        // looks up its stub in this view at construction.
        guideViewStubHolder = GuideViewStubHolder(view, this)
        previewViewStubHolder = PreviewViewStubHolder(view, this)
        guideLayoutStub = view.findViewById(R.id.vs_programB_guide_layout)
        previewView = view.findViewById(R.id.previewEditText)
        // With this fragment as listener, preview results for the typed link come back through the
        // PreviewListener callbacks; three paste-link hint strings are handed to
        // EditTextHintHelper.
        previewView?.linkPreviewEditText?.let {
            it.setLinkPreviewEnabled(true)
            it.setLinkPreviewListener(this)
            it.setCacheEnabled(true)
            EditTextHintHelper.setHints(
                it as EditText?,
                arrayOf(
                    R.string.paste_twitter_link,
                    R.string.paste_twitter_link_1,
                    R.string.paste_twitter_link_2
                )
            )
        }
        previewView?.setCallbackListener(this)
        // Starts in the guide-or-preview state chosen by sourceMode, with the preview hidden.
        resetPreviewState()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The same value 4 is passed to recordUsed and switchGuide elsewhere in this fragment.
        StatusServiceLocator.statusService.recordOpened(4)
        CommonServiceScheduler.INSTANCE.scheduleServiceCallA()
    }

    override fun onResume() {
        super.onResume()
        // Re-runs onParseFinished on return only while the fragment is showing.
        if (isShowing) {
            onParseFinished()
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing this lets the next refreshContent feed a clipboard link in again.
        isShowingGuide = false
    }

    override fun onParseFinished() {
        super.onParseFinished()
    }

    override fun refreshContent() {
        val currentText = previewView?.linkPreviewEditText?.text?.toString() ?: ""
        // valid starts true only when the edit text is empty. Example: edit text empty, clipboard
        // holds a link and statusUrl is empty, so valid stays true and, unless the guide is
        // showing, the clipboard link goes to onStatusUrlChanged.
        var valid = TextUtils.isEmpty(currentText)
        val clipboard = ClipboardUtils.getClipboardText()
        // An empty clipboard, or one equal to the current statusUrl, never triggers a new lookup.
        if (TextUtils.isEmpty(clipboard) || TextUtils.equals(statusUrl, clipboard)) {
            valid = false
        }
        if (!isShowingGuide && valid && !TextUtils.equals(currentText, clipboard)) {
            onStatusUrlChanged(clipboard)
        } else if (StatusPrefs.INSTANCE.isFirstEnterTwitter()) {
            isShowingGuide = false
            switchGuide(4, StatusPrefs.INSTANCE.isFirstEnterTwitter())
        }
    }

    override fun onStatusUrlChanged(url: String) {
        // Does nothing when the edit text is absent.
        previewView?.linkPreviewEditText?.let {
            // A URL the view model reports as downloaded is written into the edit text, the
            // first-visit flag is cleared and the preview panel replaces the guides.
            if (viewModel.isDownloaded(url)) {
                it.setText(url)
                if (StatusPrefs.INSTANCE.isFirstEnterTwitter()) {
                    StatusPrefs.INSTANCE.setFirstEnterTwitter(false)
                }
                hideGuide()
                showProgressDialog()
            } else {
                // Otherwise the first visit shows the guide and later visits reset to the idle
                // state.
                if (StatusPrefs.INSTANCE.isFirstEnterTwitter()) {
                    switchGuide(4, StatusPrefs.INSTANCE.isFirstEnterTwitter())
                } else {
                    resetPreviewState()
                }
            }
        }
    }

    override fun onHide() {
        // Only clears the bound content; the panel keeps its inflated state.
        previewViewStubHolder.clearPreviewContent()
    }

    override fun onHistoryLoaded(histories: List<StatusHistory>?, isSucceed: Boolean) {
        // Results that arrive while the fragment is not showing are dropped.
        if (isShowing) {
            super.onHistoryLoaded(histories, isSucceed)
            AppLogger.log("StatusDownloadTwitterFragment", "onLinkPreviewFound:$isSucceed")
            // The panel is shown before binding because bindPreview does nothing until the preview
            // stub has been inflated.
            showProgressDialog()
            this.histories = histories
            previewViewStubHolder.bindPreview(histories?.firstOrNull())
        }
    }

    /**
     * 显示预览弹窗
     */
    private fun showProgressDialog() {
        // Hides the base class guide view and the holder's guide, so only the preview panel is
        // left visible.
        guideView?.visibility = View.GONE
        guideViewStubHolder.hideGuide()
        previewViewStubHolder.inflatePreview()
    }

    /**
     * 重置状态
     */
    private fun resetPreviewState() {
        // With sourceMode 2 the base class guide is shown and the holder's guide hidden; any other
        // mode does the reverse.
        previewViewStubHolder.hidePreview()
        if (sourceMode == 2) {
            // Inflated once only, since a ViewStub is removed from its parent on inflation and
            // cannot be inflated again.
            if (guideView == null) {
                guideView = guideLayoutStub.inflate()
            }
            guideView?.visibility = View.VISIBLE
            guideViewStubHolder.hideGuide()
        } else {
            guideView?.visibility = View.GONE
            guideViewStubHolder.inflateGuide()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun eventObjectId(): HashMap<String, String>? {
        val logInfoModel: LogInfoModel
        // The log model comes from the host activity when it is a BaseActivity2 or
        // BaseSupportActivity, else from getLogInfoModel.
        logInfoModel = when (activity) {
            is BaseActivity2 -> {
                (activity as BaseActivity2).logInfoModel
            }
            is BaseSupportActivity -> {
                (activity as BaseSupportActivity).logInfoModel
            }
            else -> {
                getLogInfoModel()
            }
        }
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        // Only non-empty values are copied. Example: only a source id "a" yields {source_app=a}.
        if (!TextUtils.isEmpty(logInfoModel.getSourceId())) {
            hashMap["source_app"] = logInfoModel.getSourceId()
        }
        if (!TextUtils.isEmpty(logInfoModel.getPageName())) {
            hashMap["source_url"] = logInfoModel.getPageName()
        }
        if (!TextUtils.isEmpty(logInfoModel.getExtra())) {
            hashMap["source_message_id"] = logInfoModel.getExtra()
        }
        // Returns null rather than an empty map when no value was set.
        return if (hashMap.size > 0) hashMap else null
    }

    // 点击下载埋点
    private fun logDownloadClick(currentHistory: StatusHistory?) {
        val downloadClickEvent = StatisticsEvent()
        downloadClickEvent.eventName = "click_download_statussaver_page"
        var imgNum = 0
        var videoNum = 0
        var gifNum = 0

        // mediaType 1 counts as one picture, 2 as one gif and 3 as one video; a null history or
        // any other type leaves all three at zero. Example: mediaType 3 gives pic "0", video "1",
        // gif "0".
        when (currentHistory?.mediaType) {
            1 -> {
                imgNum = 1
            }
            2 -> {
                gifNum = 1
            }
            3 -> {
                videoNum = 1
            }
        }
        val downloadClickParam = HashMap<String, String>()
        downloadClickParam["select_pic_nums"] = imgNum.toString()
        downloadClickParam["select_video_nums"] = videoNum.toString()
        downloadClickParam["select_gif_nums"] = gifNum.toString()
        downloadClickEvent.eventResultSet = downloadClickParam

        //埋点
        val hashMap = HashMap<String, String>()
        // "2" matches getPageId and is also the key used to read the stored previous page id.
        val cPageId = 2.toString()
        hashMap["page_id"] = cPageId
        hashMap["tab_id"] = logGetTabId()
        hashMap["previous_page_id"] = StatisticsSdk.INSTANCE.getStoredValue(cPageId)

        downloadClickEvent.eventAnchors = hashMap
        StatisticsSdk.INSTANCE.add(downloadClickEvent)
    }

    override fun onEvent(eventType: Int, param: Int, data: Any?) {
        when (eventType) {
            1->{
                // Event 1 comes from the guide button: it sets the first-visit flag back to true
                // and shows the guide again.
                isShowingGuide = true
                StatusPrefs.INSTANCE.setFirstEnterTwitter(true)
                switchGuide(4, StatusPrefs.INSTANCE.isFirstEnterTwitter())
            }
            2->{
                if (histories.isNullOrEmpty()) {
                    showNetworkErrorDialog()
                } else {
                    // Acts only while ChatBaseHelper reports the fragment as valid.
                    if (ChatBaseHelper.isFragmentValid(this)) {
                        val currentHistory = histories?.get(0)
                        if (currentHistory == null) {
                            return
                        }
                        // A download starts when the engine has no active tasks, or when the first
                        // history's sourcePath differs from currentUrl. A repeat tap on the same
                        // source while tasks run does nothing.
                        if (!StatusServiceLocator.statusDownloadService.downloadEngine.hasActiveTasks() || !TextUtils.equals(currentUrl, currentHistory.sourcePath)) {
                            // Updated before queuing, so later taps compare against this source.
                            currentUrl = currentHistory.sourcePath
                            //下载埋点
                            logDownloadClick(currentHistory)
                            //AppsFlyer
                            val extra = HashMap<String, Any>()
                            extra["af_channel"] = "twitter"
                            AppsFlyerLib.getInstance()
                                .logEvent(activity as Context?, "click_download_statussaver_page", extra)

                            // After queuing, use of this screen is recorded and a
                            // StatusDownloadFragment parent switches to the tab stored in
                            // StatusPrefs.
                            StatusServiceLocator.statusDownloadService.download(currentHistory)
                            StatusServiceLocator.statusService.recordUsed(4)
                            if (parentFragment is StatusDownloadFragment) {
                                (parentFragment as StatusDownloadFragment).selectTab(StatusPrefs.INSTANCE.getDownloadPageType())
                            }
                        }
                    }
                }
            }
            3->{
                // Event 3 comes from the preview's close icon. Clearing statusUrl lets the same
                // clipboard link be picked up again by refreshContent.
                statusUrl = ""
                resetPreviewState()
            }
        }

    }

    override fun getClsName(): String? {
        return "StatusDownloadTwitterFragment"
    }

    override fun getPageId(): Int {
        return 2
    }

    override fun logGetTabId(): String {

        return "211"
    }

    override fun logPageType(): Int {
        return 3
    }

    override fun needPvLog(): Boolean {
        return true
    }

    /**
     * Shows and fills the preview panel inflated from vs_preview_layout, and wires its buttons to
     * events 2 and 3.
     */
    private class PreviewViewStubHolder constructor(parentView: View, private val listener: EventCallback)  {

        /**
         * 保存窗
         */
        private val previewStub = parentView.findViewById<ViewStub>(R.id.vs_preview_layout)
        /**
         * Looked up in the parent view rather than the stub, so it exists before inflation.
         * hidePreview hides it and inflatePreview shows it.
         */
        private val actionButton = parentView.findViewById<AppCompatButton>(R.id.bt_action)
        private var thumbnailView: ImageView? = null
        private var mimeTypeIcon: ImageView? = null
        private var durationView: TextView? = null
        private var sizeView: TextView? = null
        private var closeButton: ImageView? = null
        /**
         * Tracks whether the panel is currently shown, not whether it was ever inflated:
         * hidePreview resets it, so the next inflatePreview runs the full path again.
         */
        private var inflated = false
        private var inflatedView: View? = null

        fun inflatePreview() {
            if (inflated) {
                inflatedView?.visibility = View.VISIBLE
                return
            }
            // Once inflated the stub has no parent, so later passes reuse inflatedView, look up
            // its children again and reattach both listeners.
            if (previewStub.parent != null) {
                inflatedView = previewStub.inflate()
            }
            inflatedView?.let { it ->
                thumbnailView = it.findViewById(R.id.thumbnail)
                mimeTypeIcon = it.findViewById(R.id.iv_mime_type)
                durationView = it.findViewById(R.id.tv_duration)
                sizeView = it.findViewById(R.id.tv_size)
                closeButton = it.findViewById(R.id.iv_close)
            }
            actionButton.visibility = View.VISIBLE
            actionButton.setText(R.string.status_download)
            actionButton.setOnClickListener(object : NoDoubleClickListener(null) {
                override fun onNoDoubleClick(view: View?) {
                    listener.onEvent(2, 0, null)
                }
            })
            closeButton?.setOnClickListener(object : NoDoubleClickListener(null) {
                override fun onNoDoubleClick(view: View?) {
                    listener.onEvent(3, 0, null)
                }
            })
            inflated = true
            inflatedView?.visibility = View.VISIBLE
        }

        fun bindPreview(history: StatusHistory?) {
            // Skips binding when the panel was never inflated or no history was given.
            if (inflatedView != null && history != null) {
                val thumbnailView = getThumbnailView()
                val mimeTypeIcon = getMimeTypeIcon()
                val durationView = getDurationView()
                val sizeView = getSizeView()
                // A gif icon takes precedence over a video icon; other media hide the badge but
                // keep its space.
                if (history.isGif) {
                    mimeTypeIcon.setImageResource(R.drawable.status_ic_gif)
                    mimeTypeIcon.visibility = View.VISIBLE
                } else if (history.isVideo) {
                    mimeTypeIcon.setImageResource(R.drawable.status_ic_video)
                    mimeTypeIcon.visibility = View.VISIBLE
                } else {
                    mimeTypeIcon.visibility = View.INVISIBLE
                }
                // A zero duration or size shows an empty label instead of a formatted zero.
                durationView.text = if (history.duration == 0L) "" else CommonUtils.formatDuration(history.duration)
                sizeView.text = if (history.fileSize == 0L) "" else CommonUtils.formatFileSize(history.fileSize)
                // inflatedView is non-null here because of the check at the top.
                Glide.with(inflatedView!!.context)
                    .load(history.iconPath)
                    .placeholder(R.drawable.bg_default_gray).into(thumbnailView)
            }
        }

        fun hidePreview() {
            // Does nothing when the panel is not shown, so the button and panel are only hidden
            // once.
            if (!inflated) {
                return
            }
            actionButton.visibility = View.GONE
            inflatedView?.visibility = View.GONE
            inflated = false
        }

        fun getThumbnailView(): ImageView {
            // Inflates on demand; if the child still cannot be found, the !! throws
            // NullPointerException. The three getters below follow the same rule.
            if (thumbnailView == null) {
                inflatePreview()
            }
            return thumbnailView!!
        }

        fun getMimeTypeIcon(): ImageView {
            if (mimeTypeIcon == null) {
                inflatePreview()
            }
            return mimeTypeIcon!!
        }

        fun getDurationView(): TextView {
            if (durationView == null) {
                inflatePreview()
            }
            return durationView!!
        }

        fun getSizeView(): TextView {
            if (sizeView == null) {
                inflatePreview()
            }
            return sizeView!!
        }

        fun clearPreviewContent() {
            // A panel that was never inflated has nothing to clear.
            if (inflatedView == null) {
                return
            }
            val thumbnailView = getThumbnailView()
            val mimeTypeIcon = getMimeTypeIcon()
            val durationView = getDurationView()
            val sizeView = getSizeView()
            // Resets the panel to the placeholder look used while Glide loads.
            mimeTypeIcon.visibility = View.INVISIBLE
            thumbnailView.setImageResource(R.drawable.bg_default_gray)
            durationView.text = ""
            sizeView.text = ""
        }

    }

    /**
     * Shows and hides the guide panel inflated from vs_guide_layout, and sends event 1 when its
     * button is tapped.
     */
    private class GuideViewStubHolder constructor(parentView: View, private val listener: EventCallback) {

        /**
         * 引导窗
         */
        private val guideStub = parentView.findViewById<ViewStub>(R.id.vs_guide_layout)
        private var guideView: View? = null
        private var actionButton: Button? = null

        /**
         * Like the preview flag, this means shown rather than inflated, since hideGuide resets it.
         */
        private var guideInflated = false

        fun inflateGuide() {
            if (guideInflated) {
                guideView?.visibility = View.VISIBLE
                return
            }
            // The button is found only on the first inflation; later calls reattach the listener
            // to that same button.
            if (guideStub.parent != null) {
                guideView = guideStub.inflate()
                actionButton = guideView?.findViewById(R.id.bt_action)
            }
            actionButton?.setOnClickListener(object : NoDoubleClickListener(null) {
                override fun onNoDoubleClick(view: View?) {
                    listener.onEvent(1, 0, null)
                }
            })
            guideInflated = true
            guideView?.visibility = View.VISIBLE
        }

        fun hideGuide() {
            // Ignored when the guide is not shown.
            if (!guideInflated) {
                return
            }
            guideView?.visibility = View.GONE
            guideInflated = false
        }

    }

    companion object {
    }
}
