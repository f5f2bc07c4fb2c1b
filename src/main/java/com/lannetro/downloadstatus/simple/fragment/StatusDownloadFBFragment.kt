/*
 * Drives a screen where a Facebook link is pasted, previewed and downloaded. Text from the
 * clipboard or the edit field goes through onStatusUrlChanged, which checks it with the
 * activity-scoped FacebookViewModel and then shows either the preview card or a guide; loaded
 * history fills the card through PreviewViewStubHolder. The two private holders inflate their
 * ViewStubs lazily and report button taps back through onEvent, with code 1 for the guide action,
 * 2 for download and 3 for close. historyList is set when history loads, and the download handler
 * and the click logging both read it. onViewCreated must run before the other callbacks, since it
 * creates the holders and stub references they use.
 */
package com.lannetro.downloadstatus.simple.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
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
import com.lannetro.downloadstatus.simple.viewmodel.FacebookViewModel
import com.lannetro.downloadstatus.simple.widget.StatusPreviewEditView
import com.lannetro.downloadstatus.simple.widget.linkpreviewedittext.listener.PreviewListener
import com.lannetro.home.prefs.StatusPrefs
import com.lannetro.statistics.open.StatisticsEvent
import com.lannetro.statistics.open.StatisticsSdk
import com.talriza.chat.base.core.ChatBaseHelper
import com.talriza.chat.base.fragment.BaseSupportActivity
import com.talriza.chat.base.fragment.BaseActivity2
import com.talriza.chat.base.fragment.EventCallback
import com.talriza.chat.base.util.NoDoubleClickListener

/**
 * Implements PreviewListener so the link-preview edit text reports back here, and EventCallback so
 * the holders and the preview view can send their tap events to onEvent.
 */
