/*
 * Shows one of two child fragments, a saved-status list or a status browser, inside one container,
 * choosing by a "second_type" value where 1 is the list and 2 is the browser. Events from the
 * download engine come in through a listener and are turned into handler messages. The handler
 * then updates a floating download view and, when a download ends, reloads the history view model,
 * records statistics and may fade the view out. onViewCreated registers the listener and adds the
 * children before switchTab runs, and onDestroyView undoes the registration. A tab asked for by
 * newIntent before the fragment is added waits in pendingSecondType until onViewCreated.
 */
package com.lannetro.downloadstatus.simple.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.appsflyer.AppsFlyerLib
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.lannetro.common.main.service.IShareService
import com.lannetro.common.main.service.IVideoShareHandler
import com.lannetro.download.bean.DownloadStatus
import com.lannetro.download.manager.DownloadStatusListener
import com.lannetro.status.R
import com.lannetro.downloadstatus.simple.download.StatusDownloadTask
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator
import com.lannetro.downloadstatus.simple.viewmodel.StatusHistoryViewModel
import com.lannetro.downloadstatus.simple.widget.StatusDownloadView
import com.lannetro.home.prefs.StatusPrefs
import com.lannetro.statistics.open.StatisticsEvent
import com.lannetro.statistics.open.StatisticsSdk
import com.talriza.chat.base.app.BaseApplication
import com.talriza.chat.base.fragment.BaseFragment

@Route(path = "/status/saver")
class StatusSaverFragment : BaseFragment(), View.OnClickListener {
    //二级入口的fragment
    private var statusListFragment: StatusDownloadFragment? = null
    /**
     * Each child is created once and then reused, and both sit in the same nav_host_fragment
     * container.
     */
    private var browserFragment: StatusBrowserFragment? = null

    private lateinit var containerView: View

    private lateinit var toBrowserView: FloatingActionButton

    //已下载状态查看
    private var statusDownloadView: StatusDownloadView? = null
    private lateinit var statusViewModel: StatusHistoryViewModel
    private var mShareController: IVideoShareHandler? = null

    @JvmField
    @Autowired(name = "second_type")
    var secondType = 1
    /**
     * Guards the one-time add of both children, since adding the same fragment instance twice to a
     * FragmentManager throws IllegalStateException.
     */
    private var childMgrReady = false
    /**
     * Zero means no tab is pending; newIntent sets a nonzero value only while the fragment is not
     * added.
     */
    private var pendingSecondType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        containerView = inflater.inflate(
            R.layout.status_fragment_saver,
            container, false
        )
        return containerView
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.to_browser_view -> {
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusDownloadView = containerView.findViewById(R.id.status_download_view)
        toBrowserView = containerView.findViewById(R.id.to_browser_view)
        toBrowserView.setOnClickListener(this)
        statusDownloadView?.onShareClickListener = mShareClickListener
        statusViewModel = ViewModelProvider(requireActivity()).get(StatusHistoryViewModel::class.java)
        // Removed again in onDestroyView, so a recreated view does not leave an extra listener
        // registered.
        StatusServiceLocator.statusDownloadService.downloadEngine.addListener(mDownloadListener)
        // Must run before switchTab, which dereferences both children with !!.
        setupChildFragments(arguments)
        // Arguments are required here, although setupChildFragments has already been called with
        // them.
        val bundle = arguments ?: throw  NullPointerException()
        // A tab recorded by newIntent before attach wins; otherwise an explicit "second_type" in the
        // arguments wins over the stored browser page type and over the value injected in onCreate.
        secondType = if (pendingSecondType != 0) pendingSecondType
        else bundle.getInt("second_type", StatusPrefs.INSTANCE.getBrowserPageType())
        // Cleared so that a later view recreation does not reuse a tab that has already been
        // applied.
        pendingSecondType = 0
        switchTab(secondType, bundle)
    }

