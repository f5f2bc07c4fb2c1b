/*
 * Shows a two-column staggered grid of recommended profiles for one tab at a time, pages them
 * through RecommendViewModel, and falls back to locally stored unseen videos when there is no
 * network or the tab is left empty. Each request goes getData → view model → recommendResponse,
 * which replaces the tab's list while isRefresh is set and appends to it otherwise. mPage always
 * holds the next page to request, and mTabPages saves it per tab. Impressions are reported once
 * per creationId while visible, and clicks reuse their stamp. After returning from the player, a
 * one-time swipe guide fakes drags on the list.
 */
package com.galviza.recommend.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.lannetro.status.R
import com.galviza.recommend.adapter.RecommendAdapter
import com.galviza.recommend.local.LocalVideoManager
import com.galviza.recommend.local.LocalVideoObserver
import com.galviza.recommend.manager.IProfileInfoService
import com.galviza.recommend.manager.ProfileInfoManager
import com.galviza.recommend.manager.VideoSourceEnum
import com.galviza.recommend.utils.RecommendSharePreferencesUtil
import com.galviza.recommend.viewmodel.RecommendViewModel
import com.lannetro.common.me.bean.AfVideoInfo
import com.lannetro.net.BaseResponse
import com.lannetro.statistics.open.StatisticsEvent
import com.lannetro.statistics.open.StatisticsSdk
import com.lannetro.statistics.exposure.ExposureListener
import com.lannetro.statistics.exposure.ExposureScrollListener
import com.talriza.chat.base.beans.ProfileInfo
import com.talriza.chat.base.fragment.BaseFragment
import com.talriza.chat.base.util.NetworkUtils
import com.talriza.chat.widget.RecyclerDragScroller
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView
import com.talriza.chat.widget.afrecyclerview.SpaceItemDecoration

import java.io.Serializable

/**
 * A fragment representing a list of Items.
 */
class RecommendItemFragment : BaseFragment(), RecommendAdapter.OnItemClickListener {

    /**
     * Current tab; it keys the adapter's per-tab lists, the request sent to the view model and the
     * tab_id anchor of statistics events.
     */
    private var mTabId = 0
    private var mEmptyView: View? = null
    internal var mRecyclerView: AfRecyclerView? = null
    private var mAdapter: RecommendAdapter? = null
    /**
     * True while a first-page request is outstanding. It tells the observer to replace rather than
     * append and makes load-more back off. It is left set if a response is dropped for belonging
     * to another tab.
     */
    private var isRefresh = false
    /**
     * Callers pass mPage++, so after a refresh sends page 1 this holds 2, the page the next
     * load-more asks for.
     */
    private var mPage = 1
    /**
     * Page counter per tab, saved on leaving a tab and restored when cached data for it is shown
     * again.
     */
    private val mTabPages = HashMap<Int, Int>()
    private var mRecommendViewModel: RecommendViewModel? = null
    private var mLoading: ImageView? = null
    private var mRetryView: TextView? = null
    private var mRetryTip: TextView? = null

    /**
     * Created on first use. Each exposure callback forwards the item position to logExposureItem.
     */
    private val logExposureHelper: ExposureScrollListener by lazy {
        ExposureScrollListener(0.5f, object : ExposureListener {
            override fun exposure(p: Int, v: View?) {
                logExposureItem(p)
            }
        }, false, false)
    }

    /**
     * Positions outside the current tab's list are ignored, so a callback for position 12 on a tab
     * holding 10 items does nothing.
     */
    internal fun logExposureItem(position: Int) {
        val datas = mAdapter?.getDatas(mTabId) ?: return
        if (position in datas.indices) {
            logExposureEvent(datas[position], position)
        }
    }

