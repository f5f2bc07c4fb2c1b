/*
 * Hosts a ViewPager2 of four source pages with a matching TabLayout, plus a browser entry view
 * that shows a badge counting new download-history entries from an activity-scoped view model.
 * Each history change bumps the count and restarts a 500 ms debounce. The debounced handler
 * message refreshes the badge, which flies along a quadratic Bezier curve onto the browser view.
 * The browser view then squashes and springs back, and on first use a pulsing guide appears. The
 * 1-based thirdType picks the selected tab; it comes from ARouter injection or newIntent and is
 * applied on resume. A positive fromType is consumed once to set a login state through a common
 * service. Show/hide calls from the parent are forwarded to the current page, and calls that
 * arrive before the view exists are deferred through bPendingVisibleNotify.
 */
package com.lannetro.downloadstatus.simple.fragment

import android.animation.Animator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lannetro.common.main.service.IMainCommonService
import com.lannetro.status.R
import com.lannetro.downloadstatus.simple.adapter.FragmentListAdapter
import com.lannetro.downloadstatus.simple.dao.StatusHistory
import com.lannetro.downloadstatus.simple.viewmodel.LoginManager
import com.lannetro.downloadstatus.simple.viewmodel.StatusHistoryViewModel
import com.lannetro.home.prefs.StatusPrefs
import com.talriza.chat.base.fragment.BaseFragment
import com.talriza.chat.base.util.ConfigHolder
import com.talriza.chat.base.util.DeviceUtils
import com.talriza.chat.base.util.NoDoubleClickListener

class StatusDownloadFragment : BaseFragment() {
    companion object {
    }
    /**
     * Injected from "from_type"; a positive value is acted on once by dispatchFromType, which then
     * resets it to 0.
     */
    @JvmField
    @Autowired(name = "from_type")
    var fromType = 0

    /**
     * 1-based tab number (1..4) injected from "third_type"; refreshTabSelection ignores values of
     * 0 or less.
     */
    @JvmField
    @Autowired(name = "third_type")
    var thirdType: Int = 1

    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private var selectedTab = 0
    private lateinit var browserView: View
    private lateinit var downCountText: TextView
    private lateinit var browserGuideLayout: View
    private lateinit var folderIcon: View
    /**
     * Entries seen since the last selectTab(2); the badge shows it capped, e.g. 150 shows as
     * "99+".
     */
    private var downloadCount:Int = 0
    private lateinit var statusViewModel:StatusHistoryViewModel
    private var scaleAnimator:ValueAnimator? = null
    private var moveAnimator:ValueAnimator? = null
    /**
     * Set when prepareVisible or notifyShown runs before the view exists; setupTabs consumes it.
     */
    private var bPendingVisibleNotify:Boolean = false
    /**
     * Makes the markVisible fan-out in prepareVisible/notifyShown happen at most once per fragment
     * instance.
     */
    private var bVisibleNotifyed:Boolean = false
    /**
     * Default 2 is replaced from ConfigHolder in initViews before any tab logic reads it.
     */
    private var loginType = 2