class StatusDownloadFBFragment : StatusDownloadBaseFragment(), PreviewListener,
    EventCallback {

    companion object

    private lateinit var viewModel: FacebookViewModel
    private lateinit var guideViewStubHolder: GuideViewStubHolder
    private lateinit var previewViewStubHolder: PreviewViewStubHolder

    private lateinit var containerView: View
    /**
     * Last history list delivered by onHistoryLoaded while the page is showing. Only its first
     * item is previewed and downloaded, and its size decides how logDownloadClick counts media.
     */
    private var historyList : List<StatusHistory>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        containerView = inflater.inflate(R.layout.status_fragment_download_facebook, container, false)
        return containerView
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        // Recorded on first visibility with the code 3, the same code that recordUsed and
        // switchGuide receive in this class.
        StatusServiceLocator.statusService.recordOpened(3)
        CommonServiceScheduler.INSTANCE.scheduleServiceCallA()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity rather than the fragment, so the view model outlives view
        // recreation and is shared with other fragments of the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(FacebookViewModel::class.java)
        guideViewStubHolder =
            GuideViewStubHolder(view, this)
        previewViewStubHolder =
            PreviewViewStubHolder(view, this)

        // guideLayoutStub is the alternative guide used only when sourceMode is 2.
        // resetPreviewState inflates it on demand, so it must be assigned before that call at the
        // end of this method.
        guideLayoutStub = view.findViewById<ViewStub>(R.id.vs_programB_guide_layout)
        previewView = view.findViewById<StatusPreviewEditView>(R.id.previewEditText)
        // Link preview and caching are enabled on the inner edit text, with this fragment as its
        // listener. The hints rotate among three paste prompts.
        previewView?.getLinkPreviewEditText()?.let {
            it.setLinkPreviewEnabled(true)
            it.setLinkPreviewListener(this)
            it.setCacheEnabled(true)

            EditTextHintHelper.setHints(it, arrayOf(R.string.paste_facebook_link, R.string.paste_facebook_link_1,R.string.paste_facebook_link_2))
        }
        previewView?.setCallbackListener(this)
        // Starts with no preview card and exactly one guide variant visible.
        this.resetPreviewState()
    }

    override fun onResume() {
        super.onResume()
        // Runs only while the page is visible; onParseFinished ends by hiding the guide.
        if (this.isShowing()) {
            onParseFinished()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cleared so that the next refreshContent may auto-paste the clipboard again, which it
        // skips while the guide is flagged as showing.
        this.isShowingGuide = false
    }

    override fun onParseFinished() {
        super.onParseFinished()
        hideGuide()
    }

    override fun refreshContent() {
        // A new link is pasted only if the field is empty, the clipboard text is non-empty and
        // differs from both statusUrl and the field, and no guide is flagged. Example: with an
        // empty field, an empty statusUrl and a link on the clipboard, onStatusUrlChanged receives
        // the link. If the clipboard equals statusUrl, nothing is pasted.
        val text = previewView?.getLinkPreviewEditText()?.getText() ?: ""
        var pasteNewLink = TextUtils.isEmpty(text)
        val clipboardText = ClipboardUtils.getClipboardText()
        if (TextUtils.isEmpty(clipboardText) || TextUtils.equals(statusUrl, clipboardText)) {
            pasteNewLink = false
        }
        if (!isShowingGuide && pasteNewLink && !TextUtils.equals(text, clipboardText)) {
            onStatusUrlChanged(clipboardText)
        } else {

            // When nothing is pasted, a first-time visitor still gets the guide; isShowingGuide is
            // cleared before switchGuide is called.
            if (StatusPrefs.INSTANCE.isFirstEnterFacebook()) {
                this.isShowingGuide = false
                this.switchGuide(3, StatusPrefs.INSTANCE.isFirstEnterFacebook())
            }
        }
    }

    override fun onStatusUrlChanged(url: String) {
        previewView?.getLinkPreviewEditText()?.let {
            // A valid URL fills the field and clears the first-visit flag so the guide no longer
            // appears automatically, then the guide is swapped for the preview card. An invalid
            // URL leaves the field untouched.
            if (viewModel.isValidUrl(url)) {
                it.setText(url)
                if (StatusPrefs.INSTANCE.isFirstEnterFacebook()) {
                    StatusPrefs.INSTANCE.setFirstEnterFacebook(false)
                }
                hideGuide()
                showPreview()
                return
            }
            // Invalid input shows the guide to first-time users and otherwise returns the screen
            // to its empty state.
            if (StatusPrefs.INSTANCE.isFirstEnterFacebook() ) {
                this.switchGuide(3, StatusPrefs.INSTANCE.isFirstEnterFacebook())
            } else {
                this.resetPreviewState()
            }
        }
    }

    override fun onHide() {
        // Clears the card's contents but keeps its visibility and inflation state.
        previewViewStubHolder.clearPreview()
    }

    override fun onHistoryLoaded(histories: List<StatusHistory>?, found: Boolean) {
        // Results arriving while the page is not showing are dropped, so historyList and the card
        // keep their old values. Only the first item is bound; a null or empty list leaves the
        // card visible with its previous contents.
        if (this.isShowing()) {
            super.onHistoryLoaded(histories, found)
            AppLogger.log("StatusDownloadFBFragment", "onLinkPreviewFound:${found}")
            showPreview()
            historyList = histories;
            previewViewStubHolder.bindHistory(histories?.firstOrNull())
        }
    }

    /**
     * Hides both guide variants and shows the preview card.
     */
    private fun showPreview() {
        guideView?.visibility = View.GONE
        guideViewStubHolder.hideGuide()
        previewViewStubHolder.inflatePreview()
    }

    private fun resetPreviewState() {
        // With sourceMode 2, the layout guide from guideLayoutStub is inflated once, kept in
        // guideView and shown, while the holder guide is hidden. Any other mode hides that layout
        // and shows the holder guide instead.
        previewViewStubHolder.hidePreview()
        if (sourceMode == 2) {
            if (guideView == null) {
                guideView = guideLayoutStub.inflate()
            }
            guideView?.visibility = View.VISIBLE
            guideViewStubHolder.hideGuide()
        } else {
            guideView?.visibility = View.GONE
            guideViewStubHolder.showGuide()
        }
    }

    /**
     * Log info comes from the hosting activity when it is a BaseActivity2 or BaseSupportActivity,
     * and from this fragment otherwise. Each non-empty field is copied under its key, and when
     * none is set the method returns null instead of an empty map.
     */
    override fun eventObjectId(): HashMap<String, String>? {
        val activity = activity;
        val logInfoModel = if (activity is BaseActivity2) {
            activity.getLogInfoModel()
        } else if (activity is BaseSupportActivity) {
            activity.getLogInfoModel()
        } else {
            getLogInfoModel()
        };

        val map = HashMap<String, String>();
        if (!TextUtils.isEmpty(logInfoModel.getSourceId())) {
            logInfoModel.getSourceId()?.let { map["source_app"] = it }
        }

        if (!TextUtils.isEmpty(logInfoModel.getPageName())) {
            logInfoModel.getPageName()?.let { map["source_url"] = it }
        }

        if (!TextUtils.isEmpty(logInfoModel.getExtra())) {
            logInfoModel.getExtra()?.let { map["source_message_id"] = it }
        }

        if (map.size > 0) {
            return map;
        }
        return null;
    }

    private fun logDownloadClick(){
        val event = StatisticsEvent()
        event.setEventName("click_download_statussaver_page");
        var image = 0;
        var video = 0;
        var gif = 0;
        // a single previewed item counts as one of its type; otherwise count the current selection
        if (historyList != null && historyList!!.size == 1) {
            // Types map as 1 to image, 2 to gif and 3 to video, and any other type counts as an
            // image here.
            when (historyList!!.get(0).getMediaType()) {
                1 -> {
                    image = 1
                }
                2 -> {
                    gif = 1
                }
                3 -> {
                    video = 1
                }
                else -> {
                    image = 1
                }
            }
        } else {
            // Selected items with a null or unknown type are not counted, and a null list leaves
            // every count at zero. Example: types [1, 3, 3, 7] give one picture, two videos and
            // zero gifs.
            val list = viewModel.getSelectedList()
            list?.forEach {
                when (it?.mediaInfo?.getMediaType()) {
                    1 -> image++
                    2 -> gif++
                    3 -> video++
                }
            }
        }
        event.setEventResultSet(HashMap<String, String>().apply {
            put("select_pic_nums", image.toString())
            put("select_video_nums", video.toString())
            put("select_gif_nums", gif.toString())
        });

        // The page id 2 matches getPageId, and previous_page_id is read from the statistics store
        // under the key "2".
        val pageId = 2
        val map = HashMap<String, String>()
        map["page_id"] = pageId.toString()
        map["tab_id"] = logGetTabId() ?: ""
        map["previous_page_id"] = StatisticsSdk.INSTANCE.getStoredValue(pageId.toString())
        event.setEventAnchors(map)
        StatisticsSdk.INSTANCE.add(event);
        // The same event name is also sent to AppsFlyer, carrying just the facebook channel value.
        val afEventValues = HashMap<String, Any>()
        afEventValues["af_channel"] = "facebook"
        AppsFlyerLib.getInstance()
            .logEvent(activity, "click_download_statussaver_page", afEventValues)
    }

    override fun onEvent(what: Int, arg1: Int, obj: Any?) {
        when (what) {
            // Guide button: turns the first-visit flag back on so that switchGuide, given that
            // flag, shows the guide again. It also marks the guide as showing so refreshContent
            // does not auto-paste over it.
            1 -> {
                isShowingGuide = true
                StatusPrefs.INSTANCE.setFirstEnterFacebook(true)
                switchGuide(
                    3,
                    StatusPrefs.INSTANCE.isFirstEnterFacebook()
                )
            }

            2 -> {
                // Download button: with no history loaded, a network error dialog is shown
                // instead.
                if (historyList.isNullOrEmpty()) {
                    showNetworkErrorDialog()
                } else if (ChatBaseHelper.isFragmentAlive(this@StatusDownloadFBFragment)) {
                    val status = historyList!![0]
                    // A download starts unless the engine has active tasks and this source path
                    // was the last one started, which ignores repeated taps on an item that is
                    // running. Example: if the engine is busy with A, a tap on A is ignored, while
                    // a tap on B starts B and sets currentUrl to B.
                    if (status != null
                        && (!StatusServiceLocator.statusDownloadService.downloadEngine.hasActiveTasks()
                                || !TextUtils.equals(currentUrl, status.sourcePath))) {
                        currentUrl = status.sourcePath
                        logDownloadClick()
                        StatusServiceLocator.statusDownloadService.download(status)
                        StatusServiceLocator.statusService.recordUsed(3)
                        // After the download is queued, the parent tab switches to the page chosen
                        // by getDownloadPageType.
                        val parentFragment = parentFragment
                        if (parentFragment is StatusDownloadFragment) {
                            parentFragment.selectTab(StatusPrefs.INSTANCE.getDownloadPageType())
                        }
                    }
                }
            }

            3 -> {
                // Close button: clearing statusUrl lets the same clipboard link be pasted again on
                // the next refreshContent.
                statusUrl = ""
                resetPreviewState()
            }
        }
    }

    /**
     * Inflates the guide ViewStub on first show and routes its action button to event 1.
     * guideShown tracks visibility rather than inflation, so after hideGuide the next showGuide
     * takes the full path again, skipping inflation and setting the listener anew.
     */
    private class GuideViewStubHolder(
        parentView: View,
        onCommonCallbackListener: EventCallback
    ) {
        private var guideButton: Button? = null
        private var guideShown = false
        private var guideRootView: View? = null
        private val viewStub: ViewStub = parentView.findViewById(R.id.vs_guide_layout)
        private var callbackListener: EventCallback? = onCommonCallbackListener

        fun showGuide() {
            if (guideShown) {
                guideRootView?.visibility = View.VISIBLE
                return
            }
            // A ViewStub loses its parent once inflated, so this check allows inflation only once.
            if (viewStub.parent != null) {
                guideRootView = viewStub.inflate()
                guideButton = guideRootView?.findViewById(R.id.bt_action)
            }
            guideButton?.setOnClickListener(object : NoDoubleClickListener(null) {
                override fun onNoDoubleClick(v: View?) {
                    callbackListener?.onEvent(1, 0, null)
                }
            })
            guideShown = true
            guideRootView?.visibility = View.VISIBLE
        }

        fun hideGuide() {
            if (!guideShown) return
            guideRootView?.visibility = View.GONE
            guideShown = false
        }
    }

    /**
     * Owns the preview card and the action button found in the fragment layout. previewInflated
     * marks the card as shown, so after hidePreview the next inflatePreview looks up the child
     * views again and rebinds both listeners.
     */
    private class PreviewViewStubHolder(
        parentView: View,
        onCommonCallbackListener: EventCallback
    ) {

        private val actionButton = parentView.findViewById<AppCompatButton>(R.id.bt_action)
        private val viewStub = parentView.findViewById<ViewStub>(R.id.vs_preview_layout)
        private val callbackListener: EventCallback? = onCommonCallbackListener

        private var previewInflated = false
        private var previewRootView: View? = null

        private var thumbnailView: ImageView? = null
        private var mimeTypeIcon: ImageView? = null
        private var durationView: TextView? = null
        private var sizeView: TextView? = null
        private var closeButton: ImageView? = null

        fun inflatePreview() {
            if (previewInflated) {
                previewRootView?.visibility = View.VISIBLE
                return
            }
            if (viewStub.parent != null) {
                previewRootView = viewStub.inflate()
            }
            thumbnailView = previewRootView?.findViewById(R.id.thumbnail)
            mimeTypeIcon = previewRootView?.findViewById(R.id.iv_mime_type)
            durationView = previewRootView?.findViewById(R.id.tv_duration)
            sizeView = previewRootView?.findViewById(R.id.tv_size)
            closeButton = previewRootView?.findViewById(R.id.iv_close)

            // The action button becomes the download button, sending event 2, each time the card
            // is shown; hidePreview hides it again.
            actionButton.visibility = View.VISIBLE
            actionButton.setText(R.string.status_download)
            actionButton.setOnClickListener(object : NoDoubleClickListener(null) {
                override fun onNoDoubleClick(v: View?) {
                    callbackListener?.onEvent(2, 0, null)
                }
            })
            closeButton?.setOnClickListener(object : NoDoubleClickListener(null) {
                override fun onNoDoubleClick(v: View?) {
                    callbackListener?.onEvent(3, 0, null)
                }
            })
            previewInflated = true
            previewRootView?.visibility = View.VISIBLE
        }

        fun bindHistory(history: StatusHistory?) {
            // Does nothing before the card has been inflated or when history is null, which leaves
            // the previous contents in place.
            val rootView = previewRootView ?: return
            if (history != null) {
                getThumbnailView().apply {
                    getMimeTypeIconView().apply {
                        // Gif takes precedence over video when both flags are set. Other media
                        // hide the icon with INVISIBLE, so the layout keeps its space.
                        when {
                            history.isGif -> {
                                setImageResource(R.drawable.status_ic_gif)
                                visibility = View.VISIBLE
                            }
                            history.isVideo -> {
                                setImageResource(R.drawable.status_ic_video)
                                visibility = View.VISIBLE
                            }
                            else -> {
                                visibility = View.INVISIBLE
                            }
                        }
                    }

                    getDurationView().apply {
                        // A zero duration or size shows blank text rather than a formatted zero.
                        text =
                            if (history.duration == 0L) "" else CommonUtils.formatDuration(history.duration)
                    }
                    getSizeView().apply {
                        text =
                            if (history.fileSize == 0L) "" else CommonUtils.formatFileSize(history.fileSize)
                    }

                    // Glide shows the gray placeholder in the thumbnail until the icon path loads.
                    Glide.with(rootView.context)
                        .load(history.iconPath)
                        .placeholder(R.drawable.bg_default_gray)
                        .into(this)
                }
            }
        }

        /**
         * Skipped when the card is not shown. It only hides views, so previewRootView and the
         * looked-up children are kept for reuse.
         */
        fun hidePreview() {
            if (!previewInflated) return
            actionButton.visibility = View.GONE
            previewRootView?.visibility = View.GONE
            previewInflated = false
        }

        /**
         * Each getter inflates the card first when its view has not been looked up yet, so callers
         * can use these before inflatePreview has run.
         */
        fun getThumbnailView(): ImageView {
            if (thumbnailView == null) {
                inflatePreview()
            }
            return thumbnailView!!
        }

        fun getMimeTypeIconView(): ImageView {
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

        /**
         * Resets the card to its empty look without changing its visibility, and leaves a
         * never-inflated card alone.
         */
        fun clearPreview() {
            if (previewRootView == null) return
            getThumbnailView().apply {
                getMimeTypeIconView().apply {
                    visibility = View.INVISIBLE
                }
                setImageResource(R.drawable.bg_default_gray)

                getDurationView().apply {
                    text = ""
                }
                getSizeView().apply {
                    text = ""
                }
            }
        }
    }

    /**
     * The same page id is used for the page_id anchor in logDownloadClick.
     */
    override fun getPageId(): Int {
        return 2
    }

    override fun getClsName(): String {
        return "StatusDownloadFBFragment"
    }

    /**
     * Sent as tab_id with download clicks.
     */
    override fun logGetTabId(): String {
        return "210"
    }

    /**
     * Same value 3 as the code passed to recordOpened, recordUsed and switchGuide in this class.
     */
    override fun logPageType(): Int {
        return 3
    }

    override fun needPvLog(): Boolean {
        return true
    }
}
