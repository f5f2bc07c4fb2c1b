/*
 * Drives a status download page: it turns a typed or clipboard link into a preview, shows
 * logged-in users' trays as tabbed pages, and downloads one or several selected media items. An
 * activity-scoped StatusInstagramViewModel supplies trays, media lists, selections and download
 * results through LiveData, which observeViewModel turns into view updates. The layout is built
 * from lazily inflated stubs plus LoginHolder and NotLoginHolder. The private show/hide helpers
 * switch between guide, empty, login, preview and multi-file states using login status, sourceMode
 * and hasUsers. initViews runs before the base class's onViewCreated and sets the lateinit holders
 * that every state helper reads. Holder actions arrive through onEvent, and each download reports
 * media counts to the statistics SDK and AppsFlyer.
 */
package com.lannetro.downloadstatus.simple.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.appsflyer.AppsFlyerLib
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lannetro.status.R
import com.lannetro.downloadstatus.simple.adapter.FragmentListAdapter
import com.lannetro.downloadstatus.simple.adapter.ImageSelectAdapter
import com.lannetro.downloadstatus.simple.adapter.SpacingItemDecoration
import com.lannetro.downloadstatus.simple.bean.ins.TrayModel
import com.lannetro.downloadstatus.simple.dao.StatusHistory
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator
import com.lannetro.downloadstatus.simple.fragment.login.LoginHolder
import com.lannetro.downloadstatus.simple.fragment.login.NotLoginHolder
import com.lannetro.downloadstatus.simple.fragment.login.PreviewHolder
import com.lannetro.downloadstatus.simple.util.AppLogger
import com.lannetro.downloadstatus.simple.util.ClipboardUtils
import com.lannetro.downloadstatus.simple.util.EditTextHintHelper
import com.lannetro.downloadstatus.simple.viewmodel.DownloadStatusHolder
import com.lannetro.downloadstatus.simple.viewmodel.LoginManager
import com.lannetro.downloadstatus.simple.viewmodel.StatusInstagramViewModel
import com.lannetro.downloadstatus.simple.widget.linkpreviewedittext.listener.PreviewListener
import com.lannetro.home.prefs.StatusPrefs
import com.lannetro.statistics.open.StatisticsEvent
import com.lannetro.statistics.open.StatisticsSdk
import com.talriza.chat.base.cache.DrawableCache
import com.talriza.chat.base.core.ChatBaseHelper
import com.talriza.chat.base.fragment.BaseSupportActivity
import com.talriza.chat.base.fragment.BaseActivity2
import com.talriza.chat.base.fragment.ConfirmDialog
import com.talriza.chat.base.fragment.EventCallback
import com.talriza.chat.base.util.DeviceUtils
import com.talriza.chat.base.util.NoDoubleClickListener
import com.talriza.chat.base.util.ToastHelper
import com.talriza.chat.glide.ImageLoader

/**
 * Instagram 状态下载页
 */
class StatusDownloadInsFragment : StatusDownloadBaseFragment(), PreviewListener, EventCallback {
    /**
     * Stub for the empty-state view; refreshEmptyState inflates it once and keeps the result in
     * emptyView.
     */
    lateinit var emptyViewStub: ViewStub

    private lateinit var containerView: View

    /**
     * Null until refreshEmptyState first inflates the stub, so earlier visibility calls on it in
     * updateInputState and onHistoryLoaded have no effect.
     */
    private var emptyView: View? = null

    /**
     * Page fragments built per tray in setupTabPager, cleared and rebuilt on each tray update; a
     * non-empty list keeps the empty view hidden and stops onConnectivityAvailable from reloading
     * stories.
     */
    private val pageFragments: MutableList<Fragment> = ArrayList()

    private lateinit var logonViewStubHolder: LoginHolder
    private lateinit var noLoginStubHolder: NotLoginHolder

    /**
     * Latest parsed link results from onHistoryLoaded; a single entry drives the one-file download
     * in onEvent and the single-item branch of logDownloadStats.
     */
    private var statusHistories: List<StatusHistory>? = null

    /**
     * True when the latest tray list held at least one tray with a user; set by the trays observer
     * and cleared when logout is confirmed.
     */
    private var hasUsers = false