    /**
     * Only entries with a non-null id count. Each one restarts the 500 ms timer, so five entries
     * arriving within 500 ms raise the count by five and trigger a single refresh.
     */
    private val historyObserver = object :Observer<StatusHistory>{
        override fun onChanged(t: StatusHistory?) {
            if(t != null && t.id != null){
                downloadCount++
                handler.removeMessages(0)
                handler.sendEmptyMessageDelayed(0,500)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before onViewCreated, because setupTabs and dispatchFromType read
        // fromType and thirdType.
        ARouter.getInstance().inject(this);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.status_fragment_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    private fun initViews(view: View) {
        loginType = ConfigHolder.instance.getLoginType()
        viewPager = view.findViewById(R.id.vp_download)
        tabLayout = view.findViewById(R.id.tab_download)
        browserView = view.findViewById(R.id.to_browser_view)
        downCountText = view.findViewById(R.id.tv_down_count)
        browserGuideLayout = view.findViewById(R.id.ll_browser_guide)
        folderIcon = view.findViewById(R.id.iv_browser_folder)
        browserGuideLayout.setOnClickListener(clickListener)
        browserView.setOnClickListener(clickListener)

        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(StatusDownloadWAFragment())
        fragmentList.add(StatusDownloadInsFragment())
        fragmentList.add(StatusDownloadFBFragment())
        fragmentList.add(StatusDownloadTwitterFragment())
        // The link pages read status_url from their arguments (ARouter injection), so each gets the tab's.
        fragmentList.forEach { it.arguments = Bundle(arguments ?: Bundle()) }

        val adapter = FragmentListAdapter(this)
        adapter.setFragments(fragmentList)
        viewPager.adapter = adapter
        // With saving off, ViewPager2 does not restore its own page state, so after recreation the
        // page is chosen again from thirdType.
        viewPager.isSaveEnabled = false

        setupTabs()
        statusViewModel = ViewModelProvider(requireActivity()).get(StatusHistoryViewModel::class.java)
        // observeForever is not tied to a lifecycle, so onDestroy must remove this observer. If
        // the LiveData already holds a value, it is delivered at once and may count as one
        // download.
        statusViewModel.getHistoryLiveData().observeForever(historyObserver)
    }

    /**
     * Only tab 2 has side effects: it hides the guide, resets the count, clears the badge through
     * refreshDownCount and asks a StatusSaverFragment parent to switch to its tab 2. Other values
     * are only stored.
     */
    fun selectTab(tab:Int) {
        selectedTab = tab
        if(selectedTab == 2){
            browserGuideLayout.visibility = View.GONE
            downloadCount = 0
            refreshDownCount()
            val fragment = parentFragment
            if(fragment is StatusSaverFragment){
                fragment.switchTab(2,null)
            }
        }
    }

    private fun setupTabs() {
        // Icons and titles are indexed by pager position, so both arrays must keep the same order
        // and size as fragmentList.
        val icons = intArrayOf(
            R.drawable.ic_app_whatsapp,
            R.drawable.ic_app_instagram,
            R.drawable.ic_app_facebook,
            R.drawable.ic_app_twitter
        )

        val tabTitles = intArrayOf(
            R.string.app_name_whatsapp,
            R.string.app_name_instagram,
            R.string.app_name_facebook,
            R.string.app_name_twitter
        )

        TabLayoutMediator(tabLayout, viewPager, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.setCustomView(R.layout.status_layout_tab_custom_icon)
                tab.icon = resources.getDrawable(icons[position])
                tab.text = getString(tabTitles[position])
            }
        }).attach()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // Second tab while logged in with loginType 2: instead of recording 2, this
                    // opens the web-view route with sourceType 2 and resets thirdType to 1.
                    if((it.position + 1) == 2 && LoginManager.getInstance().isLoggedIn() && loginType == 2){
                        thirdType = 1
                        ARouter.getInstance().build("/status/path_status_webview")
                            .withInt("sourceType", 2)
                            .navigation()
                    }else{
                        // Stores the 1-based number, e.g. position 3 gives 4, so a later
                        // refreshTabSelection reselects the same tab.
                        thirdType = it.position + 1
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })

        //处理延迟进来的PV数据
        if(bPendingVisibleNotify){
            // Only the page at thirdType - 1 is marked, and only if it is a
            // StatusDownloadWAFragment. For example, thirdType 3 targets index 2 and marks
            // nothing, but still clears the flag. bVisibleNotifyed is not set here.
            val adapter = viewPager.adapter as FragmentListAdapter
            val fragments = adapter.getFragments()
            val total = fragments?.size ?:0
            var index = thirdType - 1
            if(index >= 0 && total > index ){
                val frag = fragments?.get(index)
                if(frag is StatusDownloadWAFragment){
                    frag.markVisible()
                }
                bPendingVisibleNotify = false
            }
        }

        // dispatchFromType also runs from refreshTabSelection; it zeroes fromType first, so only
        // the earliest call acts.
        dispatchFromType()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies thirdType each time the fragment resumes, which covers values set by newIntent
        // while it was paused.
        refreshTabSelection()
    }

    /**
     * The argument bundle is replaced only when the existing one holds no nonzero "third_type". An
     * incoming third_type of 0 changes nothing else; otherwise the tab and fromType are updated
     * and applied at once.
     */
    override fun newIntent(intent: Bundle?) {
        super.newIntent(intent)
        intent?.let {
            val type = it.getInt("third_type", 0)
            if(arguments != null){
                val currentType = arguments!!.getInt("third_type", 0)
                if(currentType == 0){
                    arguments = it
                }
            }
            if(type == 0){
                return
            }
            thirdType = type
            fromType = it.getInt("from_type", 0)
            refreshTabSelection()
        }
    }

