/*
 * Shows saved statuses as a two-column list or as per-app folder pages, under a top bar of app
 * shortcuts and a download counter, inside a content panel that can be dragged and slides away on
 * exit. An activity-scoped StatusHistoryViewModel pushes groups, paged items, single-history
 * changes and a count through LiveData; the observers fill the adapter, ask for more pages and
 * switch between the guide and the content. A main-thread Handler runs the timed work: a debounced
 * reload, a finger hint that alternates every three seconds, and a down-icon shake every fifteen
 * seconds. newIntent applies new arguments and then plays the enter animation. Every exit path
 * runs playExitAnimation, which hands a bundle back to the parent StatusSaverFragment.
 */
package com.lannetro.downloadstatus.simple.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lannetro.status.R
import com.lannetro.downloadstatus.simple.adapter.FragmentListAdapter
import com.lannetro.downloadstatus.simple.adapter.StatusAdapter
import com.lannetro.downloadstatus.simple.adapter.TopAppAdapter
import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup
import com.lannetro.downloadstatus.simple.dao.StatusHistory
import com.lannetro.downloadstatus.simple.util.CommonUtils
import com.lannetro.downloadstatus.simple.viewmodel.StatusHistoryViewModel
import com.lannetro.home.prefs.StatusPrefs
import com.lannetro.statistics.open.PageTracker
import com.talriza.chat.base.fragment.BaseActivity2
import com.talriza.chat.base.fragment.BaseFragment
import com.talriza.chat.base.fragment.BaseSupportActivity
import com.talriza.chat.base.fragment.AbstractStatPage as LogConfigImp
import com.talriza.chat.base.util.DeviceUtils
import com.talriza.chat.base.util.NoDoubleClickListener
import com.talriza.chat.widget.ItemTypeProvider
import com.talriza.chat.widget.StaggeredSpacingItemDecoration
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView
import de.greenrobot.event.EventBus

/**
 * 类描述：状态保存-浏览列表
 */
