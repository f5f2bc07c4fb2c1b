/*
 * Shows a paged, two-column staggered list of status history entries for one source type, fed by a
 * view model shared with the host activity. A refresh resets pageIndex to 0 and asks the view
 * model for a page. The downloadsLiveData observer then clears the list on page 0, appends only
 * results whose first entry matches sourceType, and advances pageIndex. Bursts of history updates
 * are merged by a main-looper handler into a single onRefresh. onViewCreated must set up the
 * adapter and view model before onResume reads them, and a tapped item opens the player route with
 * its time, id and source type.
 */
package com.lannetro.downloadstatus.simple.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.lannetro.status.R
import com.lannetro.downloadstatus.simple.adapter.StatusAdapter
import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup
import com.lannetro.downloadstatus.simple.dao.StatusHistory
import com.lannetro.downloadstatus.simple.viewmodel.StatusHistoryViewModel
import com.talriza.chat.base.fragment.BaseActivity2
import com.talriza.chat.base.fragment.BaseFragment
import com.talriza.chat.base.fragment.BaseSupportActivity
import com.talriza.chat.base.util.DeviceUtils
import com.talriza.chat.widget.StaggeredSpacingItemDecoration
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView

class StatusHistoryFragment : BaseFragment(), StatusAdapter.OnItemClickListener, AfRecyclerView.LoadingListener {


    private lateinit var statusViewModel: StatusHistoryViewModel
    private lateinit var statusHistoryAdapter: StatusAdapter
    private lateinit var statusRv: AfRecyclerView
    /**
     * Counts the pages appended since the last refresh, and 0 means the next result replaces the
     * list.
     */
    private var pageIndex = 0
    private var pageSize = 30
    /**
     * Defaults to 1 and is replaced by the "sourceType" argument in onViewCreated.
     */
    private var sourceType = 1