    /**
     * Both the guide and the browser entry share this listener; the guide only hides itself, and
     * the browser entry acts like selecting tab 2.
     */
    private val clickListener = object :NoDoubleClickListener(lifecycle){
        override fun onNoDoubleClick(v: View?) {
            when(v?.id){
                R.id.ll_browser_guide -> {
                    browserGuideLayout.visibility = View.GONE
                }
                R.id.to_browser_view -> {
                    selectTab(2)
                }
            }
        }
    }
    /**
     * When shown with a nonzero count, the badge reappears after 800 ms through msgRefresh. When
     * hidden, the badge goes at once. Any earlier pending msgRefresh is dropped first, so the most
     * recent call decides.
     */
    fun setBrowserVisible(bShow:Boolean){
        browserView.visibility = if(bShow){
            View.VISIBLE
        }else{
            View.GONE
        }

        handler.removeMessages(msgRefresh)
        if(bShow && downloadCount > 0){
            handler.sendEmptyMessageDelayed(msgRefresh,800)
        }else{
            downCountText.visibility = View.GONE
        }
    }

    /**
     * Maps 30..34 to login states -1, 1, 2, 3 and 4. Any other positive value is just cleared.
     * fromType is zeroed before the service call, so the same request is never sent twice.
     */
    private fun dispatchFromType() {
        if (fromType <= 0) {
            return
        }

        val type = fromType
        fromType = 0
        // The service is looked up only when there is a request to dispatch.
        val iMainCommonService =
            ARouter.getInstance().build("/main/common_service").navigation() as IMainCommonService
        when (type) {
            30 -> {
                iMainCommonService.setLoginState(-1)
            }

            31 -> {
                iMainCommonService.setLoginState(1)
            }

            32 -> {
                iMainCommonService.setLoginState(2)
            }

            33 -> {
                iMainCommonService.setLoginState(3)
            }

            34 -> {
                iMainCommonService.setLoginState(4)
            }
        }
    }