class StatusBrowserFragment : BaseFragment(), TopAppAdapter.OnAppClickListener, StatusAdapter.OnItemClickListener,
    AfRecyclerView.LoadingListener {
    private lateinit var appsRecycler: RecyclerView
    private lateinit var downloadCountView: TextView
    private lateinit var startDownloadView: TextView
    private lateinit var statusTopLayout: View
    private lateinit var contentLayout: View
    private lateinit var statusRecycler: AfRecyclerView
    private lateinit var downIcon: ImageView
    private lateinit var folderLayout: View
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var changeDateIcon: ImageView
    private lateinit var changeFolderIcon: ImageView
    private lateinit var changeViewLayout: View
    private lateinit var browserSwitchLayout: View
    private lateinit var switchFingerAnim: LottieAnimationView
    private lateinit var guideViewStub: ViewStub
    /**
     * Stays null until showGuide inflates the stub, so it marks whether the guide was ever shown;
     * playEnterAnimation reads it to decide whether the switch bar may appear.
     */
    private var guideActionView: View? = null

    private lateinit var statusViewModel: StatusHistoryViewModel
    private lateinit var statusHistoryAdapter: StatusAdapter
    private lateinit var appsAdapter: TopAppAdapter

    /**
     * Set from countLiveData, with null treated as 0; zero shows the start-download prompt and any
     * other value shows the count text.
     */
    private var downloadCount = 0
    /**
     * One-based choice handed to the parent on exit: onAppClick stores the tapped index plus one,
     * and playEnterAnimation reloads it from the parent's getStatusListType.
     */
    private var selectedIndex = 0
    /**
     * Bundle taken from arguments or from newIntent; readArguments reads it, and tab selection and
     * the exit animation write "sourceType" and "third_type" into it.
     */
    private var fragmentArgs: Bundle? = null
    /**
     * Page to request next. onRefresh resets it to 0, and each non-empty page the observer
     * receives adds one; while it is 0 the next result replaces the list instead of appending.
     */
    private var pageIndex = 0
    /**
     * One StatusHistoryFragment per entry in appNameResIds, in tab order, so a tab position
     * indexes straight into this list.
     */
    private val fragments: MutableList<Fragment> = ArrayList()

    //本地搜索页面状态保存底部起始选项卡类型 (1：列表 2：文件夹)
    @JvmField
    @Autowired(name = "third_type")
    var thirdType = 1

    //本地搜索页面状态保存 文件夹页签的起始选项 (1：WhatsApp 2：Instagram 3：Facebook 4：Twitter)
    @JvmField
    @Autowired(name = "fourth_type")
    var fourthType = 1

    /**
     * Item count the selectedLiveData observer tries to reach by chaining page requests before it
     * stops.
     */
    private var pageSize = 30

    private val logPageEvent by lazy { PageTracker() }
    private val logTabConfig by lazy {
        object : LogConfigImp(2, getClsName(), 3) {
            override fun logGetTabId(): String? {
                // Tab id is the configuration's pageId multiplied by 100, as text; a pageId of 7
                // gives "700".
                return (pageId * 100).toString()
            }

            override fun eventObjectId(): HashMap<String, String>? {
                // Takes the logInfoModel of the host activity when it is a BaseActivity2 or
                // BaseSupportActivity, and otherwise uses this fragment's own.
                val logInfoModel = if (activity is BaseActivity2) {
                    (activity as BaseActivity2?)!!.logInfoModel
                } else if (activity is BaseSupportActivity) {
                    (activity as BaseSupportActivity?)!!.logInfoModel
                } else {
                    this@StatusBrowserFragment.logInfoModel
                }
                val hashMap = HashMap<String, String>()
                // Null or empty values are skipped, so the map holds between zero and three source
                // keys.
                if (!TextUtils.isEmpty(logInfoModel.sourceId)) {
                    logInfoModel.sourceId?.let { hashMap["source_app"] = it }
                }
                if (!TextUtils.isEmpty(logInfoModel.pageName)) {
                    logInfoModel.pageName?.let { hashMap["source_url"] = it }
                }
                if (!TextUtils.isEmpty(logInfoModel.extra)) {
                    logInfoModel.extra?.let { hashMap["source_message_id"] = it }
                }
                // An empty map is reported as null.
                return if (hashMap.size <= 0) null else hashMap
            }
        }
    }

    companion object {
        /**
         * The handler's message codes; each is removed before it is rescheduled, so at most one of
         * each stays pending.
         */
        private const val CHANGE_RECYCLER_DATA_REFRESH_MSG = 1001
        private const val STATUS_LIST_MSG = 1002
        private const val STATUS_FOLDER_MSG = 1003
        private const val DOWN_ICON_MSG = 1004

        /**
         * Order sets both the tab titles and the one-based source types (tab position plus one),
         * so WhatsApp is 1 and Twitter is 4.
         */
        private val appNameResIds = intArrayOf(
            R.string.app_name_whatsapp,
            R.string.app_name_instagram,
            R.string.app_name_facebook,
            R.string.app_name_twitter
        )
    }

    //倒计时的定时器
    private val refreshHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                //刷新状态列表缓存的msg
                CHANGE_RECYCLER_DATA_REFRESH_MSG -> {
                    // Only reached after historyObserver's 800 ms delay, so a burst of history
                    // changes reloads the groups once.
                    statusViewModel.loadGroups()
                }
                // Plays the opposite mode for a moment. With thirdType 1 it shows the folder view
                // and, for a 200 px switch bar, sets marginStart to 100; STATUS_FOLDER_MSG then
                // restores the list view with margin 0. The two messages keep scheduling each
                // other three seconds apart until toggleSwitchHint(false) removes both.
                STATUS_LIST_MSG -> {
                    val isListMode = thirdType != 2
                    updateViewMode(isListMode)
                    val margin = if (isListMode) changeViewLayout.width / 2 else 0
                    val lp = switchFingerAnim.layoutParams as ConstraintLayout.LayoutParams
                    lp.marginStart = margin
                    switchFingerAnim.layoutParams = lp
                    removeMessages(STATUS_FOLDER_MSG)
                    sendEmptyMessageDelayed(STATUS_FOLDER_MSG, 3 * 1000)
                }
                STATUS_FOLDER_MSG -> {
                    val isFolderMode = thirdType == 2
                    // Both branches come back to the mode thirdType names, so the preview always
                    // ends on the current choice.
                    updateViewMode(thirdType != 1)
                    browserSwitchLayout.visibility = View.VISIBLE
                    switchFingerAnim.visibility = View.VISIBLE
                    switchFingerAnim.playAnimation()
                    val margin = if (isFolderMode) changeViewLayout.width / 2 else 0
                    val lp = switchFingerAnim.layoutParams as ConstraintLayout.LayoutParams
                    lp.marginStart = margin
                    switchFingerAnim.layoutParams = lp
                    removeMessages(STATUS_LIST_MSG)
                    sendEmptyMessageDelayed(STATUS_LIST_MSG, 3 * 1000)
                }
                // Repeats every 15 seconds once onResume starts it; shakeDownIcon does nothing
                // while the page is not showing, but the loop keeps running.
                DOWN_ICON_MSG -> {
                    shakeDownIcon()
                    removeMessages(DOWN_ICON_MSG)
                    sendEmptyMessageDelayed(DOWN_ICON_MSG, 15 * 1000)
                }
            }
        }
    }

    private val clickListener = object : NoDoubleClickListener(lifecycle) {
        override fun onNoDoubleClick(v: View?) {
            when (v?.id) {
                //列表状态
                R.id.iv_change_date -> {
                    // Saving the choice makes it the default that readArguments uses when a bundle
                    // has no "third_type".
                    thirdType = 1
                    StatusPrefs.INSTANCE.setFolderOrDate(thirdType)
                    updateViewMode(thirdType == 2)
                    // Any manual switch also ends the finger hint and its timed cycle.
                    toggleSwitchHint(false)
                }
                //文件夹状态
                R.id.iv_change_folder -> {
                    thirdType = 2
                    StatusPrefs.INSTANCE.setFolderOrDate(thirdType)
                    val isFolderMode = thirdType == 2
                    updateViewMode(isFolderMode)
                    toggleSwitchHint(false)
                }
                R.id.ll_browser_switch -> {
                    toggleSwitchHint(false)
                }
                // Tapping the counter, the start prompt or the guide button all take the same exit
                // path to the parent.
                R.id.tv_download_count -> {
                    playExitAnimation()
                }
                R.id.tv_start_download -> {
                    playExitAnimation()
                }
                R.id.bt_action -> {
                    playExitAnimation()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the @Autowired thirdType and fourthType from the router, then registers for
        // onEventMainThread; onDestroy unregisters.
        ARouter.getInstance().inject(this)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.status_fragment_browser, container, false)
    }

    /**
     * Order matters: readArguments sets thirdType and fourthType before bindViews and
     * setupViewPager read them, and updateViewMode runs last because it touches views bound
     * earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentArgs = arguments
        readArguments()
        bindViews(view)
        setupViewPager()
        setupViewModel()
        updateViewMode(thirdType == 2)
    }

    /**
     * A missing bundle leaves both fields alone. A missing "third_type" falls back to the saved
     * preference, and 0 counts as absent; if the bundle lacks it and the preference is 2,
     * thirdType becomes 2. The result is saved back to the preference.
     */
    private fun readArguments() {
        val args = fragmentArgs
        if (args != null) {
            args.getInt("third_type", StatusPrefs.INSTANCE.getFolderOrDate()).let {
                if (it != 0) thirdType = it
            }
            StatusPrefs.INSTANCE.setFolderOrDate(thirdType)
            args.getInt("fourth_type", fourthType).let {
                if (it != 0) fourthType = it
            }
        }
    }

    private fun bindViews(view: View) {
        statusTopLayout = view.findViewById(R.id.ll_status_top)

        appsRecycler = view.findViewById(R.id.rv_apps)
        appsAdapter = TopAppAdapter()
        // Span count equals the number of shortcut apps, so they sit in a single row.
        appsRecycler.layoutManager = GridLayoutManager(context, appsAdapter.itemCount)
        appsRecycler.adapter = appsAdapter
        appsAdapter.setListener(this)

        downloadCountView = view.findViewById(R.id.tv_download_count)
        downloadCountView.setOnClickListener(clickListener)

        startDownloadView = view.findViewById(R.id.tv_start_download)
        startDownloadView.setOnClickListener(clickListener)

        contentLayout = view.findViewById(R.id.ll_content)
        downIcon = view.findViewById(R.id.iv_down)
        folderLayout = view.findViewById(R.id.ll_folder)
        tabLayout = view.findViewById(R.id.tab_download)
        viewPager = view.findViewById(R.id.vp_download)

        changeDateIcon = view.findViewById(R.id.iv_change_date)
        changeFolderIcon = view.findViewById(R.id.iv_change_folder)
        changeViewLayout = view.findViewById(R.id.ll_change_view)
        browserSwitchLayout = view.findViewById(R.id.ll_browser_switch)
        switchFingerAnim = view.findViewById(R.id.lav_switch_finger)

        browserSwitchLayout.setOnClickListener(clickListener)
        changeDateIcon.setOnClickListener(clickListener)
        changeFolderIcon.setOnClickListener(clickListener)
        statusRecycler = view.findViewById(R.id.rv_status)
        statusRecycler.setHasFixedSize(true)

        // 2 dp of spacing in both directions between the cells of the two-column staggered grid.
        val spacing = DeviceUtils.dipToPx(context, 2)
        statusRecycler.addItemDecoration(
            StaggeredSpacingItemDecoration(spacing, DeviceUtils.dipToPx(context, 2))
        )
        var layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        statusRecycler.layoutManager = layoutManager
        statusHistoryAdapter = StatusAdapter()
        statusRecycler.adapter = statusHistoryAdapter
        statusHistoryAdapter.listener = this
        // Pull-to-refresh calls onRefresh, but load-more stays off; more pages come from the
        // observer's own chaining.
        statusRecycler.setRefreshEnabled(true)
        statusRecycler.setLoadingListener(this)
        statusRecycler.setNoMore(true)
        statusRecycler.setLoadMoreEnabled(false)


        statusRecycler.getViewTreeObserver()
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    statusRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                }
            })
        statusTopLayout.post {
            statusTopLayout.bottom
        }

        // Drags the content panel with the finger and consumes every event. Any release, however
        // short the drag, starts the exit animation.
        contentLayout.setOnTouchListener(object : View.OnTouchListener {
            private var lastY = 0

            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val curCoord = event.y.toInt()
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> lastY = curCoord
                    MotionEvent.ACTION_MOVE -> {
                        //滑动使Layout跟着手指移动
                        val offY = curCoord - lastY
                        contentLayout.offsetTopAndBottom(offY)
                        // Stops the panel from being dragged above the bottom of the top bar.
                        if (contentLayout.y < statusTopLayout.bottom) {
                            contentLayout.y = statusTopLayout.bottom.toFloat()
                        }
                    }
                    MotionEvent.ACTION_UP -> playExitAnimation()
                }
                return true
            }
        })

        changeDateIcon.isSelected = thirdType == 1
        changeFolderIcon.isSelected = thirdType == 2
        guideViewStub = view.findViewById(R.id.vs_guide_layout)
        // Starts on the guide; the LiveData observers hide it once data arrives.
        showGuide(true)
    }

    /**
     * The guide hides the list, the folder pages and the switch bar; hiding the guide again brings
     * back whichever view thirdType selects.
     */
    private fun showGuide(show: Boolean) {
        if (show) {
            statusRecycler.visibility = View.GONE
            folderLayout.visibility = View.GONE
            changeViewLayout.visibility = View.GONE
            if (guideActionView == null) {
                // A ViewStub can be inflated only once, so the null check keeps later calls to
                // reuse the button found the first time.
                guideActionView = guideViewStub.inflate().findViewById<View>(R.id.bt_action)
                guideActionView?.setOnClickListener(clickListener)
            }

            // After inflation, a ViewStub passes setVisibility on to the layout it inflated.
            guideViewStub.visibility = View.VISIBLE
            guideActionView?.visibility = View.VISIBLE
        } else {
            guideViewStub.visibility = View.GONE
            guideActionView?.visibility = View.GONE
            if (thirdType == 2) {
                statusRecycler.visibility = View.GONE
                folderLayout.visibility = View.VISIBLE
            } else {
                folderLayout.visibility = View.GONE
                statusRecycler.visibility = View.VISIBLE
            }
            changeViewLayout.visibility = View.VISIBLE
        }
    }

    private fun setupViewPager() {
        var pageAdapter = FragmentListAdapter(this)
        val count = appNameResIds.size
        for (j in 0 until count) {
            // Source types run from 1 to 4, matching the order of appNameResIds.
            fragments.add(StatusHistoryFragment.newInstance(j + 1))
        }
        pageAdapter.setFragments(fragments)
        viewPager.adapter = pageAdapter
        // Turning off state saving stops ViewPager2 from restoring its own page on recreation;
        // selectCurrentTab picks the page from fourthType instead.
        viewPager.isSaveEnabled = false

        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = getString(appNameResIds[position])
        }.attach()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Keeps fourthType one-based, stores it as "sourceType" and passes the whole
                    // bundle to that page's newIntent, or null when there is no bundle.
                    fourthType = tab.position + 1
                    fragmentArgs?.putInt("sourceType", fourthType)
                    val item = fragments.get(tab.position) as StatusHistoryFragment
                    item.newIntent(fragmentArgs)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        selectCurrentTab()
    }

    private fun setupViewModel() {
        // The ViewModel is scoped to the activity, so it shares data with other fragments of the
        // same activity. The observers follow this fragment's view lifecycle.
        statusViewModel = ViewModelProvider(requireActivity()).get(StatusHistoryViewModel::class.java)
        // Each result first stops both refresh spinners. On page 0 the list is cleared and an
        // empty result shows the guide. A non-empty page is appended and advances pageIndex. If
        // page 0 returns 12 items, then 12 < 30 so page 1 is requested; if it adds 20 more, 32
        // ends the chain. An empty page also ends it.
        statusViewModel.selectedLiveData.observe(viewLifecycleOwner) { list: List<ItemTypeProvider>? ->
            statusRecycler.refreshComplete()
            statusRecycler.loadMoreComplete()
            if (pageIndex == 0) statusHistoryAdapter.items.clear()
            if (list.isNullOrEmpty()) {
                statusRecycler.setNoMore(true)
                if (pageIndex == 0) {
                    showGuide(true)
                    statusHistoryAdapter.notifyDataSetChanged()
                }
            } else {
                statusRecycler.setNoMore(false)
                showGuide(false)
                statusHistoryAdapter.items.addAll(list)
                pageIndex++
                statusHistoryAdapter.notifyDataSetChanged()
                if (statusHistoryAdapter.items.size < pageSize) {
                    statusViewModel.loadPage(pageIndex)
                }
            }
        }
        // A null list is ignored. An empty one shows the guide, and a non-empty one reloads the
        // item list from page 0.
        statusViewModel.groupsLiveData.observe(
            viewLifecycleOwner
        ) { list: List<StatusHistoryGroup>? ->
            if (list != null) {
                if (list.isEmpty()) {
                    showGuide(true)
                } else {
                    showGuide(false)
                    onRefresh()
                }
            }
        }
        // Observes with no lifecycle owner, so it stays attached across view recreation until
        // onDestroy removes it.
        statusViewModel.historyLiveData.observeForever(historyObserver)
        // Null counts as 0.
        statusViewModel.countLiveData.observe(viewLifecycleOwner) { result: Int? ->
            downloadCount = result ?: 0
            refreshDownloadCount()
        }
    }

    /**
     * Each non-null change pushes the reload 800 ms further out, so only the last change in a
     * burst starts one.
     */
    private val historyObserver = Observer<StatusHistory?> { statusHistory: StatusHistory? ->
        if (statusHistory != null) {
            refreshHandler.removeMessages(CHANGE_RECYCLER_DATA_REFRESH_MSG)
            refreshHandler.sendEmptyMessageDelayed(CHANGE_RECYCLER_DATA_REFRESH_MSG, 800)
        }
    }

    override fun onResume() {
        super.onResume()
        // Groups are reloaded only while the list is empty; an already filled list is kept as it
        // is.
        if (statusHistoryAdapter.items.isEmpty()) {
            statusViewModel.loadGroups()
        }
        refreshHandler.sendEmptyMessageDelayed(DOWN_ICON_MSG, 15 * 1000)
    }

    /**
     * Counts above 999 show "999+ " and others show the number and a space, e.g. "42 ". The prefix
     * comes before the files_downloaded text and " >", and only the prefix is highlighted in the
     * given color.
     */
    private fun refreshDownloadCount() {
        if (downloadCount == 0) {
            startDownloadView.visibility = View.VISIBLE
            downloadCountView.visibility = View.GONE
        } else {
            startDownloadView.visibility = View.GONE
            downloadCountView.visibility = View.VISIBLE
            val prefix = if (downloadCount > 999) "999+ " else "$downloadCount "
            CommonUtils.highlightText(
                downloadCountView,
                "$prefix${getString(R.string.files_downloaded)} >",
                prefix,
                R.color.color_fe712a
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        toggleSwitchHint(false)
        downIcon.clearAnimation()
        // Clears every pending handler message, which stops the hint cycle, the shake loop and any
        // debounced reload.
        refreshHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        // Needed because the observer was attached with observeForever and is not removed on its
        // own.
        statusViewModel.historyLiveData.removeObserver(historyObserver)
    }


    override fun onPause() {
        super.onPause()
    }

    /**
     * Toggles the two views and the two icons, then keeps the top bar above the panel. In folder
     * mode it ends the page log and, since the list is now hidden, forwards a show to the current
     * pager child. In list mode logFragmentHide finds the list visible, ends the page log, and
     * startPageLog restarts it.
     */
    private fun updateViewMode(showFolder: Boolean) {
        folderLayout.visibility = if (showFolder) View.VISIBLE else View.GONE
        changeFolderIcon.isSelected = showFolder
        statusRecycler.visibility = if (showFolder) View.GONE else View.VISIBLE
        changeDateIcon.isSelected = !showFolder
        showStatusTop()

        if (showFolder) {
            stopPageLog()
            logFragmentShow()
        } else {
            logFragmentHide()
            startPageLog()
        }
    }

    override fun onAppClick(view: View?, index: Int) {
        // Stores a one-based index that playExitAnimation passes to the parent as "third_type".
        selectedIndex = index + 1
        playExitAnimation()
    }

    override fun onItemClick(position: Int) {
        // Positions past the end of the list are ignored. The time comes from either item type, or
        // 0 for any other type; the id comes only from a StatusHistory, with null and other types
        // giving 0L.
        if (position < statusHistoryAdapter.items.size) {
            val cTime = when (val item = statusHistoryAdapter.items[position]) {
                is StatusHistory -> item.cTime
                is StatusHistoryGroup -> item.cTime
                else -> 0
            }
            val statusId = when (val item = statusHistoryAdapter.items[position]) {
                is StatusHistory -> item.id ?: 0L
                else -> 0L
            }
            ARouter.getInstance().build("/status/player")
                .withInt("time", cTime)
                .withLong("statusId", statusId)
                .navigation()
        }
    }

    private fun playEnterAnimation() {
        // Returns when the fragment is not attached. Otherwise it reloads the groups and restores
        // selectedIndex from a StatusSaverFragment parent before animating.
        if (!isAdded) return
        statusViewModel.loadGroups()
        // 进入状态页面要恢复之前页签
        if (parentFragment is StatusSaverFragment) {
            selectedIndex = (parentFragment as StatusSaverFragment).getStatusListType()!!
        }
        val topEnter =
            AnimationUtils.loadAnimation(activity, R.anim.status_top_enter)
        statusTopLayout.startAnimation(topEnter)

        val contentEnter =
            AnimationUtils.loadAnimation(activity, R.anim.status_content_enter)
        contentLayout.startAnimation(contentEnter)
        contentEnter.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) = Unit
            override fun onAnimationEnd(animation: Animation?) {
                showStatusTop()
                // Posted so the check runs after layout. The switch bar and its one-time hint
                // appear only when the guide was never inflated or is hidden.
                changeViewLayout.post {
                    if (guideActionView == null || guideActionView?.visibility == View.GONE) {
                        changeViewLayout.visibility = View.VISIBLE
                        toggleSwitchHint(true)
                    } else { // 未引导,不能显示
                        toggleSwitchHint(false)
                        changeViewLayout.visibility = View.GONE
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation?) = Unit
        })
    }

    private fun playExitAnimation() {
        // Hides the switch bar and hint, slides the top bar out, and moves the panel from where it
        // is now down to the screen height over 500 ms. When the top animation ends, selectedIndex
        // is written as "third_type" and a StatusSaverFragment parent is asked to switch to tab 1
        // with the bundle.
        if (!isAdded) return
        changeViewLayout.visibility = View.GONE
        toggleSwitchHint(false)
        val topExist =
            AnimationUtils.loadAnimation(activity, R.anim.status_top_exit)
        statusTopLayout.startAnimation(topExist)
        val animation = AlphaAnimation(0.1f, 1.0f)
        animation.duration = 500
        val y = 0f
        val curY = contentLayout.y
        val screenHeight = DeviceUtils.getScreenHeight(activity).toFloat()
        val translationAnimation = TranslateAnimation(y, y, curY, screenHeight)
        translationAnimation.duration = 500
        contentLayout.startAnimation(animation)
        contentLayout.startAnimation(translationAnimation)

        topExist.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) = Unit
            override fun onAnimationEnd(animation: Animation) {
                if (parentFragment is StatusSaverFragment) {
                    fragmentArgs?.putInt("third_type", selectedIndex)
                    (parentFragment as StatusSaverFragment).switchTab(1, fragmentArgs)
                }
            }

            override fun onAnimationRepeat(animation: Animation) = Unit
        })
    }

    /**
     * Does nothing unless the page is showing. The hint appears at most once, because the
     * first-time flag is cleared before it is shown; it then starts the three-second list/folder
     * cycle. Any other call cancels both cycle messages and hides the hint.
     */
    private fun toggleSwitchHint(show: Boolean) {
        if (!isShowing) return
        if (show && StatusPrefs.INSTANCE.isFirstSwitchListFolder()) {
            StatusPrefs.INSTANCE.setFirstSwitchListFolder(false)
            browserSwitchLayout.visibility = View.VISIBLE
            switchFingerAnim.visibility = View.VISIBLE
            switchFingerAnim.playAnimation()
            // The finger sits over the right half in folder mode; a 200 px bar gives marginStart
            // 100.
            val margin = if (thirdType == 2) changeViewLayout.width / 2 else 0
            val lp = switchFingerAnim.layoutParams as ConstraintLayout.LayoutParams
            lp.marginStart = margin
            switchFingerAnim.layoutParams = lp
            refreshHandler.removeMessages(STATUS_LIST_MSG)
            refreshHandler.sendEmptyMessageDelayed(STATUS_LIST_MSG, 3 * 1000)
        } else {
            refreshHandler.removeMessages(STATUS_LIST_MSG)
            refreshHandler.removeMessages(STATUS_FOLDER_MSG)
            browserSwitchLayout.visibility = View.GONE
            switchFingerAnim.visibility = View.GONE
            switchFingerAnim.cancelAnimation()
        }
    }


    /**
     * Posted so that the top bar has been laid out and its bottom is real before the panel is
     * pinned right below it.
     */
    private fun showStatusTop() {
        statusTopLayout.visibility = View.VISIBLE
        statusTopLayout.post {
            contentLayout.y = statusTopLayout.bottom.toFloat()
        }
    }

    /**
     * When attached, a non-null bundle replaces the stored one. A null bundle writes the current
     * types into the stored one so readArguments keeps them. The mode is then reapplied and, in
     * folder mode, the matching tab is selected. The enter animation is requested either way but
     * returns early if the fragment is not added.
     */
    override fun newIntent(intent: Bundle?) {
        if (isAdded) {
            if (intent != null) {
                fragmentArgs = intent
            } else {
                fragmentArgs?.putInt("third_type", thirdType)
                fragmentArgs?.putInt("fourth_type", fourthType)
            }
            readArguments()
            updateViewMode(thirdType == 2)
            if (thirdType == 2) selectCurrentTab()
        }
        playEnterAnimation()
    }

    private fun selectCurrentTab() {
        // fourthType 1 to 4 maps to tabs 0 to 3; a value outside that range finds no tab and
        // selects nothing.
        tabLayout.getTabAt(fourthType - 1)?.select()
    }

    fun onEventMainThread(info: StatusHistory) {
        // A deletion from the player reloads this list from page 0 and refreshes the visible
        // folder page. Any other event reloads that single history entry by id.
        if (info.isPlayerDelete == true) {
            onRefresh()
            (fragments[viewPager.currentItem] as StatusHistoryFragment).onRefresh()
        } else {
            statusViewModel.loadHistory(info.id!!)
        }
    }

    override fun onLoadMore() {
        // The 2-second delay stops the spinners even if no result arrives.
        statusViewModel.loadPage(pageIndex)
        statusRecycler.postDelayed({
            statusRecycler.refreshComplete()
            statusRecycler.loadMoreComplete()
        }, 2 * 1000)
    }

    override fun onRefresh() {
        // Resetting pageIndex makes the next result replace the list; the download count is
        // reloaded as well.
        pageIndex = 0
        statusViewModel.loadPage(pageIndex)
        statusViewModel.loadCount()
        statusRecycler.postDelayed({
            statusRecycler.refreshComplete()
            statusRecycler.loadMoreComplete()
        }, 2 * 1000)
    }

    /**
     * When the list is visible it ends this fragment's page log. Otherwise the hide goes to the
     * pager child at the current position if it is a BaseFragment. Nothing happens before the view
     * exists.
     */
    fun logFragmentHide() {//如果fragment已经加载
        if (view != null) {
            if (statusRecycler.visibility == View.VISIBLE) {
                stopPageLog()
            } else {
                val adapter = viewPager.adapter
                if (adapter is FragmentListAdapter) {
                    val fragmentList = adapter.getFragments()
                    if (fragmentList != null) {
                        val currentItem = viewPager.currentItem
                        val fragment = fragmentList[currentItem]
                        if (fragment is BaseFragment) {
                            fragment.logOnHide()
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of logFragmentHide: starts the page log for the list, or forwards a show to the
     * current pager child.
     */
    fun logFragmentShow() {
        if (view != null) {
            if (statusRecycler.visibility == View.VISIBLE) {
                startPageLog()
            } else {
                val adapter = viewPager.adapter
                if (adapter is FragmentListAdapter) {
                    val fragmentList = adapter.getFragments()
                    if (fragmentList != null) {
                        val currentItem = viewPager.currentItem
                        val fragment = fragmentList[currentItem]
                        if (fragment is BaseFragment) {
                            fragment.logOnShow()
                        }
                    }
                }
            }
        }
    }


    private fun startPageLog() {
        logPageEvent.onPageStart(logTabConfig)
    }

    private fun stopPageLog() {
        logPageEvent.onPageEnd(logTabConfig)
    }

    private fun shakeDownIcon() {
        if (!isShowing) return
        // Moves the icon between -15 and 15 px vertically. Two reversed repeats give three 500 ms
        // passes, 1.5 s in total.
        val translationAnimation = TranslateAnimation(0f, 0f, -15f, 15f)
        translationAnimation.duration = 500
        translationAnimation.repeatCount = 2
        translationAnimation.repeatMode = Animation.REVERSE
        downIcon.startAnimation(translationAnimation)
    }

    override fun getClsName(): String {
        // Used as the class name passed to the logTabConfig object.
        return "StatusBrowserFragment"
    }

    override fun needPvLog(): Boolean {
        return false
    }
}
