/*
 * Shows a three-column grid of media found by a shared ImageScanViewModel scan, lets the user
 * select items and copy them, and swaps the grid for guide layouts when storage permission is
 * missing or the scan finds nothing. Data flows from the view model's LiveData (media list,
 * selection map, tapped position, download result) into the adapter, the action button and
 * updateGuide. The button starts copySelected, and the result observer reports statistics, rescans
 * and asks the parent StatusDownloadFragment to switch tab. Flags carry state between these paths:
 * awaitingSave ties a result to this page's own request, launchingSettings routes later clicks
 * through an overlay check, and canShow gates isShowing until markVisible runs. bindViews must run
 * before any observer or guide method, because it sets the lateinit views and the view model.
 */
package com.lannetro.downloadstatus.simple.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.lannetro.status.R
import com.lannetro.downloadstatus.simple.adapter.ImageSelectAdapter
import com.lannetro.downloadstatus.simple.adapter.SpacingItemDecoration
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator
import com.lannetro.downloadstatus.simple.service.FileObserverService
import com.lannetro.downloadstatus.simple.util.CommonUtils
import com.lannetro.downloadstatus.simple.viewmodel.ImageScanViewModel
import com.lannetro.home.prefs.StatusPrefs
import com.lannetro.statistics.open.StatisticsEvent
import com.lannetro.statistics.open.StatisticsSdk
import com.talriza.chat.base.app.BaseApplication
import com.talriza.chat.base.core.ChatBaseHelper
import com.talriza.chat.base.core.PermissionUtils
import com.talriza.chat.base.fragment.BaseSupportActivity
import com.talriza.chat.base.fragment.BaseFragment
import com.talriza.chat.base.fragment.BaseActivity2
import com.talriza.chat.base.fragment.EventCallback
import com.talriza.chat.base.util.DeviceUtils
import com.talriza.chat.base.util.NoDoubleClickListener
import com.talriza.chat.base.util.TabTypeProvider
import com.talriza.chat.base.util.ToastHelper
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView
import de.greenrobot.event.EventBus

/**
 * Implements ILoadingListener so pull-to-refresh calls onRefresh; load-more is switched off in
 * bindViews, so onLoadMore has nothing to do.
 */
class StatusDownloadWAFragment : BaseFragment(), AfRecyclerView.ILoadingListener {

    private lateinit var mediaRv: AfRecyclerView

    private lateinit var mediaListAdapter: ImageSelectAdapter

    private lateinit var actionButton: Button

    private lateinit var viewModel: ImageScanViewModel

    private lateinit var allowGuideStub: ViewStub
    private lateinit var allowProgramBGuideStub: ViewStub
    private lateinit var guideStub: ViewStub

    private var allowGuideView: View? = null
    private var allowProgramBGuideView: View? = null
    private var guideView: View? = null

    private lateinit var itemFingerAnim: LottieAnimationView
    private lateinit var downloadFingerAnim: LottieAnimationView

    /**
     * False until the first download action or overlay request; once true, every button press
     * checks overlay permission before downloading.
     */
    private var launchingSettings = false
    /**
     * Set just before copySelected; the download result observer acts only while it is true and
     * clears it at once.
     */
    private var awaitingSave = false
    private var hasPermission = false
    /**
     * Only ever set to true, by checkOverlayGranted; nothing here sets it back to false.
     */
    private var overlayGranted = false

    private var guideFragment: GuideFragment? = null
    /**
     * Counts shows of the guide child since the last hide; at zero the next show sets guide type
     * 1, otherwise it only calls showContent.
     */
    private var guideShowCount = 0

    private var tabType = 0
    /**
     * Stays false until markVisible, so isShowing reports false and onResume and toggleGuide do
     * nothing before then.
     */
    private var canShow = false