    /**
     * Guarded by isAdded because newIntent may arrive when the fragment is not attached. thirdType
     * 4 selects index 3. For thirdType 2 under the logged-in condition, the second tab is selected
     * and thirdType falls back to 1, matching onTabSelected.
     */
    private fun refreshTabSelection() {
        if (!isAdded) {
            return
        }
        if (thirdType > 0) {
            if(thirdType == 2 && LoginManager.getInstance().isLoggedIn() && loginType == 2){
                val tab = tabLayout.getTabAt(thirdType - 1)
                // select() fires onTabSelected only if this tab is not already selected.
                tab?.select()
                thirdType = 1
            }else {
                val tab = tabLayout.getTabAt(thirdType - 1)
                tab?.select()
            }
            dispatchFromType()
        }
    }
    /**
     * Kept apart from the debounce message what 0: this one only toggles badge visibility and
     * starts no animation.
     */
    private val msgRefresh = 256
    /**
     * A Handler() with no Looper binds to the looper of the thread that constructs the fragment,
     * and every badge update runs there.
     */
    private val handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if(msg.what == msgRefresh){
                downCountText.visibility = if(downloadCount>0) View.VISIBLE else View.GONE
            }else{
                refreshDownCount()
            }
        }
    }
    /**
     * Acts only while the browser entry is visible. A count of 0 gives "", 7 gives "7" and 100
     * gives "99+". A nonzero count starts the fly-in, which makes the badge visible on its first
     * frame.
     */
    private fun refreshDownCount(){
        if(browserView.visibility == View.VISIBLE){
            downCountText.text = if(downloadCount == 0) "" else if (downloadCount > 99) "99+" else downloadCount.toString()
            handler.removeMessages(msgRefresh)
            if(downloadCount > 0){
                startMoveAnimation()
            }else{
                downCountText.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        moveAnimator?.cancel()
        scaleAnimator?.cancel()
        folderIcon.clearAnimation()
        // Drops pending badge messages so the handler never touches views after destruction.
        handler.removeCallbacksAndMessages(null)
        // Required because the observer was added with observeForever.
        statusViewModel.getHistoryLiveData().removeObserver(historyObserver)
    }

    /**
     * Forwards the hide event to the page currently shown, and does nothing until the view and
     * adapter exist.
     */
    fun notifyHidden() {
        if (view == null || !isAdded) {
            return
        }
        if (viewPager.adapter !is FragmentListAdapter) {
            return
        }
        val adapter = viewPager.adapter as FragmentListAdapter
        val fragments = adapter.getFragments() ?: return
        val cur = fragments[viewPager.currentItem]
        if (cur != null && cur is BaseFragment) {
            cur.logOnHide()
        }
    }
    /**
     * Same one-time markVisible fan-out as notifyShown, without logging a show; before the view
     * exists it only sets the pending flag.
     */
    fun prepareVisible(){
        if(view == null || !isAdded){
            bPendingVisibleNotify = true
            return
        }
        if(!bVisibleNotifyed){
            val adapter = viewPager.adapter as FragmentListAdapter
            val fragments = adapter.getFragments()
            if (fragments != null) {
                for (f in fragments){
                    if(f is StatusDownloadWAFragment){
                        f.markVisible()
                    }
                }
            }
            bVisibleNotifyed = true
        }
    }
    /**
     * Marks every StatusDownloadWAFragment page visible once, then logs a show on the current
     * page. Before the view exists it only records the pending notification for setupTabs.
     */
    fun notifyShown() {
        if (view == null || !isAdded) {
            bPendingVisibleNotify = true
            return
        }
        if(!bVisibleNotifyed){
            val adapter = viewPager.adapter as FragmentListAdapter
            val fragments = adapter.getFragments()
            if (fragments != null) {
                for (f in fragments){
                    if(f is StatusDownloadWAFragment){
                        f.markVisible()
                    }
                }
            }
            bVisibleNotifyed = true
        }
        if (viewPager.adapter !is FragmentListAdapter) {
            return
        }
        val adapter = viewPager.adapter as FragmentListAdapter
        val fragments = adapter.getFragments() ?: return
        val cur = fragments[viewPager.currentItem]
        if (cur != null && cur is BaseFragment) {
            cur.logOnShow()
        }
    }
    // 二阶贝塞尔曲线插值
    inner class     BezierPointEvaluator(private val controlPoint: Point) :
        TypeEvaluator<Point> {

        /**
         * Quadratic Bezier: B(t) = (1-t)²·start + 2(1-t)t·control + t²·end. At t = 0.5 with start
         * x 540, control x 800 and end x 940, x = 135 + 400 + 235 = 770.
         */
        override fun evaluate(t: Float, startValue: Point?, endValue: Point?): Point {
            val tFrac = 1 - t
            val x =
                (tFrac * tFrac * startValue!!.x + 2 * tFrac * t * controlPoint.x + t * t * endValue!!.x).toInt()
            val y =
                (tFrac * tFrac * startValue.y + 2 * tFrac * t * controlPoint.y + t * t * endValue.y).toInt()
            return Point(x, y)
        }
    }
    /**
     * Example: on a 1080-pixel-wide screen, a browser view at (900, 1500) with width 100 and dipX
     * 60 gives start (540, 1600), end (940, 1500) and control (800, 1400), so the badge arcs up
     * and to the right. Each call creates a fresh animator.
     */
    private fun startMoveAnimation(){
        val browSize= browserView.width
        val dipX = DeviceUtils.dipToPx(requireActivity(),(20))
        val startPoint = Point(DeviceUtils.getRealScreenWidth(requireActivity()) / 2, browserView.y.toInt() + browSize)
        val endPoint = Point(browserView.x.toInt() + browSize - dipX, browserView.y.toInt())
        val conrtolPoint = Point(browserView.x.toInt() - browSize, browserView.y.toInt() - browSize)
        moveAnimator = ValueAnimator.ofObject(BezierPointEvaluator(conrtolPoint),startPoint,endPoint)
        moveAnimator!!.addUpdateListener(object :ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val pos = animation.animatedValue as Point
                downCountText.x = pos.x.toFloat()
                downCountText.y = pos.y.toFloat()
                // Setting visibility on every frame makes the badge appear as soon as it starts
                // moving.
                downCountText.visibility = View.VISIBLE
            }
        })
        moveAnimator!!.duration = 400
        moveAnimator!!.interpolator = AccelerateDecelerateInterpolator()
        moveAnimator!!.addListener(object :Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                //移动结束，开始缩放动画
                startScaleAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        moveAnimator!!.start()
    }
    /**
     * With a single value, ofInt animates up to 250, so pos runs from 0 toward 250 over 250 ms.
     * The first third squashes the view and the rest restores it.
     */
    private fun startScaleAnimation(){
        //动画总长
        val duration = 250
        // The pivot sits at the bottom edge, so the squash pulls the top edge down; pivotX is half
        // the height.
        browserView.pivotY = browserView.height.toFloat()
        browserView.pivotX = browserView.pivotY / 2

        scaleAnimator = ValueAnimator.ofInt(duration)
        scaleAnimator!!.duration = duration.toLong()
        scaleAnimator!!.interpolator = AccelerateDecelerateInterpolator()
        scaleAnimator!!.addUpdateListener(object :ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val pos = animation.animatedValue as Int
                // 250 / 3 is 83 in integer math. At pos 41 the scale is about 0.099, at pos 83 it
                // peaks at 0.2, and it returns to 0 at pos 250, giving a minimum scaleY of 0.8.
                val scale = if(pos < (duration/3)){  //缩小
                    (pos.toFloat() / (duration/3)) * 0.2f //缩小高度比
                }else{  //恢复原尺寸
                    ((duration - pos).toFloat() / (duration - (duration/3))) * 0.2f
                }
                // The badge moves down by the same share of the height, so it stays on the
                // shrinking top edge.
                downCountText.translationY = (browserView.height * scale)
                browserView.scaleY = (1 - scale)
            }
        })
        scaleAnimator!!.addListener(object :Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                //动画结束，弹出提示框
                showBrowserGuide()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        scaleAnimator!!.start()
    }

    /**
     * Runs only once ever: the preference is cleared before the guide shows. The folder icon then
     * pulses between 1.0 and 1.1 around its centre, reversing every 1500 ms without end, until
     * onDestroy clears it.
     */
    private fun showBrowserGuide() {
        //引导提示
        if (StatusPrefs.INSTANCE.isFirstSwitchFiles()) {
            StatusPrefs.INSTANCE.setFirstSwitchFiles(false)
            browserGuideLayout.visibility = View.VISIBLE
            val scaleAnimation = ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimation.duration = 1500
            scaleAnimation.repeatCount = Animation.INFINITE
            scaleAnimation.repeatMode = Animation.REVERSE
            folderIcon.startAnimation(scaleAnimation)
        }
    }

    /**
     * The source page shown (0 WhatsApp, 1 Instagram, 2 Facebook, 3 Twitter).
     */
    val listType: Int
        get() = viewPager.currentItem

    /**
     * Only swiping is affected; tabs can still change the page.
     */
    fun setSwipeEnabled(enabled: Boolean) {
        viewPager.isUserInputEnabled = enabled
    }

    /**
     * In list mode the entry to the browser is shown. Before this fragment's view exists (the first
     * switch, while the child transaction is pending) the layout shows it already.
     */
    fun showList() {
        if (view != null) {
            setBrowserVisible(true)
        }
    }

    /**
     * Goes through currentPage, which returns null instead of failing when the view, adapter or
     * index is missing.
     */
    fun logFragmentHide() {
        currentPage()?.logOnHide()
    }

    /**
     * Shares notifyShown, including its deferral before the view exists.
     */
    fun logFragmentShow() {
        notifyShown()
    }

    private fun currentPage(): BaseFragment? {
        if (view == null) {
            return null
        }
        val adapter = viewPager.adapter as? FragmentListAdapter ?: return null
        // getOrNull keeps an out-of-range currentItem from throwing.
        return adapter.getFragments()?.getOrNull(viewPager.currentItem) as? BaseFragment
    }

    override fun getClsName(): String {
        return "StatusDownloadFragment"
    }

    /**
     * This container logs no page view of its own; notifyShown and notifyHidden forward show/hide
     * logging to the current page.
     */
    override fun needPvLog(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