    /**
     * Both children share the bundle passed on the first call, and later bundles never replace it.
     * Called from newIntent before attach, this only creates the instances; the next call from
     * onViewCreated finds them non-null and adds them.
     */
    private fun setupChildFragments(bundle: Bundle?) {
        if (statusListFragment == null) {
            statusListFragment = StatusDownloadFragment().also {
                it.arguments = bundle
            }
        }
        if (browserFragment == null) {
            browserFragment = StatusBrowserFragment().also {
                it.arguments = bundle
            }
        }
        if (!childMgrReady && isAdded) {
            childMgrReady = true
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.nav_host_fragment, statusListFragment!!)
            fragmentTransaction.add(R.id.nav_host_fragment, browserFragment!!)
            fragmentTransaction.commit()
        }
    }

    /**
     * The hide is queued only when the engine reports no active tasks, and it arrives 5000 ms
     * later as DOWNLOAD_HIDE.
     */
    private fun scheduleAutoHide() {
        if (!StatusServiceLocator.statusDownloadService.downloadEngine.hasActiveTasks()) {
            handler.sendEmptyMessageDelayed(DOWNLOAD_HIDE, 5000)
        }
    }

    /**
     * Each button acts only for a StatusDownloadTask and shares its localPath; any other payload
     * is ignored.
     */
    private val mShareClickListener = object : StatusDownloadView.Companion.OnShareClickListener {
        override fun onWhatsappClick(info: DownloadStatus?) {
            val downloadTask = info?.info
            if (downloadTask != null && downloadTask is StatusDownloadTask) {
                // pages == 3 maps to share type 2, every other value to type 1; the Instagram and
                // Facebook buttons use the same rule.
                val type = if (downloadTask.pages == 3) 2 else 1
                // If no share handler can be resolved, the click does nothing.
                getShareController()?.shareToWhatsApp(downloadTask.localPath, type, null)
            }
        }

        override fun onInstagramClick(info: DownloadStatus?) {
            val downloadTask = info?.info
            if (downloadTask != null && downloadTask is StatusDownloadTask) {
                val type = if (downloadTask.pages == 3) 2 else 1
                getShareController()?.shareToInstagram(downloadTask.localPath, type, null)
            }
        }

        override fun onFacebookClick(info: DownloadStatus?) {
            val downloadTask = info?.info
            if (downloadTask != null && downloadTask is StatusDownloadTask) {
                val type = if (downloadTask.pages == 3) 2 else 1
                getShareController()?.shareToFacebook(downloadTask.localPath, type, null)
            }
        }
    }

    /**
     * Maps the engine status to a message code: 3 becomes DOWNLOAD_COMPLETE, 5 becomes
     * DOWNLOAD_FAILED, and any other value, 4 and 6 included, becomes UPDATE_DOWNLOAD_PROGRESS.
     */
    private val mDownloadListener = object : DownloadStatusListener {
        override fun onDownloadStatusChange(downLoadStatus: DownloadStatus) {
            synchronized(handler) {
                val message = Message()
                message.obj = downLoadStatus
                when (downLoadStatus.downStatus) {
                    3 -> {
                        message.what = DOWNLOAD_COMPLETE
                    }
                    5 -> {
                        message.what = DOWNLOAD_FAILED
                    }
                    else -> {
                        message.what = UPDATE_DOWNLOAD_PROGRESS
                    }
                }
                handler.sendMessage(message)
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * every UI change below runs there.
     */
    private var handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == DOWNLOAD_HIDE) {
                // Fades the view over 300 ms and only then makes it GONE.
                statusDownloadView?.animate()?.setDuration(300)?.alpha(0.0f)
                    ?.withEndAction { statusDownloadView!!.visibility = View.GONE }?.start()
            } else {
                // Every message other than DOWNLOAD_HIDE carries the DownloadStatus in obj.
                val downLoadStatus = msg.obj as DownloadStatus
                statusDownloadView?.let {
                    it.visibility = View.VISIBLE
                    // Restores alpha because an earlier fade leaves it at 0.
                    it.alpha = 1.0f
                    it.updateStatus(downLoadStatus)
                }
                when (msg.what) {
                    DOWNLOAD_COMPLETE -> {
                        // status 3: the download succeeded
                        if (downLoadStatus.downStatus == 3) {
                            // Hands the finished task to the activity-scoped view model so the
                            // history includes the new file.
                            statusViewModel.loadSource(downLoadStatus.info)
                            Log.d(
                                "yy",
                                " 下载成功插入一条数据 downLoadStatus: $downLoadStatus"
                            )
                        }
                        // Only a finished or failed download can start the auto-hide; progress
                        // messages never do.
                        scheduleAutoHide()
                        trackDownloadResult(downLoadStatus)
                    }
                    DOWNLOAD_FAILED -> {
                        scheduleAutoHide()
                        trackDownloadResult(downLoadStatus)
                    }
                }
            }
        }
    }

    fun getHandler(): Handler {
        return handler
    }

    override fun onDestroyView() {
        super.onDestroyView()
        StatusServiceLocator.statusDownloadService.downloadEngine.removeListener(mDownloadListener)
        // Drops every queued message, including a pending DOWNLOAD_HIDE, so none reaches a view
        // that is gone.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val DOWNLOAD_HIDE = 1
        private const val UPDATE_DOWNLOAD_PROGRESS = 2
        private const val DOWNLOAD_COMPLETE = 3
        private const val DOWNLOAD_FAILED = 4
    }

    override fun onDestroy() {
        // Cancelling stops the fade, and a ViewPropertyAnimator end action does not run after a
        // cancel.
        statusDownloadView?.animate()?.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Settings.canDrawOverlays exists only from API 23, and device info is refreshed only when
        // the permission is granted.
        if (requestCode == 101 && context != null && Build.VERSION.SDK_INT > 23) {
            val context = requireContext()
            if (Settings.canDrawOverlays(context)) {
                StatisticsSdk.INSTANCE.updateDeviceInfo(context)
            }
        }
        // The result is forwarded only if the share handler was already created by a share click.
        mShareController?.onActivityResult(requestCode, resultCode, data)
    }

    override fun getClsName(): String {
        return "StatusSaverFragment"
    }

    override fun getPageId(): Int {
        return 2
    }

    override fun logPageType(): Int {
        return 0
    }

    /**
     * The requested tab comes from "second_type", or from the stored browser page type when the
     * key is absent, and 0 means ignore. For example, if the browser is already showing and 2
     * arrives, the browser gets newIntent here and again in switchTab.
     */
    override fun newIntent(bundle: Bundle?) {
        super.newIntent(bundle)
        if (bundle != null) {
            val secondEntrance = bundle.getInt("second_type", StatusPrefs.INSTANCE.getBrowserPageType())
            if (secondEntrance == 0) return
            setupChildFragments(bundle)
            if (secondType == secondEntrance) {
                if (secondEntrance == 2) {
                    browserFragment?.newIntent(bundle)
                } else if (secondEntrance == 1) {
                    statusListFragment?.newIntent(bundle)
                }
            }
            // A fragment transaction needs an added fragment, so until then the tab is only
            // recorded for onViewCreated.
            if (isAdded) {
                switchTab(secondEntrance, bundle)
            } else {
                secondType = secondEntrance
                pendingSecondType = secondEntrance
            }
        }
    }

    /**
     * Returns null until the children have been created.
     */
    fun getStatusListType(): Int? {
        return statusListFragment?.listType
    }

    /**
     * Type 2 shows the browser without hiding the list, and type 1 hides the browser and shows the
     * list. Any other value commits an empty transaction but is still stored in secondType.
     */
    fun switchTab(type: Int, bundle: Bundle?) {
        val transaction = childFragmentManager.beginTransaction()
        if (type == 2) {
            browserFragment?.newIntent(bundle)
            statusListFragment?.logFragmentHide()
            browserFragment?.logFragmentShow()
            transaction.show(browserFragment!!)
        } else if (type == 1) {
            statusListFragment?.newIntent(bundle)
            browserFragment?.logFragmentHide()
            transaction.hide(browserFragment!!)
            statusListFragment?.showList()
            statusListFragment?.logFragmentShow()
            transaction.show(statusListFragment!!)
        }
        secondType = type
        // commit is asynchronous, so the visibility change takes effect on a later frame.
        transaction.commit()
    }

    override fun pvLog() {
        super.pvLog()
        // Only the list tab logs its show here; switchTab logs the show of the tab it shows.
        if (isShowing()) {
            if (secondType == 1) {
                statusListFragment?.logFragmentShow()
            }
        }
    }

    /**
     * Resolves the share service through ARouter and caches the handler only when the result is an
     * IShareService; otherwise the lookup runs again on the next call. context must be a
     * FragmentActivity.
     */
    private fun getShareController(): IVideoShareHandler? {
        if (mShareController == null) {
            val targetService = ARouter.getInstance().build("/main/share").navigation()
            if (targetService is IShareService) {
                mShareController = targetService.getShareHandlerFor(context as FragmentActivity)
            }
        }
        return mShareController
    }

    override fun needPvLog(): Boolean {
        return true
    }

    /**
     * Builds a "local_download_result_statussaver_page" event only for status 3 (result code "0")
     * or 4, 5 and 6 (failCode and failMsg), each with costTime as the duration. A null status or
     * info sends nothing. For example, status 5 with failCode 12 gives download_result_code "12".
     */
    private fun trackDownloadResult(downLoadStatus: DownloadStatus?) {
        downLoadStatus?.info?.let {
            val map: HashMap<String, String> = HashMap()
            if (downLoadStatus.downStatus == 3) {
                map["download_result_code"] = "0"
                map["download_duration"] = "" + downLoadStatus.costTime
            } else if (downLoadStatus.downStatus == 4
                || downLoadStatus.downStatus == 5
                || downLoadStatus.downStatus == 6
            ) {
                map["download_result_code"] = downLoadStatus.failCode.toString() + ""
                map["download_result_msg"] = downLoadStatus.failMsg.toString() + ""
                map["download_duration"] = "" + downLoadStatus.costTime
            } else {
                // let is inline, so this return leaves trackDownloadResult and sends no event for
                // any other status.
                return
            }
            val statisticsEvent = StatisticsEvent()
            statisticsEvent.setEventName("local_download_result_statussaver_page")
            val objectId = HashMap<String, String>()
            if (downLoadStatus.info is StatusDownloadTask) {
                objectId["creation_type"] =
                    (downLoadStatus.info as StatusDownloadTask).pages.toString() + ""
            }
            val name = downLoadStatus.info.fileName
            // A null or empty fileName falls back to sourcePath, so a task with fileName ""
            // reports its sourcePath as creation_url.
            objectId["creation_url"] = if (name.isNullOrEmpty()) {
                downLoadStatus.info.sourcePath
            } else {
                name
            }
            statisticsEvent.setEventObjectId(objectId)
            statisticsEvent.setEventResultSet(map)
            StatisticsSdk.INSTANCE.add(statisticsEvent)
            // Only a success is also sent to AppsFlyer and Firebase Analytics, under the same
            // event name.
            if (downLoadStatus.downStatus == 3) {
                AppsFlyerLib.getInstance()
                    .logEvent(
                        BaseApplication.getInstance(),
                        "statussaver_whatsapp_download",
                        null
                    )
                FirebaseAnalytics.getInstance(BaseApplication.getInstance())
                    .logEvent("statussaver_whatsapp_download", null)
            }
        }
    }
}
