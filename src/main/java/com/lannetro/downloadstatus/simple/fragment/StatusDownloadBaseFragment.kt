/*
 * Base fragment for the status-download screens. It takes a status URL from routing arguments and
 * reacts to the link preview editor's PreviewListener callbacks. It drives a progress dialog, a
 * network-error dialog and a child GuideFragment that is shown or hidden through child fragment
 * transactions. A pasted link stores statusUrl and opens the progress dialog; the later callbacks
 * close it through resetPreviewState, and loaded or removed links also send one crawl-result event
 * to StatisticsSdk. sourceMode is read in onViewCreated and gates the guide, while subclasses
 * supply onStatusUrlChanged and refreshContent, the latter run once parsing finishes.
 */
package com.lannetro.downloadstatus.simple.fragment

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.lannetro.status.R
import com.lannetro.downloadstatus.simple.adapter.ImageSelectAdapter
import com.lannetro.downloadstatus.simple.dao.StatusHistory
import com.lannetro.downloadstatus.simple.util.AppLogger
import com.lannetro.downloadstatus.simple.viewmodel.LoginManager
import com.lannetro.downloadstatus.simple.widget.StatusPreviewEditView
import com.lannetro.downloadstatus.simple.widget.linkpreviewedittext.LinkPreviewEditText
import com.lannetro.downloadstatus.simple.widget.linkpreviewedittext.listener.PreviewListener
import com.lannetro.statistics.open.StatisticsEvent
import com.lannetro.statistics.open.StatisticsSdk
import com.talriza.chat.base.fragment.BaseFragment
import com.talriza.chat.base.fragment.ConfirmDialog
import com.talriza.chat.base.fragment.EventCallback
import com.talriza.chat.base.util.ChatConfig
import com.talriza.chat.base.util.NetworkUtils
import com.talriza.chat.base.util.ToastHelper
import com.talriza.chat.dialog.ProgressDialog
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView
import java.util.HashMap

/**
 * previewView is never assigned in this class, so the dialog callbacks and the statistics code
 * reach the editor only after a subclass sets it.
 */