    private val TAG = StatusDownloadWAFragment::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The registration is paired with unregister in onDestroy; events reach onEventMainThread.
        ARouter.getInstance().inject(this)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.status_fragment_download_whatsapp,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Runs once per fragment instance, on first visibility, with the same argument 1 that
        // recordUsed gets in onDownloadAction.
        StatusServiceLocator.statusService.recordOpened(1)
        CommonServiceScheduler.INSTANCE.scheduleServiceCallA()
    }

    private fun bindViews(view: View) {
        // Read once here; updateGuideState branches on it: 2 checks permission and may show the
        // alternate allow guide, 3 refreshes directly, and any other value goes through the
        // first-enter guide.
        tabType = TabTypeProvider.getTabType()

        mediaRv = view.findViewById(R.id.rv_media)
        actionButton = view.findViewById(R.id.bt_action)
        // The first press downloads directly; after launchingSettings is true, a press downloads
        // only if overlay permission is held, and otherwise opens the settings page, whose result
        // returns as code 1006.
        actionButton.setOnClickListener(object : NoDoubleClickListener(lifecycle) {
            override fun onNoDoubleClick(v: View) {
                hideDownloadFinger()
                if (!launchingSettings) {
                    onDownloadAction()
                } else {
                    checkOverlayGranted()
                    if (overlayGranted) {
                        onDownloadAction()
                    } else {
                        requestOverlayPermission()
                    }
                }
            }

        })
        // The button stays hidden without storage permission; updateGuide sets its visibility
        // again later.
        hasPermission = PermissionUtils.hasStoragePermissions(activity)
        actionButton.visibility = if (hasPermission) {
            View.VISIBLE
        } else {
            View.GONE
        }

        val gridLayoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        gridLayoutManager.isAutoMeasureEnabled = true
        mediaRv.layoutManager = gridLayoutManager
        mediaRv.setHasFixedSize(true)
        mediaRv.addItemDecoration(SpacingItemDecoration(DeviceUtils.dipToPx(context, 0.5f)))
        // Scoped to the hosting activity, so scan results and selection outlive this view and are
        // shared with anything else that asks that activity for the same view model.
        viewModel = ViewModelProvider(requireActivity())[ImageScanViewModel::class.java]
        // Observers are registered before the adapter is assigned, but LiveData delivers only once
        // the view lifecycle reaches STARTED, after bindViews returns, so mediaListAdapter is set
        // by then.
        observeViewModel()
        mediaListAdapter = ImageSelectAdapter(context!!, viewModel)
        mediaRv.adapter = mediaListAdapter
        mediaRv.setLoadingListener(this)
        // With load-more off and no-more set, only pull-to-refresh can trigger a reload.
        mediaRv.setRefreshEnabled(true)
        mediaRv.setNoMore(true)
        mediaRv.setLoadMoreEnabled(false)

        allowProgramBGuideStub = view.findViewById(R.id.vs_allow_programB_guide_layout)
        allowGuideStub = view.findViewById(R.id.vs_allow_guide_layout)
        guideStub = view.findViewById(R.id.vs_guide_layout)
        itemFingerAnim = view.findViewById(R.id.lav_item_finger)
        downloadFingerAnim = view.findViewById(R.id.lav_download_finger)
        // The guide child is added here and later only shown or hidden; its callback runs
        // refreshState, so leaving the guide rebuilds the view state and rescans.
        guideFragment = GuideFragment()
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.guide_fragment, guideFragment!!)
        transaction.commit()
        guideFragment?.setCallback(object : EventCallback {
            override fun onEvent(eventType: Int, eventId: Int, data: Any?) {
                refreshState()
            }

        })
        // The adapter is still empty here, so this call falls through to updateGuide(true) and
        // shows a guide until the scan delivers items.
        updateGuide(false)
    }

    private fun observeViewModel() {
        // Any item tap hides the first-use item finger for good, then redraws only the tapped
        // position.
        viewModel.getPositionLiveData().observe(viewLifecycleOwner) { position ->
            this@StatusDownloadWAFragment.hideItemFinger()
            mediaListAdapter.refresh(position!!)
        }

        viewModel.getSelectMapLiveData().observe(viewLifecycleOwner) {
            this@StatusDownloadWAFragment.updateActionButton(it!!.size)
        }

        // Null and empty lists both show the guide; a non-empty list switches to the grid and
        // marks the feature as used in prefs. The refresh spinner is stopped on every delivery.
        viewModel.getMediaListLiveData().observe(viewLifecycleOwner) {
            mediaRv.refreshComplete()
            mediaRv.loadMoreComplete()
            mediaRv.setNoMore(true)
            if (it == null) {
                this@StatusDownloadWAFragment.updateGuide(true)
            } else if (it.isEmpty()) {
                this@StatusDownloadWAFragment.updateGuide(true)
            } else {
                this@StatusDownloadWAFragment.updateGuide(false)
                StatusPrefs.INSTANCE.markUsedWhatsapp()
            }
            mediaListAdapter.notifyDataSetChanged()
        }

        // A non-empty result is the list of saved ids; an empty one means nothing was saved.
        // Either way it is reported (empty as failed) and a rescan clears the selection; success
        // then moves to the download page type, now that the copies are there. The LiveData keeps
        // its last result for a rebuilt view, so only the result of this page's own download is
        // taken.
        viewModel.getDownloadResultLiveData().observe(viewLifecycleOwner) {
            if (!awaitingSave) return@observe
            awaitingSave = false
            reportLocalDownloads(it)
            if (!it.isNullOrEmpty()) {
                ToastHelper.getInstance()
                    .showToast(context, R.string.status_download_succeed)
                onRefresh()
                (parentFragment as? StatusDownloadFragment)?.selectTab(StatusPrefs.INSTANCE.getDownloadPageType())
            } else {
                ToastHelper.getInstance().showToast(
                    context,
                    R.string.status_download_status_failed
                )
                onRefresh()
            }
        }
    }

    /**
     * Picks one of three states. For count 3 the button is enabled and selected and shows the
     * count string; for 0 with an empty adapter it is enabled with the open-app label; for 0 with
     * items it is disabled with the plain download label.
     */
    private fun updateActionButton(count: Int) {
        val text: String
        if (count > 0) {
            this.showDownloadFinger()
            actionButton.isEnabled = true
            actionButton.isSelected = true
            text = getString(R.string.status_download_which_count, count)
        } else {
            if (mediaListAdapter.itemCount == 0) {
                actionButton.isEnabled = true
                actionButton.isSelected = true
                text = getString(R.string.open_whatsapp)
            } else {
                actionButton.isEnabled = false
                actionButton.isSelected = false
                text = getString(R.string.status_download)
            }
        }
        actionButton.text = text
    }

    /**
     * Plays only while the first-use pref is still set; hideItemFinger clears that pref, so after
     * one item tap it never returns.
     */
    private fun showItemFinger() {
        if (StatusPrefs.INSTANCE.isFirstWhatsappItemGuide()) {
            itemFingerAnim.visibility = View.VISIBLE
            itemFingerAnim.progress = 0f
            itemFingerAnim.playAnimation()
        }
    }

    private fun hideItemFinger() {
        StatusPrefs.INSTANCE.setFirstWhatsappItemGuide(false)
        itemFingerAnim.cancelAnimation()
        itemFingerAnim.visibility = View.GONE
    }

    /**
     * Shown whenever a selection exists while its pref is set; a button press clears the pref
     * through hideDownloadFinger.
     */
    private fun showDownloadFinger() {
        if (StatusPrefs.INSTANCE.isFirstWhatsappDownloadGuide()) {
            downloadFingerAnim.visibility = View.VISIBLE
            downloadFingerAnim.progress = 0f
            downloadFingerAnim.playAnimation()
        }
    }

    private fun hideDownloadFinger() {
        StatusPrefs.INSTANCE.setFirstWhatsappDownloadGuide(false)
        downloadFingerAnim.cancelAnimation()
        downloadFingerAnim.visibility = View.GONE
    }

    /**
     * With the grid visible it logs, flags, and starts the copy; with the grid hidden it only asks
     * the parent to switch to the download page type tab.
     */
    private fun onDownloadAction() {
        if (mediaRv.visibility == View.VISIBLE) {
            reportSelectionStats()
            val params = HashMap<String?, Any?>()
            params["af_channel"] = "whatsapp"
            AppsFlyerLib.getInstance().logEvent(
                activity,
                "click_download_statussaver_page",
                params
            )
            StatusServiceLocator.statusService.recordUsed(1)
            // Set before copySelected, so a result delivered right after the call is not dropped
            // by the observer.
            awaitingSave = true
            viewModel.copySelected()
            launchingSettings = true
            return   // the copy's result moves to the download page type
        }
        val parentFragment = parentFragment
        if (parentFragment is StatusDownloadFragment) {
            parentFragment.selectTab(StatusPrefs.INSTANCE.getDownloadPageType())
        }
    }

    /**
     * Called from both allow buttons; scans only when the helper reports permission as granted.
     */
    private fun refreshPermission() {
        hasPermission = ChatBaseHelper.checkStoragePermission(this)
        if (hasPermission) {
            viewModel.scanImages()
        }
    }

    /**
     * Counts the selection by mediaType: 1 is image, 2 gif, 3 video; other types and null
     * mediaInfo are skipped. For selected types [1, 1, 3] it sends pics 2, videos 1, gifs 0.
     */
    private fun reportSelectionStats() {
        val statisticsEvent = StatisticsEvent()
        statisticsEvent.eventName = "click_download_statussaver_page"
        var imageCount = 0
        var videoCount = 0
        var gifCount = 0
        viewModel.getSelectedList()?.forEach {
            if (it?.mediaInfo != null) {
                when (it.mediaInfo.mediaType) {
                    1 -> imageCount++
                    2 -> gifCount++
                    3 -> videoCount++
                }
            }
        }
        val eventResult: HashMap<String?, String?> = hashMapOf(
            "select_pic_nums" to imageCount.toString(),
            "select_video_nums" to videoCount.toString(),
            "select_gif_nums" to gifCount.toString()
        )
        statisticsEvent.eventResultSet = eventResult
        // The previous page id is read from the statistics store under this page's id as a string
        // key.
        val eventObjectId: HashMap<String?, String?> = hashMapOf(
            "page_id" to pageId.toString(),
            "tab_id" to (logGetTabId() ?: ""),
            "previous_page_id" to StatisticsSdk.INSTANCE.getStoredValue(pageId.toString())
        )
        statisticsEvent.eventAnchors = eventObjectId
        StatisticsSdk.INSTANCE.add(statisticsEvent)
    }

    /**
     * forceShow hides the grid and button and shows either the go-to guide (permission held) or
     * the allow guide; false shows the grid only when the adapter has items, otherwise it recurses
     * once with true. hideGuide runs first, so the guide child is hidden either way.
     */
    private fun updateGuide(forceShow: Boolean) {
        hideGuide()
        if (forceShow) {
            mediaRv.visibility = View.GONE
            actionButton.visibility = View.GONE
            if (hasPermission) {
                if (guideView == null) {
                    // Stub views inflate only once; later calls reuse the stored view and just
                    // toggle visibility.
                    guideView = guideStub.inflate()
                }
                guideView?.visibility = View.VISIBLE
                allowGuideView?.visibility = View.GONE

                // setOnClickListener replaces the previous listener, so repeated calls do not
                // stack handlers.
                guideView?.findViewById<View>(R.id.tv_go_to_whatsapp)
                    ?.setOnClickListener(object : NoDoubleClickListener(lifecycle) {
                        override fun onNoDoubleClick(v: View) {
                            CommonUtils.launchApp(context, "com.whatsapp")
                        }

                    })
            } else {
                if (allowGuideView == null) {
                    allowGuideView = allowGuideStub.inflate()
                }
                guideView?.visibility = View.GONE
                allowGuideView?.visibility = View.VISIBLE
                // Pulses the allow button from 100% to 110% around its centre, 1500 ms each way,
                // reversing without end.
                val animation: Animation = ScaleAnimation(
                    1.00f,
                    1.10f,
                    1.00f,
                    1.10f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                animation.duration = 1500

                animation.repeatCount = Animation.INFINITE
                animation.repeatMode = Animation.REVERSE
                allowGuideView?.findViewById<View>(R.id.tv_allow)?.startAnimation(animation)

                allowGuideView?.findViewById<View>(R.id.tv_allow)
                    ?.setOnClickListener(object : NoDoubleClickListener(lifecycle) {
                        override fun onNoDoubleClick(v: View) {
                            refreshPermission()
                        }
                    })
            }
        } else {
            val images = mediaListAdapter.items
            if (images != null && images.isNotEmpty()) {
                guideView?.visibility = View.GONE
                allowGuideView?.visibility = View.GONE
                mediaRv.visibility = View.VISIBLE
                // The selection size is reapplied so the label matches after the grid returns.
                updateActionButton(viewModel.getSelectedList()!!.size)
                actionButton.visibility = View.VISIBLE
                showItemFinger()
            } else {
                updateGuide(true)
            }
        }
    }

    private fun checkOverlayGranted() {
        // Below API 23 there is no runtime overlay permission, so it counts as granted; when not
        // granted the flag is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            overlayGranted = true;
            return;
        }
        if (Settings.canDrawOverlays(context)) {
            overlayGranted = true;
            return;
        }
    }

    /**
     * Opens the system overlay settings for this package; the return is handled in
     * onActivityResult under code 1006.
     */
    private fun requestOverlayPermission() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        val packageName = context?.packageName
        intent.data = Uri.parse("package:$packageName")
        launchingSettings = true
        activity?.startActivityFromFragment(this, intent, 1006)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // storage permission request
            1002 -> {
                // Granted: refreshes guides and binds the file observer service. Denied with no
                // rationale to show: requests storage permission again with code 14.
                hasPermission = ChatBaseHelper.isStoragePermissionGranted(activity)
                if (hasPermission) {
                    updateGuideState()
                    context?.let {
                        FileObserverService.launcher.bind(it)
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !shouldShowRequestPermissionRationale(if (permissions.isNotEmpty()) permissions[0] else "")
                    ) {
                        ChatBaseHelper.requestStoragePermission(
                            this,
                            14
                        )
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // returning from the overlay permission settings page
            1006 -> {
                checkOverlayGranted()
                if (overlayGranted) {
                    // The download resumes from where the overlay request interrupted it.
                    onDownloadAction()
                    // Device info is refreshed only above API 23 and only when overlay drawing is
                    // actually allowed.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(requireContext())) {
                            StatisticsSdk.INSTANCE.updateDeviceInfo(requireContext())
                        }
                    }

                }
            }
        }
    }

    override fun onLoadMore() {

    }

    /**
     * Any FragmentPlaceholder posted on the default bus triggers a rescan on the main thread; the
     * event's contents are not read.
     */
    fun onEventMainThread(eventBean: FragmentPlaceholder) {
        viewModel.scanImages()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Clears the current selection map in place rather than posting a new value, then rescans; the
     * spinners are closed after 2000 ms whether or not the scan has returned.
     */
    override fun onRefresh() {
        val map = viewModel.getSelectMapLiveData().value
        map?.clear()
        viewModel.scanImages()
        mediaRv.postDelayed({
            mediaRv.loadMoreComplete()
            mediaRv.refreshComplete()
        }, 2000)
    }

    override fun onResume() {
        super.onResume()
        // Guides are refreshed on resume only when isShowing, which needs markVisible to have run.
        if (isShowing) {
            updateGuideState()
        }
    }

    private fun updateGuideState() {
        if (tabType == 2) {
            hasPermission = ChatBaseHelper.isStoragePermissionGranted(activity)
            if (hasPermission) {
                allowProgramBGuideView?.visibility = View.GONE
                refreshState()
            } else {
                showAllowProgramBGuide()
            }
        } else if (tabType == 3) {
            refreshState()
        } else {
            if (StatusPrefs.INSTANCE.isFirstEnterWhatsapp()) {
                // This branch runs only when the flag is true, so the guide is always shown here.
                toggleGuide(StatusPrefs.INSTANCE.isFirstEnterWhatsapp())
            } else {
                refreshState()
            }
        }
    }

    private fun showAllowProgramBGuide() {
        if (allowProgramBGuideView == null) {
            allowProgramBGuideView = allowProgramBGuideStub.inflate()
        }
        guideView?.visibility = View.GONE
        allowGuideView?.visibility = View.GONE
        allowProgramBGuideView?.visibility = View.VISIBLE
        val animation: Animation = ScaleAnimation(
            1.00f,
            1.10f,
            1.00f,
            1.10f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animation.duration = 1500

        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        allowProgramBGuideView?.findViewById<View>(R.id.tv_allow)?.startAnimation(animation)
        allowProgramBGuideView?.findViewById<View>(R.id.tv_allow)
            ?.setOnClickListener(object : NoDoubleClickListener(lifecycle) {
                override fun onNoDoubleClick(v: View) {
                    refreshPermission()
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // Hiding the guide also gives swipe back to the parent.
        hideGuide()
    }

    /**
     * Redraws from the current adapter items first; a fresh scan then reaches updateGuide again
     * through the media list observer.
     */
    private fun refreshState() {
        updateGuide(false)
        hasPermission = ChatBaseHelper.isStoragePermissionGranted(activity)
        if (hasPermission) {
            viewModel.scanImages()
        }
    }

    /**
     * Showing disables the parent's swipe; the first show after a hide sets guide type 1, later
     * ones only show content. Hiding resets the counter and re-enables swipe.
     */
    private fun toggleGuide(toShow: Boolean) {
        if (!isShowing) {
            return
        }
        val transaction = childFragmentManager.beginTransaction()
        if (toShow) {
            val parent = parentFragment
            if (parent is StatusDownloadFragment) {
                parent.setSwipeEnabled(false)
            }
            if (guideShowCount == 0) {
                guideFragment?.setGuideType(1)
            } else {
                guideFragment?.showContent()
            }
            transaction.show(guideFragment!!)
            guideShowCount++
        } else {
            val parent = parentFragment
            if (parent is StatusDownloadFragment) {
                parent.setSwipeEnabled(true)
            }
            guideShowCount = 0
            guideFragment?.hideContent()
            transaction.hide(guideFragment!!)
        }
        transaction.commit()
    }

    private fun hideGuide() {
        val transaction = childFragmentManager.beginTransaction()
        val parent = parentFragment
        if (parent is StatusDownloadFragment) {
            parent.setSwipeEnabled(true)
        }
        guideShowCount = 0
        guideFragment?.hideContent()
        transaction.hide(guideFragment!!)
        // Also runs when ViewPager2 recycles this page, after it saved the page's state.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Both this fragment's flag and the base class must agree before the page counts as showing.
     */
    override fun isShowing(): Boolean {
        return canShow && super.isShowing()
    }

    fun markVisible() {
        canShow = true
        // A page already resumed (behind the browser) scans now, as onResume would have.
        if (isShowing) updateGuideState()
    }

    /**
     * Takes log info from the hosting activity when it is one of the two base types, else the
     * fragment's own, and adds only non-empty values. With just sourceId "x" it returns
     * {source_app: x}; with none it returns null.
     */
    override fun eventObjectId(): HashMap<String, String>? {
        val logInfoModel = when (val activity = activity) {
            is BaseActivity2 -> activity.logInfoModel
            is BaseSupportActivity -> activity.logInfoModel
            else -> logInfoModel
        }
        return HashMap<String, String>().apply {
            if (!TextUtils.isEmpty(logInfoModel.sourceId)) {
                logInfoModel.sourceId?.let { put("source_app", it) }
            }
            if (!TextUtils.isEmpty(logInfoModel.pageName)) {
                logInfoModel.pageName?.let { put("source_url", it) }
            }
            if (!TextUtils.isEmpty(logInfoModel.extra)) {
                logInfoModel.extra?.let { put("source_message_id", it) }
            }
        }.takeIf { it.size > 0 }
    }

    /**
     * Starts from the base map or a new one and fills the two keys only when absent; tab status is
     * "1" when any key is selected.
     */
    override fun eventResultSet(): java.util.HashMap<String, String>? {
        val eventResultSet: HashMap<String, String>? = super.eventResultSet() ?: HashMap()
        if (eventResultSet?.containsKey("statussaver_tab_status") == false) {
            eventResultSet?.put("statussaver_tab_status", if (viewModel.getSelectedKeys()
                    .isEmpty()
            ) "0" else "1"
            )
        }
        if (eventResultSet?.containsKey("select_nums") == false) {
            eventResultSet?.put("select_nums", viewModel.getSelectedList()!!.size.toString())
        }
        return eventResultSet
    }

    /**
     * One success flag covers every selected item: a null or empty id list marks each as failed.
     * It runs before onRefresh clears the selection, so the list still holds the copied items.
     */
    private fun reportLocalDownloads(downloadIds: MutableList<Long>?) {
        val downloadSuccess = !downloadIds.isNullOrEmpty()
        viewModel.getSelectedList()?.forEach { item ->
            reportDownloadResult(item, downloadSuccess)
        }
    }

    /**
     * Sends one event per item with duration always "0"; on success it also logs once to AppsFlyer
     * and Firebase per item, so three saved items give three of each.
     */
    private fun reportDownloadResult(imageSelectInfo: ImageSelectInfo, downloadSuccess: Boolean) {
        val statisticsEvent = StatisticsEvent()
        statisticsEvent.eventName = "local_download_result_statussaver_page"

        val eventObjectId: HashMap<String?, String?> = hashMapOf(
            "creation_type" to imageSelectInfo.mediaInfo.mediaType.toString(),
            "creation_url" to (imageSelectInfo.mediaInfo.sourcePath ?: "")
        )
        statisticsEvent.eventObjectId = eventObjectId

        val eventResult: HashMap<String?, String?> = hashMapOf(
            "download_result_code" to (if (downloadSuccess) "0" else "-1"),
            "download_result_msg" to (if (downloadSuccess) "" else "failed"),
            "download_duration" to "0"
        )
        statisticsEvent.eventResultSet = eventResult
        StatisticsSdk.INSTANCE.add(statisticsEvent)

        if (downloadSuccess) {
            AppsFlyerLib.getInstance().logEvent(
                BaseApplication.getInstance(),
                "statussaver_whatsapp_download", null
            )
            FirebaseAnalytics.getInstance(BaseApplication.getInstance())
                .logEvent("statussaver_whatsapp_download", null)
        }
    }

    override fun getClsName(): String {
        return "StatusDownloadWAFragment"
    }

    /**
     * This value also serves as the key for the previous page id in reportSelectionStats.
     */
    override fun getPageId(): Int {
        return 2
    }

    override fun logGetTabId(): String? {
        return "208"
    }

    override fun logPageType(): Int {
        return 3
    }

    override fun needPvLog(): Boolean {
        return true
    }
}