    /**
     * Reports an impression only for items with a creationId that isReported has not seen yet. The
     * stamp creationId_millis_position is stored on the profile so a later click can send the same
     * value. The tab anchor is offset by 100, so tab 3 is sent as "103".
     */
    private fun logExposureEvent(info: ProfileInfo, position:Int) {
        val creationId = info.creationId
        if (creationId != null && !isReported(creationId)) {
            val event = StatisticsEvent()
            event.setEventName("impression_cover_foryou_page")
            event.pageType = 4
            val params = hashMapOf<String, String>()
            info.logExposureStamp = "${creationId}_${System.currentTimeMillis()}_$position"
            params["impression_stamp"] = info.logExposureStamp!!
            event.setEventParams(params)

            val objectInfoMap = hashMapOf<String, String>()
            objectInfoMap["creation_id"] = "${creationId}"
            objectInfoMap["creation_type"] = "${info.creationType}"
            event.setEventObjectId(objectInfoMap)
            val anchorsMap = hashMapOf<String, String>()
            anchorsMap["page_id"] = "1"
            anchorsMap["tab_id"] = "${mTabId+100}"
            anchorsMap["previous_page_id"] = StatisticsSdk.INSTANCE.getStoredValue("1")
            event.setEventAnchors(anchorsMap)
            val recommender = info.rec
            if (recommender != null) {
                val recommenderMap = HashMap<String, String>()
                val recId = recommender.recId
                if (recId != null) {
                    recommenderMap["rec_id"] = recId
                }
                val alg = recommender.alg
                if (alg != null) {
                    recommenderMap["alg"] = alg
                }
                val weight = recommender.weight
                if (weight != null) {
                    recommenderMap["weight"] = weight
                }
                event.setEventRecommender(recommenderMap)
            }
            StatisticsSdk.INSTANCE.add(event)
        }
    }

    private var logExposureIdList: MutableList<String>? = null
    /**
     * Checks and marks in one call: the first time an id is seen it is recorded and false is
     * returned, and every later call for it returns true. The list is created on the first call.
     */
    private fun isReported(creationId: String): Boolean {
        var flag = false
        if (logExposureIdList == null) {
            logExposureIdList = ArrayList()
            logExposureIdList?.add(creationId)
        } else if (logExposureIdList!!.contains(creationId)) {
            flag = true
        } else {
            logExposureIdList?.add(creationId)
        }
        return flag
    }

    /**
     * When the page becomes visible, exposure polling starts. When it is hidden, the reported ids
     * are cleared, so the next visit reports every item again.
     */
    override fun pvLog() {
        super.pvLog()
        if (isShowing) {
            logCheckExposure()
        }else{
            logExposureIdList?.clear()
        }
    }