abstract class StatusDownloadBaseFragment : BaseFragment(), PreviewListener,
    EventCallback {

    companion object {

    }

    /**
     * 从输入框获取的链接，会自动识别
     */
    @JvmField
    @Autowired(name = "status_url")
    var statusUrl: String? = null
    /**
     * Every editor call below goes through this with safe calls; while it is null those calls are
     * skipped.
     */
    var previewView: StatusPreviewEditView? = null

    /**
     * 没有网络 弹框
     */
    var networkErrorDialog: ConfirmDialog? = null
        private set
    /**
     * Created lazily by showProgressDialog and reused afterwards; resetPreviewState and onDestroy
     * dismiss it.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * 引导
     */
    private var guideFragment: GuideFragment? = null
    /**
     * Counts consecutive shows in switchGuide: at 0 the next show sets the guide type, above 0 it
     * only re-shows content, and every hide resets it to 0.
     */
    private var guideShowCount: Int = 0

    //当前URL
    var currentUrl: String? = null
    lateinit var guideLayoutStub: ViewStub
    var guideView: View? = null
    var placeholderView: View? = null
    var retryButton: Button? = null

    lateinit var multipleFileLayoutStub: ViewStub
    var recyclerView: AfRecyclerView? = null
    var adapter: ImageSelectAdapter? = null


    /**
     * 是否正在显示第一次引导页
     */
    var isShowingGuide: Boolean = false
    /**
     * Only cleared in clearCache; nothing in this class fills it.
     */
    private var cache: HashMap<*, *>? = null

    val requestCodeWeb = 101
    private val requestCodeFacebook = 102


    /**
     * Holds 2 until onViewCreated reads ChatConfig; with 2 the guide is never attached, and
     * switchGuide and hideGuide return before touching it.
     */
    var sourceMode = 2
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sourceMode = ChatConfig.instance.sourceMode()

        guideFragment = GuideFragment()
        // The guide is attached only when sourceMode is 1 and is hidden right after, so it starts
        // hidden until switchGuide shows it.
        if (sourceMode == 1) {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.add(
                R.id.guide_fragment,
                guideFragment!!
            )
            fragmentTransaction.commit()
            hideGuide()
        }
        // The callback is set even when the guide was not attached. Any guide event ends in
        // onParseFinished, which hides the guide and refreshes; type 2 first opens the login page.
        guideFragment?.setCallback(object : EventCallback {
            override fun onEvent(type: Int, value: Int, obj: Any?) {
                if (type == 2) {
                    openInstagramPage()
                }
                onParseFinished()
            }

        })

    }

    override fun newIntent(intent: Bundle?) {
        super.newIntent(intent)
        // Reads the fragment arguments rather than the passed bundle; an empty or unchanged URL is
        // ignored, so onStatusUrlChanged fires only for a new, non-empty URL.
        val newUrl = arguments?.getString("status_url") ?: ""
        if (!TextUtils.isEmpty(newUrl) && !TextUtils.equals(statusUrl, newUrl)) {
            statusUrl = newUrl
            onStatusUrlChanged(newUrl)
        }
    }

    protected abstract fun onStatusUrlChanged(statusUrl: String)

    override fun onEvent(type: Int, value: Int, obj: Any?) {
        // 不处理逻辑，子类重写处理
    }

    /**
     * Shows the guide when hasBaseFragment or isShowingGuide is true and hides it otherwise,
     * committing one child transaction either way. Showing disables swipe on a
     * StatusDownloadFragment parent. For example, count 0 calls setGuideType, then count 1 calls
     * showContent.
     */
    fun switchGuide(type: Int, hasBaseFragment: Boolean) {
        if (!isShowing() || sourceMode == 2) {
            return
        }
        guideFragment?.let { guideFragment ->
            val fr = childFragmentManager.beginTransaction()
            if (hasBaseFragment || isShowingGuide) {
                if (parentFragment is StatusDownloadFragment) {
                    (parentFragment as StatusDownloadFragment).setSwipeEnabled(false)
                }
                if (guideShowCount == 0) {
                    guideFragment.setGuideType(type)
                } else {
                    guideFragment.showContent()
                }
                fr.show(guideFragment)
                guideShowCount++
            } else {
                if (parentFragment is StatusDownloadFragment) {
                    (parentFragment as StatusDownloadFragment).setSwipeEnabled(true)
                }
                guideShowCount = 0
                guideFragment.hideContent()
                fr.hide(guideFragment)
            }
            fr.commit()
        }
    }

    /**
     * Same hide path as the else branch of switchGuide, and it also re-enables swipe on the
     * parent; open so subclasses can extend it.
     */
    open fun hideGuide() {
        if (!isShowing() || sourceMode == 2) {
            return
        }
        val fr = childFragmentManager.beginTransaction()
        if (parentFragment is StatusDownloadFragment) {
            (parentFragment as StatusDownloadFragment).setSwipeEnabled(true)
        }
        guideShowCount = 0
        guideFragment?.hideContent()
        fr.hide(guideFragment!!)
        fr.commit()
    }

    /**
     * With no network it only shows a toast. With sourceMode 2 it opens the status web view for
     * statusUrl; otherwise it opens the login web page unless LoginManager already reports a
     * login. Results return under requestCodeWeb.
     */
    fun openInstagramPage() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastHelper.getInstance().show(context, R.string.base_network_unavailable)
            return
        }
        if (sourceMode == 2) {
            ARouter.getInstance()
                .build("/status/path_status_webview")
                .withString("bannerhtmlurl", statusUrl)
                .withInt("sourceType", 2)
                .navigation(activity,  requestCodeWeb)
        } else {
            // 如果已登录，保持为已登录状态，不需要再登录一次，不需要跳转登录页
            if (LoginManager.getInstance().isLoggedIn) {
                return
            }

            ARouter.getInstance()
                .build("/main/web")
                .withString("bannerhtmlurl", "https://www.instagram.com/accounts/login/")
                .withInt("sourceType", 2)
                .navigation(activity, requestCodeWeb)
        }
    }

    /**
     * Unlike openInstagramPage, this has no login check and no sourceMode branch; results return
     * under requestCodeFacebook.
     */
    fun openFacebookPage() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastHelper.getInstance().show(context, R.string.base_network_unavailable)
            return
        }
            ARouter.getInstance()
                .build("/main/web")
                .withString("bannerhtmlurl", "https://m.facebook.com/")
                .withInt("sourceType", 3)
                .navigation(activity, requestCodeFacebook)

    }


    abstract fun refreshContent()

    /**
     * On Android 10 and newer the refresh is posted 300 ms later on previewView; when previewView
     * is null at that point, refreshContent is not called on that path.
     */
    protected open fun onParseFinished() {
        hideGuide()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Android 10及以上延迟刷新
            previewView?.postDelayed({
                refreshContent()
            },300)
        } else {
            refreshContent()
        }
    }

    /**
     * The dialog and its listener are built once and reused. Retry re-parses the link and cancel
     * stops parsing, both after dismissing. If activity is null, no dialog is created and nothing
     * shows.
     */
    fun showNetworkErrorDialog() {
        if (networkErrorDialog == null) {
            networkErrorDialog = activity?.let { ConfirmDialog(it) }
            networkErrorDialog?.showMessageById(
                context, 0,
                R.string.network_downloaded_failed,
                R.string.cancel, R.string.retry, 2, object : ConfirmDialog.ConfirmListener {
                    override fun onRightClick() {
                        networkErrorDialog?.dismiss()
                        previewView?.linkPreviewEditText?.retryParse()
                    }

                    override fun onLeftClick() {
                        networkErrorDialog?.dismiss()
                        previewView?.linkPreviewEditText?.cancelParse()
                    }
                })
        }
        networkErrorDialog?.styleRightButton()
        networkErrorDialog?.show()
    }

    /**
     * The dialog is cancelable; cancelling it clears the editor's loading state and passes event 3
     * to onEvent, which is empty here and left for subclasses.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(activity, true, object : DialogInterface.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    AppLogger.log(
                        "StatusDownloadBaseFragment",
                        "ProgressDialog onCancel"
                    )
                    previewView?.linkPreviewEditText?.setLoading(false)
                    onEvent(3, 0, null)
                }
            })
        }
        progressDialog?.show()
    }

    /**
     * Shared cleanup after each preview callback: it closes the progress dialog and hides the
     * keyboard.
     */
    private fun resetPreviewState() {
        progressDialog?.dismiss()
        LinkPreviewEditText.hideKeyboard(previewView?.linkPreviewEditText)
    }

    override fun onPause() {
        super.onPause()
        resetPreviewState()
        hideGuide()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dialogs are closed before the editor is released.
        networkErrorDialog?.dismiss()
        progressDialog?.dismiss()
        previewView?.linkPreviewEditText?.release()
    }

    override fun onClear() {
        // 不支持的链接
        ToastHelper.getInstance().show(context, R.string.link_no_support)
        resetPreviewState()
    }

    /**
     * The link was cleared; tabs that show a preview hide it.
     */
    override fun onHide() {
    }

    override fun onShow() {
        ToastHelper.getInstance().show(context, R.string.link_no_support)
        resetPreviewState()
    }

    /**
     * Acts only while shown and with a non-empty URL. The URL becomes statusUrl, and the progress
     * dialog stays up until a later callback calls resetPreviewState.
     */
    override fun onLinkPasted(url: String?) {
        if(isShowing()) {
            if (!TextUtils.isEmpty(url)) {
                statusUrl = url
                showProgressDialog()
            }
        }
    }

    /**
     * Index 3 opens the Facebook page, and any other index opens the Instagram path.
     */
    override fun onIndexChanged(index: Int) {
        ToastHelper.getInstance().show(context, R.string.ins_need_login)
        resetPreviewState()
        if (index == 3) {
            openFacebookPage()
        } else {
            openInstagramPage()
        }
    }

    /**
     * A removed link counts as a failed crawl, so trackCrawlResult(false) reports num 0.
     */
    override fun onLinkRemoved(url: String?) {
        if (isShowing()) {
            resetPreviewState()
            showNetworkErrorDialog()
            trackCrawlResult(false);
        }
    }

    /**
     * A loaded history is reported as a success, with num equal to the list size, or 0 for a null
     * list.
     */
    override fun onHistoryLoaded(historyList: List<StatusHistory>?, isManualParse: Boolean) {
        if (isShowing()) {
            resetPreviewState()
            reportCrawlStatistics(true, historyList?.size ?: 0)
        }
    }

    /**
     * 上报页面解析的结果
     */
    private fun trackCrawlResult(success: Boolean) {
        // Success maps to num 1 and failure to 0.
        val num = if (success) 1 else 0
        reportCrawlStatistics(success, num)
    }

    /**
     * Builds one event. crawl_type comes from previewView's manual-parse flag, which is then reset
     * to false so the next report gives 0 unless it is set again. crawl_url is statusUrl or empty,
     * and the result code is 0 for success, else 1. For example, a success with 4 items gives code
     * 0 and num 4.
     */
    private fun reportCrawlStatistics(success: Boolean, num: Int) {
        val builder = StatisticsEvent()
        builder.setEventName("local_url_crawl_result_statussaver_page")
        val params = HashMap<String, String>()
        //是否是手动输入解析还是历史列表点击解析
        params["crawl_type"] = if (previewView?.isManualParse()!!) "1" else "0"
        builder.setEventParams(params)
        previewView?.setManualParse(false)

        val objectParams = HashMap<String, String>()
        objectParams["crawl_url"] = if (TextUtils.isEmpty(statusUrl)) "" else statusUrl!!
        builder.setEventObjectId(objectParams)

        val resultSet = HashMap<String, String>()
        resultSet["crawl_result_code"] = if (success) "0" else "1"
        resultSet["crawl_result_num"] = num.toString()
        builder.setEventResultSet(resultSet)

        StatisticsSdk.INSTANCE.add(builder)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Open so subclasses can clear their own data as well; the shared cache map is only emptied,
     * not dropped.
     */
    open fun clearCache() {
        cache?.clear()
    }
}