    companion object {

        fun newInstance(sourceType: Int) =
            StatusHistoryFragment().apply {
                arguments = Bundle().apply {
                    putInt("sourceType", sourceType)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.status_fragment_browser_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The default keeps the current value when the key is missing, but `!!` throws if the
        // fragment has no arguments Bundle at all.
        sourceType = arguments?.getInt("sourceType", sourceType)!!
        initRecyclerView(view)
        observeViewModel()
    }

    private fun initRecyclerView(view: View) {
        statusRv = view.findViewById(R.id.rv_status);
        statusRv.setHasFixedSize(true)
        statusRv.addItemDecoration(
            StaggeredSpacingItemDecoration(
                DeviceUtils.dipToPx(
                    context,
                    2
                ), DeviceUtils.dipToPx(context, 2)
            )
        )
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        statusRv.layoutManager = layoutManager
        statusHistoryAdapter = StatusAdapter()
        statusRv.adapter = statusHistoryAdapter
        statusHistoryAdapter.listener = this
        statusRv.setLoadingListener(this)
        statusRv.setRefreshEnabled(true)
        // Loading more starts enabled and marked as finished. A full page clears the no-more flag
        // through setNoMore(it.size < pageSize).
        statusRv.setLoadMoreEnabled(true)
        statusRv.setNoMore(true)
        // Runs on a later pass of the main thread's queue, while the empty view stays disabled by
        // the call below until an empty result arrives.
        statusRv.post {
            statusRv.setEmptyView(
                R.layout.fragment_empty_video_no_network,
                4,
                0
            );
            statusHistoryAdapter.notifyDataSetChanged()
        }

        statusRv.setEmptyViewEnabled(false);
    }

    // Coalesces bursts of history updates into one delayed refresh
    private val historyObserver = object : Observer<StatusHistory> {
        override fun onChanged(t: StatusHistory?) {
            if (t != null) {
                // Dropping the pending message before sending it again restarts the 800 ms wait,
                // so updates at 0, 500 and 1000 ms produce one refresh at about 1800 ms.
                refreshHandler.removeMessages(0)
                refreshHandler.sendEmptyMessageDelayed(0, 800L)
            }
        }
    }

    /**
     * Both messages and onRefresh run on the main thread, so the refresh can touch views.
     */
    private val refreshHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                onRefresh()
            }
        }
    }

    private fun observeViewModel() {
        statusViewModel =
            ViewModelProvider(requireActivity()).get(StatusHistoryViewModel::class.java)
        // Bound to the view lifecycle, so it stops delivering when the view is destroyed.
        statusViewModel.downloadsLiveData.observe(viewLifecycleOwner, Observer {
            // Both indicators are stopped because either a refresh or a load-more may have
            // requested this result.
            statusRv.refreshComplete();
            statusRv.loadMoreComplete();
            // The list is cleared before the empty check, so an empty first page leaves the list
            // empty.
            if (pageIndex == 0) {
                statusHistoryAdapter.items.clear()
            }
            if (it == null || it.isEmpty()) {

                statusRv.setEmptyViewEnabled(true)
                statusRv.setNoMore(true);
                if (pageIndex == 0) {
                    statusHistoryAdapter.notifyDataSetChanged()
                }
                return@Observer
            }
            // A result for another source type is dropped without advancing pageIndex, but the
            // adapter is still notified. With pageSize 30, a 30-item page leaves load-more open
            // and sets pageIndex to 1, while a 12-item page marks no more.
            if (it[0] is StatusHistory) {
                if ((it[0] as StatusHistory).sourceType == sourceType) {
                    statusRv.setNoMore(it.size < pageSize);
                    statusRv.setEmptyViewEnabled(false)
                    statusHistoryAdapter.items.addAll(it)
                    pageIndex++
                }
            }
            statusHistoryAdapter.notifyDataSetChanged()
        })
        // This observer is not tied to a lifecycle and is removed only in onDestroy.
        statusViewModel.historyLiveData.observeForever(historyObserver);
    }

    override fun newIntent(data: Bundle?) {
        if (isShowing) {
            // Only the filter changes here and no reload is started.
            sourceType = data?.getInt("sourceType") ?: sourceType
        }
    }

    override fun onResume() {
        super.onResume()
        // Loads the first page whenever the list is empty on resume.
        if (statusHistoryAdapter.items.isEmpty()) {
            onRefresh()
        }
    }

    private fun loadHistoryPage() {
        // The offset is pageIndex × pageSize, for example 0 on page 0 and 60 after two pages.
        statusViewModel.loadPage(sourceType, if (pageIndex > 0) pageIndex * pageSize else pageIndex, pageSize)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending debounced refresh so it cannot fire after destruction.
        refreshHandler.removeCallbacksAndMessages(null)
        statusViewModel.historyLiveData.removeObserver(historyObserver);
    }

    override fun getClsName(): String {
        return Companion.javaClass.simpleName;
    }

    override fun onItemClick(position: Int) {
        // Out-of-range positions are ignored. The time comes from cTime of either item type and is
        // otherwise 0, while the id is sent only for a StatusHistory and is otherwise 0.
        if (position < statusHistoryAdapter.items.size) {
            var lastTime =
                if (statusHistoryAdapter.items[position] is StatusHistory) (statusHistoryAdapter.items[position] as StatusHistory).cTime
                //如果是StatusHistoryGroup类型则取
                else if (statusHistoryAdapter.items[position] is StatusHistoryGroup) (statusHistoryAdapter.items[position] as StatusHistoryGroup).cTime
                else 0
            ARouter.getInstance().build("/status/player")
                .withInt("time", lastTime)
                .withLong("statusId", if (statusHistoryAdapter.items[position] is StatusHistory) (statusHistoryAdapter.items[position] as StatusHistory).id ?: 0L else 0L)
                .withInt("sourceType", sourceType)
                .navigation()
        }
    }

    override fun onLoadMore() {
        if (isShowing) {
            loadHistoryPage();
            // A fallback that stops both indicators after 2 s if no result has arrived yet.
            statusRv.postDelayed({
                statusRv.refreshComplete();
                statusRv.loadMoreComplete();
            }, 2000);
        }
    }

    override fun onRefresh() {
        pageIndex = 0
        loadHistoryPage();
        statusRv.postDelayed({
            statusRv.refreshComplete();
            statusRv.loadMoreComplete();
        }, 2000);
    }

    override fun logGetTabId(): String {
        // Maps source types 1 to 4 to their own tab ids, and every other value shares "299".
        return when (sourceType) {
            1 -> "203"
            2 -> "204"
            3 -> "205"
            4 -> "206"
            else -> "299"
        }
    }

    override fun eventObjectId(): HashMap<String, String>? {
        // Uses the host activity's log info when it is one of the two base activities, and falls
        // back to the fragment's own otherwise.
        var logInfo = when (activity) {
            is BaseActivity2 -> (activity as BaseActivity2).logInfoModel
            is BaseSupportActivity -> (activity as BaseSupportActivity).logInfoModel
            else -> logInfoModel
        }
        val map = HashMap<String, String>()
        (logInfo).apply {
            if (!TextUtils.isEmpty(logInfo.sourceId)) this.sourceId?.let {
                map["source_app"] = it
            }
            if (!TextUtils.isEmpty(logInfo.pageName)) this.pageName?.let {
                map["source_url"] = it
            }
            if (!TextUtils.isEmpty(logInfo.extra)) this.extra?.let {
                map["source_message_id"] = it
            }
        }
        // Returns null rather than an empty map when no field was set.
        return if (map.size > 0) map else null
    }

    override fun getPageId(): Int {
        return 2
    }

    override fun logPageType(): Int {
        return 3
    }

    override fun needPvLog(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