    private var logHandler:Handler? = null
    /**
     * The handler is built once on the main looper. Removing any pending message 10 before posting
     * keeps a single polling loop, which reposts itself every 300 ms while the page shows.
     */
    private fun logCheckExposure() {
        if (logHandler == null) {
            logHandler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    if (10 == msg.what) {
                        if (isShowing) {
                            // Keep checking every 300 ms until the first item has been reported
                            if (logExposureIdList != null && logExposureIdList?.isNotEmpty() == true) {
                                return
                            }
                            logExposureHelper.checkExposure(mRecyclerView)
                            logHandler?.sendEmptyMessageDelayed(10, 300L)
                        }
                    }
                }
            }
        }
        logHandler?.removeMessages(10)
        logHandler?.sendEmptyMessageDelayed(10, 300)
    }

    /**
     * Ignores responses that arrive after the views are gone. It handles three cases: a null
     * response or nonzero code only ends the refresh and load-more indicators, an empty list stops
     * further paging, and data is merged into the tab it was requested for.
     */
    private val recommendResponse: Observer<BaseResponse<List<ProfileInfo>>> =
        object : Observer<BaseResponse<List<ProfileInfo>>> {
            override fun onChanged(response: BaseResponse<List<ProfileInfo>>?) {
                if (mRecyclerView == null || mAdapter == null) {
                    return
                }
                val profiles = response?.data
                disLoading()
                mRecyclerView?.loadMoreComplete()
                mRecyclerView?.refreshComplete()
                if (response == null || response.code != 0) {
                    if (mRecyclerView != null) {
                        mRecyclerView?.refreshComplete()
                        mRecyclerView?.loadMoreComplete()
                    }
                } else if (profiles.isNullOrEmpty()) {
                    mRecyclerView?.setLoadMoreEnabled(false)
                    mRecyclerView?.setNoMore(true)
                    mRecyclerView?.setNoMoreTextVisible(View.VISIBLE)
                } else {
                    // Responses for a tab the user has since left are dropped. For example, a list
                    // with logTabId 2 arriving while mTabId is 5 is not shown, and the empty-view
                    // check below is skipped.
                    if (profiles[0].logTabId != mTabId) {
                        Log.d(TAG, "logTabId= ${profiles[0].logTabId}: mTabId= $mTabId")
                        return
                    }
                    if (isRefresh) {
                        mAdapter?.refresh(profiles[0].logTabId, profiles)
                    } else {
                        mAdapter?.addAll(profiles[0].logTabId, response.data)
                    }
                }
                isRefresh = false

                // An empty tab after any handled response, such as a failed first page, shows
                // local videos instead of a blank grid.
                if (mAdapter?.isEmpty(mTabId) == true) {
                    showLocalVideos()
                } else {
                    hideEmptyView()
                }
            }
        }

    private fun onFailed() {

    }

    override fun onDestroy() {
        stopSwipe()
        mRecyclerView?.removeOnScrollListener(logExposureHelper)
        logExposureIdList?.clear()
        logExposureIdList = null
        logHandler?.removeMessages(10)
        logHandler?.removeCallbacksAndMessages(null)
        logHandler = null
        super.onDestroy()
    }

    companion object {

        private const val TAB_ID = "tab_id"
        private const val TAG = "RecommendItemFragment"

        @JvmStatic
        fun newInstance(tabId: Int): RecommendItemFragment {
            val fragment = RecommendItemFragment()
            val args = Bundle()
            args.putInt(TAB_ID, tabId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getClsName(): String {
        return TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to the current value, 0 unless already set, when the argument is missing.
        mTabId = arguments?.getInt(TAB_ID, mTabId) ?: mTabId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_recommend_item_list, container, false)
        return view
    }

    /**
     * Order matters: views, adapter and observer must exist before the first request, or the
     * observer's null check would drop its response. Page 1 is requested and mPage becomes 2.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(view)
        subscribeUI()

        mPage = 1
        showLoading()
        getData(mPage++, mTabId)
    }

    private fun initView(view: View) {
        mEmptyView = view.findViewById(R.id.empty_view)
        mRetryView = view.findViewById(R.id.tv_retry)
        mRetryTip = view.findViewById(R.id.retry)
        mRecyclerView = view.findViewById(R.id.recycler_view_recommend)
        mLoading = view.findViewById(R.id.iv_loading)
        swipeViewStub = view.findViewById<View>(R.id.swipe_video_stub) as ViewStub
        mAdapter = RecommendAdapter().apply {
            setOnItemClickListener(this@RecommendItemFragment)
        }
        val divider = SpaceItemDecoration(context, 6)
        mRecyclerView?.addItemDecoration(divider)
        // Two spans, matching the two-slot position array used in the scroll listener below. An
        // IndexOutOfBoundsException during layout is printed instead of thrown, so a mismatch
        // between adapter and layout does not end the app.
        val layoutManager: StaggeredGridLayoutManager =
            object : StaggeredGridLayoutManager(2, RecyclerView.VERTICAL) {
                override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                    try {
                        super.onLayoutChildren(recycler, state)
                    } catch (e: IndexOutOfBoundsException) {
                        e.printStackTrace()
                    }
                }
            }
        // With no gap handling, items are not moved between columns after scrolling.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.adapter = mAdapter
        mRecyclerView?.addOnScrollListener(logExposureHelper)
        mRecyclerView?.setRefreshEnabled(true)
        mRecyclerView?.setLoadMoreEnabled(true)
        mRecyclerView?.setEmptyViewEnabled(false)
        mRecyclerView?.setDeviation(9)
        mRecyclerView?.setLoadingListener(object : AfRecyclerView.LoadingListener {
            // Offline pull-to-refresh only shows a toast and ends the refresh indicator, leaving
            // the current list and page counter unchanged.
            override fun onRefresh() {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    refreshDatas(mTabId)
                } else {
                    showToast(R.string.no_internet_connection)
                    mRecyclerView?.refreshComplete()
                }
            }

            // While a refresh is outstanding, load-more is refused so pages from two requests do
            // not mix. The footer is still reset.
            override fun onLoadMore() {
                if (!isRefresh) {
                    onMore()
                } else {
                    mRecyclerView?.loadMoreComplete()
                }
            }
        })
        (mRecyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        (mRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mRecyclerView?.itemAnimator?.changeDuration = 0
        // Retry goes through loadWithTab, so cached data for the tab is shown if present.
        // Otherwise it reloads from page 1.
        mRetryView?.setOnClickListener {
            loadWithTab(mTabId)
            hideEmptyView()
        }
        // When scrolling stops with position 1 fully visible in either column, the whole adapter
        // is redrawn.
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val positions = IntArray(2)
                layoutManager.findFirstCompletelyVisibleItemPositions(positions)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (positions[0] == 1 || positions[1] == 1)) {
                    mAdapter?.notifyDataSetChanged()
                    Log.d("onScrollStateChanged", "onScrollStateChanged: ")
                }
            }
        })
        mRecyclerView?.setOnNoScrollListener(object : AfRecyclerView.OnNoScrollListener {
            override fun onNoScroll() {
                // The tip is posted on the list with a 500 ms delay rather than shown at once.
                mRecyclerView?.postDelayed(object : Runnable {
                    override fun run() {
                        showToast(R.string.no_more_content_tip)
                    }
                }, 500)
            }
        })
    }

    /**
     * Requests the next page only when online. Offline, the footer is reset and mPage is not
     * advanced.
     */
    private fun onMore() {
        val netWorkAvaliable = NetworkUtils.isNetworkAvailable(context)
        if (netWorkAvaliable) {
            getData(mPage++, mTabId)
            isRefresh = false
        } else {
            showToast(R.string.no_internet_connection)
            mRecyclerView?.loadMoreComplete()
        }
    }

    private fun subscribeUI() {
        mRecommendViewModel = ViewModelProvider(this).get(RecommendViewModel::class.java)
        mRecommendViewModel?.recommendResponse?.observe(viewLifecycleOwner, recommendResponse)
    }

    /**
     * Without network or a view model, the loading image is hidden and local videos fill the tab
     * in place of a request.
     */
    private fun getData(page: Int, tabId: Int) {
        if (!NetworkUtils.isNetworkAvailable(context) || mRecommendViewModel == null) {
            showToast(R.string.no_internet_connection)
            disLoading()
            showLocalVideos()
            return
        }

        mRecommendViewModel?.getRecommendList(page, tabId)
    }

    /**
     * Reached only when local videos fail to load. It swaps the grid for the network-unavailable
     * message and the retry button.
     */
    private fun showEmptyView() {
        mEmptyView?.visibility = View.VISIBLE
        mRecyclerView?.visibility = View.GONE
        mRetryTip?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            R.drawable.icon_network_unavailable,
            0,
            0
        )
        mRetryTip?.setText(R.string.no_internet_connection)
        mRetryView?.visibility = View.VISIBLE
    }

    private fun hideEmptyView() {
        mEmptyView?.visibility = View.GONE
        mRecyclerView?.visibility = View.VISIBLE
    }

    /**
     * Ignored until the fragment is attached, since the views and adapter do not exist before
     * that.
     */
    fun switchTab(tabId: Int) {
        if (isAdded) {
            loadWithTab(tabId)
        }
    }

    /**
     * Saves the page counter of the tab being left, then either shows the new tab's cached list
     * and restores its counter, or reloads it from page 1. A cached list whose first item has that
     * fixed creationId is reloaded as well. Reading datas[0] needs the cached list to be
     * non-empty.
     */
    private fun loadWithTab(tabId: Int) {
        mTabPages[mTabId] = mPage
        mTabId = tabId
        if (mAdapter != null && mAdapter!!.isContained(tabId)) {
            val datas = mAdapter?.getDatas(tabId)
            if (datas != null && "4ccc78f6468747458aafdb3d49ac912a" == datas[0].creationId) {
                doLoadWithTab(tabId)
            } else {
                mAdapter?.changeDatas(tabId)
                mTabPages[tabId]?.let { mPage = it }
            }
        } else {
            doLoadWithTab(tabId)
        }
    }

    /**
     * Clears the reported ids so every item of the newly loaded tab is reported again, then
     * restarts the exposure polling.
     */
    private fun doLoadWithTab(tabId: Int) {
        showLoading()
        refreshDatas(tabId)
        logExposureIdList?.clear()
        logCheckExposure()
    }

    /**
     * Adds to the current tab's list only, and only while attached.
     */
    fun insertToHeader(profileInfo: ProfileInfo) {
        if (isAdded) {
            mAdapter?.insertToHeader(mTabId, profileInfo)
        }
    }

    /**
     * Public refresh of the current tab from page 1. isRefresh is set first, so the response
     * replaces the list.
     */
    fun refresh() {
        if (isAdded) {
            isRefresh = true
            mPage = 1
            showLoading()
            getData(mPage++, mTabId)
        }
    }

    /**
     * isRefresh is set before the request so the response replaces the list. Re-enabling load-more
     * and hiding the footer text undo the state left by an earlier empty page.
     */
    private fun refreshDatas(tabId: Int) {
        isRefresh = true
        mPage = 1
        mTabId = tabId
        getData(mPage++, tabId)
        mRecyclerView?.setLoadMoreEnabled(true)
        mRecyclerView?.setNoMoreTextVisible(View.GONE)
    }

    private var loadingAnimationDrawable: AnimationDrawable? = null
    /**
     * Starts only when the image is hidden, so repeated calls do not restart the animation. The
     * image's drawable must be an AnimationDrawable for the cast to succeed.
     */
    private fun showLoading() {
        if (mLoading != null && mLoading?.visibility != View.VISIBLE) {
            mLoading?.visibility = View.VISIBLE
            mLoading?.bringToFront()
            loadingAnimationDrawable = mLoading?.drawable as AnimationDrawable
            loadingAnimationDrawable?.start()
        }
    }

    /**
     * Does nothing when there is no image, the image is already hidden, or no animation was
     * started by showLoading.
     */
    private fun disLoading() {
        if (mLoading == null || mLoading != null && mLoading?.visibility != View.VISIBLE) {
            return
        }
        if (loadingAnimationDrawable == null) {
            return
        }
        if (loadingAnimationDrawable != null) {
            loadingAnimationDrawable!!.stop()
        }
        loadingAnimationDrawable = null
        mLoading?.visibility = View.GONE
    }

    /**
     * Passes the current tab's list to the profile info service after clearing the exposure stamps
     * of every other item, so only the clicked item keeps its stamp. The player opens with request
     * code 100, which onActivityResult checks.
     */
    override fun onItemClick(profileInfo: ProfileInfo, v: View) {
        logEventItemClick(profileInfo)
        val service =
            ARouter.getInstance().build("/recommend/profileinfo_manager")
                .navigation() as IProfileInfoService
        val datas = mAdapter?.getDatas(mTabId)
        if (datas != null) {
            for (mProfileInfo in datas) {
                if (mProfileInfo.creationId != profileInfo.creationId) {
                    mProfileInfo.logExposureStamp = null
                }
            }
            service.init(datas)
        }
        val afVideo = AfVideoInfo.getAfVideoInfo(profileInfo)
        val bundle = Bundle()
        bundle.putSerializable("resource_creation", afVideo)
        val ids = mAdapter?.getCreateIds(mTabId)
        if (ids != null) {
            bundle.putStringArrayList("resource_creation_list", ArrayList(ids))
        }
        bundle.putBoolean("has_more_videoS", true)
        bundle.putString("source_for_videos", "PersonVideoMain")
        bundle.putString("user_id_for_videos", profileInfo.user?.userId)
        bundle.putSerializable("source_video_enum", VideoSourceEnum.RECOMMEND)
        bundle.putInt("tab_id", mTabId)

        ARouter.getInstance()
            .build("/main/play_video")
            .with(bundle)
            .navigation(activity, 100)
    }

    /**
     * Mirrors the impression event. The impression_stamp parameter is sent only if this item was
     * reported while visible and its stamp was not cleared.
     */
    private fun logEventItemClick(info: ProfileInfo) {
        val event = StatisticsEvent()
        event.setEventName("click_cover_foryou_page")
        event.pageType = 4
        val impressStamp = info.logExposureStamp
        if (impressStamp != null) {
            val params = HashMap<String, String>()
            params["impression_stamp"] = impressStamp
            event.setEventParams(params)
        }
        val objectInfoMap = hashMapOf<String, String>()
        info.creationId?.let {
            objectInfoMap["creation_id"] = it
        }
        objectInfoMap["creation_type"] = "${info.creationType}"
        event.setEventObjectId(objectInfoMap)
        val anchorsMap = hashMapOf<String, String>()
        anchorsMap["page_id"] = "1"
        anchorsMap["tab_id"] = "${mTabId+100}"
        anchorsMap["previous_page_id"] = StatisticsSdk.INSTANCE.getStoredValue("1")
        event.setEventAnchors(anchorsMap)
        val recommender = info.rec
        if (recommender != null) {
            val recommenderMap = HashMap<String, String>()
            val recId = recommender.recId
            if (recId != null) {
                recommenderMap["rec_id"] = recId
            }
            val alg = recommender.alg
            if (alg != null) {
                recommenderMap["alg"] = alg
            }
            val weight = recommender.weight
            if (weight != null) {
                recommenderMap["weight"] = weight
            }
            event.setEventRecommender(recommenderMap)
        }
        StatisticsSdk.INSTANCE.add(event)
    }

    /**
     * Replaces the current tab's items with ProfileInfoManager's profileInfoList, which the player
     * screen may have changed.
     */
    private fun refreshFromCache() {
        mAdapter?.refreshFromCache(mTabId, ProfileInfoManager.getInstance().profileInfoList)
    }

    /**
     * After returning from the player, the list is synced from the cache. If the guide has not
     * been shown yet and the tab has items, it starts 2500 ms later. stopSwipe records that the
     * guide was shown, so this happens at most until the first stop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            refreshFromCache()

            if (!RecommendSharePreferencesUtil.INSTANCE.isShowRecommendGuide()) {
                if (mAdapter != null && !mAdapter!!.isEmpty(mTabId)) {
                    mRecyclerView?.postDelayed(startSwipeRunnable, 2500)
                }
            }
        }
    }

    /**
     * Set when the tab falls back to local videos. It is read by onNetwokrAvailable.
     */
    private var hasShowLocalVideos = false
    /**
     * Reloads only if local videos were shown. The flag is cleared first, so repeated network
     * callbacks trigger a single reload.
     */
    fun onNetwokrAvailable() {
        if (hasShowLocalVideos) {
            hasShowLocalVideos = false
            showLoading()
            refreshDatas(mTabId)
        }
    }

    /**
     * Inflates the guide overlay once. The Lottie animation plays once and then repeats 4 times,
     * and its start kicks off the first fake drag. Tapping the overlay or the animation ends the
     * guide.
     */
    private fun startSwipe() {
        // isInflated is set from the inflate callback, so a second call skips inflation. A
        // ViewStub can only be inflated once.
        swipeViewStub.setOnInflateListener(object : ViewStub.OnInflateListener{
            override fun onInflate(stub: ViewStub?, inflated: View?) {
                isInflated = true
            }
        })
        if (!isInflated) {
            val inflate = swipeViewStub.inflate()
            inflate.setBackgroundColor(ContextCompat.getColor(context!!, R.color.transparent))
            inflate.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    stopSwipe()
                }
            })
            animSwipe = inflate.findViewById<LottieAnimationView>(R.id.anim_click)
            animSwipe?.setAnimation("data_swipe.json")
            val tvTips = inflate.findViewById<TextView>(R.id.tv_tips)
            tvTips.visibility = View.GONE
            // The cast requires the animation view's parent to be a LinearLayout. The size is set
            // in pixels.
            val param = animSwipe?.layoutParams as LinearLayout.LayoutParams
            param.width = 500
            param.height = 400
            animSwipe?.layoutParams = param
            animSwipe?.visibility = View.VISIBLE
            mFakeDragV = RecyclerDragScroller(mRecyclerView, context)
            animSwipe?.repeatCount = 4
            animSwipe?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    showGuideUpMark(false)
                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })

            animSwipe?.playAnimation()
            animSwipe?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    stopSwipe()
                }

            })
        }
    }

    private lateinit var swipeViewStub: ViewStub
    private var animSwipe: LottieAnimationView? = null
    private var isInflated = false
    private var mValueAnimator: ValueAnimator? = null
    private var mFakeDragV: RecyclerDragScroller? = null
    private val startSwipeRunnable = Runnable { startSwipe() }
    /**
     * Cancels the Lottie and value animations, removes both pending runnables, stops the fake drag
     * and hides the overlay. It then records the guide as shown. It also runs from onDestroy, and
     * swipeViewStub is lateinit, so initView must have run before this is called.
     */
    private fun stopSwipe() {
        animSwipe?.cancelAnimation()
        animSwipe?.removeAllAnimatorListeners()

        swipeViewStub.visibility = View.GONE
        mValueAnimator?.cancel()
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator?.removeAllListeners()
        mRecyclerView?.removeCallbacks(startSwipeRunnable)
        mRecyclerView?.removeCallbacks(showGuideUpRunnable)
        mFakeDragV?.stop()
        RecommendSharePreferencesUtil.INSTANCE.setShowRecommendGuide()
    }

    /**
     * Each pass animates from 0 to -200 and feeds per-frame deltas to the fake drag. For example,
     * frames at -50 and -120 drag by -50 then -70. An upward pass lasts 733 ms after a 600 ms
     * delay, and a downward pass lasts 400 ms. Passes alternate direction until repeatTime reaches
     * 10.
     */
    private fun showGuideUpMark(isDown: Boolean) {
        if (mFakeDragV == null) return
        if (mRecyclerView == null) return
        repeatTime += 1
        mValueAnimator = ValueAnimator.ofFloat(0f, -200f)
        if (isDown) {
            mValueAnimator?.setDuration(400)
        } else {
            mValueAnimator?.setDuration(733)
            mValueAnimator?.setStartDelay(600)
        }
        mValueAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            // Each pass has its own listener, so deltas start from 0 again for every new animator.
            var mLastValue = 0f

            override fun onAnimationUpdate(animation: ValueAnimator) {
                val activity = getActivity()
                // Frames arriving after the activity is destroyed are skipped, so no drag reaches
                // a torn-down list.
                if (activity != null && activity.isDestroyed) {
                    return
                }
                val animatedValue = animation.animatedValue as Float
                if (mFakeDragV != null && mFakeDragV!!.isTracking) {
                    mFakeDragV?.drag(animatedValue - mLastValue, isDown)
                    mLastValue = animatedValue
                }
            }
        })
        mValueAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mFakeDragV?.start()
            }

            override fun onAnimationEnd(animation: Animator) {
                if (repeatTime >= 10) {
                    stopSwipe()
                } else {
                    if (mFakeDragV != null && mFakeDragV!!.isTracking) {
                        mFakeDragV?.stop()
                    }
                    // The next pass runs in the opposite direction, 165 ms after an upward pass or
                    // 100 ms after a downward one.
                    mIsDown = !isDown
                    if (!isDown) {
                        mRecyclerView!!.postDelayed(showGuideUpRunnable, 165)
                    } else {
                        mRecyclerView!!.postDelayed(showGuideUpRunnable, 100)
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        mValueAnimator?.start()
    }

    /**
     * Counts guide passes across calls. The tenth finished pass stops the guide.
     */
    private var repeatTime = 0
    private var mIsDown = false
    /**
     * Reads mIsDown when it runs, so the direction is whatever the last finished pass set.
     */
    private var showGuideUpRunnable: Runnable = object : Runnable {
        override fun run() {
            showGuideUpMark(mIsDown)
        }
    }

    /**
     * Records the fallback so that regaining the network reloads real data.
     */
    private fun showLocalVideos() {
        hasShowLocalVideos = true
        loadLocalVideos()
    }

    /**
     * On success the loaded list replaces the current tab's items, and on failure the
     * network-unavailable view is shown.
     */
    private fun loadLocalVideos() {
        LocalVideoManager.INSTANCE.loadUnSeeVideo(object : LocalVideoObserver {
            override fun loadSuccess(profileList: MutableList<ProfileInfo>) {
                mAdapter?.refresh(mTabId, profileList)
            }

            override fun loadFailed() {
                showEmptyView()
            }
        })
        Log.d("RecommendFragment", "loadLocalVideos: ")
    }
}