    /**
     * Taken from the activity's ViewModelProvider, so any fragment of the same activity asking for
     * this class gets the same instance; the grid adapter is also handed this instance.
     */
    private lateinit var viewModel: StatusInstagramViewModel

    private var viewCache: HashMap<*, *>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets ARouter fill any routed fields before the view is built.
        ARouter.getInstance().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        containerView = inflater.inflate(R.layout.status_fragment_download_ins, container, false)
        return containerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initViews runs first, so the stubs, holders and preview view it assigns are already set
        // when the base class's onViewCreated runs.
        initViews(view)
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before observeViewModel and the state calls below, all of which read
        // it.
        viewModel = ViewModelProvider(requireActivity()).get(StatusInstagramViewModel::class.java)
        observeViewModel()
        // Picks the first visible state: sourceMode 2 or no login goes to the input state driven
        // by the link text, while a logged-in page shows the link preview and reloads stories.
        if (sourceMode == 2) {
            updateInputState()
        } else if (!LoginManager.getInstance().isLoggedIn()) {
            updateInputState()
        } else {
            refreshLinkPreview()
            resetPreviewState()
        }
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Records the page opening with the value 2, the same value passed to recordUsed when a
        // download starts.
        StatusServiceLocator.statusService.recordOpened(2)
        CommonServiceScheduler.INSTANCE.scheduleServiceCallA()
    }

    /**
     * Reloads stories through the view model; it is called after login, on reconnect without
     * pages, and when a logged-in page has no user trays.
     */
    private fun resetPreviewState() {
        viewModel.loadStories()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the network listener that onResume registered.
        unregisterNetworkStatus()
    }

    private fun initViews(view: View) {
        logonViewStubHolder = LoginHolder(view, this)
        noLoginStubHolder = NotLoginHolder(view, this)
        // Stubs are only looked up here; guideLayoutStub is inflated in showGuideState and
        // multipleFileLayoutStub in showMultipleFiles.
        guideLayoutStub = view.findViewById(R.id.vs_programB_guide_layout)
        multipleFileLayoutStub = view.findViewById(R.id.vs_multiple_file_layout)

        previewView = view.findViewById(R.id.previewEditText)
        // Turns on cached link previews and sends preview callbacks to this fragment as its
        // PreviewListener.
        previewView?.linkPreviewEditText?.let {
            it.setLinkPreviewEnabled(true)
            it.setLinkPreviewListener(this)
            it.setCacheEnabled(true)
            // 设置剪切板黏贴链接提示
            EditTextHintHelper.setHints(
                it as EditText,
                arrayOf(
                    R.string.paste_instagram_link,
                    R.string.paste_instagram_link_1,
                    R.string.paste_instagram_link_2
                )
            )
        }
        previewView?.setCallbackListener(this)
        emptyViewStub = view.findViewById(R.id.empty_view)
    }

    private fun observeViewModel() {
        // Keeps only trays that carry a user; for example three trays with one null user give two
        // tabs. A null or user-less list falls back to refreshEmptyState.
        viewModel.trays.observe(viewLifecycleOwner, Observer {
            val realUsers = mutableListOf<TrayModel>()
            it?.forEach { model ->
                if (model.user != null) {
                    realUsers.add(model)
                }
            }
            hasUsers = realUsers.isNotEmpty()
            if (hasUsers) {
                showTrays(realUsers)
            } else {
                refreshEmptyState()
            }
        })
        viewModel.positionLiveData.observe(viewLifecycleOwner, Observer {
            // Forwards the changed position to the grid adapter, which exists only after
            // showMultipleFiles has built it.
            adapter?.refresh(it)
        })
        viewModel.selectMapLiveData.observe(viewLifecycleOwner, Observer {
            // The size of the selection map becomes the count shown on the download button.
            refreshDownloadButton(it.size)
        })
        viewModel.mediaListLiveData.observe(viewLifecycleOwner, Observer {
            // 更新emptyview状态
            updateEmptyView()
        })
        // A null result is ignored; an empty list is treated as a failed download and shows a
        // toast, while a non-empty one refreshes the grid state.
        viewModel.downloadResultLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.isNotEmpty()) {
                    updateEmptyView()
                } else {
                    ToastHelper.getInstance().show(context, R.string.status_download_status_failed)
                }
            }
        })
    }

    /**
     * With no adapter this does nothing. An empty grid hides the multi-file layout and shows the
     * login view when logged in or the guide otherwise; a non-empty grid shows the layout and
     * hides both holders.
     */
    fun updateEmptyView() {
        adapter?.apply {
            if (items.isEmpty()) {
                placeholderView?.visibility = View.GONE
                if (LoginManager.getInstance().isLoggedIn()) {
                    showNoLoginState()
                } else {
                    showGuideState()
                }
            } else {
                placeholderView?.visibility = View.VISIBLE
                notifyDataSetChanged()
                noLoginStubHolder.hide()
                logonViewStubHolder.hideLoginView()
            }
        }
    }

    private fun refreshDownloadButton(count: Int) {
        // Example: 3 selected items give the count title with 3 and an enabled button. With
        // nothing selected, the button stays enabled only for an empty grid; a null adapter makes
        // the itemCount check false, so the button is disabled.
        val title = if (count > 0) {
            retryButton?.isEnabled = true
            retryButton?.isSelected = true
            getString(R.string.status_download_which_count, count)
        } else {
            if (adapter?.itemCount == 0) {
                retryButton?.isEnabled = true
                retryButton?.isSelected = true
            } else {
                retryButton?.isEnabled = false
                retryButton?.isSelected = false
            }
            getString(R.string.status_download)
        }
        retryButton?.text = title
    }

    private fun refreshLinkPreview() {
        // A missing view or text is read as an empty string before validation.
        val statusUrl = previewView?.getLinkPreviewEditText()?.text?.toString() ?: ""
        // A valid link shows the preview state unless the multi-file layout is already visible; an
        // invalid link shows the login view instead.
        if (viewModel.isValidUrl(statusUrl)) {
            if (placeholderView != null && placeholderView?.visibility == View.VISIBLE) return
            hideStubs()
        } else {
            showNoLoginState()
        }
    }

    private fun updateInputState() {
        // Hides the empty view first, since neither branch below shows it.
        emptyView?.visibility = View.GONE
        val statusUrl = previewView?.getLinkPreviewEditText()?.text?.toString() ?: ""
        // 这种情况下我们统一处理为未登录状态
        if (viewModel.isValidUrl(statusUrl)) {
            // An already visible multi-file layout is left in place; otherwise the not-logged-in
            // preview stub is shown.
            if (placeholderView != null && placeholderView?.visibility == View.VISIBLE) return
            showNoLoginStub()
        } else {
            showGuideState()
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeats onParseFinished's state choice on every resume while the page is showing.
        if (isShowing()) {
            onParseFinished()
        }
        // Registers for network changes only while no sniffer exists, so repeated resumes do not
        // register twice.
        if (mConnSniffer == null) {
            registerNetworkStatus(false)
        }
    }

    override fun onPause() {
        super.onPause()
        // Resets the guide flag on every pause; onEvent type 1 sets it to true again.
        isShowingGuide = false
    }

    override fun onConnectivityAvailable() {
        try {
            // 有users时不需要重置状态
            if (hasUsers && !LoginManager.getInstance().isLoggedIn()) {
                return
            }
            // 如果页面没有显示fragment，需要重置状态
            if (pageFragments.isEmpty()) {
                resetPreviewState()
            }
        } catch (e: Exception) {
        }
    }

    override fun onConnectivityUnAvailable() {
        // Losing the network only re-evaluates the empty view and leaves the current content in
        // place.
        refreshEmptyState()
    }

    override fun onParseFinished() {
        super.onParseFinished()
        // Same three-way choice as onViewCreated, except that sourceMode 2 goes straight to the
        // guide and a logged-in page reloads stories only while no user trays are shown.
        if (sourceMode == 2) {
            showGuideState()
        } else if (LoginManager.getInstance().isLoggedIn()) {
            refreshLinkPreview()
            if (!hasUsers) {
                resetPreviewState()
            }
        } else {
            updateInputState()
        }
    }

    override fun refreshContent() {
        // isFirstEnter needs an empty field, non-empty clipboard text, and clipboard text that
        // differs from statusUrl. Example: empty field, clipboard "x" and statusUrl "y" apply "x",
        // unless a parse is already loading.
        val url = previewView?.linkPreviewEditText?.text ?: ""
        val isEmpty = TextUtils.isEmpty(url)
        val copyUrl: String = ClipboardUtils.getClipboardText()
        val isFirstEnter =
            isEmpty && !TextUtils.isEmpty(copyUrl) && !TextUtils.equals(statusUrl, copyUrl)
        if (previewView?.linkPreviewEditText?.isLoading != true && isFirstEnter && !TextUtils.equals(url, copyUrl)) {
            // 剪切板链接变了 或 首次进入并且剪切板有link
            onStatusUrlChanged(copyUrl)
        } else if (StatusPrefs.INSTANCE.isFirstEnterInstagram) {
            isShowingGuide = false
            switchGuide(2, StatusPrefs.INSTANCE.isFirstEnterInstagram)
        }
    }

    override fun onStatusUrlChanged(url: String) {
        previewView?.getLinkPreviewEditText()?.let {
            // Only a link the view model accepts is written into the field and parsed, which also
            // clears the first-visit flag; a rejected link only reshows the guide on the first
            // visit.
            if (viewModel.isValidUrl(url)) {
                it.setText(url)
                if (StatusPrefs.INSTANCE.isFirstEnterInstagram) {
                    StatusPrefs.INSTANCE.isFirstEnterInstagram = false
                }
                it.parseLink()
            }else{
                if (StatusPrefs.INSTANCE.isFirstEnterInstagram) {
                    switchGuide(2, StatusPrefs.INSTANCE.isFirstEnterInstagram)
                }
            }
        }

    }

    override fun onIndexChanged(position: Int) {
        super.onIndexChanged(position)
    }

    override fun hideGuide() {
        super.hideGuide()
        // Also hides the preview of whichever holder matches the current login state.
        val holder = if (LoginManager.getInstance().isLoggedIn()) {
            logonViewStubHolder.previewHolder
        } else {
            noLoginStubHolder.previewHolder
        }
        holder?.hide()
    }

    override fun onHistoryLoaded(histories: List<StatusHistory>?, isFound: Boolean) {
        // Results that arrive while the page is hidden are dropped, including the super call.
        if (!isShowing()) return
        super.onHistoryLoaded(histories, isFound)
        AppLogger.log("StatusDownloadInsFragment", "onLinkPreviewFound:$isFound")
        statusHistories = histories
        emptyView?.visibility = View.GONE
        guideView?.visibility = View.GONE
        // Two or more results open the multi-select grid; exactly one is bound to the preview of
        // the holder for the current login state; null or empty leaves only the guide and empty
        // view hidden.
        histories?.let {
            if (it.size > 1) {
                showMultipleFiles(it.toMutableList())
            } else if (it.size == 1) {
                val holder: PreviewHolder? = if (LoginManager.getInstance().isLoggedIn()) {
                    noLoginStubHolder.hide()
                    logonViewStubHolder.showPreviewState()
                    logonViewStubHolder.previewHolder
                } else {
                    logonViewStubHolder.hideLoginView()
                    noLoginStubHolder.showPreviewState()
                    noLoginStubHolder.previewHolder
                }
                holder?.bind(it[0])
            }
        }
    }

    private fun showMultipleFiles(histories: MutableList<StatusHistory>) {
        // Both holders are hidden before the grid shows. The layout, RecyclerView setup and
        // adapter are created only on the first call, and later calls just reload the files into
        // the view model.
        noLoginStubHolder.hide()
        logonViewStubHolder.hideLoginView()

        if (placeholderView == null) {
            placeholderView = multipleFileLayoutStub.inflate()
        }
        viewModel.loadFiles(histories)
        if (recyclerView == null) {
            recyclerView = placeholderView?.findViewById(R.id.rv_multiple_file)
            recyclerView?.addItemDecoration(
                SpacingItemDecoration(
                    DeviceUtils.dipToPx(
                        context,
                        0.5f
                    )
                )
            )
            recyclerView?.setHasFixedSize(true)
            //禁用下拉刷新
            recyclerView?.setRefreshEnabled(false)
            //重置footer状态
            recyclerView?.setNoMore(false)
            recyclerView?.setLoadMoreEnabled(false)
            recyclerView?.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            adapter = ImageSelectAdapter(context, viewModel)
            recyclerView?.adapter = adapter
        }
        if (retryButton == null) {
            retryButton = placeholderView?.findViewById(R.id.bt_multiple_download)
        }
        // The listener is replaced on every call. A click downloads the selection, logs counts,
        // records use and switches the parent to the stored download tab, but only when
        // ChatBaseHelper.isReady passes for the activity.
        retryButton?.setOnClickListener(object : NoDoubleClickListener(lifecycle) {
            override fun onNoDoubleClick(v: View?) {
                if (ChatBaseHelper.isReady(activity)) {
                    viewModel.downloadSelected()
                    logDownloadStats()
                    StatusServiceLocator.statusService.recordUsed(2)
                    (parentFragment as? StatusDownloadFragment)?.selectTab(StatusPrefs.INSTANCE.downloadPageType)
                }
            }
        })
    }

    private fun refreshEmptyState() {
        // The empty view shows only when the user is logged in, has no trays or pages, and the
        // user preview container is not inflated. Example: logged in, hasUsers false, no pages and
        // no inflated container give VISIBLE.
        val userContainerLoaded = logonViewStubHolder.previewHolder?.isInflated ?: false
        if (emptyView == null) {
            emptyView = emptyViewStub.inflate()
        }
        emptyView?.visibility = if (hasUsers || pageFragments.isNotEmpty() || !LoginManager.getInstance()
                .isLoggedIn() || userContainerLoaded
        ) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun showNoLoginState() {
        // Recomputes the empty view, hides the guide and the not-logged-in holder, then shows
        // LoginHolder's login view.
        refreshEmptyState()
        guideView?.visibility = View.GONE
        noLoginStubHolder.hide()
        logonViewStubHolder.showLoginView()
    }

    private fun hideStubs() {
        // Switches to the logged-in preview, hiding the guide, the empty view and the
        // not-logged-in holder.
        guideView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        noLoginStubHolder.hide()
        logonViewStubHolder.showPreviewState()
    }

    private fun showGuideState() {
        // Always resets and hides the login view. sourceMode 2 inflates the guide once, rebinds
        // its animation click to openInstagramPage and hides the not-logged-in holder; other modes
        // hide the guide and show that holder.
        logonViewStubHolder.reset()
        logonViewStubHolder.hideLoginView()
        if (sourceMode == 2) {
            if (guideView == null) {
                guideView = guideLayoutStub.inflate()
            }
            guideView?.let {
                val animationView = it.findViewById<LottieAnimationView>(R.id.lav_ins_guide)
                animationView?.setOnClickListener(object : NoDoubleClickListener(lifecycle) {
                    override fun onNoDoubleClick(v: View?) {
                        openInstagramPage()
                    }
                })
            }
            guideView?.visibility = View.VISIBLE
            noLoginStubHolder.hide()
        } else {
            guideView?.visibility = View.GONE
            noLoginStubHolder.show()
        }
    }

    private fun showNoLoginStub() {
        guideView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        logonViewStubHolder.hideLoginView()
        noLoginStubHolder.showPreviewState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for requestCodeWeb counts, and only a logged-in state then refreshes
        // the preview and reloads stories.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeWeb) {
            if (LoginManager.getInstance().isLoggedIn()) {
                refreshLinkPreview()
                resetPreviewState()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun showTrays(trays: List<TrayModel>) {
        // Skips building tabs when the fragment is no longer added to its activity.
        if (!isAdded) return
        refreshLinkPreview()
        val vp2 = logonViewStubHolder.viewPager
        val tab = logonViewStubHolder.tabLayout
        // The tab layout and pager come from LoginHolder and are required here; either being null
        // throws.
        setupTabPager(tab!!, vp2!!, trays)
        decorateTabs(tab, trays)
    }

    private fun setupTabPager(
        tab: TabLayout,
        vp2: ViewPager2,
        trays: List<TrayModel>
    ) {
        // A new adapter and fragment list are built on every tray update, with one
        // InsMediaFragment per tray user keyed by the user's pk as text.
        val adapter = FragmentListAdapter(this)
        pageFragments.clear()
        for (tray in trays) {
            tray.user?.let {
                val fragment = InsMediaFragment.newInstance(
                    it.pk.toString()
                )
                pageFragments.add(fragment)
            }
        }
        adapter.setFragments(pageFragments)
        vp2.offscreenPageLimit = 1
        vp2.adapter = adapter
        // Turns off saving and restoring of the pager's state; the page list is rebuilt on each
        // tray update.
        vp2.isSaveEnabled = false

        vp2.clearFocus()
        vp2.isFocusable = false
        // The mediator creates one tab per page, and EmptyTabConfigurator leaves them blank;
        // decorateTabs fills them afterwards, so it must run after attach.
        TabLayoutMediator(tab, vp2, EmptyTabConfigurator.instance)
            .attach()
    }

    private fun decorateTabs(
        tab: TabLayout,
        trays: List<TrayModel>
    ) {
        // Tab i is paired with trays[i]; this lines up because showTrays passes only trays with a
        // user, and setupTabPager made one page for each of them.
        var i = 0
        trays.forEach { tray ->
            tab.getTabAt(i++)?.apply {
                setCustomView(R.layout.status_layout_tab_custom)
                text = tray.user?.full_name
                // The default avatar is set as the icon, then the image loader puts the profile
                // picture into the custom view's icon, falling back to the same avatar.
                icon = DrawableCache.getInstance().getDrawable(
                    context,
                    R.drawable.icon_default_avatar
                )
                customView?.findViewById<ImageView?>(android.R.id.icon)?.let { img ->
                    ImageLoader.load(img, tray.user?.profile_pic_url, R.drawable.icon_default_avatar)
                }
            }
        }
    }

    override fun eventObjectId(): HashMap<String, String>? {
        // Log info comes from the hosting activity when it is one of the two base activity types,
        // otherwise from this fragment.
        val logInfoModel = when (activity) {
            is BaseActivity2 -> (activity as BaseActivity2?)!!.logInfoModel
            is BaseSupportActivity -> (activity as BaseSupportActivity?)!!.logInfoModel
            else -> this.logInfoModel
        }
        // Only non-empty fields are added; for example, a set sourceId alone gives a map holding
        // only source_app. An empty map is returned as null.
        val eventObjectId = HashMap<String, String>()
        if (!TextUtils.isEmpty(logInfoModel.sourceId)) {
            logInfoModel.sourceId?.let {
                eventObjectId["source_app"] = it
            }
        }
        if (!TextUtils.isEmpty(logInfoModel.pageName)) {
            logInfoModel.pageName?.let {
                eventObjectId["source_url"] = it
            }
        }
        if (!TextUtils.isEmpty(logInfoModel.extra)) {
            logInfoModel.extra?.let {
                eventObjectId["source_message_id"] = it
            }
        }
        return if (eventObjectId.size > 0) {
            eventObjectId
        } else {
            null
        }
    }

    private fun logDownloadStats() {
        var eventResultSet: HashMap<String, String> = HashMap<String, String>()
        val statisticsEvent = StatisticsEvent()
        statisticsEvent.eventName = "click_download_statussaver_page"
        var imgCount = 0
        var videoCount = 0
        var gifCount = 0
        // A single parsed result is counted by its own mediaType, otherwise the grid selection is
        // counted: 1 counts as image, 2 as gif, 3 as video. An unknown type counts as an image in
        // the single case and is skipped in the selection case.
        if (statusHistories?.size == 1) {
            statusHistories?.get(0)?.let {
                when (it.mediaType) {
                    1 -> {
                        imgCount += 1
                    }
                    2 -> {
                        gifCount += 1
                    }
                    3 -> {
                        videoCount += 1
                    }
                    else -> {
                        //出现空落，按照现有的逻辑，如果不是isGif（暂不处理）、isVideo，默认为图片资源
                        imgCount += 1
                    }
                }
            }
        } else {
            viewModel.getSelectedList().forEach {
                when (it?.mediaInfo?.mediaType) {
                    1 -> {
                        imgCount += 1
                    }
                    2 -> {
                        gifCount += 1
                    }
                    3 -> {
                        videoCount += 1
                    }
                }
            }
        }

        eventResultSet["select_pic_nums"] = imgCount.toString()
        eventResultSet["select_video_nums"] = videoCount.toString()
        eventResultSet["select_gif_nums"] = gifCount.toString()
        statisticsEvent.eventResultSet = eventResultSet
        // A fresh map holds the anchors, so the result set already attached to the event is not
        // overwritten.
        eventResultSet = HashMap<String, String>()
        eventResultSet["page_id"] = pageId.toString()
        // tab_id comes from logGetTabId, and previous_page_id is looked up by this page id.
        eventResultSet["tab_id"] = logGetTabId() ?: ""
        eventResultSet["previous_page_id"] = StatisticsSdk.INSTANCE.getStoredValue(pageId.toString())
        statisticsEvent.eventAnchors = eventResultSet
        StatisticsSdk.INSTANCE.add(statisticsEvent)

        var linkParams = HashMap<String, Any>()
        linkParams["af_channel"] = "instagram"
        // The same event name also goes to AppsFlyer with a fixed channel parameter.
        AppsFlyerLib.getInstance().logEvent(activity, "click_download_statussaver_page", linkParams)
    }

    override fun onEvent(type: Int, code: Int, data: Any?) {
        when (type) {
            // Type 1 sets the first-visit flag and shows the guide again.
            1 -> {
                isShowingGuide = true
                StatusPrefs.INSTANCE.isFirstEnterInstagram = true
                switchGuide(2, StatusPrefs.INSTANCE.isFirstEnterInstagram)
            }
            2 -> {
                // Type 2 downloads the single parsed result, or shows the network error dialog
                // when there is none. It is skipped while the engine has active tasks and
                // currentUrl already equals this source path, so repeated taps do not queue the
                // same download.
                if (statusHistories.isNullOrEmpty()) {
                    showNetworkErrorDialog()
                } else if (ChatBaseHelper.isReady(this)) {
                    statusHistories?.get(0)?.let {
                        if (!(StatusServiceLocator.statusDownloadService
                                .downloadEngine.hasActiveTasks() && TextUtils.equals(
                                currentUrl, it.sourcePath
                            ))
                        ) {
                            currentUrl = it.sourcePath
                            logDownloadStats()
                            StatusServiceLocator.statusDownloadService.download(it)
                            StatusServiceLocator.statusService
                                .recordUsed(2)
                            (parentFragment as? StatusDownloadFragment)?.selectTab(
                                StatusPrefs.INSTANCE.downloadPageType
                            )
                        }
                    }
                }
            }
            3 -> {
                // Type 3 clears the stored link, then shows the login view if logged in and the
                // guide otherwise.
                statusUrl = ""
                if (LoginManager.getInstance().isLoggedIn()) {
                    showNoLoginState()
                } else {
                    showGuideState()
                }
            }
            4 -> {
                // Type 4 restores login and reloads when DownloadStatusHolder is enabled,
                // otherwise calls openInstagramPage.
                if (DownloadStatusHolder.INSTANCE.isEnabled()) {
                    LoginManager.getInstance().restoreLogin()
                    refreshLinkPreview()
                    resetPreviewState()
                } else {
                    openInstagramPage()
                }
            }
            5 -> {
                // Type 5 asks for logout confirmation: the left button logs out, clears hasUsers
                // and returns to the input state, while the right button only closes the dialog.
                activity?.let {
                    val dialog = ConfirmDialog(it)
                    dialog.showMessageById(
                        context,
                        0,
                        R.string.ins_logout,
                        R.string.yes,
                        R.string.no,
                        0,
                        object : ConfirmDialog.ConfirmListener {
                            override fun onRightClick() {
                                dialog.dismiss()
                            }

                            override fun onLeftClick() {
                                dialog.dismiss()
                                hasUsers = false
                                LoginManager.getInstance().logout()
                                updateInputState()
                            }
                        }
                    )
                    dialog.styleRightButton()
                    dialog.setBackOnLeft(false)
                    dialog.show()
                }
            }
        }
    }

    companion object {}

    override fun getClsName(): String {
        return "StatusDownloadInsFragment"
    }

    override fun getPageId(): Int {
        // Matches the value 2 passed to recordOpened and recordUsed.
        return 2
    }

    override fun logGetTabId(): String? {
        return "209"
    }

    override fun logPageType(): Int {
        return 3
    }

    override fun needPvLog(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun clearCache() {
        viewCache?.clear()
    }
}
